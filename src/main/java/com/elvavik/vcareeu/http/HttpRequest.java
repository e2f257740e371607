package com.elvavik.vcareeu.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    private final String url;
    private final HttpResponseListener listener;
    /**
     * Handed back unchanged as requestCode, so one listener can tell its calls apart.
     */
    private final int code;
    private String method = "GET";
    private String postData;
    private int time;
    /**
     * Set by send; connect reads it right after send returns, on the same worker thread.
     */
    private int status;

    public HttpRequest(String url, HttpResponseListener listener, int code) {
        this.url = url;
        this.listener = listener;
        this.code = code;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * The form sent as the body, application/x-www-form-urlencoded in UTF-8.
     */
    public void setPostData(String postData) {
        this.postData = postData;
    }

    /**
     * Connect and read time-out in seconds; without it the request waits as long as the system does.
     */
    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Sends the request on a worker thread; the listener gets the status and the body on the main
     * thread, or -1 and the error when the server could not be reached or timed out.
     */
    public void connect() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String result;
                int responseCode;
                try {
                    result = send();
                    responseCode = status;
                } catch (IOException e) {
                    // Any I/O failure, a time-out included, reaches the listener as -1 with the
                    // exception's text as the body.
                    result = e.toString();
                    responseCode = -1;
                }
                final String body = result;
                final int httpCode = responseCode;
                // Posted so the listener runs on the main thread and may touch views.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.response(httpCode, body, code);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Sends the request on the calling thread and returns the reply's body, of an error status too.
     */
    public String send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // time is in seconds: 5 gives 5000 ms for connecting and again for each read.
        connection.setConnectTimeout(time * 1000);
        connection.setReadTimeout(time * 1000);
        connection.setRequestMethod(method);
        // Without post data no body is written, so only the URL and method go out.
        if (postData != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(postData.getBytes("UTF-8"));
            out.close();
        }
        try {
            status = connection.getResponseCode();
            // A status of 400 or more has its body on the error stream, because getInputStream
            // throws for it.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // Decoded as UTF-8, whatever charset the reply declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, a failed read included.
            connection.disconnect();
        }
    }
}
