/*
 * Robolectric tests of the Apply button. Each test writes a bitmap to a temporary PNG, opens
 * FilterActivity on it, picks grayscale and presses Apply. It then waits until the progress dialog
 * has closed and Second has been started. The helper also checks where the result was saved and
 * that Second shows an image of its size, and the tests check the expected crop of black margins.
 */
package com.quadania.photo.lab.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    /** Applies a filter to the photo and gives the image that Apply saved and handed to Second. */
    static Bitmap apply(Bitmap photo) throws IOException, InterruptedException {
        FilterActivity activity = FilterActivityTest.open(Uri.fromFile(FilterActivityTest.writePng(photo)).toString());
        FilterActivityTest.tap(activity, R.id.grayScale);
        activity.findViewById(R.id.filterApply).performClick();
        // The dialog must be up as soon as the click returns, before any looper task has been run.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());

        Intent next = null;
        // Polls at most 100 times, 50 ms of real time apart (about 5 s), draining the main looper
        // each turn; it stops once Second has been started and the dialog is gone.
        for (int wait = 0; wait < 100 && (next == null || dialog.isShowing()); wait++) {
            Thread.sleep(50);
            FilterActivityTest.idle();
            // getNextStartedActivity removes the intent it returns, so it is only asked for until
            // one turns up.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        assertNotNull(next);
        assertFalse(dialog.isShowing());
        assertEquals(Second.class.getName(), next.getComponent().getClassName());

        // The extra holds a file URI, so its path names the saved file.
        File saved = new File(Uri.parse(next.getStringExtra("imageUri")).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Sky Photo Editor_temp_files"),
                saved.getParentFile());

        Second second = Robolectric.buildActivity(Second.class, next).setup().get();
        Drawable shown = ((ImageView) second.findViewById(R.id.secondImage)).getDrawable();
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // Matching sizes show that Second decoded the same file that was saved.
        assertEquals(result.getWidth(), shown.getIntrinsicWidth());
        assertEquals(result.getHeight(), shown.getIntrinsicHeight());
        return result;
    }

    @Test
    public void applyCropsTheBlackMarginsAndOpensTheResult() throws Exception {
        // margins: 2 columns left, 3 right, 1 row on top, 4 below
        Bitmap photo = Bitmap.createBitmap(20, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        for (int x = 2; x < 17; x++) {
            for (int y = 1; y < 12; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        // These corners check that only opaque black counts as margin: the transparent pixel at
        // (2,1) and near-black 0xff010101 at (16,11) must stay inside the crop.
        photo.setPixel(2, 1, Color.TRANSPARENT);
        photo.setPixel(16, 11, 0xff010101);

        Bitmap result = apply(photo);
        // 20 − 2 − 3 leaves 15 columns and 16 − 1 − 4 leaves 11 rows, so (2,1) moves to (0,0) and
        // (16,11) to (14,10).
        assertEquals(15, result.getWidth());
        assertEquals(11, result.getHeight());
        assertEquals(Color.TRANSPARENT, result.getPixel(0, 0));
        assertEquals(Color.RED, result.getPixel(1, 0));
        assertEquals(0xff010101, result.getPixel(14, 10));
    }

    @Test
    public void anAllBlackImageIsKeptWhole() throws Exception {
        Bitmap photo = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        // With no pixel other than black there is nothing to crop to, and the whole 6×4 image must
        // come back.
        Bitmap result = apply(photo);
        assertEquals(6, result.getWidth());
        assertEquals(4, result.getHeight());
    }
}
