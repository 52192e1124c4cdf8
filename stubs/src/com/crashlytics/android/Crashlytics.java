// Stand-in for Crashlytics (com.crashlytics.android, crash reporting), which no reachable registry
// serves. It reports nothing; the app only constructs it to hand to Fabric.with.
package com.crashlytics.android;

public class Crashlytics {
}
