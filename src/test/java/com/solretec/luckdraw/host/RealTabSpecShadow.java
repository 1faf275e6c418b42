package com.solretec.luckdraw.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host shadow: replaces Robolectric's fake TabSpec with the real one. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
