/*
 * Stand-in for ImageSelector (com.donkingliang.imageselector, not served by any registry): the
 * builder the app calls. start() opens ImageSelectorActivity, which lets the user take a photo or
 * pick an image with the platform's own apps and answers with local file paths under
 * SELECT_RESULT. Own code.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {

    /** Result extra: ArrayList<String> of local file paths. */
    public static final String SELECT_RESULT = "select_result";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        private boolean useCamera = true;
        private boolean isSingle = false;

        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.USE_CAMERA, useCamera);
            intent.putExtra(ImageSelectorActivity.SINGLE, isSingle);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
