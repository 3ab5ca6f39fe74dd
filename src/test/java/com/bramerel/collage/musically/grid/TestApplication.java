package com.bramerel.collage.musically.grid;

import android.app.Application;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The tests' and the start's application (robolectric.properties). Robolectric's native runtime
 * looks up its JNI classes on first use, and two threads doing that at once (the main thread and
 * an AsyncTask decoding a picture) deadlock or abort: the first use is made here, on the main
 * thread, before any task runs.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Decoding an empty descriptor yields no picture, but it forces the native lookup now, on
        // the main thread.
        try (FileInputStream none = new FileInputStream("/dev/null")) {
            BitmapFactory.decodeFileDescriptor(none.getFD());
        } catch (IOException e) {
            // Failing here stops the run at once rather than leaving the race for later.
            throw new IllegalStateException(e);
        }
    }
}
