package com.elvavik.vcareeu.http;

/**
 * The caller of HttpRequest.connect implements this; it is called on the main thread.
 */
public interface HttpResponseListener {
    /**
     * @param code the HTTP status, or -1 when the server could not be reached
     * @param result the reply's body, or the error
     * @param requestCode the code of the call that asked
     */
    void response(int code, String result, int requestCode);
}
