package com.syvodor.push.bean;

/**
 * One frame from the push server: the command (c), its payload (o), and for a message its
 * title (f), message type (t) and text (k).
 */
public class PushMessage {
	private String command;
	private String payload;
	private String title;
	private int type;
	private String summary;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
