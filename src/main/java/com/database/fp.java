package com.database;

/** The same uploader as FileUploader, under the name the newer screens use. */
public class fp extends FileUploader {

    public fp(String url, String fileName, String description) {
        super(url, fileName, description);
    }
}
