package com.syvodor.push.bean;

/**
 * One frame to or from the push server: the command (c), its payload (o), and for a message its
 * title (f), message type (t) and text (k).
 */
public class PushMessage {
	private String taskId;
	private String payload;
	private String title;
	private int status;
	private String summary;

	public PushMessage() {
	}

	public PushMessage(String taskId, String payload) {
		this.taskId = taskId;
		this.payload = payload;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
