/*
 * Launches the app's first screen under Robolectric with real native drawing, walks the visible
 * view tree printing buttons, texts and web page URLs, then lays the window out at a fixed
 * 1080×1920 size and draws it into a bitmap written as PNG.
 */
package com.teldelor.exceed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches LauncherActivity as a phone would (see Phone), prints
 * what the screen shows and saves a screenshot of it (target/screenshot.png). Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = new Phone().launch();
        // Runs whatever is still queued on the main looper, so the tree printed below includes
        // work the activity posted while starting.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        print(root);
        // EXACTLY specs force the decor view to 1080×1920 whatever size Robolectric gave the
        // window; layout and the bitmap use the same bounds, so the drawing is neither cropped nor
        // scaled.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first, parent before children; a view that is not shown returns before its children
     * are visited, so nothing inside a hidden group prints.
     */
    private static void print(View view) {
        if (!view.isShown()) return;
        // Button is tested before TextView because Button extends TextView; in the other order
        // every button would print as "Text:".
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint with a "(hint) " prefix instead of a blank line; a
            // missing hint prints as "(hint) null".
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            System.out.println("Text: " + shown);
        } else if (view instanceof WebView) {
            System.out.println("WebView: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
