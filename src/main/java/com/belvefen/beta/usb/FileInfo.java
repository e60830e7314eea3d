/*
 * Holds what USBSearchFileActivity.getFileInfo decodes from one file message: three two-byte
 * counts, stored in the order total, number, temp, and an optional name.
 */
package com.belvefen.beta.usb;

public class FileInfo {

	private int totalMediaInFolder;
	
	private int numberMediaInFolder;
	
	/**
	 * Third count of the message; it is parsed, but the file screen does not display it.
	 */
	private int temp;
	
	/**
	 * Stays null when the message carries no name.
	 */
	private String mediaName;
	
	

	public int getTotalMediaInFolder() {
		return totalMediaInFolder;
	}

	public void setTotalMediaInFolder(int totalMediaInFolder) {
		this.totalMediaInFolder = totalMediaInFolder;
	}

	public int getNumberMediaInFolder() {
		return numberMediaInFolder;
	}

	public void setNumberMediaInFolder(int numberMediaInFolder) {
		this.numberMediaInFolder = numberMediaInFolder;
	}

	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	
	
}
