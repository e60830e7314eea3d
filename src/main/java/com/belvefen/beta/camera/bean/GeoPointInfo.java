package com.belvefen.beta.camera.bean;

/**
 * A latitude/longitude pair in degrees. Note the constructor takes latitude first.
 */
public class GeoPointInfo {

	private double latitude;

	private double longitude;

	public GeoPointInfo(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
