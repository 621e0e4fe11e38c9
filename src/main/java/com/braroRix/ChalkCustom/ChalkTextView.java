package com.braroRix.ChalkCustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view used on the chalkboard screens; it looks like a plain TextView.
 */
public class ChalkTextView extends TextView {

    public ChalkTextView(Context context) {
        super(context);
    }

    public ChalkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChalkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
