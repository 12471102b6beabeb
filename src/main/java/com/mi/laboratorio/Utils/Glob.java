/*
 * The one server root that both RestClient and the Retrofit calls are built on.
 */
package com.mi.laboratorio.Utils;

public class Glob {

    /** Root of the lab server. Retrofit needs the trailing "/"; RestClient appends its path to it. */
    public static final String BASE_URL = "https://api.clinic-sync.example/";
}
