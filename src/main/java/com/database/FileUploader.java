/*
 * Builds a multipart/form-data POST by hand and returns the server's answer as text. Send_Now
 * makes a new boundary, writes the description part and the file part's headers, copies the stream
 * in 8 KB chunks, then writes the closing boundary. RestClient.readText reads the answer body. The
 * constructor only stores url, fileName and description. Send_Now owns both the given stream and
 * the connection and closes them itself.
 */
package com.database;

import com.mi.laboratorio.Utils.RestClient;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Uploads one file to an absolute URL as a multipart/form-data POST (RFC 7578): a text part
 * "description" and the file part "file" under the given file name.
 */
public class FileUploader {

    /**
     * Multipart header lines and separators must end in CR LF, not a bare LF.
     */
    private static final String CRLF = "\r\n";

    public String url;
    public String fileName;
    public String description;

    public FileUploader(String url, String fileName, String description) {
        this.url = url;
        this.fileName = fileName;
        this.description = description;
    }

    /** Sends the stream's bytes as the file, closes the stream and returns the answer's text. */
    public String Send_Now(FileInputStream fileStream) throws Exception {
        // A new boundary is made on each call from the current time in milliseconds.
        String boundary = "----FileUploader" + System.currentTimeMillis();
        // The MIME type comes from the file name's extension. An unknown or missing extension
        // falls back to the generic binary type.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = connection.getOutputStream();
            try {
                // Each part opens with "--" and the boundary. An empty line ends the part's
                // headers, so the file bytes written next start right after the file part's empty
                // line.
                out.write(("--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"description\"" + CRLF
                        + CRLF
                        + description + CRLF
                        + "--" + boundary + CRLF
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"" + CRLF
                        + "Content-Type: " + contentType + CRLF
                        + CRLF).getBytes("UTF-8"));
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at end of stream. Only count bytes are written, because the last
                // chunk is usually shorter than 8192.
                while ((count = fileStream.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // The CRLF ends the file content, and the "--" after the boundary marks the end of
                // the whole body.
                out.write((CRLF + "--" + boundary + "--" + CRLF).getBytes("UTF-8"));
            } finally {
                // Closing the output ends the request body. The caller's stream is closed here
                // even when a write throws.
                out.close();
                fileStream.close();
            }

            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int responseCode = connection.getResponseCode();
            // For statuses from 400 up, the body is on the error stream; getInputStream would
            // throw for those codes.
            return RestClient.readText(responseCode < 400
                    ? connection.getInputStream() : connection.getErrorStream());
        } finally {
            // Runs after the answer is read and also on any exception, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
