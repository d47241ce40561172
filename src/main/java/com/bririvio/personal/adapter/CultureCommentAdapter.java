/*
 * Binds Comment rows with a title, a formatted time and the content, using a view holder. The row
 * layout and the title and content ids are constructor arguments, so a subclass can reuse the
 * binding with another layout. The list is read on every call, so callers change it and then call
 * notifyDataSetChanged.
 */
package com.bririvio.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.Comment;
import com.bririvio.personal.util.TimeTools;

import java.util.List;

/**
 * 我的文化评论：标题、时间、评论内容。列表由调用方持有并刷新。
 */
public class CultureCommentAdapter extends BaseAdapter {

	private Context mContext;
	private List<Comment> mData;
	private int mLayout;
	private int mTitleId;
	private int mContentId;

	public CultureCommentAdapter(Context context, List<Comment> data) {
		this(context, data, R.layout.culture_item_comments, R.id.title_name, R.id.comment_conent);
	}

	/**
	 * 行布局及其中标题、内容的id（时间都是comment_time）
	 */
	protected CultureCommentAdapter(Context context, List<Comment> data, int layout, int titleId, int contentId) {
		this.mContext = context;
		this.mData = data;
		this.mLayout = layout;
		this.mTitleId = titleId;
		this.mContentId = contentId;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder as its tag, so the findViewById lookups run
		// once per inflated row.
		if (convertView == null) {
			convertView = View.inflate(mContext, mLayout, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(mTitleId);
			// The time id is fixed, so every layout passed in must contain comment_time.
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.content = (TextView) convertView.findViewById(mContentId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Comment comment = mData.get(position);
		holder.title.setText(comment.getTitle());
		// createtime 是秒数字符串
		holder.time.setText(TimeTools.getNewTimeString(mContext, comment.getCreatetime()));
		holder.content.setText(comment.getContent());
		return convertView;
	}

	private class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
	}
}
