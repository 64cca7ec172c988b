/*
 * Launches one activity under Robolectric from the command line and idles it for two seconds of
 * looper time. It then prints the texts the activity shows and the activity it started next, and
 * saves a PNG of its window. main passes the arguments through the start.args system property,
 * because JUnit creates the test class itself; start reads them back. The process exits with 0
 * only if start ran without failure, and any failure traces are printed first.
 */
package com.telvevo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: MainActivity from the launcher intent, or the activity
 * named by the first argument with extras given as key=value (true/false become booleans). Prints
 * the texts of the visible views and the screen the activity opened next, and writes
 * target/screenshot.png. Not a test: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.args", String.join(" ", args));
        Result result = new JUnitCore().run(Request.method(Start.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // With no arguments, trimming and splitting gives [""], so args[0] is empty rather than
        // missing. An input such as "DebugActivity debug=true" gives a class name and one boolean
        // extra.
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        Intent intent;
        if (args[0].isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telvevo.app");
        } else {
            // A bare simple name is resolved within the activities package.
            intent = new Intent().setClassName("com.telvevo.app", "com.telvevo.app.activities." + args[0]);
        }
        for (int i = 1; i < args.length; i++) {
            // The limit of 2 keeps any later = in the value: a=b=c gives key a and value b=c.
            String[] pair = args[i].split("=", 2);
            if (pair[1].equals("true") || pair[1].equals("false")) {
                intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        // The class comes from the intent's component, so the launcher case and the named case are
        // handled the same way.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Advancing the looper clock by two seconds runs delayed posts before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getSimpleName());
        printTexts(root);
        // peek leaves the intent queued. Only its component's short class name is printed.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("== opened next: " + next.getComponent().getShortClassName());
        }
        // The bitmap takes the decor view's size from the layout pass that setup ran.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The first draw starts the layout animations, which a drawing outside a window never ends:
        // cleared, the second draw shows the views where the animations leave them.
        root.draw(new Canvas(bitmap));
        clearAnimations(root);
        bitmap.eraseColor(Color.TRANSPARENT);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screenshot.png");
    }

    /**
     * Walks the whole tree so that no view is still mid-animation during the second draw in start.
     */
    private static void clearAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clearAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Depth-first. A hidden view is skipped together with its whole subtree. Buttons are
     * TextViews, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
