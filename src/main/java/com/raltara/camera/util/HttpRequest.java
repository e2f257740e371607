/*
 * Posts a camera's fields to the camera server as a form and hands the outcome back on the main
 * thread. modifyCamera builds the form with StringTool and sets up the vcareeu HttpRequest as a
 * five-second POST with no listener. It then calls that request's blocking send on its own thread
 * instead of connect, so a failure arrives as an exception and not as a -1 code.
 */
package com.raltara.camera.util;

import android.os.Handler;
import android.os.Looper;

import com.raltara.camera.entity.Camera;
import com.elvavik.vcareeu.utils.StringTool;

import java.util.HashMap;
import java.util.Map;

import zuo.biao.library.interfaces.OnHttpResponseListener;

/**
 * The calls to the camera server, whose address the system property camera.server.url sets.
 */
public class HttpRequest
{
    private static final String URL = System.getProperty("camera.server.url", "http://203.0.113.10:5580/api.php/camera/modify");
    public static final int MODIFY_CAMERA = 51;

    /**
     * Posts the camera's new name; the listener gets the reply on the main thread, or the
     * exception when the request failed.
     */
    public static void modifyCamera(String userId, Camera camera, final OnHttpResponseListener listener)
    {
        Map<String, String> data = new HashMap<>();
        data.put("userId", userId);
        data.put("cameraId", camera.getCameraId());
        data.put("cameraPassword", camera.getCameraPassword());
        data.put("cameraName", camera.getCameraName());
        final com.elvavik.vcareeu.http.HttpRequest request = new com.elvavik.vcareeu.http.HttpRequest(URL, null, MODIFY_CAMERA);
        request.setMethod("POST");
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        // The five seconds apply separately to connecting and to reading.
        request.setTime(5);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread()
        {
            @Override
            public void run()
            {
                String result = null;
                Exception error = null;
                try
                {
                    // send returns the body for error statuses too, so a reply with status 400 or
                    // more still arrives as resultJson, with e null.
                    result = request.send();
                }
                catch (Exception e)
                {
                    error = e;
                }
                final String resultJson = result;
                final Exception e = error;
                main.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.onHttpResponse(MODIFY_CAMERA, resultJson, e);
                    }
                });
            }
        }.start();
    }
}
