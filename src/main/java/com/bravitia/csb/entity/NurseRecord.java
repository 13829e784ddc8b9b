/*
 * Holds one selectable nursing item in memory only: it has no ORM annotations and, unlike
 * NurseCareInfo, is not Serializable. It has the same five fields and accessors as SymptomRecord.
 */
package com.bravitia.csb.entity;

public class NurseRecord {

    /**
     * imageRes and imageResSel are two int image references; the caller decides which one to show
     * for each flag state.
     */
    private int imageRes;
    private int imageResSel;
    private String title;
    /**
     * symptomKey is an int identifier for the item, and nothing here keeps it unique.
     */
    private int symptomKey;
    private boolean flag;

    public NurseRecord(int imageRes, int imageResSel, String title, int symptomKey, boolean flag) {
        this.imageRes = imageRes;
        this.imageResSel = imageResSel;
        this.title = title;
        this.symptomKey = symptomKey;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "SymptomRecord{" +
                "imageRes=" + imageRes +
                "imageResSel=" + imageResSel +
                ", title='" + title + '\'' +
                ", symptomKey='" + symptomKey + '\'' +
                ", flag=" + flag +
                '}';
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageResSel() {
        return imageResSel;
    }

    public void setImageResSel(int imageResSel) {
        this.imageResSel = imageResSel;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSymptomKey() {
        return symptomKey;
    }

    public void setSymptomKey(int symptomKey) {
        this.symptomKey = symptomKey;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
