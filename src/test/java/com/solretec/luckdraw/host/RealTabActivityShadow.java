package com.solretec.luckdraw.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host shadow: replaces Robolectric's fake TabActivity with the real one. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivityGroup {
}
