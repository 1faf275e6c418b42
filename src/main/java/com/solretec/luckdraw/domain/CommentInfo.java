/*
 * Serializable holder for one comment as shown in comment lists. It keeps the id, author name,
 * text, time, like and reply counts, and head image path, all as strings.
 */
package com.solretec.luckdraw.domain;

import java.io.Serializable;

/**
 * 评论信息
 */
public class CommentInfo implements Serializable {
	/**
	 * A fixed version id, so serialized instances stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String CommentID;
	private String UserName;
	private String Comment;
	private String CreatTime;
	/**
	 * The counts are strings; callers must parse them before doing arithmetic.
	 */
	private String LikeCount;
	private String ReplyCount;
	private String HeadPic;

	public String getCommentID() {
		return CommentID;
	}

	public void setCommentID(String commentID) {
		CommentID = commentID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getCreatTime() {
		return CreatTime;
	}

	public void setCreatTime(String creatTime) {
		CreatTime = creatTime;
	}

	public String getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(String likeCount) {
		LikeCount = likeCount;
	}

	public String getReplyCount() {
		return ReplyCount;
	}

	public void setReplyCount(String replyCount) {
		ReplyCount = replyCount;
	}

	public String getHeadPic() {
		return HeadPic;
	}

	public void setHeadPic(String headPic) {
		HeadPic = headPic;
	}
}
