/*
 * Plain holder for the state of one media track: text tags for track, name, album and artist, a
 * folder name, and integer counts and positions for the track and its folder.
 */
package com.belvefen.beta.usb;

public class USBMedia {

	/**
	 * All four tag fields start with the same placeholder literal, so their getters return it
	 * rather than null until a setter replaces it. The setters store whatever they are given, null
	 * included.
	 */
	private String mediaTrack = "unknow";
	
	private String mediaName = "unknow";
	
	private String mediaAlbum = "unknow";
	
	private String mediaArtist = "unknow";
	
	/**
	 * Unlike the tags, folderName starts null, and every int field starts at zero until it is set.
	 */
	private String folderName;
	
	private int totalMedia;
	
	private int totalTime;
	
	private int curNumber;
	
	private int curFolder;
	
	private int totalFolder;

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getMediaAlbum() {
		return mediaAlbum;
	}

	public void setMediaAlbum(String mediaAlbum) {
		this.mediaAlbum = mediaAlbum;
	}

	public String getMediaArtist() {
		return mediaArtist;
	}

	public void setMediaArtist(String mediaArtist) {
		this.mediaArtist = mediaArtist;
	}

	public int getCurFolder() {
		return curFolder;
	}

	public void setCurFolder(int curFolder) {
		this.curFolder = curFolder;
	}

	public int getCurNumber() {
		return curNumber;
	}

	public void setCurNumber(int curNumber) {
		this.curNumber = curNumber;
	}

	public int getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public String getMediaTrack() {
		return mediaTrack;
	}

	public void setMediaTrack(String mediaTrack) {
		this.mediaTrack = mediaTrack;
	}

	public int getTotalMedia() {
		return totalMedia;
	}

	public void setTotalMedia(int totalMedia) {
		this.totalMedia = totalMedia;
	}

	public int getTotalFolder() {
		return totalFolder;
	}

	public void setTotalFolder(int totalFolder) {
		this.totalFolder = totalFolder;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	
}
