/*
 * Receives push messages through Firebase Cloud Messaging and turns each data payload into one
 * system notification. onMessageReceived reads sid, title and body from the payload and picks the
 * screen to open from the check field. On Android 8.0 and later it first makes sure the
 * notification channel exists, then posts the notification under the fixed NOTIFICATION_ID with a
 * PendingIntent to that screen. The channel id and the builder's channel id both come from the
 * channel_name string resource, so the two always match. getCurrentPackageName is a standalone
 * query of the foreground task that onMessageReceived does not call.
 */
package com.veltanor.module;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veltanor.wcc.NewCaseActivity;
import com.veltanor.wcc.R;
import com.veltanor.wcc.WebActivity;

import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseService";
    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;
    SharedPreferences prefs;

    @Override
    public void onNewToken(String token) {
        // The token is only handed to the base class; nothing here stores or sends it.
        super.onNewToken(token);
    }

    /**
     * Asks ActivityManager for at most two running tasks, most recent first, and returns the
     * package of the top activity in the first one; an empty list leaves the result null.
     */
    public String getCurrentPackageName() {
        String packageName = null;

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List< ActivityManager.RunningTaskInfo > taskInfoList = activityManager.getRunningTasks(2);

        if (taskInfoList.size() != 0) {

            ComponentName componentName = taskInfoList.get(0).topActivity;
            packageName = componentName.getPackageName();

        }

        return packageName;
    }

    //푸시가 도착하면 메시지를 띄어준다.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived");
        // Only the data map is read, and any key the sender left out comes back from the map as
        // null.
        Map<String,String> data = remoteMessage.getData();
        Log.d(TAG, "onMessageReceived"+data.toString());
        String sid = data.get("sid");
        String title = data.get("title");
        String body = data.get("body");

        Intent intent;

        // Only the exact value "1" opens the case screen; every other value, or none, falls through
        // to the web view.
        if ("1".equals(data.get("check"))) {
             intent = new Intent(this, NewCaseActivity.class);
            intent.putExtra("new", true);
            // new=true and position -1 are the same extras AnswersListActivity sends for new
            // cases, so NewCaseActivity is opened the same way from both places.
            intent.putExtra("case_no", sid);
            intent.putExtra("position", -1);
        } else {
            Log.d(TAG, "else로 빠짐");
            intent = new Intent(this, WebActivity.class);
            // The page address carries the case sid and the device's ANDROID_ID as query
            // parameters and is passed to WebActivity in the url extra.
            String url = "https://cases.example/new_weekly/mobile/html/bbs/view.php?sid="+sid+"&id="+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            intent.putExtra("url", url);
        }
        // 오레오 버전을 위해
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // IMPORTANCE_DEFAULT on the channel pairs with PRIORITY_DEFAULT on the builder, which
            // is what devices older than 8.0 use instead of channel importance.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getResources().getString(R.string.channel_name), name, importance);
            channel.setDescription(description);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // On 8.0 and later the channel's sound setting governs, so the builder's setSound matters
        // only on older versions.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Android 12 and later require an explicit mutability flag; the system keeps one
        // PendingIntent per screen, so each push puts its own extras into it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);


        // The builder names the same channel id created above; setAutoCancel dismisses the
        // notification once it is tapped.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, getResources().getString(R.string.channel_name))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSound(uri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
        ;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed id makes each new push replace the previous one; MainActivity cancels it.
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
}
