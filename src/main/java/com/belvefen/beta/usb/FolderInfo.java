/*
 * Holds what USBSearchFolderActivity.getFolderInfo decodes from one folder message: three two-byte
 * counts, stored in the order totalFolder, folderNumber, mediaTotal, and an optional name.
 */
package com.belvefen.beta.usb;

public class FolderInfo {

	private int totalFolder;
	
	private int folderNumber;
	
	private int mediaTotal;
	
	/**
	 * Null when the message has no name; the folder screen then shows its unknown-music string.
	 */
	private String folderName;

	public int getTotalFolder() {
		return totalFolder;
	}

	public void setTotalFolder(int totalFolder) {
		this.totalFolder = totalFolder;
	}

	public int getFolderNumber() {
		return folderNumber;
	}

	public void setFolderNumber(int folderNumber) {
		this.folderNumber = folderNumber;
	}

	public int getMediaTotal() {
		return mediaTotal;
	}

	public void setMediaTotal(int mediaTotal) {
		this.mediaTotal = mediaTotal;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	
	
	
}
