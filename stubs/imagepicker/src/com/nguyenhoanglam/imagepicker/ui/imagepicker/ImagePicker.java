// Stand-in for ImagePicker (com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker), which is not
// served: the builder keeps the picker's settings; start() opens the plain picker screen
// (ImagePickerActivity) for the fragment's result (request code 100, extra "ImagePickerImages").
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Keeps the picker settings in a builder, but start() opens ImagePickerActivity for the fragment's
 * result passing only the image title. The colours, camera, folder and multiple modes, size limit,
 * limit message, done title, save path and keep-screen-on setting are stored and never used,
 * unlike the library, which applies them to its picker.
 */
public final class ImagePicker {
    public static final int REQUEST_CODE = 100;
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    private ImagePicker() {
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public static final class Builder {
        private final Fragment fragment;
        private String toolbarTextColor;
        private String toolbarIconColor;
        private String progressBarColor;
        private String backgroundColor;
        private boolean cameraOnly;
        private boolean multipleMode;
        private boolean folderMode;
        private boolean showCamera;
        private String imageTitle;
        private String doneTitle;
        private String limitMessage;
        private int maxSize = Integer.MAX_VALUE;
        private String savePath;
        private boolean keepScreenOn;

        private Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setToolbarTextColor(String color) {
            toolbarTextColor = color;
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            toolbarIconColor = color;
            return this;
        }

        public Builder setProgressBarColor(String color) {
            progressBarColor = color;
            return this;
        }

        public Builder setBackgroundColor(String color) {
            backgroundColor = color;
            return this;
        }

        public Builder setCameraOnly(boolean cameraOnly) {
            this.cameraOnly = cameraOnly;
            return this;
        }

        public Builder setMultipleMode(boolean multipleMode) {
            this.multipleMode = multipleMode;
            return this;
        }

        public Builder setFolderMode(boolean folderMode) {
            this.folderMode = folderMode;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setImageTitle(String title) {
            imageTitle = title;
            return this;
        }

        public Builder setDoneTitle(String title) {
            doneTitle = title;
            return this;
        }

        public Builder setLimitMessage(String message) {
            limitMessage = message;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSavePath(String path) {
            savePath = path;
            return this;
        }

        public Builder setKeepScreenOn(boolean keepScreenOn) {
            this.keepScreenOn = keepScreenOn;
            return this;
        }

        /** Opens the picker screen; its answer comes to the fragment's onActivityResult. */
        public void start() {
            fragment.startActivityForResult(new Intent(fragment.requireContext(), ImagePickerActivity.class)
                    .putExtra(ImagePickerActivity.EXTRA_TITLE, imageTitle), REQUEST_CODE);
        }
    }
}
