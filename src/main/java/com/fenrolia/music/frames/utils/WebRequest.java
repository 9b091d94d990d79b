/*
 * Opens one HTTP connection, sending GET when method equals GET and POST otherwise, and returns
 * the whole body as UTF-8 text. Non-200 replies and every exception become an empty string, so
 * callers cannot tell a failure from an empty body.
 */
package com.fenrolia.music.frames.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a web service's answer as text.
 */
public class WebRequest {
    public static final int GET = 1;

    /**
     * Returns the response body of a GET (method 1), or "" on any failure.
     */
    public String makeWebServiceCall(String url, int method) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method == GET ? "GET" : "POST");
            // Each wait is capped at 15 s, so a stalled server ends in the catch instead of
            // blocking the caller indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            return "";
        }
    }
}
