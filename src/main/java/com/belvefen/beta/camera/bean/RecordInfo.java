package com.belvefen.beta.camera.bean;

/**
 * One camera record as saved in the database, without its _id. Coordinates are text, the
 * address is "<unknow>" when the lookup failed and date is DBOperation.getCurTime().
 */
public class RecordInfo {

	private String longitude;

	private String latitude;

	private String address;

	private String date;

	public RecordInfo(String longitude, String latitude, String address, String date) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.date = date;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getAddress() {
		return address;
	}

	public String getDate() {
		return date;
	}
}
