/*
 * Holds one record of text, int and long values. The eight-argument constructor fills every field,
 * while the one-argument constructor fills none. Fields are public and the getters and setters
 * only read and assign them, so direct access and accessors see and change the same state.
 */
package me.pellatia.studio.tebak.lagu.kelas;

public class kategori {
    public String catId;
    public String catName;
    public String catImg;
    public int catColor;
    public int catPrice;
    public int currentLevel;

    public String zipName;
    /**
     * zipSize is a long, so sizes above the int maximum of 2147483647 are stored without overflow.
     */
    public long zipSize;

    /**
     * Assigns nothing, so the strings stay null and the numbers stay 0 until a setter or direct
     * assignment changes them.
     */
    public kategori(int i) {
    }

    /**
     * Arguments are taken by position; the lowercase currentlevel parameter fills the currentLevel
     * field.
     */
    public kategori(String catId, String catName, String catImg, int catColor, int catPrice, int currentlevel , String zipName, long zipSize ) {
        this.catId = catId;
        this.catName = catName;
        this.catImg = catImg;
        this.catColor = catColor;
        this.catPrice = catPrice;
        this.currentLevel = currentlevel;
        this.zipName = zipName;
        this.zipSize = zipSize;
    }

    public int getCatColor() {
        return catColor;
    }

    public String getCatId() {
        return catId;
    }

    public String getCatImg() {
        return catImg;
    }

    public String getCatName() {
        return catName;
    }

    public int getCatPrice() {
        return catPrice;
    }

    public int getCurrentLevel() {return currentLevel;}

    public String getZipName() {
        return zipName;
    }

    public long getZipSize() {
        return zipSize;
    }

    public void setCatColor(int catColor) {
        this.catColor = catColor;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public void setCatImg(String catImg) {
        this.catImg = catImg;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setCatPrice(int catPrice) {
        this.catPrice = catPrice;
    }

    public void setCurrentLevel(int currentLevel) {this.currentLevel = currentLevel;}

    public void setZipName(String zipName) {
        this.zipName = zipName;
    }

    public void setZipSize(long zipSize) {
        this.zipSize = zipSize;
    }
}
