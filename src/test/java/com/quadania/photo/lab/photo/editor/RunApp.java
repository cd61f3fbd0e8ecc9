package com.quadania.photo.lab.photo.editor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app under Robolectric, its host here, on an image file:
 * {@code mvn -q test -Dtest=RunApp -Dimage=photo.png}. It plays the host's part only: it starts the
 * launcher from the manifest, answers its request for an image with the file, and starts the
 * screen that the launcher then asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    /**
     * Builds whichever activity the intent names and runs it to resume, as the host would on
     * startActivity.
     */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void run() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        ShadowActivity launcher = shadowOf(start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())));
        // The image property is required; a relative path resolves against the JVM's working
        // directory.
        Uri image = Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile());
        // Takes the launcher's pending request and answers it with RESULT_OK and the file as data.
        launcher.receiveResult(launcher.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image));

        // The screen the launcher started in answer, built from that same intent.
        Activity screen = start(launcher.getNextStartedActivity());
        Drawable shown = ((ImageView) screen.findViewById(R.id.filterImage)).getDrawable();
        // An unreadable file still opens the screen, which then reports no image.
        System.out.println(screen.getClass().getSimpleName() + " is open on " + image + ", showing "
                + (shown == null ? "no image" : shown.getIntrinsicWidth() + "x" + shown.getIntrinsicHeight()));
    }
}
