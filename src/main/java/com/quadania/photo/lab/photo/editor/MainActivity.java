/*
 * Opens the system picker for any image type as soon as it is created; when the pick returns
 * RESULT_OK it starts FilterActivity with the picked URI as the "imageUri" string extra, and it
 * finishes after any result.
 */
package com.quadania.photo.lab.photo.editor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: it asks the system for an image and opens the filter screen on the one picked.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code sent with the pick; onActivityResult does not compare it, since this is the
     * only request made.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent filter = new Intent(this, FilterActivity.class);
            filter.putExtra("imageUri", data.getData().toString());
            startActivity(filter);
        }
        finish();
    }
}
