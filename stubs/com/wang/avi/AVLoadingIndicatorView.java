// Stand-in for com.wang.avi.AVLoadingIndicatorView (the loading indicator library): the
// framework's ProgressBar.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows at once; the library waits briefly before showing.
     */
    public void show() {
        setVisibility(VISIBLE);
    }
}
