/*
 * Returns a TextView's trimmed text; spaces alone give an empty string.
 */
package com.raltara.camera.util;

import android.widget.TextView;

public class StringUtil
{
    /**
     * The view's text, trimmed.
     */
    public static String get(TextView textView)
    {
        return textView.getText().toString().trim();
    }
}
