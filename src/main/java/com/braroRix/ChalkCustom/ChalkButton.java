package com.braroRix.ChalkCustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The button used on the chalkboard screens (menu entries and the pads' keys); a plain Button.
 */
public class ChalkButton extends Button {

    public ChalkButton(Context context) {
        super(context);
    }

    public ChalkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChalkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
