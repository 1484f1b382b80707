// Stands in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper). The app only
// names its Guidelines option when it starts the cropper; this stand-in has no cropping view.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    /** When the crop window shows its guidelines. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
