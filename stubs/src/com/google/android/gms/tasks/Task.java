// Stand-in for Play services' Task: with no push server here it never completes, so listeners
// are not called.
package com.google.android.gms.tasks;

public class Task<T> {

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return this;
    }

    public boolean isSuccessful() {
        return false;
    }

    public T getResult() {
        return null;
    }
}
