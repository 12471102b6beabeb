/*
 * String keys shared by the code that stores the signed-in user in preferences and the code that
 * reads the server's JSON answers, so both sides use the same names.
 */
package com.mi.laboratorio.Utils;

public class Config {

    /** Preference that holds the signed-in user as JSON text. */
    public static final String KEY_USER = "user";

    // Keys inside the stored user JSON.
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TOKEN = "token";

    // Keys of the server's JSON answers.
    public static final String KEY_RESPONSE_STATUS = "status";
    public static final String KEY_DATA = "data";
    public static final String KEY_RESPONSE_MESSAGE = "message";
}
