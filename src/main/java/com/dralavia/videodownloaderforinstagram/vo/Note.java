/*
 * Holds one item of a multi-item post (image URL, video URL and a video flag) and converts it to
 * and from JSON in two shapes. toJsonObj and parseJsonFromDb use a storage shape keyed image_url,
 * is_video and video_url, so one reverses the other. parseJsonFromHtml reads a page shape where
 * the image comes from display_url.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DownloadTools;

/**
 * 存多图笔记的对象
 */
public class Note implements Serializable {
    private String imageUrl = "";//图片的下载链接
    private String videoUrl = "";//视频的下载链接
    private boolean isVideo;

    /**
     * A JSONException from put is printed and the object built so far is returned, so callers
     * always get a non-null object.
     */
    public JSONObject toJsonObj() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("image_url", getImageUrl());
            jsonObject.put("is_video", isVideo());
            jsonObject.put("video_url", getVideoUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Missing keys fall back to "" and false, so a Note saved by toJsonObj and read back here has
     * the same three values.
     */
    public void parseJsonFromDb(JSONObject jsonObject) {
        setImageUrl(jsonObject.optString("image_url", ""));
        setVideo(jsonObject.optBoolean("is_video", false));
        setVideoUrl(jsonObject.optString("video_url", ""));
    }

    /**
     * video_url is read only when is_video is true; otherwise videoUrl keeps its current value,
     * which is "" on a new Note.
     */
    public void parseJsonFromHtml(JSONObject jsonObject) {
        setImageUrl(jsonObject.optString("display_url", ""));
        setVideo(jsonObject.optBoolean("is_video", false));
        if (isVideo()) {
            setVideoUrl(jsonObject.optString("video_url", ""));
        }
    }

    /**
     * Unlike HtmlVo, no empty check is made, so an empty URL is passed to DownloadTools as is.
     */
    public String getVideoPath(Context context) {
        return DownloadTools.getVideoSavePath(context, getVideoUrl());
    }

    public String getImagePath(Context context) {
        return DownloadTools.getImageSavePath(context, getImageUrl());
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

}
