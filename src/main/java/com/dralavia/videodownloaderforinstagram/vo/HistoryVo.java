/*
 * Serializable record of one history entry: display fields such as title, image and video URLs,
 * type, date and id, plus url, resLink, hashTags and eight spare String and eight spare int slots.
 * Two spare slots carry named meanings through alias accessors: the file name lives in backStr4
 * and the download state in backInt1, so each alias and its raw accessor read and write the same
 * value. All state is held in plain fields with getters and setters, and no logic runs beyond the
 * aliasing and toString.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or renaming members changes it and makes previously serialized instances unreadable.
 */
public class HistoryVo implements Serializable {
    private String title;// 标题
    private String imgUrl;
    private String videoUrl;
    private int type;
    private long date;
    private int id;

    private String url;
    private String resLink;

    public String getBackStr1() {
        return backStr1;
    }

    public void setBackStr1(String backStr1) {
        this.backStr1 = backStr1;
    }

    public String getBackStr2() {
        return backStr2;
    }

    public void setBackStr2(String backStr2) {
        this.backStr2 = backStr2;
    }

    public String getBackStr3() {
        return backStr3;
    }

    public void setBackStr3(String backStr3) {
        this.backStr3 = backStr3;
    }

    public String getBackStr4() {
        return backStr4;
    }

    public void setBackStr4(String backStr4) {
        this.backStr4 = backStr4;
    }


    /**
     * Shares storage with backStr4: setting a file name overwrites anything stored there through
     * setBackStr4, and the reverse.
     */
    public String getFileName() {
        return getBackStr4();
    }

    public void setFileName(String name) {
        setBackStr4(name);
    }

    public String getBackStr5() {
        return backStr5;
    }

    public void setBackStr5(String backStr5) {
        this.backStr5 = backStr5;
    }

    public String getBackStr6() {
        return backStr6;
    }

    public void setBackStr6(String backStr6) {
        this.backStr6 = backStr6;
    }

    public String getBackStr7() {
        return backStr7;
    }

    public void setBackStr7(String backStr7) {
        this.backStr7 = backStr7;
    }

    public String getBackStr8() {
        return backStr8;
    }

    public void setBackStr8(String backStr8) {
        this.backStr8 = backStr8;
    }

    /**
     * Spare String slots stay null until set, unlike the int slots, which start at 0.
     */
    private String backStr1;
    private String backStr2;
    private String backStr3;
    private String backStr4;
    private String backStr5;
    private String backStr6;
    private String backStr7;
    private String backStr8;

    public int getBackInt1() {
        return backInt1;
    }

    public void setBackInt1(int backInt1) {
        this.backInt1 = backInt1;
    }

    /**
     * Shares storage with backInt1, so a new entry reports download state 0 until one is set.
     */
    public int getDownloadState() {
        return getBackInt1();
    }

    public void setDownloadState(int downloadState) {
        setBackInt1(downloadState);
    }

    public int getBackInt2() {
        return backInt2;
    }

    public void setBackInt2(int backInt2) {
        this.backInt2 = backInt2;
    }

    public int getBackInt3() {
        return backInt3;
    }

    public void setBackInt3(int backInt3) {
        this.backInt3 = backInt3;
    }

    public int getBackInt4() {
        return backInt4;
    }

    public void setBackInt4(int backInt4) {
        this.backInt4 = backInt4;
    }

    public int getBackInt5() {
        return backInt5;
    }

    public void setBackInt5(int backInt5) {
        this.backInt5 = backInt5;
    }

    public int getBackInt6() {
        return backInt6;
    }

    public void setBackInt6(int backInt6) {
        this.backInt6 = backInt6;
    }

    public int getBackInt7() {
        return backInt7;
    }

    public void setBackInt7(int backInt7) {
        this.backInt7 = backInt7;
    }

    public int getBackInt8() {
        return backInt8;
    }

    public void setBackInt8(int backInt8) {
        this.backInt8 = backInt8;
    }

    /**
     * The explicit 0 matches Java's default for int fields; it only makes the starting value
     * visible.
     */
    private int backInt1 = 0;
    private int backInt2 = 0;
    private int backInt3 = 0;
    private int backInt4 = 0;
    private int backInt5 = 0;
    private int backInt6 = 0;
    private int backInt7 = 0;
    private int backInt8 = 0;

    /**
     * hashTags is not part of toString, so it does not show in logged entries.
     */
    private String hashTags;

    public String getHashTags() {
        return hashTags;
    }

    public void setHashTags(String hashTags) {
        this.hashTags = hashTags;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResLink() {
        return resLink;
    }

    public void setResLink(String resLink) {
        this.resLink = resLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only title, imgUrl, videoUrl, type and date are printed; id, url, resLink, hashTags and
     * every spare slot are left out, so two entries that differ only in those print identically.
     */
    public String toString() {
        return "HistoryVo{" +
                "title='" + title + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", type=" + type +
                ", date=" + date +
                '}';
    }
}
