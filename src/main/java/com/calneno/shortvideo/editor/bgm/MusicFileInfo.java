/*
 * Serializable holder for one local audio track as filled by MusicFileMgr.getMusicFiles: media
 * store id, file path, display name, title, artist, album id and duration in milliseconds. It has
 * plain getters and setters and no other logic.
 */
package com.calneno.shortvideo.editor.bgm;

import java.io.Serializable;

public class MusicFileInfo implements Serializable {
	/**
	 * Fixed so instances serialized earlier still read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 279301683356961893L;

	private String musicName;
	private String fileName;
	private String filePath;
	private String fileAuthor;
	private String albumId;
	private long duration;
	private int fileId;

	public String getAlbumId() {
		return albumId;
	}
	public long getDuration() {
		return duration;
	}
	public String getFileAuthor() {
		return fileAuthor;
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
	public String getMusicName() {
		return musicName;
	}
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public void setFileAuthor(String fileAuthor) {
		this.fileAuthor = fileAuthor;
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
	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}
}
