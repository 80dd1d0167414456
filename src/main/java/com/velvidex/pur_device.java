package com.velvidex;

/**
 * Pairs a purifier ID with the name shown for it.
 */
public class pur_device {

	private String id;
	private String showName;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}

}
