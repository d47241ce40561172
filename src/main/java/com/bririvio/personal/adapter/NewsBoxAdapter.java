/*
 * Renders MessageBean entries in item_newsbox rows with the message text, its publish time and an
 * arrow. The isnew flag chooses a bold or a normal gray look, and type decides whether the arrow
 * shows. The list given to the constructor is used as-is and nothing here changes it, so changes
 * made by the caller appear once notifyDataSetChanged is called on this adapter.
 */
package com.bririvio.personal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.MessageBean;
import com.bririvio.personal.util.TimeTools;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class NewsBoxAdapter extends BaseAdapter{

	private Context mContext;
	private List<MessageBean> mData;

	public NewsBoxAdapter(Context context,List<MessageBean> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_newsbox, null);
			holder.content = (TextView) convertView.findViewById(R.id.newsbox_content_name);
			holder.farrow_img = (ImageView) convertView.findViewById(R.id.farrow_img);
			holder.newsbox_time = (TextView) convertView.findViewById(R.id.newsbox_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		MessageBean bean =  mData.get(position);
		if (bean != null) {
			// Each branch sets the fake-bold flag itself because it lives on the TextView's paint
			// and would otherwise carry over to a recycled row; an isnew value other than 0 or 1
			// takes neither branch and keeps that row's earlier look.
			if (bean.getIsnew() == 1) {
				holder.content.setTextAppearance(mContext,R.style.newsbox_font);
				TextPaint tp = holder.content.getPaint(); 
				tp.setFakeBoldText(true);
			}
			else if(bean.getIsnew() == 0)
			{
				holder.content.setTextAppearance(mContext,R.style.newsbox_font_normal);
				TextPaint tp = holder.content.getPaint(); 
				tp.setFakeBoldText(false);
				// Gray is applied after setTextAppearance so a color defined in the style does not
				// replace it.
				holder.content.setTextColor(mContext.getResources().getColor(R.color.color_gray));
			}
			// Type 0 hides the arrow and any other type shows it; both states are set every bind
			// because rows are recycled.
			if (bean.getType() == 0)
			{
				holder.farrow_img.setVisibility(View.GONE);
			}
			else
			{
				holder.farrow_img.setVisibility(View.VISIBLE);
			}
            
			holder.content.setText(bean.getMessage());
			// The dateline is turned into display text by TimeTools.getPublishDate.
			holder.newsbox_time.setText(TimeTools.getPublishDate(bean.getDateline()));
		}
		return convertView;
	}

	class ViewHolder {
		TextView content;
		TextView newsbox_time;
		ImageView farrow_img;
	}

}
