/*
 * A serializable record of one file: its path and name, size, links, title, hash tag, date,
 * download state and a list of notes. It travels between pages as an intent extra, so every field
 * goes through Java serialization. Any Note placed in noteArray must itself be serializable, or
 * writing the extra fails.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件列表和预览页面用的文件对象，作为 "fileInfo" extra 在页面间传递
 */
public class FileInfo implements Serializable {
    // 0 图片, 1 视频, 2 视频, 3 图片, 4 音频, 5 apk, 6 压缩包, 7 文档, 8 多个文件, 100 其他, 1000 广告
    private int fileType;
    /**
     * String fields start non-null, so getters return non-null until a setter is passed null.
     */
    private String filePath = "";
    private String fileName = "";
    private long fileSize;
    private String downloadLink = "";
    private String imageLink = "";
    private String videoLink = "";
    private String resLink = "";
    private String title = "";
    private String hashTag = "";
    private long date;
    // 1 下载中, 2 下载完成
    private int downloadState;

    /**
     * Public and mutable, so callers change the notes directly; there is no setter.
     */
    public ArrayList<Note> noteArray = new ArrayList<>();

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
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

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
