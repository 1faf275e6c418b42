/*
 * Subclasses the support ViewPager without changes, exposing two constructors so that layouts and
 * code can use this package's class name.
 */
package com.solretec.luckdraw.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager under the app's own name; its nested OnPageChangeListener is inherited,
 * so callers write ViewPager.OnPageChangeListener against this class.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
