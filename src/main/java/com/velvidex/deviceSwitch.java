/*
 * Holds one device's switch and timing settings as thirteen string fields with plain getters and
 * setters. No field has a default, so each reads null until set, and the setters accept any text
 * without checking.
 */
package com.velvidex;

public class deviceSwitch {

	private String devId;
	private String devSwitch;
	/**
	 * Switch values are strings rather than booleans, so callers compare them as text.
	 */
	private String pmSwitch;
	private String swingSwitch;
	private String eliTasteSwitch;
	private String velocity;
	private String mode;
	private String warning;
	/**
	 * timeOn, timeOff and timingSwitch are stored separately; nothing here keeps them consistent,
	 * so that falls to whoever fills the object.
	 */
	private String timeOn;
	private String timeOff;
	private String timingSwitch;
	/**
	 * updateTime and now are raw strings, so any comparison between them needs parsing by the
	 * caller.
	 */
	private String updateTime;
	private String now;

	public String getDevId() {
		return devId;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public String getDevSwitch() {
		return devSwitch;
	}

	public void setDevSwitch(String devSwitch) {
		this.devSwitch = devSwitch;
	}

	public String getPmSwitch() {
		return pmSwitch;
	}

	public void setPmSwitch(String pmSwitch) {
		this.pmSwitch = pmSwitch;
	}

	public String getSwingSwitch() {
		return swingSwitch;
	}

	public void setSwingSwitch(String swingSwitch) {
		this.swingSwitch = swingSwitch;
	}

	public String getEliTasteSwitch() {
		return eliTasteSwitch;
	}

	public void setEliTasteSwitch(String eliTasteSwitch) {
		this.eliTasteSwitch = eliTasteSwitch;
	}

	public String getVelocity() {
		return velocity;
	}

	public void setVelocity(String velocity) {
		this.velocity = velocity;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getWarning() {
		return warning;
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getTimeOn() {
		return timeOn;
	}

	public void setTimeOn(String timeOn) {
		this.timeOn = timeOn;
	}

	public String getTimeOff() {
		return timeOff;
	}

	public void setTimeOff(String timeOff) {
		this.timeOff = timeOff;
	}

	public String getTimingSwitch() {
		return timingSwitch;
	}

	public void setTimingSwitch(String timingSwitch) {
		this.timingSwitch = timingSwitch;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getNow() {
		return now;
	}

	public void setNow(String now) {
		this.now = now;
	}

}
