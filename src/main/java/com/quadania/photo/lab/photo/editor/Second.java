/*
 * Decodes the image at the URI in the "imageUri" extra and shows it in the secondImage view; if
 * the stream can't be opened or read, the trace is printed and the view keeps no bitmap.
 */
package com.quadania.photo.lab.photo.editor;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image that the filter screen saved, named by the "imageUri" extra.
 */
public class Second extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        ImageView image = (ImageView) findViewById(R.id.secondImage);
        Uri uri = Uri.parse(getIntent().getStringExtra("imageUri"));
        // Try-with-resources closes the stream once decoding ends, including when it fails.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
