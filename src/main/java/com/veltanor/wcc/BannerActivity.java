/*
 * onCreate reads the "url" and "link" extras, builds the banner directory path from the package's
 * data directory, shows a progress dialog and starts DownThread. The worker thread only checks for
 * or writes the file, then reports through handle. It sends message 0 after putting an error text
 * in strRes, and message 1 when the file is ready. The handler dismisses the dialog and either
 * shows the toast and skip, or starts the VideoView and a Timer that later sends message 2.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.veltanor.module.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Plays the video banner named by the "url" extra. The file is downloaded into the app data
 * directory under "banner/" and reused on later launches. Back is disabled, and skip appears after
 * five seconds, or at once if the banner fails to load.
 */
public class BannerActivity extends Activity {

    VideoView video;
    LinearLayout skip;
    SharedPreferences prefs;

    String url;
    String link;
    String token;
    String user;
    String password;
    String strRes;

    Thread mThread;
    private ProgressDialog dialog;

    String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        video = (VideoView) findViewById(R.id.video);

        skip = (LinearLayout) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent i = getIntent();
        url = i.getStringExtra("url");
        link = i.getStringExtra("link");
        Log.d("appdev", Global.BANNER_URL + i.getStringExtra("url"));

        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // url is appended to this directory as a relative name, so a url of a.mp4 gives
        // <dataDir>/banner/a.mp4.
        filePath = packageInfo.applicationInfo.dataDir + "/banner/";

        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading");
        // Because the dialog cannot be cancelled, it stays up until the handler gets message 0 or
        // 1.
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new DownThread()).start();

    }

    /**
     * Uses the same canonical-path prefix test as the image banner: a url of ../x.mp4 resolves
     * outside banner/ and is refused before any network access.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back key is swallowed while the banner is shown
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        // Every other key keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks the cache or downloads the file off the main thread. It never touches views; it only
     * sets strRes before sending the message that reads it.
     */
    class DownThread extends Thread {

        @Override
        public void run() {

            File file = new File(filePath + url);

            if(!isInsideDir(filePath, file)) {
                strRes = "File open error.";
                handle.sendEmptyMessage(0);
                return;
            }

            // An existing file is reused as it is, with no check of its size or age.
            if(!file.exists()) {

                try {
                    HttpClient client = new DefaultHttpClient();

                    Log.d("appdev", Global.BANNER_URL + url);
                    HttpGet get = new HttpGet(Global.BANNER_URL + url);
                    HttpResponse response = client.execute(get);

                    strRes = "1";

                    // Any status other than 200 ends the download here, with no file written.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        strRes = "Can not find Abstract.";
                        handle.sendEmptyMessage(0);
                        return;
                    }
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {


                        InputStream is = entity.getContent();
                        File f = new File(filePath + url);
                        // Creates banner/ on first use, because FileOutputStream fails when the
                        // parent directory does not exist.
                        f.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(f);
                        int read = 0;
                        // The buffer holds 2,048,000 bytes, and read returns -1 at the end of the
                        // stream, which ends the loop.
                        byte[] buff = new byte[2048000];
                        while((read = is.read(buff)) > 0){
                            fos.write(buff, 0, read);
                        }

                        fos.flush();
                        fos.close();

                        // Sent only after the stream is flushed and closed, so playback opens a
                        // complete file.
                        handle.sendEmptyMessage(1);


                    } else {
                        strRes = "File open error.";
                        handle.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A download cut off midway leaves no partial file to be played later.
                    file.delete();
                    strRes = "Can not find Abstract.";

                    handle.sendEmptyMessage(0);

                }
            } else {
                handle.sendEmptyMessage(1);
            }

        }
    }

    /**
     * Message 0 shows strRes as an error toast and reveals skip, 1 starts playback, and 2 reveals
     * skip. Built during activity construction, so it runs on the main thread.
     */
    final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // A screen destroyed meanwhile (turned, say) has no dialog left to dismiss.
            if (isDestroyed()) return;
            switch(msg.what)
            {
                case 0:
                    Toast.makeText(BannerActivity.this, strRes, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    skip.setVisibility(View.VISIBLE);
                    break;

                case 1:
                    dialog.dismiss();
                    // Playback always uses the local copy, never a stream from the server.
                    video.setVideoPath(filePath + url);
                    video.start();

                    // Show the skip button after five seconds
                    Timer timer = new Timer();
                    // The TimerTask runs on the Timer's own thread, so it posts message 2 to the
                    // handler instead of changing the view itself; cancel then ends that thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handle.sendEmptyMessage(2);
                            timer.cancel();
                        }
                    }, 5000);
                    break;

                case 2:
                    skip.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}
