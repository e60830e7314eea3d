/*
 * Holds the metadata of one music track behind plain getters and setters with no checks. That
 * metadata is the title, artist, display name, file path, IDs, album, a wrapper URI, play type,
 * duration and number. Implementing Serializable lets the whole object go through Java object
 * serialization.
 */
package com.belvefen.beta.music.bean;

import java.io.Serializable;

public class ServiceBean implements Serializable {
	private String musicTitle;
	private String musicArtist;
	private String musicDisplayName;
	private String musicPath;
	private long musicID;
	private long musicAlbumID;//专辑ID
	private String musicAlbum;//专辑；
	private String wrapperUri;// 打包成该音乐的URI；
	/**
	 * Stored as a raw int, and nothing in this class limits its values.
	 */
	private int playType; // 音乐播放方式
	private long musicDuration;//　音乐的总时长；
	private String musicNumber; //音乐的号码
	/**
	 * Only musicNumber gets a default, the empty string. The other strings start null and the
	 * numeric fields start at 0.
	 */
	public ServiceBean() {
		musicNumber = "";
	}
	public String getMusicTitle() {
		return musicTitle;
	}
	public void setMusicTitle(final String musicTitle) {
		this.musicTitle = musicTitle;
	}
	public String getMusicArtist() {
		return musicArtist;
	}
	public void setMusicArtist(final String musicArtist) {
		this.musicArtist = musicArtist;
	}
	public String getMusicDisplayName() {
		return musicDisplayName;
	}
	public void setMusicDisplayName(final String displayName) {
		this.musicDisplayName = displayName;
	}
	public String getMusicPath() {
		return musicPath;
	}
	public void setMusicPath(final String musicPath) {
		this.musicPath = musicPath;
	}
	public long getMusicID() {
		return musicID;
	}
	public void setMusicID(final long musicID) {
		this.musicID = musicID;
	}
	public long getMusicAlbumID() {
		return musicAlbumID;
	}
	public void setMusicAlbumID(final long musicAlbumID) {
		this.musicAlbumID = musicAlbumID;
	}
	public String getMusicAlbum() {
		return musicAlbum;
	}
	public void setMusicAlbum(final String musicAlbum) {
		this.musicAlbum = musicAlbum;
	}
	public String getWrapperUri() {
		return wrapperUri;
	}
	public void setWrapperUri(final String wrapperUri) {
		this.wrapperUri = wrapperUri;
	}
	public int getPlayType() {
		return playType;
	}
	public void setPlayType(final int playType) {
		this.playType = playType;
	}
	public long getMusicDuration() {
		return musicDuration;
	}
	public void setMusicDuration(long musicDuration) {
		this.musicDuration = musicDuration;
	}
	public String getMusicNumber() {
		return musicNumber;
	}
	/**
	 * Accepts null, which replaces the empty-string default set by the constructor.
	 */
	public void setMusicNumber(String musicNumber) {
		this.musicNumber = musicNumber;
	}
}
