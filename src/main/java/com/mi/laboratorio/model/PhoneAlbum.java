/*
 * A plain holder filled through its setters. albumPhotos starts as an empty Vector, so photos can
 * be added without a null check. setAlbumPhotos replaces the list object itself rather than
 * copying it.
 */
package com.mi.laboratorio.model;

import java.util.Vector;

/** One device album (MediaStore bucket): its name, the path of its cover image and its photos. */
public class PhoneAlbum {

    public String name;
    public String coverUri;
    public Vector<PhonePhoto> albumPhotos = new Vector<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public Vector<PhonePhoto> getAlbumPhotos() {
        return albumPhotos;
    }

    public void setAlbumPhotos(Vector<PhonePhoto> albumPhotos) {
        this.albumPhotos = albumPhotos;
    }
}
