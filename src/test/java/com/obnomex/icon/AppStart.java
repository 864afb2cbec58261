/*
 * Walks the app from its launch intent, screen by screen, after starting the cloud through Host.
 * Each activity is built and set up from the intent that started it, then the main looper is
 * advanced until that activity starts another one. Each screen's visible texts are printed and its
 * decor view is drawn to a PNG. The walk stops when no activity with a component is started within
 * 30 rounds, or after 10 screens.
 */
package com.obnomex.icon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start (README): the stand-in cloud, then the Application and the launcher activity as
 * Android starts them. Each activity that comes to the front is printed with its visible texts and
 * saved as target/screens/N-Name.png. Not part of the test run.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startCloud();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        int screen = 0;
        // The limit of 10 ends the walk if screens keep starting one another.
        while (launch != null && screen < 10) {
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            launch = null;
            // Each round advances the main looper's clock by one second and sleeps 100 ms of real
            // time so that work from other threads can be posted. There are at most 30 rounds per
            // screen.
            for (int second = 0; second < 30 && launch == null; second++) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                Thread.sleep(100);
                launch = Shadows.shadowOf(activity).getNextStartedActivity();
                if (launch != null && launch.getComponent() == null) {
                    launch = null; // a system screen, such as the permission request
                }
            }
            // The screen number is raised before saving, so files are numbered from 1 in the order
            // the screens appeared.
            show(activity, ++screen);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println(activity.getClass().getSimpleName() + ": " + texts);
        // A view not yet laid out has zero width or height, which createBitmap rejects, so the
        // bitmap is at least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        // Creates target/screens the first time a screen is saved.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children, so hidden texts are
        // never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
