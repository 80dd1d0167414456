/*
 * Holds one entry of the list deviceListUnit.getmsglist builds from the cloud's reply; each field
 * is a String stored and returned unchanged, so one never set stays null.
 */
package com.velvidex;

/**
 * One message of the user's message list; flag is "0" unread, "1" read.
 */
public class push_message {

	private String id;
	private String title;
	private String content;
	private String flag;
	/**
	 * Creation time kept as the reply's text; nothing here parses it.
	 */
	private String out_createTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getOut_createTime() {
		return out_createTime;
	}
	public void setOut_createTime(String out_createTime) {
		this.out_createTime = out_createTime;
	}

}
