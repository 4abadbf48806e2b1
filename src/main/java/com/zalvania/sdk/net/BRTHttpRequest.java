/*
 * Sends form-encoded POST requests over HttpURLConnection and returns the response body as UTF-8
 * text. The parameters are URL-encoded into one body, and the request is sent with a fixed length,
 * 10 s timeouts and the form content type. When the brt.server system property is set, serverUrl
 * swaps the URL's scheme and host for it before connecting. Every failure is logged and turned
 * into a null result, and the connection is disconnected on each path.
 */
package com.zalvania.sdk.net;

import android.content.Context;

import com.zalvania.sdk.utils.L;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The one place that reaches the vendor's servers. When the system property brt.server is set
 * (e.g. http://127.0.0.1:8089), it replaces the scheme and host(:port) of each URL.
 */
public class BRTHttpRequest {

    /**
     * Applied to both the connect and the read timeout, so one request can wait up to 10 s for
     * each.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    /**
     * The context is not stored, so instances hold no state and can be shared.
     */
    public BRTHttpRequest(Context context) {
    }

    /**
     * Blocking form-encoded POST. Returns the response body, also for an error status when the
     * server sends one, or null on failure.
     */
    public String requestHttpPost(String url, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // A null value is sent as an empty field, as in "name=", rather than being
                    // skipped.
                    String value = pair.getValue() == null ? "" : pair.getValue();
                    // Both name and value are encoded as UTF-8. Pairs are joined with '&', giving
                    // for example a=1&b=x%20y.
                    form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            // The length must be counted in bytes, not characters, because the streaming mode
            // below declares that exact byte count.
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Content-Length is fixed to body.length, so the single write below must send exactly
            // these bytes.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Statuses of 400 and up are read from the error stream, so the server's error body is
            // returned instead of an exception. That stream can be null, which gives the null
            // result.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Logs the URL as passed in, not as rewritten by serverUrl.
            L.d("POST " + url + " failed: " + e);
            return null;
        } finally {
            // Runs on success, on the null return and on the exception path alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("brt.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Removes one trailing slash so that joining it to the path does not produce "//".
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        int pathStart = hostStart < 0 ? -1 : url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }
}
