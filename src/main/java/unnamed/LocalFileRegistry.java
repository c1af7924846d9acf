/*
 * Maps file extensions and paths to type codes and checks. Every lookup lowercases in the US
 * locale and treats null as "", so case never matters and null input never throws.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File types by extension, with the type codes of FileInfo: 2 video, 3 image, 4 audio, 5 apk,
 * 6 archive, 7 document, 100 other.
 */
public class LocalFileRegistry {

    /**
     * Video is checked first in getFileType, so an extension listed here always gets type 2.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "webm", "mkv", "m4v", "mov", "avi", "flv", "wmv");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "wma");
    private static final List<String> ARCHIVE = Arrays.asList("zip", "rar", "7z", "tar", "gz");
    private static final List<String> DOCUMENT = Arrays.asList("pdf", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx");
    // the video formats the in-app player (VideoView) plays
    private static final List<String> PLAYABLE = Arrays.asList("mp4", "3gp", "webm", "mkv", "m4v");
    // the video formats Instagram takes for a repost
    private static final List<String> REPOSTABLE = Arrays.asList("mp4", "mov");

    /**
     * Holds no state of its own, so the single lazily made instance only saves allocation.
     */
    private static LocalFileRegistry instance;

    public static synchronized LocalFileRegistry getInstance() {
        if (instance == null) {
            instance = new LocalFileRegistry();
        }
        return instance;
    }

    /**
     * Example: "MP4" becomes "mp4" and gives 2; "PNG" gives 3; null or "exe" gives 100.
     */
    public int getFileType(String extension) {
        String ext = lower(extension);
        if (VIDEO.contains(ext)) {
            return 2;
        } else if (IMAGE.contains(ext)) {
            return 3;
        } else if (AUDIO.contains(ext)) {
            return 4;
        } else if (ext.equals("apk")) {
            return 5;
        } else if (ARCHIVE.contains(ext)) {
            return 6;
        } else if (DOCUMENT.contains(ext)) {
            return 7;
        }
        return 100;
    }

    /**
     * Not the reverse of getFileType: codes 0 and 3 give ".jpg", codes 1 and 2 give ".mp4", and
     * 100 or any other unlisted code gives ".bin".
     */
    public String getExtension(int fileType) {
        switch (fileType) {
            case 0:
            case 3:
                return ".jpg";
            case 1:
            case 2:
                return ".mp4";
            case 4:
                return ".mp3";
            case 5:
                return ".apk";
            case 6:
                return ".zip";
            case 7:
                return ".txt";
            default:
                return ".bin";
        }
    }

    public boolean isAudioExtension(String extension) {
        return AUDIO.contains(lower(extension));
    }

    public boolean isVideoExtension(String extension) {
        return VIDEO.contains(lower(extension));
    }

    public boolean isVideoFile(String path) {
        return VIDEO.contains(extensionOf(path));
    }

    public boolean isImageFile(String path) {
        return IMAGE.contains(extensionOf(path));
    }

    public boolean isAudioFile(String path) {
        return AUDIO.contains(extensionOf(path));
    }

    /**
     * Narrower than isVideoFile: "a/clip.avi" is a video file but not playable here.
     */
    public boolean isPlayable(String path) {
        return PLAYABLE.contains(extensionOf(path));
    }

    /**
     * Example: "a/b.MOV" gives "mov", so it can be reposted although isPlayable is false for it.
     */
    public boolean canRepost(String path) {
        return REPOSTABLE.contains(extensionOf(path));
    }

    /**
     * With no dot, lastIndexOf gives -1 and the whole path is taken, e.g. "clip" stays "clip" and
     * matches no list; a dot in a folder name such as "x.y/clip" gives "y/clip".
     */
    private static String extensionOf(String path) {
        return path == null ? "" : lower(path.substring(path.lastIndexOf('.') + 1));
    }

    private static String lower(String extension) {
        return extension == null ? "" : extension.toLowerCase(Locale.US);
    }
}
