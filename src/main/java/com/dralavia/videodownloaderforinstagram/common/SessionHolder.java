/*
 * Keeps one lazily created shared instance holding a title and a summary, both starting empty and
 * set directly by callers.
 */
package com.dralavia.videodownloaderforinstagram.common;

public class SessionHolder {

    public static SessionHolder instance = null;

    public String title = "";
    public String summary = "";


    public static SessionHolder getInstance() {
        if (instance == null) {
            instance = new SessionHolder();
        }
        return instance;
    }

}
