/*
 * Carries one picture or video between the media store query, the mediainfo table and the views.
 * id is the table row and mediaId the media store's own id, so the two are kept apart for the same
 * file. Numbers that are never set stay 0.
 */
package com.ralsalia.endusertest.model;

/**
 * A picture or video: from the media store when picked, or a row of the mediainfo table tied to
 * the comment (comId) that sends it.
 */
public class MediaInfo {

    private long id;

    /** Id of the file in the media store. */
    private long mediaId;

    /** Media store type: 1 image, 3 video. */
    private int mediaType;

    private String name;

    /**
     * Local file path; ImageManager loads both pictures and video thumbnails from it.
     */
    private String path;

    private String thumbnailPath;

    private long size;

    /** Video duration in ms. */
    private long duration;

    private long comId;

    private int comStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getComId() {
        return comId;
    }

    public void setComId(long comId) {
        this.comId = comId;
    }

    public int getComStatus() {
        return comStatus;
    }

    public void setComStatus(int comStatus) {
        this.comStatus = comStatus;
    }
}
