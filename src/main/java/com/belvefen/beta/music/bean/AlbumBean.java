package com.belvefen.beta.music.bean;

/**
 * One album row (album ID and name), or one track of an album or artist list, where albumName
 * holds the track title and musicID the track's MediaStore ID.
 */
public class AlbumBean {
	private long musicID;
	private long albumID;
	private String albumName;
	private String artistName;

	public long getMusicID() {
		return musicID;
	}
	public void setMusicID(long musicID) {
		this.musicID = musicID;
	}
	public long getAlbumID() {
		return albumID;
	}
	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getArtistName() {
		return artistName;
	}
	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}
}
