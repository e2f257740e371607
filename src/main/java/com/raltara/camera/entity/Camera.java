package com.raltara.camera.entity;

import java.io.Serializable;

/**
 * A camera of the user's list: its P2P id, password and the name the user gave it.
 */
public class Camera implements Serializable
{
    /**
     * Serializable so ControlActivity can take it as the "contact" extra; new fields must be
     * serializable too.
     */
    private String cameraId;
    private String cameraPassword;
    private String cameraName;

    public Camera(String cameraId, String cameraPassword, String cameraName)
    {
        this.cameraId = cameraId;
        this.cameraPassword = cameraPassword;
        this.cameraName = cameraName;
    }

    public String getCameraId()
    {
        return cameraId;
    }

    public String getCameraPassword()
    {
        return cameraPassword;
    }

    public String getCameraName()
    {
        return cameraName;
    }

    /**
     * Only the name can change; id and password stay as the constructor set them.
     */
    public void setCameraName(String cameraName)
    {
        this.cameraName = cameraName;
    }
}
