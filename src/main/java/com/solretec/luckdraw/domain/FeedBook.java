/*
 * Plain holder for one feedback entry: the poster's name, its time and its text, all kept as
 * strings with no parsing or checks, filled by the constructor or the setters.
 */
package com.solretec.luckdraw.domain;

/**
 * 用户反馈记录
 */
public class FeedBook {
	private String name;
	private String time;
	private String content;

	public FeedBook() {
	}

	public FeedBook(String name, String time, String content) {
		this.name = name;
		this.time = time;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
