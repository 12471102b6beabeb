/*
 * Sends one request per Execute call with HttpURLConnection and keeps the result in public fields:
 * the status in responseCode and the answer text in response, which POST also returns. A caller
 * sets body, or passes it to POST, before the POST is sent; a GET sends no body. Each call
 * overwrites these fields.
 */
package com.mi.laboratorio.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP client for the lab server. The path given to the constructor is appended to
 * Glob.BASE_URL as it is. Call it off the UI thread.
 */
public class RestClient {

    public enum RequestMethod {
        GET,
        POST
    }

    public String url;
    public String body;
    public int responseCode;
    public String response = "";

    public RestClient(String path) {
        this.url = Glob.BASE_URL + path;
    }

    /** Text of the last answer (of an error status too); "" before a request has answered. */
    public String getResponse() {
        return response;
    }

    /** Sends json as the body of a POST and returns the answer's text. */
    public String POST(String json) throws Exception {
        body = json;
        Execute(RequestMethod.POST);
        return response;
    }

    /**
     * A network failure or a bad URL throws, and then responseCode and response keep the values of
     * the previous request. An HTTP error status does not throw.
     */
    public void Execute(RequestMethod method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json");
            if (method == RequestMethod.POST) {
                // A null body is sent as an empty POST with Content-Length 0.
                byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Fixed-length mode sends Content-Length up front instead of buffering the whole
                // body in memory.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            responseCode = connection.getResponseCode();
            // For a status of 400 or above, getInputStream would throw and the server's text is on
            // the error stream. Either stream may be null, and readText turns null into "".
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = readText(in);
        } finally {
            // disconnect runs even when reading fails, so the connection is always released.
            connection.disconnect();
        }
    }

    /** Reads the whole stream as UTF-8 text and closes it; a null stream gives "". */
    public static String readText(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character whole when it falls
            // across two buffer reads.
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
