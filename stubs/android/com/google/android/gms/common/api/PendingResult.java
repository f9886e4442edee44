// Stand-in for Google Play services' PendingResult: the stand-in calls finish at once, so the
// result is already there and a callback is called immediately.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
