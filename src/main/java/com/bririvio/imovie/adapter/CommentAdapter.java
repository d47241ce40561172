/*
 * Comment list that reuses ReviewAdapter's rows but counts only the comments and shifts each
 * position by one before delegating.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bririvio.imovie.bean.CommentBean;

import java.util.List;

/**
 * 影片详情页的评论列表：ReviewAdapter 的评论行，去掉第 0 行的标题行。
 * 列表可以为 null（请求失败时），此时没有行。
 */
public class CommentAdapter extends ReviewAdapter {

	private List<CommentBean> mList;

	public CommentAdapter(Context context, List<CommentBean> list) {
		super(context, list, null, 0);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	// ReviewAdapter 的第 i 条评论在 i + 1 行
	@Override
	public Object getItem(int position) {
		// Example: position 0 here asks ReviewAdapter for its row 1, the first comment.
		return super.getItem(position + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position + 1, convertView, parent);
	}
}
