/*
 * Holds one photo's path, set through setPhotoUri; it is null until then.
 */
package com.mi.laboratorio.model;

/** One image of a device album, by its file path. */
public class PhonePhoto {

    public String photoUri;

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
