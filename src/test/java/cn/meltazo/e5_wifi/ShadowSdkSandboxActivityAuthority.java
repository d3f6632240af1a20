package cn.meltazo.e5_wifi;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * LocalActivityManager (HostFragment) asks this on SDK 35 and fails with an NPE under Robolectric;
 * an embedded activity is never a sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	/**
	 * Registered by class name because the class is not in the public SDK. Every intent is treated
	 * as a normal activity intent.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
