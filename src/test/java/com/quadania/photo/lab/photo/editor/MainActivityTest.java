/*
 * Robolectric tests of the launcher. The helper resolves the package's launch intent and checks
 * that it names MainActivity. It then creates that activity, checks its request for any image,
 * feeds it a result and asserts that the launcher is finishing. The tests check that OK with a URI
 * starts FilterActivity carrying that URI as a string, and that a cancel starts nothing.
 */
package com.quadania.photo.lab.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static ShadowActivity launchAndAnswer(int resultCode, Intent answer) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowActivity shadow = shadowOf(launcher);
        // Removing the pick request from the queue of started intents leaves only what the result
        // itself starts.
        Intent request = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // Delivers the result to onActivityResult under the request code that this intent was
        // started with.
        shadow.receiveResult(request, resultCode, answer);
        assertTrue(launcher.isFinishing());
        return shadow;
    }

    @Test
    public void aPickedImageOpensTheFilterScreen() {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        Intent next = launchAndAnswer(Activity.RESULT_OK, new Intent().setData(picked)).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picked.toString(), next.getStringExtra("imageUri"));
    }

    @Test
    public void aCancelledPickJustEnds() {
        // A null answer is enough here, since the launcher reads the data only on RESULT_OK.
        assertNull(launchAndAnswer(Activity.RESULT_CANCELED, null).getNextStartedActivity());
    }
}
