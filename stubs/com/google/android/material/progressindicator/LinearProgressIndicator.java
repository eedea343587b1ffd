// Stand-in for com.google.android.material.progressindicator.LinearProgressIndicator (Material 1.3+; the
// served Material 1.2.1 that aapt links has no progress indicators): a horizontal determinate progress bar.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressIndicator extends ProgressBar {
    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
