/*
 * Holder for one comment: author avatar address and name, text, star rating and creation time.
 */
package com.bririvio.imovie.bean;

/**
 * 影片评论
 */
public class CommentBean {

	private String avatarurl;
	private String username;
	private String content;
	/**
	 * Kept as a string and has no setter, unlike the other fields.
	 */
	private String star;
	private long createtime;

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStar() {
		return star;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
