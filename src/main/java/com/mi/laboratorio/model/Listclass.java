/*
 * Holds one step row's four texts. Status and image are the only fields with setters, so those two
 * are what changes on an existing row; name and action are set once by the constructor.
 */
package com.mi.laboratorio.model;

/**
 * One step row: the step name, its status, the step's action, and the path of the image saved for
 * the step ("" when none).
 */
public class Listclass {

    public String stepName;
    public String status;
    public String stepaction;
    public String image;

    /**
     * No value is checked, so a null is stored just as it is given.
     */
    public Listclass(String stepName, String status, String stepaction, String image) {
        this.stepName = stepName;
        this.status = status;
        this.stepaction = stepaction;
        this.image = image;
    }

    public String getStepName() {
        return stepName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStepaction() {
        return stepaction;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
