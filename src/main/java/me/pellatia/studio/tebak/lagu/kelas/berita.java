/*
 * Holds four strings for one item. They are either set together through the four-argument
 * constructor or filled one at a time through setters after the empty constructor, and no value is
 * checked or transformed.
 */
package me.pellatia.studio.tebak.lagu.kelas;

public class berita {

    /**
     * These fields are package-private, so same-package code can access them directly. newsDate is
     * kept as plain text and never parsed.
     */
    String newsTitle, newsDate, newsDesc, newsImgUri;

    public berita() {
    }

    public berita(String newsTitle, String newsDate, String newsDesc, String newsImgUri) {
        this.newsTitle = newsTitle;
        this.newsDate = newsDate;
        this.newsDesc = newsDesc;
        this.newsImgUri = newsImgUri;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getNewsDesc() {
        return newsDesc;
    }

    public String getNewsImgUri() {
        return newsImgUri;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public void setNewsDesc(String newsDesc) {
        this.newsDesc = newsDesc;
    }

    public void setNewsImgUri(String newsImgUri) {
        this.newsImgUri = newsImgUri;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }
}
