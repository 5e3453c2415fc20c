/*
 * Image button whose performClick reports the click as handled without calling super, so no click
 * listener runs through it.
 */
package com.vellenia.bc.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class TouchableImageButton extends ImageButton {

    public TouchableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // Does nothing
        return true;
    }
}
