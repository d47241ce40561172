/*
 * Shows feedback messages in two row layouts chosen per item. The view type and the inflated
 * layout both come from the same isComMeg flag, so a recycled row always matches its side. Times
 * are formatted through TimeTools.
 */
package com.bririvio.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.FeedbackMsgBean;
import com.bririvio.personal.util.TimeTools;

import java.util.List;

/**
 * 意见反馈对话：收到的回复（isComMeg 为 true）在左，用户自己发的在右。
 */
public class FeedbackAdapter extends BaseAdapter {

	private static final int TYPE_ADMIN = 0;
	private static final int TYPE_USER = 1;

	private Context mContext;
	private List<FeedbackMsgBean> mData;

	public FeedbackAdapter(Context context, List<FeedbackMsgBean> data) {
		this.mContext = context;
		this.mData = data;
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
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Because getViewTypeCount returns 2, ListView hands back a convertView of the same type
		// only, so a left row is never reused for a right message.
		return mData.get(position).isComMeg() ? TYPE_ADMIN : TYPE_USER;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedbackMsgBean bean = mData.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// The layout is chosen only when inflating; a recycled row already has the matching
			// side.
			convertView = View.inflate(mContext, bean.isComMeg() ? R.layout.feedback_msg_admin_left
					: R.layout.feedback_msg_user_right, null);
			holder = new ViewHolder();
			// Both layouts must provide tv_sendtime and tv_chatcontent, since one holder serves
			// both types.
			holder.time = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// dateline 是秒数字符串
		holder.time.setText(TimeTools.getNewTimeString(mContext, bean.getDateline()));
		holder.content.setText(bean.getMessage());
		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView content;
	}
}
