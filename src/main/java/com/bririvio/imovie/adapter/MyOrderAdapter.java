/*
 * Binds a list of orders to rows of activity_myorder_item, each showing the first ticket's movie
 * name, a summary of cinema, hall, play time and ticket count, and a cover loaded through the
 * shared ImageLoader. The status given to the constructor decides which extra view the rows carry:
 * a countdown for 2, or a state badge for 1 or 4. getView looks that view up only when it inflates
 * a row, then reuses it through the ViewHolder tag.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MyOrderBean;
import com.bririvio.imovie.view.CountdownTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderBean> datas;
	private ImageLoader imageLoader  = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int mStatus = -1;
	public MyOrderAdapter(Context context, List<MyOrderBean> myOrderBeans, int status) {
		this.context = context;
		this.datas = myOrderBeans;
		this.mStatus = status;
		// Empty cover URLs show layout_video_summary2, and images are cached on disc and scaled
		// exactly to the view.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.layout_video_summary2)
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		return datas != null? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_myorder_item, null);
			holder = new ViewHolder();
			holder.imavMovieTicket = (ImageView) convertView.findViewById(R.id.imavMovieTicket);
			holder.name = (TextView) convertView.findViewById(R.id.tvRight1);
			holder.tvRight2 = (TextView) convertView.findViewById(R.id.tvRight2);
			// Only the view for this status is looked up, so the other holder field stays null;
			// the binding below reads only the field that matches the same status.
			if(mStatus == 2){
				holder.timeTv = (CountdownTextView) convertView.findViewById(R.id.daojishi_tv);
				holder.timeTv.setVisibility(View.VISIBLE);
			}else if(mStatus == 1 || mStatus == 4){
				holder.isRefund = (ImageView) convertView.findViewById(R.id.isrefund_iv);
				holder.isRefund.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// An order without tickets shows an empty name, as setTextStr does for the details.
		MyOrderBean bean = datas.get(position);
		holder.name.setText(null != bean.getTicket() && bean.getTicket().size() > 0
				? bean.getTicket().get(0).getMoviename() : "");
		holder.tvRight2.setText(setTextStr(bean));
		imageLoader.displayImage(bean.getMovie_cover(), holder.imavMovieTicket, options);
		
		if(mStatus == 1){
			// The badge follows mtxstatus: 0 shows item_myorder_ing, 9 shows item_myorder_ok, and
			// any other value hides it, so a recycled row drops an earlier row's badge.
			if(bean.getMtxstatus() == 0){
				holder.isRefund.setVisibility(View.VISIBLE);
				holder.isRefund.setBackgroundResource(R.drawable.item_myorder_ing);
			}else if(bean.getMtxstatus() == 9){

				holder.isRefund.setVisibility(View.VISIBLE);
				holder.isRefund.setBackgroundResource(R.drawable.item_myorder_ok);
			}else{
				holder.isRefund.setVisibility(View.GONE);
			}
		}else if(mStatus == 2){
			// The countdown gets the order's create time and is started again on every bind.
			holder.timeTv.setTime(bean.getCreatetime());
			holder.timeTv.start();
		}else if(mStatus == 4){
			if(bean.getIsrefund() == 0){
				holder.isRefund.setBackgroundResource(R.drawable.item_myorder_no_refund);
			}else if(bean.getIsrefund() == 1){
				holder.isRefund.setBackgroundResource(R.drawable.item_myorder_refunded);
			}
		}
		return convertView;
	}

	/**
	 * Builds three lines from the first ticket: cinema and hall split by two tabs, then the play
	 * time, then the ticket count, for example 共 3 张 for three tickets. An order with no tickets
	 * gives an empty string.
	 */
	private String setTextStr(MyOrderBean bean) {
		StringBuilder sb = new StringBuilder();
		if(bean.getTicket() != null && bean.getTicket().size() >0){
			sb.append(bean.getTicket().get(0).getCinemaname()).append("\t\t").append(bean.getTicket().get(0).getHallname()).append("\n");
			sb.append(getDate(bean.getTicket().get(0).getPlaytime()));
			sb.append("\n").append("共 ").append(bean.getTicket().size()).append(" 张");
		}
		return sb.toString();
	}

	private String getDate(long time) {
		Calendar calendar = Calendar.getInstance();
		// Play times are in seconds, so they are multiplied by 1000 for Calendar, then formatted
		// in the default time zone with an unpadded hour, such as 9:05.
		calendar.setTimeInMillis(time * 1000);
		return new SimpleDateFormat("yyyy-MM-dd H:mm").format(calendar.getTime());
	}

	class ViewHolder{
		ImageView imavMovieTicket;
		TextView name,tvRight2;
		CountdownTextView timeTv;
		ImageView isRefund;//是否退订
	}
}
