package com.mi.laboratorio.model;

/**
 * One step row: a = step name, b = status, the step's action, and the path of the image saved for
 * the step ("" when none).
 */
public class Listclass {

    public String a;
    public String b;
    public String stepaction;
    public String image;

    public Listclass(String a, String b, String stepaction, String image) {
        this.a = a;
        this.b = b;
        this.stepaction = stepaction;
        this.image = image;
    }

    public String geta() {
        return a;
    }

    public String getb() {
        return b;
    }

    public void setb(String b) {
        this.b = b;
    }

    public String getStepaction() {
        return stepaction;
    }

    public String isImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
