/*
 * Holds a device id and its display name as two mutable strings, both null until set.
 */
package com.velvidex;

public class dev_device {
	
	private String deviceId;
	private String showName;
	
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getShowName() {
		return showName;
	}
	public void setShowName(String showName) {
		this.showName = showName;
	}
	
}
