package com.solretec.luckdraw.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host shadow: replaces Robolectric's fake TabHost so the real one starts each tab's Activity. */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
