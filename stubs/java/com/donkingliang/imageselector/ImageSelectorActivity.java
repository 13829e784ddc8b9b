/*
 * Stand-in for ImageSelector's picker screen (com.donkingliang.imageselector, not served by any
 * registry). Own code: it has no UI of its own; it opens the platform's image picker (with the
 * camera offered beside it when asked) and turns the answer into local file paths: a photo is
 * written straight to a file, a picked content:// image is copied into the cache. Cancel returns
 * no data.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    public static final String USE_CAMERA = "use_camera";
    public static final String SINGLE = "single";
    private static final int PICK = 1;

    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String photo = savedInstanceState.getString("photo");
            mPhotoFile = photo == null ? null : new File(photo);
            return;
        }
        // Unlike the library, which shows its own grid of the device's images, this screen hands
        // the choice to the platform's picker and camera, so only what those apps return comes
        // back.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(SINGLE, false));
        Intent chooser = Intent.createChooser(pick, null);
        if (getIntent().getBooleanExtra(USE_CAMERA, true)) {
            mPhotoFile = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mPhotoFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        startActivityForResult(chooser, PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString("photo", mPhotoFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<String>();
        if (resultCode == RESULT_OK) {
            if (mPhotoFile != null && mPhotoFile.length() > 0) {
                paths.add(mPhotoFile.getPath());
            } else if (data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        addCopy(clip.getItemAt(i).getUri(), paths);
                    }
                } else if (data.getData() != null) {
                    addCopy(data.getData(), paths);
                }
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        }
        finish();
    }

    /** Adds the image's path: a file: Uri as it is, anything else copied into the cache. */
    private void addCopy(Uri uri, ArrayList<String> paths) {
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        // A picked content image comes back as a copy under the cache directory, where the
        // library's grid answers with the paths of the original files.
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            paths.add(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
