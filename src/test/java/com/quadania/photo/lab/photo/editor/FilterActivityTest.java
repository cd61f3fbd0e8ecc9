/*
 * Robolectric tests of the filter screen. Helpers write a bitmap to a temporary PNG and open
 * FilterActivity on its file URI. Other helpers tap a view, drain the main looper, and read back
 * the filter that the GPUImageView holds. The tests check the shown image and orientation on
 * opening, and that one-tap filters slide the strength panel down by its height. They also check
 * that filters with a strength show the panel with a matching bar range and follow the bar, and
 * that tapping the photo hides a shown panel.
 */
package com.quadania.photo.lab.photo.editor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    static File writePng(Bitmap bitmap) throws IOException {
        // Each call gets its own file, so a test can open several photos.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixels read back equal the bitmap's; the quality of 100 has no
            // effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static FilterActivity open(String uri) {
        Intent intent = new Intent().putExtra("imageUri", uri);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out and have sizes.
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    static FilterActivity openPhoto() throws IOException {
        return open(Uri.fromFile(writePng(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888))).toString());
    }

    static void idle() {
        // Advances the paused main looper's clock by one second, running everything due by then,
        // so a slide started by a tap has ended before the test checks the panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static GPUImageFilter tap(FilterActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // Returns the filter now set on the image view, so callers can check what the tap chose.
        return ((GPUImageView) activity.findViewById(R.id.filterImage)).getFilter();
    }

    @Test
    public void opensOnThePhotoAndLeavesAnUnreadableOneOut() throws IOException {
        FilterActivity activity = openPhoto();
        ImageView image = (ImageView) activity.findViewById(R.id.filterImage);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, image.getScaleType());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // A file that doesn't exist must leave the view with no drawable, and the screen must not
        // finish.
        activity = open(Uri.fromFile(new File("no such photo.png")).toString());
        assertNull(((ImageView) activity.findViewById(R.id.filterImage)).getDrawable());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneTapFiltersAreSetAndSlideThePanelDown() throws IOException {
        FilterActivity activity = openPhoto();
        View panel = activity.findViewById(R.id.filterSeekBarLayout);
        // A positive height makes the later checks meaningful, since a hidden panel is expected to
        // sit translated down by exactly this height.
        assertTrue(panel.getHeight() > 0);

        assertTrue(tap(activity, R.id.sepia) instanceof GPUImageSepiaFilter);
        assertEquals(panel.getHeight(), panel.getTranslationY(), 0);
        assertTrue(tap(activity, R.id.colorInvert) instanceof GPUImageColorInvertFilter);
        assertTrue(tap(activity, R.id.grayScale) instanceof GPUImageGrayscaleFilter);
        assertTrue(tap(activity, R.id.falseColor) instanceof GPUImageFalseColorFilter);
        GPUImageFilter vignette = tap(activity, R.id.vignette);
        assertTrue(vignette instanceof GPUImageVignetteFilter);
        // In constructor order: center (0.5, 0.5), black color (0, 0, 0), start 0.4, end 0.75.
        assertArrayEquals(new float[]{.5f, .5f, 0, 0, 0, .4f, .75f}, vignette.values, 0);

        Bitmap lookup = ((GPUImageLookupFilter) tap(activity, R.id.amatorka)).bitmap;
        // Checks the first pixel of the lookup bitmap the filter was given, so a missing or
        // different lookup image fails the test.
        assertEquals(0xffd08a3c, lookup.getPixel(0, 0));
        assertEquals(panel.getHeight(), panel.getTranslationY(), 0);
    }

    @Test
    public void filtersWithAStrengthFollowTheBar() throws IOException {
        FilterActivity activity = openPhoto();
        View panel = activity.findViewById(R.id.filterSeekBarLayout);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.filterBar);
        // button, filter, bar maximum and start, values at start, a bar position, values there
        Object[][] cases = {
                {R.id.boxblur, GPUImageBoxBlurFilter.class, 100, 20, new float[]{2}, 25, new float[]{2}},
                {R.id.brighten, GPUImageBrightnessFilter.class, 50, 10, new float[]{.1f}, 30, new float[]{.3f}},
                {R.id.haze, GPUImageHazeFilter.class, 200, 100, new float[]{.1f, .1f}, 150, new float[]{.15f, .15f}},
                {R.id.hue, GPUImageHueFilter.class, 250, 0, new float[]{1}, 200, new float[]{200}},
                {R.id.kuwahara, GPUImageKuwaharaFilter.class, 25, 5, new float[]{5}, 12, new float[]{12}},
                {R.id.toon1, GPUImageToonFilter.class, 25, 10, new float[]{.2f, 10}, 7, new float[]{.2f, 7}},
        };
        // Starting from a one-tap filter hides the panel, so the first case must really bring it
        // back.
        tap(activity, R.id.sepia);
        for (Object[] c : cases) {
            GPUImageFilter filter = tap(activity, (int) c[0]);
            assertSame(c[1], filter.getClass());
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(0, panel.getTranslationY(), 0);
            assertEquals(c[2], bar.getMax());
            assertEquals(c[3], bar.getProgress());
            // Worked rows: brighten starts at 10 of 50 and gives 0.1, then 30 gives 0.3; haze
            // starts at 100 and gives 0.1 for both values, then 150 gives 0.15; box blur stays 2
            // from 20 to 25; toon keeps 0.2 and takes the bar as its second value.
            assertArrayEquals((float[]) c[4], filter.values, 1e-6f);

            // setProgress from code still reaches the bar's change listener, so the screen sets a
            // new filter, which is fetched again below.
            bar.setProgress((int) c[5]);
            filter = ((GPUImageView) activity.findViewById(R.id.filterImage)).getFilter();
            assertSame(c[1], filter.getClass());
            assertArrayEquals((float[]) c[6], filter.values, 1e-6f);
        }
    }

    @Test
    public void tappingThePhotoSlidesAVisiblePanelAway() throws IOException {
        FilterActivity activity = openPhoto();
        View panel = activity.findViewById(R.id.filterSeekBarLayout);
        // Before any strength filter has shown the panel, a tap on the photo leaves it
        // untranslated; only after hue does a tap slide it down by its height.
        tap(activity, R.id.filterImage);
        assertEquals(0, panel.getTranslationY(), 0);

        tap(activity, R.id.hue);
        tap(activity, R.id.filterImage);
        assertEquals(panel.getHeight(), panel.getTranslationY(), 0);
    }
}
