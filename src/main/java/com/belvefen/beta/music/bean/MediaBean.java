package com.belvefen.beta.music.bean;

/**
 * One track in the music lists: its MediaStore ID, title, artist and album ID.
 */
public class MediaBean {
	private long musicID;
	private String musicTitle;
	private String musicArtist;
	private long albumID;//专辑ID

	public long getMusicID() {
		return musicID;
	}
	public void setMusicID(long musicID) {
		this.musicID = musicID;
	}
	public String getMusicTitle() {
		return musicTitle;
	}
	public void setMusicTitle(String musicTitle) {
		this.musicTitle = musicTitle;
	}
	public String getMusicArtist() {
		return musicArtist;
	}
	public void setMusicArtist(String musicArtist) {
		this.musicArtist = musicArtist;
	}
	public long getAlbumID() {
		return albumID;
	}
	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}
}
