// Stand-in for Google Play services tasks, which no registry here serves: only the member the app
// calls, used by the Firebase instance-id stand-in.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    // The listener is called on the main thread unless the activity is gone by then.
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
