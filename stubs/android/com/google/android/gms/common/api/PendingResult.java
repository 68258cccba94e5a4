// Stand-in for Google Play services' PendingResult: the stand-in APIs answer at once, so the
// result is already there when this is handed out.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Calls the callback straight away with the result.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public R await(long time, TimeUnit units) {
        return result;
    }
}
