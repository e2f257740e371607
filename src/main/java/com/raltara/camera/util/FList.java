package com.raltara.camera.util;

import com.raltara.camera.entity.Camera;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's cameras, by id.
 */
public class FList
{
    /**
     * One list for the whole process, shared by every caller of getInstance.
     */
    private static final FList fList = new FList();
    /**
     * One entry per id, so the last update for an id wins.
     */
    private final Map<String, Camera> cameras = new HashMap<>();

    public static FList getInstance()
    {
        return fList;
    }

    /**
     * The camera with this id, or null when it is not in the list.
     */
    public Camera isContact(String cameraId)
    {
        return cameras.get(cameraId);
    }

    /**
     * Puts the camera in the list, in place of the one with the same id.
     */
    public void update(Camera camera)
    {
        cameras.put(camera.getCameraId(), camera);
    }
}
