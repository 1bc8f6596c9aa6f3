package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A stand-in for MaterialProgressBar (the registry serves it only at versions that need androidx,
 * which this support-library app does not have): the platform's indeterminate ProgressBar, which
 * is all the app uses of it.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        super(context);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
