// Stands in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper), without
// a cropping UI: it asks the system for an image (ACTION_GET_CONTENT for image/*, else ACTION_PICK
// from the gallery), copies the picked image to a file in the cache dir and returns its file://
// Uri with RESULT_OK; on failure it returns CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and
// the error; when the user backs out it returns RESULT_CANCELED without data.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
        try {
            startActivityForResult(getContent, PICK_IMAGE_REQUEST_CODE);
        } catch (ActivityNotFoundException noDocumentPicker) {
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        PICK_IMAGE_REQUEST_CODE);
            } catch (ActivityNotFoundException noGallery) {
                finishWithError(new ActivityNotFoundException("No app to pick an image with"));
            }
        }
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
        String extension = null;
        String type = getContentResolver().getType(picked);
        if (type != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        File out = File.createTempFile("cropped", "." + (extension != null ? extension : "jpg"), getCacheDir());
        try (InputStream in = getContentResolver().openInputStream(picked);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot open " + picked);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            out.delete();
            throw e;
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
