package com.raltara.camera.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A value that is being fetched: mode 0 shows a spinning progress beside the empty text, mode 1
 * shows the value.
 */
public class ProgressTextView extends TextView
{
    private final Drawable progress;
    /**
     * Index into the compound drawables, 0 to 3; any other value throws when the progress shows.
     */
    private int position;

    public ProgressTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        progress = new ProgressBar(context).getIndeterminateDrawable();
        // Starts in mode 0, spinning beside empty text.
        setModeStatde(0, "");
    }

    /**
     * Where the progress shows: 0 left, 1 top, 2 right, 3 bottom of the text.
     */
    public void setProgressPosition(int position)
    {
        this.position = position;
        setModeStatde(0, "");
    }

    public void setModeStatde(int mode, String text)
    {
        // All slots start null, so only the progress slot shows a drawable and an earlier one is
        // cleared.
        Drawable[] drawables = new Drawable[4];
        if (mode != 1)
        {
            drawables[position] = progress;
            // The indeterminate drawable spins only once started.
            if (progress instanceof Animatable)
            {
                ((Animatable) progress).start();
            }
        }
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        setText(text);
    }
}
