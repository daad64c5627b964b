// Stand-in for the Fast Android Networking library (see AndroidNetworking): a GET request that
// runs on its own thread and answers on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url;
    private final Priority priority;

    private ANRequest(GetRequestBuilder builder) {
        this.url = builder.url;
        this.priority = builder.priority;
    }

    public void getAsString(final StringRequestListener listener) {
        execute(new Reply() {
            public Runnable onBody(final String body) {
                return new Runnable() {
                    public void run() {
                        listener.onResponse(body);
                    }
                };
            }

            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(new Reply() {
            public Runnable onBody(String body) throws Exception {
                final JSONObject json = new JSONObject(body);
                return new Runnable() {
                    public void run() {
                        listener.onResponse(json);
                    }
                };
            }

            public void onError(ANError error) {
                listener.onError(error);
            }
        });
    }

    // Turns a body into the delivery for the listener; throwing reports an error instead.
    private interface Reply {
        Runnable onBody(String body) throws Exception;

        void onError(ANError error);
    }

    /**
     * Each request runs on a new thread here, whereas the library queues requests on its own
     * executor. LOW only lowers this thread's OS priority.
     */
    private void execute(final Reply reply) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (priority == Priority.LOW) {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                }
                Runnable delivery;
                try {
                    delivery = reply.onBody(fetch());
                } catch (Exception e) {
                    final ANError error = e instanceof ANError ? (ANError) e : new ANError(e.toString());
                    delivery = new Runnable() {
                        public void run() {
                            reply.onError(error);
                        }
                    };
                }
                main.post(delivery);
            }
        }.start();
    }

    private String fetch() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                throw new ANError("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    public static class GetRequestBuilder {
        private final String url;
        private Priority priority;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
