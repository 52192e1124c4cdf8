// Stand-in for Fabric (io.fabric.sdk.android, the crash-reporting service's start-up), which no
// reachable registry serves. with() does nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
