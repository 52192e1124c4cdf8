// Stand-in for Firebase's instance id, which Mixpanel asks for a push token once the manifest
// declares a messaging service. Push delivery cannot be had here, so the token task never
// completes.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<>();
    }
}
