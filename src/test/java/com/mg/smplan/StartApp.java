/*
 * Runs the app's start path under Robolectric, from the launcher intent through SplashActivity
 * into MainActivity, and prints what the main screen shows. It has no assertions: it writes the
 * toolbar title, each drawer entry with its count, and the text of each list row to standard
 * output, then draws the whole window into a PNG. Native graphics mode is on so the drawing
 * produces real pixels, and the fixed screen qualifiers keep the layout and image size the same on
 * every run.
 */
package com.mg.smplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): the launcher's way in, SplashActivity then MainActivity, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // A MAIN intent in the LAUNCHER category is the same one the home screen sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Moves the clock 250 ms so the splash screen's delayed launch fires and its next activity
        // can be read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Forty passes of 100 ms clock time plus a short real sleep give the background loaders
        // time to deliver results on the main thread.
        for (int i = 0; i < 40; i++) { // the lists load on background threads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        System.out.println("Title: " + main.toolbar.getTitle());
        for (int i = 0; i < main.listAdapter.getCount(); i++) {
            System.out.println("Drawer: " + main.listAdapter.getItem(i) + " (" + main.listAdapter.counts[i] + ")");
        }
        print("Drawer list", main.findViewById(R.id.lists_container));
        print("Row", main.findTasksFragment().recyclerView);
        // When the task list is hidden, the empty view's text is printed in its place.
        if (main.findTasksFragment().recyclerView.getVisibility() != View.VISIBLE) {
            System.out.println("Empty list: " + text(main.findTasksFragment().emptyView));
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout; drawing into it records the screen
        // as the user would see it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws if the target
        // directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** One line per row of a list: the texts the row shows. */
    static void print(String label, View view) {
        // A RecyclerView prints one line per attached child, which means only the rows currently
        // laid out and not the whole adapter. Any other ViewGroup is searched further, and a view
        // that is neither prints nothing.
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) System.out.println(label + ": " + text(list.getChildAt(i)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(label, ((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * A TextView gives its text only when its own visibility is VISIBLE, without checking its
     * parents. A ViewGroup joins the non-empty texts of its children with " | ", skipping empty
     * ones so no separators pile up; any other view gives an empty string.
     */
    static String text(View view) {
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String t = text(((ViewGroup) view).getChildAt(i));
            if (!t.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(t);
        }
        return s.toString();
    }
}
