/*
 * Holds an audio title and album id, and builds the album-art content URI by appending the id to
 * the album-art path, e.g. id 7 gives .../albumart/7.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import android.content.ContentUris;
import android.net.Uri;

/**
 * 音频文件的标题和专辑封面
 */
public class AudioInfo {
    private String audioName;
    private long albumId;

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public Uri getAlbumUriById() {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
