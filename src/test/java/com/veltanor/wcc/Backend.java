package com.veltanor.wcc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.veltanor.stub.StubServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helper: the stub backend on the shipped data, and waiting for the app's threads. */
public class Backend {

    /**
     * Starts the stub backend once per JVM and puts its data back as shipped. Also drops Glide's
     * singleton, which would otherwise keep caching in an earlier test's (deleted) folders.
     */
    public static void fresh() {
        StubServer.start(new File(System.getProperty("stub.data", "stubs/data")));
        StubServer.reset();
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Replaces one data file of the running stub backend. */
    public static void write(String name, String json) throws IOException {
        Files.write(new File(StubServer.dataDir(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Reads one data file of the running stub backend. */
    public static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(StubServer.dataDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper (delayed messages included) until the condition holds, for up to 10 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
