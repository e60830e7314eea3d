package com.belvefen.beta.camera.bean;

/**
 * A coordinate pair kept as the text stored in the database. Either value may be "" when no
 * location was found.
 */
public class PointerInfo {

	private String longitude;

	private String latitude;

	public PointerInfo(String longitude, String latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
