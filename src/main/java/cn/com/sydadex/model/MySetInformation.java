/*
 * Keeps flags and stored image paths for three photos, along with their decoded Bitmaps. Path
 * getters put Constants.ModelBuildingURL in front of the stored relative value, while the setters
 * store it raw. Paths and Bitmaps are independent, and setting one never changes the other.
 */
package cn.com.sydadex.model;

import android.graphics.Bitmap;

import cn.com.sydadex.utils.Constants;

public class MySetInformation {

    //强制用户建模
    private boolean forceCreatingModelingPhoto = false;

    private int sfjm = 0;
    private int shzt = 0;
    /**
     * Starts at 2, unlike the other integer flags, which start at 0.
     */
    private int status = 2;

    //建模照片
    private int isjmzp = 0;
    private String jmzp = "";
    /**
     * Null until setJmzpBitmap runs; nothing here decodes it from jmzp.
     */
    private Bitmap jmzpBitmap;

    //身份证照片
    private int issfzzm = 0;
    private String sfzzm = "";
    private Bitmap sfzzmBitmap;
    private int issfzfm = 0;
    private String sfzfm = "";
    private Bitmap sfzfmBitmap;

    public void setForceCreatingModelingPhoto(boolean flag) {
        forceCreatingModelingPhoto = flag;
    }

    public void setsfjm(int sfjm) {
        this.sfjm = sfjm;
    }

    public void setshzt(int shzt) {
        this.shzt = shzt;
    }

    public void setisjmzp(int isjmzp) {
        this.isjmzp = isjmzp;
    }

    public void setissfzzm(int issfzzm) {
        this.issfzzm = issfzzm;
    }

    public void setissfzfm(int issfzfm) {
        this.issfzfm = issfzfm;
    }

    /**
     * Stores the path without the base, so passing a getjmzp result back in would put
     * Constants.ModelBuildingURL in front twice.
     */
    public void setjmzp(String jmzp) {
        this.jmzp = jmzp;
    }

    public void setsfzzm(String sfzzm) {
        this.sfzzm = sfzzm;
    }

    public void setsfzfm(String sfzfm) {
        this.sfzfm = sfzfm;
    }

    public boolean isForceCreatingModelingPhoto() {
        return forceCreatingModelingPhoto;
    }

    public int getsfjm() {
        return sfjm;
    }

    public int getshzt() {
        return shzt;
    }

    public int getisjmzp() {
        return isjmzp;
    }

    public int getissfzzm() {
        return issfzzm;
    }

    public int getissfzfm() {
        return issfzfm;
    }

    /**
     * Joins the image root (Constants.ModelBuildingURL) to the stored relative path. An empty path
     * still gives the bare base URL, never an empty string.
     */
    public String getjmzp() {
        // Plain concatenation with no separator added: a stored "a/b.jpg" becomes ModelBuildingURL
        // + "a/b.jpg", so any slash must already be in the base or in the path.
        return Constants.ModelBuildingURL + jmzp;
    }

    /**
     * Uses the same base URL as getjmzp.
     */
    public String getsfzzm() {
        return Constants.ModelBuildingURL + sfzzm;
    }

    /**
     * Same prefixing as getsfzzm, applied to the third stored path.
     */
    public String getsfzfm() {
        return Constants.ModelBuildingURL + sfzfm;
    }

    public Bitmap getJmzpBitmap() {
        return jmzpBitmap;
    }

    public void setJmzpBitmap(Bitmap bitmap) {
        this.jmzpBitmap = bitmap;
    }

    public Bitmap getSfzzmBitmap() {
        return sfzzmBitmap;
    }

    public void setSfzzmBitmap(Bitmap bitmap) {
        this.sfzzmBitmap = bitmap;
    }

    public Bitmap getSfzfmBitmap() {
        return sfzfmBitmap;
    }

    public void setSfzfmBitmap(Bitmap bitmap) {
        this.sfzfmBitmap = bitmap;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
