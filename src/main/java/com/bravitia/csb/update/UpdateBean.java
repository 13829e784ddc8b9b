/*
 * Carries one update offer to UpdateVersion.CheckVersion, which reads the title, version name,
 * message, flag and url from it to build the dialog.
 */
package com.bravitia.csb.update;

/**
 * What the update dialog offers: flag true lets the user put the update off, false forces it.
 */
public class UpdateBean {
    private String title;
    /**
     * Read twice by CheckVersion: it decides whether the dialog can be cancelled and whether the
     * second button is added.
     */
    private boolean flag;
    private String message;
    private int versionCode;
    private String versionName;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
