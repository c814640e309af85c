package com.ralbevio.photogallery.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralbevio.photogallery.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: Robolectric is the app's Android host here, and this does the host's part and a
 * first-time user's. It launches IntroductionActivity with the storage permission granted, presses
 * the intro's button, starts each activity that is opened with its intent, runs the main looper and
 * the downloads until the sync with the server in stubs/ has ended, then prints the texts on the
 * screen it reached and writes target/start.png.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=com.ralbevio.photogallery.activities.AppStart
 * -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.startApp(true);
        Activity activity = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        activity.findViewById(R.id.intro_button).performClick();
        for (Activity next = Host.follow(activity); next != null; next = Host.follow(next)) {
            activity = next;
        }
        final BaseActivity screen = (BaseActivity) activity;
        Host.runUntil(() -> !screen.isDownloadingAlreadyStarted || ShadowToast.getLatestToast() != null);
        // Picasso draws the downloaded pictures a moment after the sync.
        final long end = System.currentTimeMillis() + 1000;
        Host.runUntil(() -> System.currentTimeMillis() > end);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity)) {
            System.out.println(text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png");
    }
}
