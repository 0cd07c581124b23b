/*
 * Holds a folder's path, display name, file count and optional id. It also provides a name
 * comparator for sorting and a static formatter that turns milliseconds into a minutes:seconds
 * string.
 */
package com.evtalor.rsvideoplayer;

import java.util.Comparator;

public class FolderInfo {
    private String folderPath, folderName;
    private int jmlFiles, id;

    public FolderInfo(String folderPath, String folderName, int jmlFiles) {
        this.folderPath = folderPath;
        this.folderName = folderName;
        this.jmlFiles = jmlFiles;
    }

    /**
     * The three-argument constructor leaves id at 0; this one sets it.
     */
    public FolderInfo(String folderPath, String folderName, int jmlFiles, int id) {
        this.folderPath = folderPath;
        this.folderName = folderName;
        this.jmlFiles = jmlFiles;
        this.id = id;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFoldeName() {
        return folderName;
    }

    public int getJmlFiles() {
        return jmlFiles;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public void setFoldeName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Sub-second remainders are dropped and minutes never roll into hours, for example 125000 ms
     * gives "02:05" and 3725000 ms gives "62:05".
     */
    public static String getDurationInSeconds(int dur) {
        int mSecondes = dur / 1000;
        int mCurrentMinute = mSecondes / 60;
        mSecondes = mSecondes % 60;
        String temp = Integer.toString(mCurrentMinute);
        if (mCurrentMinute < 10)
            temp = "0" + Integer.toString(mCurrentMinute);
        temp = temp + ":";
        String temp1 = Integer.toString(mSecondes);
        if (mSecondes < 10)
            temp1 = "0" + Integer.toString(mSecondes);
        temp = temp + temp1;
        return temp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Names are upper-cased before comparing, so "alpha" sorts before "Beta" regardless of case; a
     * null folder name throws NullPointerException.
     */
    public static Comparator<FolderInfo> foldTitleComparator = new Comparator<FolderInfo>() {

        public int compare(FolderInfo s1, FolderInfo s2) {
            String title1 = s1.getFoldeName().toUpperCase();
            String title2 = s2.getFoldeName().toUpperCase();

            // ascending order
            return title1.compareTo(title2);
        }
    };

}
