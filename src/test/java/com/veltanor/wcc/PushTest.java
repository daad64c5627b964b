/*
 * Robolectric tests that deliver a push message to the app's messaging service and check the
 * notice and where its tap leads. The push helper sends the intent, reads back notification id 1
 * from the NotificationManager shadow, and returns the intent the notice would start. A check of
 * "1" must open NewCaseActivity on that case. A check of "2", or no check at all, must open
 * WebActivity on the bulletin post. Each test starts from Backend.fresh() in setUp.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.veltanor.module.M2WebView;
import com.veltanor.module.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message becomes a notice whose tap opens the case or the bulletin post. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context context;

    @Before
    public void setUp() {
        Backend.fresh();
        context = RuntimeEnvironment.getApplication();
    }

    /** Delivers a message as the push stand-in does (to the manifest's messaging service); returns the tap. */
    private Intent push(String sid, String check) {
        // The sid, title, body and check extras become the message data, and the notice must show
        // title and body unchanged.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName())
                .putExtra("sid", sid).putExtra("title", "Weekly Chest Cases").putExtra("body", "Notice " + sid)
                .putExtra("check", check);
        // Resolving the intent through the package manager checks that the manifest routes this
        // action to MyFirebaseMessagingService, not only that the class works when it is built
        // directly.
        assertEquals(MyFirebaseMessagingService.class.getName(),
                context.getPackageManager().resolveService(message, 0).serviceInfo.name);
        // startCommand calls onStartCommand with start id 1 on this thread, so the notice is
        // already posted when it is read below.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        // Every call reads id 1, and getNotification gives null for an id never posted, so a
        // notice posted under any other id fails here.
        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Weekly Chest Cases", shadowOf(notice).getContentTitle().toString());
        assertEquals("Notice " + sid, shadowOf(notice).getContentText().toString());
        // getSavedIntent returns the intent wrapped in the notice's PendingIntent, which is what a
        // tap would start, without starting it.
        return shadowOf(notice.contentIntent).getSavedIntent();
    }

    @Test
    public void caseNoticeOpensThatNewCase() {
        push("1208", "1");
        // The newer notice replaces the unread one, and its tap opens the newer case.
        Intent tap = push("1207", "1");
        is(NewCaseActivity.class, tap);
        // The case number comes from the message's sid. The default of 0 passed for position makes
        // a missing position extra fail the check for -1.
        assertEquals("1207", tap.getStringExtra("case_no"));
        assertEquals(-1, tap.getIntExtra("position", 0));

        NewCaseActivity screen = open(NewCaseActivity.class, tap);
        Backend.until(() -> text(screen, R.id.case_no).equals("1207"));
    }

    @Test
    public void otherNoticeOpensTheBulletinPost() {
        Intent tap = push("7", "2");
        is(WebActivity.class, tap);
        String url = "https://cases.example/new_weekly/mobile/html/bbs/view.php?sid=7&id="
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The expected URL joins the message sid with the device's ANDROID_ID, read here the same
        // way through Settings.Secure.
        assertEquals(url, tap.getStringExtra("url"));

        WebActivity screen = open(WebActivity.class, tap);
        M2WebView web = screen.findViewById(R.id.web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void noticeWithoutCheckOpensTheBulletinPost() {
        // A null check is dropped from the message data, because only String extras are kept, so
        // this covers a message that has no check at all.
        is(WebActivity.class, push("8", null));
    }
}
