/*
 * Collects share fields through setters and, in show, builds one ACTION_SEND intent. The title
 * becomes both the subject and the chooser title, the text gets the link and image URL appended at
 * most once each, and a local file that exists is attached through a FileProvider URI.
 */
package com.bravitia.csb.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import cn.sharesdk.framework.Platform;

/**
 * One-call share: title, text, links and a local image go out through Android's share chooser
 * (the platform "Android"). ShareSDK's sign-in and its per-platform lists have no counterpart
 * there, so disableSSOWhenAuthorize, addHiddenPlatform and the QZone site fields do nothing.
 */
public class OnekeyShare {

    public static final String PLATFORM = "Android";

    private String mTitle;
    private String mText;
    private String mImagePath;
    private String mImageUrl;
    private String mTitleUrl;
    private String mUrl;
    private ShareContentCustomizeCallback mCallback;

    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String platform) {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    public void show(Context context) {
        // Only the title is put in and later read back, so a callback can change the subject and
        // chooser title; other ShareParams fields it sets are never read.
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(mTitle);
        if (mCallback != null) {
            mCallback.onShare(new Platform(PLATFORM), params);
        }
        StringBuilder text = new StringBuilder(mText == null ? "" : mText);
        // mUrl wins over mTitleUrl: with mUrl empty and mTitleUrl "abc", the link is "abc".
        String link = !TextUtils.isEmpty(mUrl) ? mUrl : mTitleUrl;
        for (String s : new String[]{link, mImageUrl}) {
            // A literal "null" is what one caller passes for no link.
            if (!TextUtils.isEmpty(s) && !"null".equals(s) && text.indexOf(s) < 0) {
                // Each value is appended once on its own line: text "go" with link "abc" becomes
                // "go\nabc", while text "go abc" stays unchanged.
                text.append('\n').append(s);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        File image = mImagePath == null ? null : new File(mImagePath);
        // A null path, a missing file or a directory falls back to a plain-text share.
        if (image != null && image.isFile()) {
            // getUriForFile throws IllegalArgumentException unless the manifest declares a
            // FileProvider with this authority whose paths cover the file.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", image);
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        Intent chooser = Intent.createChooser(send, params.getTitle());
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // an AndroidRuntimeException.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
