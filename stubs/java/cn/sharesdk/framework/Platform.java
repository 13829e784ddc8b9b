/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry): only the
 * members the app's share callbacks use. The app's OnekeyShare shares through Android's own
 * share chooser and hands its callback a Platform for that chooser.
 */
package cn.sharesdk.framework;

public class Platform {

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** What is shared; the callback may change it before sharing. */
    public static class ShareParams {
        private String mTitle;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }
}
