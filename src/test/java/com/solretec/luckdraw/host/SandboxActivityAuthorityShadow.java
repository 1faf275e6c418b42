/*
 * Stands in for a framework class outside the public SDK during Robolectric tests. It answers
 * every intent with false, so the sandbox check never finds an SDK sandbox Activity here.
 */
package com.solretec.luckdraw.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host shadow: no Activity of this app is an SDK sandbox Activity (Robolectric can't answer this on SDK 35). */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SandboxActivityAuthorityShadow {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
