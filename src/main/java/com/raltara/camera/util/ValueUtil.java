package com.raltara.camera.util;

/**
 * Starts empty; the alarm list reads records under whatever value it holds.
 */
public class ValueUtil
{
    /** The id of the user who is logged in. */
    public static String userId = "";
}
