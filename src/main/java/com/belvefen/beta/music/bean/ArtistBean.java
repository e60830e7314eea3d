package com.belvefen.beta.music.bean;

/**
 * One artist, compared by name in MusicComparator.
 */
public class ArtistBean {
	private String artistName;

	public String getArtistName() {
		return artistName;
	}
}
