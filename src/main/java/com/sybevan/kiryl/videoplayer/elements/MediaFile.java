/*
 * Holds one video entry. Name, size in bytes and absolute path are fixed by the constructor.
 * Thumbnail and duration start null and are filled later by MediaFileAdapter's background task,
 * then read back when the row is drawn.
 */
package com.sybevan.kiryl.videoplayer.elements;

import android.graphics.Bitmap;

public class MediaFile {

    private String mediaFileName;
    private long mediaFileSize;
    /**
     * Null until set, so readers must not assume a bitmap is present.
     */
    private Bitmap mediaFileThumbnail;
    private String mediaFileAbsolutePath;
    private String mediaFileDuration;

    public MediaFile(String mediaFileName, long mediaFileSize, String mediaFileAbsolutePath) {
        this.mediaFileName = mediaFileName;
        this.mediaFileSize = mediaFileSize;
        this.mediaFileAbsolutePath = mediaFileAbsolutePath;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public long getMediaFileSize() {
        return mediaFileSize;
    }

    public String getMediaFileAbsolutePath() {
        return mediaFileAbsolutePath;
    }

    public void setMediaFileThumbnail(Bitmap mediaFileThumbnail) {
        this.mediaFileThumbnail = mediaFileThumbnail;
    }

    public Bitmap getMediaFileThumbnail() {
        return mediaFileThumbnail;
    }

    public void setMediaFileDuration(String mediaFileDuration) {
        this.mediaFileDuration = mediaFileDuration;
    }

    public String getMediaFileDuration() {
        return mediaFileDuration;
    }

}
