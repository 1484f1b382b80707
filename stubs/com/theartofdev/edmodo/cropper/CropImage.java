// Stands in for com.theartofdev.edmodo.cropper.CropImage (Android-Image-Cropper): the builder that
// starts CropImageActivity for a result, and the reading of that result. There is no cropping:
// the activity lets the user pick an image and returns a copy of it as a file:// Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    /** The request code the result comes back with. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /** The result code when picking or copying the image failed; getError() tells why. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    private CropImage() {
    }

    /** Starts building a request that lets the user pick the image. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result carried by the data Intent of onActivityResult, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private ActivityBuilder() {
        }

        /** Without a crop window there are no guidelines to show. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Starts CropImageActivity; the result comes back with CROP_IMAGE_ACTIVITY_REQUEST_CODE. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The file:// Uri of the picked image's copy in the cache dir. */
        public Uri getUri() {
            return uri;
        }

        /** Why it failed, with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. */
        public Exception getError() {
            return error;
        }
    }
}
