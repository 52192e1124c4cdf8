// Stand-in for Play services' task listener (see com.google.firebase.iid.FirebaseInstanceId).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
