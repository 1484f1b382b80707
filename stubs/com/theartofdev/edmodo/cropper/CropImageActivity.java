// Stands in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper), without
// a cropping UI: it asks the system for an image (ACTION_GET_CONTENT for image/*), copies the picked image to a file in the cache dir and returns its file://
// Uri with RESULT_OK; on failure it returns CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and
// the error; when the user backs out it returns RESULT_CANCELED without data.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CropImageActivity extends Activity {
    static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick an image");
        if (savedInstanceState == null) {
            pickImage();
        }
    }

    private void pickImage() {
        Intent getContent = new Intent(Intent.ACTION_GET_CONTENT);
        getContent.setType("image/*");
        getContent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(getContent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri picked = data == null ? null : data.getData();
        if (picked == null) {
            finishWithError(new FileNotFoundException("The picker returned no image"));
            return;
        }
        try {
            File copy = copyToCache(picked);
            Intent result = new Intent();
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(copy));
            setResult(RESULT_OK, result);
            finish();
        } catch (IOException | SecurityException e) {
            finishWithError(e);
        }
    }

    private File copyToCache(Uri picked) throws IOException {
        File out = File.createTempFile("cropped", ".jpg", getCacheDir());
        try (InputStream in = getContentResolver().openInputStream(picked)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + picked);
            }
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return out;
    }

    private void finishWithError(Exception error) {
        Intent result = new Intent();
        result.putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
