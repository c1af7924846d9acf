/*
 * Mutable holder for content parsed from a page, with public fields, a type derived from what it
 * contains, and helpers that map its URLs to local save paths.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import unnamed.DownloadTools;

public class HtmlVo {

    public String imageUrl;
    public String videoUrl;


    public String title;
    public String resLink;
    public String url;//原始url
    public String hashTag;

    public ArrayList<Note> noteArray = new ArrayList<>();

    /**
     * Notes take precedence: one note plus a non-empty videoUrl still yields 8, and a null
     * noteArray counts as empty.
     */
    public int getType() {
        // 8: has notes, 1: video, 0: otherwise
        return noteArray == null || noteArray.size() == 0 ? (TextUtils.isEmpty(videoUrl) ? 0 : 1) : 8;
    }

    /**
     * An empty or null URL returns "" without calling DownloadTools; the video helper below does
     * the same.
     */
    public String getImagePath(Context context) {
        return TextUtils.isEmpty(imageUrl) ? "" : DownloadTools.getImageSavePath(context, imageUrl);
    }

    public String getVideoPath(Context context) {
        return TextUtils.isEmpty(videoUrl) ? "" : DownloadTools.getVideoSavePath(context, videoUrl);
    }
}
