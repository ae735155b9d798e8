/*
 * Serializable holder for one video entry: id, path, display name, thumbnail path, a selection
 * flag and a duration in milliseconds. TCVideoFileMgr fills it through the no-argument constructor
 * and setters from media-store rows. The picker grid then reads its path and duration.
 */
package com.calneno.shortvideo.choose;

import java.io.Serializable;

public class TCVideoFileInfo implements Serializable {
    private int fileId; //视频文件id
    private String filePath; //视频文件的路径
    private String fileName; //视频文件的名称
    private String thumbPath; //视频缩略图
    private boolean isSelected = false; //视频文件是否已选择

    /**
     * Milliseconds, taken from the media store's DURATION column. It is a long, while the full
     * constructor accepts an int that is widened.
     */
    private long duration;

    public TCVideoFileInfo() {

    }

    /**
     * Takes the duration as an int, whereas setDuration takes a long. loadVideos uses the empty
     * constructor and setters instead.
     */
    public TCVideoFileInfo(int fileId, String filePath, String fileName, String thumbPath, int duration) {
        this.fileId = fileId;
        this.filePath = filePath;
        this.fileName = fileName;
        this.thumbPath = thumbPath;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public int getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public String toString() {
        // Includes every field, including the selection flag and the raw millisecond duration.
        return "TCVideoFileInfo{" +
                "fileId=" + fileId +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", isSelected=" + isSelected +
                ", duration=" + duration +
                '}';
    }
}
