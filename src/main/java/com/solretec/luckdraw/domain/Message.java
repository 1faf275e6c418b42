/*
 * Holds one message's text and time as plain strings, filled either by the two-argument
 * constructor or by the setters after the empty one.
 */
package com.solretec.luckdraw.domain;

/**
 * 消息（日常消息、中奖消息）
 */
public class Message {
	private String content;
	private String time;

	public Message() {
	}

	public Message(String content, String time) {
		this.content = content;
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
