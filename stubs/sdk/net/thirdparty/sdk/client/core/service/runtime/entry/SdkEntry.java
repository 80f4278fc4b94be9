/*
 * Stand-in for the entry point of a third-party SDK that no package registry serves; it is not
 * that SDK. init accepts the app's context and does nothing, so the splash screen runs.
 */
package net.thirdparty.sdk.client.core.service.runtime.entry;

import android.content.Context;

public final class SdkEntry {

	public static void init(Context context) {
	}

}
