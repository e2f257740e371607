// Replacement for the ZuoBiao Android library's listener (not served by any registry): see README.md.
package zuo.biao.library.interfaces;

public interface OnHttpResponseListener {
    /** The reply of the request with requestCode, or e when it failed. */
    void onHttpResponse(int requestCode, String resultJson, Exception e);
}
