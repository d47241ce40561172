/*
 * Plain holder of one comment record. It has ids tying it to an app, a piece of content and a
 * user, the author's name and avatar URL, a title and body, an IP and area, a creation time as a
 * String, and int status and type codes. Unlike most beans beside it, it is not Serializable.
 */
package com.bririvio.personal.bean;

/**
 * 评论
 */
public class Comment {

	private String commentid;
	private String appid;
	private String contentid;
	/**
	 * Write-only through this class: there is a setter but no getter.
	 */
	private String userid;
	private String username;
	private String avatarurl;
	private String title;
	private String content;
	/**
	 * Like userid, it has a setter but no getter.
	 */
	private String ip;
	private String area;
	/**
	 * This is a String here, while Coupons and DetailsPointsBean hold createtime as a long.
	 */
	private String createtime;
	private int status;
	private int type;

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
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

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
