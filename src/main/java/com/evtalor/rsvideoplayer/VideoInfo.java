/*
 * Holds one video's fields as get/set pairs and offers six static comparators that sort lists of
 * videos by title, date modified or size, each both ascending and descending. Title order ignores
 * case, date order needs a date on both videos, and size order compares longs.
 */
package com.evtalor.rsvideoplayer;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/**
 * Holds one video's media-store id (0 for files found by walking a folder), title, path,
 * duration in milliseconds, date modified and size; travels to the players in an intent extra.
 */
public class VideoInfo implements Serializable {
    private int id, duration;
    private String title, path;
    private Date dateModified;
    private long size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDateModified(Date dateModified) {
        this.dateModified = dateModified;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The text after the last dot of the path, for example "mp4" for "/a/b.c/clip.v2.mp4".
     */
    public String getExt() {
        // With no dot in the path, lastIndexOf gives -1 and the whole path is returned; a path
        // ending in a dot gives "".
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /**
     * Formats milliseconds as zero-padded "MM:SS", as FolderInfo does.
     */
    public String getDurationInSeconds(int dur) {
        // Formats the argument it is given, not this video's duration field.
        return FolderInfo.getDurationInSeconds(dur);
    }

    public static Comparator<VideoInfo> vidTitleComparatorAsc = new Comparator<VideoInfo>() {

        public int compare(VideoInfo s1, VideoInfo s2) {
            // Upper-casing both titles sorts "apple" before "Banana"; plain compareTo would put
            // "Banana" first, since capitals sort before lower case.
            return s1.getTitle().toUpperCase().compareTo(s2.getTitle().toUpperCase());
        }
    };

    public static Comparator<VideoInfo> vidTitleComparatorDesc = new Comparator<VideoInfo>() {

        public int compare(VideoInfo s1, VideoInfo s2) {
            return s2.getTitle().toUpperCase().compareTo(s1.getTitle().toUpperCase());
        }
    };

    public static Comparator<VideoInfo> vidDateModifiedComparatorAsc = new Comparator<VideoInfo>() {

        public int compare(VideoInfo s1, VideoInfo s2) {
            // Throws NullPointerException if either video has no date set.
            return s1.dateModified.compareTo(s2.dateModified);
        }
    };

    public static Comparator<VideoInfo> vidDateModifiedComparatorDesc = new Comparator<VideoInfo>() {

        public int compare(VideoInfo s1, VideoInfo s2) {
            return s2.dateModified.compareTo(s1.dateModified);
        }
    };

    public static Comparator<VideoInfo> vidSizeComparatorAsc = new Comparator<VideoInfo>() {

        public int compare(VideoInfo s1, VideoInfo s2) {
            // Long.compare gives the sign without subtracting, so sizes far apart cannot overflow
            // into a wrong order.
            return Long.compare(s1.size, s2.size);
        }
    };

    public static Comparator<VideoInfo> vidSizeComparatorDesc = new Comparator<VideoInfo>() {

        public int compare(VideoInfo s1, VideoInfo s2) {
            return Long.compare(s2.size, s1.size);
        }
    };

}
