/*
 * Reuses the comment adapter's binding with the news row layout, taking the title from
 * comment_name and the content from comment_content.
 */
package com.bririvio.personal.adapter;

import android.content.Context;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Comment;

import java.util.List;

/**
 * 我的新闻评论：新闻标题、时间、评论内容，行布局不同于文化评论。
 */
public class NewsCommentAdapter extends CultureCommentAdapter {

	public NewsCommentAdapter(Context context, List<Comment> data) {
		super(context, data, R.layout.news_item_comments, R.id.comment_name, R.id.comment_content);
	}
}
