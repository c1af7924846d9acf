/*
 * Reads one expired entry from JSON; a missing id becomes 0 and a missing link takes the given
 * default.
 */
package com.dralavia.videodownloaderforinstagram.vo;

import org.json.JSONObject;

/**
 * 已失效的下载链接，来自 "expired_array"
 */
public class Expired {
    private long id;
    private String downloadLink = "";

    public void parseJson(JSONObject jsonObject) {
        id = jsonObject.optLong("id", 0);
        downloadLink = jsonObject.optString("download_link", "");
    }

    public long getId() {
        return id;
    }

    public String getDownloadLink() {
        return downloadLink;
    }
}
