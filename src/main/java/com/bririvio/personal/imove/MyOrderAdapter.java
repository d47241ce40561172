/*
 * Binds a list of MyOrderBean orders to rows of activity_myorder_item: a cover image, the first
 * ticket's movie name and a summary of cinema, hall, show time and ticket count. The status given
 * at construction decides which extra widget each row uses: a countdown for 2, or a refund badge
 * for 1 and 4. The constructor also configures the shared ImageLoader that getView uses for
 * covers.
 */
package com.bririvio.personal.imove;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.widget.CountdownTextView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter {
	private Context context;
	private List<MyOrderBean> datas;
	/**
	 * Fixed for the adapter's life, so the status-specific views looked up when a row is inflated
	 * are the same ones getView later uses on recycled rows.
	 */
	private int mStatus = -1;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public MyOrderAdapter(Context context, List<MyOrderBean> data, int status) {
		this.context = context;
		this.datas = data;
		this.mStatus = status;
		// Configures the process-wide ImageLoader singleton with three loader threads, a memory
		// cache of about 1.5 MB and MD5-hashed disk file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPoolSize(3).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(1500000)
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		ImageLoader.getInstance().init(config);
		// Rows whose cover URI is empty show layout_video_summary2, and loaded covers are cached
		// on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.layout_video_summary2)
				// 应在空URI为这张图
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows.
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views are created only when there is nothing to recycle, and the holder stored in
		// the tag saves repeated findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_myorder_item, null);
			holder = new ViewHolder();
			holder.imavMovieTicket = (ImageView) convertView
					.findViewById(R.id.imavMovieTicket);
			holder.name = (TextView) convertView.findViewById(R.id.tvRight1);
			holder.tvRight2 = (TextView) convertView.findViewById(R.id.tvRight2);

			// Only the widget for this status is looked up and made visible, so holder.timeTv is
			// non-null only for status 2 and holder.isRefund only for status 1 or 4.
			if (mStatus == 2) {
				holder.timeTv = (CountdownTextView) convertView
						.findViewById(R.id.daojishi_tv);
				holder.timeTv.setVisibility(View.VISIBLE);
			} else if (mStatus == 1 || mStatus == 4) {
				holder.isRefund = (ImageView) convertView
						.findViewById(R.id.isrefund_iv);
				holder.isRefund.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyOrderBean bean = datas.get(position);
		// An order without tickets shows an empty name, as setTextStr does for the details.
		if (bean.getTicket() != null && bean.getTicket().size() > 0) {
			holder.name.setText(bean.getTicket().get(0).getMoviename());
		} else {
			holder.name.setText("");
		}
		holder.tvRight2.setText(setTextStr(bean));

		imageLoader.displayImage(bean.getMovie_cover(), holder.imavMovieTicket,
				options);

		// For status 1, mtxstatus 0 shows the item_myorder_ing badge, 9 shows item_myorder_ok, and
		// any other value hides the badge.
		if (mStatus == 1) {
			if (bean.getMtxstatus() == 0) {
				holder.isRefund.setVisibility(View.VISIBLE);
				holder.isRefund
						.setBackgroundResource(R.drawable.item_myorder_ing);
			} else if (bean.getMtxstatus() == 9) {
				holder.isRefund.setVisibility(View.VISIBLE);
				holder.isRefund
						.setBackgroundResource(R.drawable.item_myorder_ok);
			} else {
				holder.isRefund.setVisibility(View.GONE);
			}
		} else if (mStatus == 2) {
			// Restarts the countdown from the order's createtime each time the row is bound,
			// including on a recycled view.
			holder.timeTv.setTime(bean.getCreatetime());
			holder.timeTv.start();
		} else if (mStatus == 4) {
			// For status 4, isrefund 0 shows the no-refund badge and 1 the refunded badge.
			if (bean.getIsrefund() == 0) {
				holder.isRefund
						.setBackgroundResource(R.drawable.item_myorder_no_refund);
			} else if (bean.getIsrefund() == 1) {
				holder.isRefund
						.setBackgroundResource(R.drawable.item_myorder_refunded);
			}
		}
		return convertView;
	}

	/**
	 * 设置右边的内容
	 */
	private String setTextStr(MyOrderBean bean) {
		// Builds three lines from the first ticket. For example, an order with two tickets gives
		// "cinema\t\thall", then the show time, then "共 2 张"; an order with no tickets gives an
		// empty string.
		StringBuilder stringBuilder = new StringBuilder();
		if (bean.getTicket() != null && bean.getTicket().size()>0) {
			stringBuilder.append(bean.getTicket().get(0).getCinemaname());
			stringBuilder.append("\t\t");
			stringBuilder.append(bean.getTicket().get(0).getHallname());
			stringBuilder.append("\n");
			stringBuilder.append(getDate(bean.getTicket().get(0).getPlaytime()));
			stringBuilder.append("\n");
			stringBuilder.append("共 ");
			stringBuilder.append(bean.getTicket().size());
			stringBuilder.append(" 张");
		}
		return stringBuilder.toString();
	}

	/**
	 * The play time is in seconds and is scaled to milliseconds. The H pattern gives an unpadded
	 * hour, so nine in the morning prints as 9:05.
	 */
	private String getDate(long seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(seconds * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm");
		return sdf.format(calendar.getTime());
	}

	class ViewHolder {
		TextView name;
		TextView tvRight2;
		ImageView isRefund;
		ImageView imavMovieTicket;
		CountdownTextView timeTv;
	}
}
