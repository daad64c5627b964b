// Stand-in for Firebase instance id, which no registry here serves: it gives this install a
// push token, made once from a random UUID and kept in the app's private preferences.
package com.google.firebase.iid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new Task<InstanceIdResult>() {
            @Override
            public Task<InstanceIdResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super InstanceIdResult> listener) {
                final InstanceIdResult result = new InstanceIdResult(token(activity));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // The listener is skipped only once the activity is destroyed, whereas
                        // Play services removes activity-scoped listeners when the activity stops.
                        if (!activity.isDestroyed()) {
                            listener.onSuccess(result);
                        }
                    }
                });
                return this;
            }
        };
    }

    private static synchronized String token(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("firebase_iid_stub", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
