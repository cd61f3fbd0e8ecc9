/*
 * Shows an image received by URI in a GPU filter preview, lets the user pick one of twelve filters
 * from image buttons, and on Apply saves the filtered result, with its all-black border rows and
 * columns cropped away, as a PNG before opening the next screen with it. onCreate loads a banner
 * and an interstitial ad, binds views in findViewsById and only then wires handlers in
 * onClickListeners, because every listener is set on those view fields. Filters that take a
 * parameter show the slider layout and replace the slider's single listener, so only the most
 * recently chosen one of them reacts to dragging. The other filters slide the layout down out of
 * view. Apply renders the current filter into finalBitmap on the UI thread, then AsyncTaskRunner
 * reads that shared field in the background, crops, writes the file and starts Second with its
 * URI, showing a toast if saving fails.
 */
package com.quadania.photo.lab.photo.editor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Keeps views and the two bitmaps in fields so that the anonymous listeners and the inner task
 * class can all reach the same state.
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * Parsed in onCreate from the caller's imageUri string extra; the result is later handed to
     * Second under that same extra key.
     */
    Uri tempUri;
    /**
     * Holds exactly one active filter at a time: each button and each slider change sets a fresh
     * filter object that replaces the previous one, so effects never stack.
     */
    private GPUImageView mGPUImageView;
    ImageButton sepia, boxBlur, brighten, colorInvert, kuwahara, falseColor, amatorka, haze, grayScale, hue, vignette, toon1;
    AdView adView;
    Button apply;
    SeekBar seekBar;
    /**
     * Starts at 6 and is only read by the tap checks in the filter buttons, each of which adds
     * one.
     */
    int tapCount = 6;
    RelativeLayout seekbarLayout;
    InterstitialAd iad;
    /**
     * Built once and reused for the banner load, the first interstitial load and every reload when
     * the preview is tapped.
     */
    AdRequest adRequest = new AdRequest.Builder().build();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // The interstitial is requested here once, and again on each tap of the preview.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_unit_id));
        iad.loadAd(adRequest);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must run before onClickListeners at the end of this method, since the listeners
        // dereference these fields.
        findViewsById();

        Intent i = getIntent();
        tempUri = Uri.parse(i.getStringExtra("imageUri"));

        try {
            // mainBitmap is decoded from the same URI that the view loads. If the read fails, the
            // user is told and the screen closes, as there is no image to filter.
            mainBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), tempUri);

            // The preview is loaded straight from the URI, not from mainBitmap.
            mGPUImageView.setImage(tempUri);

            // CENTER_INSIDE fits the whole image in the view while keeping its aspect ratio.
            mGPUImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_LONG).show();
            finish();
        }
        onClickListeners();
    }

    private void findViewsById() {

        mGPUImageView = (GPUImageView) findViewById(R.id.filterImage);

        sepia = (ImageButton) findViewById(R.id.sepia);
        boxBlur = (ImageButton) findViewById(R.id.boxblur);
        brighten = (ImageButton) findViewById(R.id.brighten);
        colorInvert = (ImageButton) findViewById(R.id.colorInvert);

        seekBar = (SeekBar) findViewById(R.id.filterBar);
        seekbarLayout = (RelativeLayout) findViewById(R.id.filterSeekBarLayout);

        haze = (ImageButton) findViewById(R.id.haze);
        grayScale = (ImageButton) findViewById(R.id.grayScale);
        hue = (ImageButton) findViewById(R.id.hue);

        vignette = (ImageButton) findViewById(R.id.vignette);
        kuwahara = (ImageButton) findViewById(R.id.kuwahara);
        falseColor = (ImageButton) findViewById(R.id.falseColor);
        toon1 = (ImageButton) findViewById(R.id.toon1);
        amatorka = (ImageButton) findViewById(R.id.amatorka);

        apply = (Button) findViewById(R.id.filterApply);
    }

    private void onClickListeners() {

        mGPUImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                // Every preview tap requests an interstitial with the shared adRequest and then
                // calls show().
                iad.loadAd(adRequest);
                iad.show();
                if (seekbarLayout.getVisibility() == View.VISIBLE) {
                    // Translating by the layout's own height slides it below its resting place
                    // without changing its visibility. That is why the slider filters set both
                    // translationY(0) and VISIBLE to bring it back.
                    seekbarLayout.animate().translationY(seekbarLayout.getHeight());
                }

            }
        });
        sepia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                // Any int modulo 1 is 0, so this branch always runs; the counter tapCount only grows
                // with each tap.
                if (tapCount % 1 == 0) {

                    // Filters without a parameter only move the slider out of view; the slider
                    // keeps whatever listener the last slider filter set.
                    seekbarLayout.animate().translationY(seekbarLayout.getHeight());
                    mGPUImageView.setFilter(new GPUImageSepiaFilter());
                }
            }
        });
        boxBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    // Range 0..100 starting at 20 matches the initial blur size of 2 through the
                    // division in onProgressChanged below (20 / 10 = 2).
                    seekbarLayout.animate().translationY(0);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    seekBar.setMax(100);
                    seekBar.setProgress(20);

                    mGPUImageView.setFilter(new GPUImageBoxBlurFilter(2));
                    // setOnSeekBarChangeListener replaces any listener left by another filter
                    // button, so from here on drags only change the box blur.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                            // progress / 10 is integer division done before widening to float, so
                            // the size moves in whole steps: progress 25 gives 2.0, and 0 to 9 all
                            // give 0.0.
                            float k = progress / 10;
                            mGPUImageView.setFilter(new GPUImageBoxBlurFilter(k));

                        }
                    });
                }
            }
        });
        brighten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    seekbarLayout.animate().translationY(0);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    // Range 0..50 scaled by 1/100 in onProgressChanged gives brightness 0.0..0.5;
                    // the start value 10 matches the initial 0.1.
                    seekBar.setMax(50);
                    seekBar.setProgress(10);

                    mGPUImageView.setFilter(new GPUImageBrightnessFilter(.1f));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                            // The float cast comes before the division, so fractions survive:
                            // progress 35 gives 0.35.
                            Float k = (float) progress / 100;
                            mGPUImageView.setFilter(new GPUImageBrightnessFilter(k));
                        }
                    });

                }
            }
        });
        colorInvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    seekbarLayout.animate().translationY(seekbarLayout.getHeight());
                    mGPUImageView.setFilter(new GPUImageColorInvertFilter());
                }
            }
        });
        haze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    seekbarLayout.animate().translationY(0);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    // Range 0..200 scaled by 1/1000 gives 0.0..0.2; the start value 100 matches
                    // the initial 0.1 used for both haze arguments.
                    seekBar.setMax(200);
                    seekBar.setProgress(100);

                    mGPUImageView.setFilter(new GPUImageHazeFilter(.1f, .1f));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                            // Progress 150 gives 0.15, passed as both haze parameters so they
                            // always move together.
                            Float k = (float) progress / 1000;
                            mGPUImageView.setFilter(new GPUImageHazeFilter(k, k));
                        }
                    });
                }
            }
        });
        grayScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {
                    seekbarLayout.animate().translationY(seekbarLayout.getHeight());
                    mGPUImageView.setFilter(new GPUImageGrayscaleFilter());

                }
            }
        });
        hue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    seekbarLayout.animate().translationY(0);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    // Range 0..250 is passed unscaled as the hue value; the slider starts at 0
                    // while the initial filter uses 1.
                    seekBar.setMax(250);
                    seekBar.setProgress(0);

                    mGPUImageView.setFilter(new GPUImageHueFilter(1));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                            mGPUImageView.setFilter(new GPUImageHueFilter(progress));
                        }
                    });
                }
            }
        });
        vignette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {


                    seekbarLayout.animate().translationY(seekbarLayout.getHeight());

                    // Centre at (0.5, 0.5) in normalized image coordinates, black vignette colour,
                    // fixed start 0.4 and end 0.75. This filter has no slider.
                    PointF center = new PointF();
                    center.x = 0.5f;
                    center.y = 0.5f;
                    mGPUImageView.setFilter(new GPUImageVignetteFilter(center, new float[]{0.0f, 0.0f, 0.0f}, 0.4f, 0.75f));
                }
            }
        });
        kuwahara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    seekbarLayout.animate().translationY(0);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    // Radius range 0..25; the start value 5 matches the initial radius of 5, and
                    // the slider value is used as the radius directly.
                    seekBar.setMax(25);
                    seekBar.setProgress(5);

                    mGPUImageView.setFilter(new GPUImageKuwaharaFilter(5));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                            mGPUImageView.setFilter(new GPUImageKuwaharaFilter(progress));
                        }
                    });
                }
            }
        });
        falseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {


                    seekbarLayout.animate().translationY(seekbarLayout.getHeight());
                    mGPUImageView.setFilter(new GPUImageFalseColorFilter());

                }
            }
        });
        toon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    seekbarLayout.animate().translationY(0);
                    seekbarLayout.setVisibility(View.VISIBLE);
                    // The slider sets the quantization level count from 0 to 25 while the edge
                    // threshold stays at 0.2; the start value 10 matches the initial 10.0.
                    seekBar.setMax(25);
                    seekBar.setProgress(10);

                    mGPUImageView.setFilter(new GPUImageToonFilter(0.2f, 10.0f));
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {

                            mGPUImageView.setFilter(new GPUImageToonFilter(0.2f, progress));
                        }
                    });
                }
            }
        });
        amatorka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                tapCount++;
                if (tapCount % 1 == 0) {

                    seekbarLayout.animate().translationY(seekbarLayout.getHeight());
                    // The lookup table image is decoded from a drawable resource again on every
                    // tap and given to the filter before it is set.
                    GPUImageLookupFilter gpuImageLookupFilter = new GPUImageLookupFilter();
                    gpuImageLookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lord_kelvin));
                    mGPUImageView.setFilter(gpuImageLookupFilter);
                }
            }
        });


        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {


                // Rendered synchronously on the UI thread and stored in the field before the task
                // starts, because doInBackground reads finalBitmap rather than a task parameter.
                // Each Apply overwrites it.
                finalBitmap = mGPUImageView.getGPUImage().getBitmapWithFilterApplied();


                new AsyncTaskRunner().execute("do");

            }
        });
    }

    Bitmap mainBitmap;
    /**
     * Shared between the Apply handler, which writes it, and AsyncTaskRunner, which crops and
     * saves it.
     */
    Bitmap finalBitmap;


    /**
     * Crops and saves on a worker thread, between a progress dialog shown in onPreExecute and
     * dismissed in onPostExecute. The String result is null on success or an error message to
     * display.
     */
    private class AsyncTaskRunner extends AsyncTask<String, String, String> {

        /**
         * Created and dismissed only in onPreExecute and onPostExecute, which AsyncTask runs on
         * the UI thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) //background process
        {
                long millis = System.currentTimeMillis();
                // getPixels fills data row by row with a stride equal to the width. pixels
                // re-indexes the same values as [x][y], so pixels.length is the width and
                // pixels[0].length is the height.
                int[] data = new int[finalBitmap.getWidth() * finalBitmap.getHeight()];

                int[][] pixels = new int[finalBitmap.getWidth()][finalBitmap.getHeight()];


                finalBitmap.getPixels(data, 0, finalBitmap.getWidth(),
                        0, 0,
                        finalBitmap.getWidth(), finalBitmap.getHeight());

                int lineCount = 0;
                int linePos = 0;
                // lineCount walks x and linePos walks y. For width 3, indices 0..2 fill row y = 0
                // and index 3 lands at x = 0, y = 1. The break fires only after the last pixel,
                // when y would pass the height.
                for (int i = 0; i < data.length; i++) {

                    pixels[lineCount][linePos] = data[i];
                    lineCount++;
                    if (lineCount >= finalBitmap.getWidth()) {
                        linePos++;
                        if (linePos >= finalBitmap.getHeight()) {
                            break;
                        }
                        lineCount = 0;
                    }
                }
                // find the black margins on each side so they can be cropped away
                boolean topfound = false;
                // Rows are scanned from the top, and the first row holding any value other than
                // opaque Color.BLACK (alpha included) sets topp, the count of all-black rows above
                // it.
                int topp = 0;
                // The inner break plus the !topfound test in both loop conditions stop the whole
                // scan at the first match.
                for (int y = 0; y < pixels[0].length && !topfound; y++) {
                    for (int x = 0; x < pixels.length && !topfound; x++) {
                        if (pixels[x][y] != Color.BLACK) {
                            Log.e("MTop 2", "Pixel found @" + y);
                            topp = y;
                            topfound = true;
                            break;
                        }
                    }
                }
                int botp = 0;
                boolean bot = false;
                // Same scan from the bottom row upward. botp counts the black rows below: for
                // height 100 with the lowest non-black row at y = 89, botp = 100 - 89 - 1 = 10.
                for (int y = pixels[0].length - 1; y >= 0 && !bot; y--) {
                    for (int x = 0; x < pixels.length && !bot; x++) {
                        if (pixels[x][y] != Color.BLACK) {
                            Log.e("MBot 2", "Pixel found @" + y);
                            botp = finalBitmap.getHeight() - y - 1;
                            bot = true;
                            break;
                        }
                    }
                }
                int leftp = 0;
                boolean left = false;
                // Columns are scanned from the left, top to bottom within each column. leftp is
                // the index of the first column holding a non-black pixel.
                for (int x = 0; x < pixels.length && !left; x++) {
                    for (int y = 0; y < pixels[0].length && !left; y++) {
                        if (pixels[x][y] != Color.BLACK) {
                            Log.e("MLeft 2", "Pixel found @" + x);
                            leftp = x;
                            left = true;
                            break;
                        }
                    }
                }
                int rightp = 0;
                boolean right = false;
                for (int x = pixels.length - 1; x >= 0 && !right; x--) {
                    for (int y = 0; y < pixels[0].length && !right; y++) {
                        if (pixels[x][y] != Color.BLACK) {
                            Log.e("MRight 2", "Pixel found @" + x);
                            // For width 200 with the rightmost non-black column at x = 179, rightp
                            // = 200 - 179 - 1 = 20.
                            rightp = finalBitmap.getWidth() - x - 1;
                            right = true;
                            break;
                        }
                    }
                }
                // If every pixel is black, no scan matches, all four margins stay 0 and the crop
                // keeps the full image. Otherwise width and height are at least 1, because the
                // outermost non-black rows and columns always enclose at least one pixel.
                int width = finalBitmap.getWidth() - rightp - leftp;
                int height = finalBitmap.getHeight() - botp - topp;
                // Copies the width by height rectangle starting at (leftp, topp) out of the
                // rendered bitmap.
                Bitmap bmOverlay = Bitmap.createBitmap(finalBitmap, leftp, topp, width, height);
                Log.e("Margin   2", "Time needed " + (System.currentTimeMillis() - millis) + "mSec\n"
                        + "h:" + finalBitmap.getWidth() + "w:" + finalBitmap.getHeight() + "\n"
                        + "array x:" + pixels.length + "y:" + pixels[0].length);

                Random random = new Random();
            int minimum = 0;
            int maximum = 1000000;
            // randomNumber falls in 0..999999 and only goes into the file name prefix.
            // createTempFile adds its own unique part, so two saves do not share a name.
            int randomNumber = random.nextInt(maximum) + minimum;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output. The
            // encoded bytes are buffered in memory and written to the file in one call.
            bmOverlay.compress(Bitmap.CompressFormat.PNG, 100, stream);
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/Sky Photo Editor_temp_files");
            // If the folder cannot be created, createTempFile throws IOException, and the catch
            // below turns that into the returned error message.
            myDir.mkdirs();
            File file=null;
            try {

                file = File.createTempFile("temporary_file" + randomNumber, ".png", myDir);
                FileOutputStream fout = new FileOutputStream(file);
                fout.write(stream.toByteArray());
                fout.close();

                Uri uri=Uri.fromFile(file);

                // Second receives the saved file's URI under imageUri, the same extra key this
                // activity reads in onCreate.
                Intent secondActivity = new Intent(FilterActivity.this, Second.class);
                secondActivity.putExtra("imageUri", uri.toString());
                startActivity(secondActivity);
            } catch (IOException e) {
               e.printStackTrace();
               // A non-null return is shown as a toast by onPostExecute. Reaching the final return
               // null means the file was written and Second was started.
               return "Could not save the image";
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(FilterActivity.this);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any error toast, on success and on failure alike.
            progressDialog.dismiss();
            if (result != null) {
                Toast.makeText(FilterActivity.this, result, Toast.LENGTH_LONG).show();
            }
        }
    }
}
