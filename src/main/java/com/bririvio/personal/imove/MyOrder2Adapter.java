/*
 * List adapter for ticket orders. Each row shows the movie cover, the first ticket's movie name, a
 * details text and, when number is 2, a countdown from the order's creation time. Clicking a row's
 * delete flag switches its tag between 1 and 2 through setOnClik, which also shows or hides a
 * close button. Pressing that button runs toCloseOrder on a background thread. A confirmed close
 * posts DELETE_OK to the adapter's own handler, which removes the order and refreshes the list,
 * and the caller's handler receives 10 before the request and 11 after it.
 */
package com.bririvio.personal.imove;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.MyOrderBean;
import com.bririvio.personal.network.BririVioRequest;
import com.bririvio.personal.util.ToastUtil;
import com.bririvio.personal.widget.CountdownTextView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 我的订单中，用票券的adapter
 * */
public class MyOrder2Adapter extends BaseAdapter {
	/**
	 * The caller's list, changed in place by the delete toggle and by removals after a close.
	 */
	private List<MyOrderBean> datas;
	private Context mContext;

	private final int RESULT_OK_A = 0x0011;
	private final int RESULT_FAIL_A = 0x0012;
	/**
	 * Set by the close thread and read by the handler for the failure toast.
	 */
	private String errorStr;

	private final int DELETE_OK = 0x0013;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Chosen by the caller; 2 shows and restarts the countdown view in each row.
	 */
	int number;

	/**
	 * The caller's handler, which gets code 10 before each close request and 11 after it.
	 */
	private Handler myHandler;

	public MyOrder2Adapter(Context mContext, List<MyOrderBean> datas, int number, Handler h) {
		this.mContext = mContext;
		this.datas = datas;
		myHandler = h;
		this.number = number;

		// Configures the shared image loader each time an adapter is built: three threads,
		// below-normal priority, a memory cache of about 1.5 MB and MD5 names for disk files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1500000)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();

		ImageLoader.getInstance().init(config);

		// Rows with an empty cover URI show the default poster drawable, and covers are cached on
		// disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.layout_video_summary2)
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_myorder_item2, null);
			holder = new ViewHolder();
			holder.imavMovieTicket = (ImageView) convertView.findViewById(R.id.imavMovieTicket);
			holder.name = (TextView) convertView.findViewById(R.id.tvRight1);
			holder.tvRight2 = (TextView) convertView.findViewById(R.id.tvRight2);
			holder.imavDeleteFlag = (ImageView) convertView.findViewById(R.id.imavDeleteFlag);
			holder.deleBtn = (Button) convertView.findViewById(R.id.btnDelete);
			holder.timeTv = (CountdownTextView) convertView.findViewById(R.id.daojishi_tv);

			// Visibility is set only when a row is inflated; recycled rows keep what they had.
			if (number == 2) {
				holder.timeTv.setVisibility(View.VISIBLE);
			} else {
				holder.timeTv.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imavMovieTicket.setBackgroundResource(R.drawable.layout_video_summary2);

		MyOrderBean bean = datas.get(position);
		// An order without tickets shows an empty name, as setTextStr does for the details.
		holder.name.setText(null != bean.getTicket() && bean.getTicket().size() > 0
				? bean.getTicket().get(0).getMoviename() : "");
		holder.tvRight2.setText(setTextStr(bean));

		imageLoader.displayImage(bean.getMovie_cover(), holder.imavMovieTicket, options);

		if (number == 2) {
			// The countdown gets the order's creation time and is restarted each time the row is
			// bound.
			holder.timeTv.setTime(bean.getCreatetime());
			holder.timeTv.start();
		}

		// Tag 0 hides the flag. Tag 1 shows it with one drawable and tag 2 swaps the drawable, and
		// both make it clickable. Tag 2 does not change visibility.
		if (0 == bean.getShowDeleTag()) {
			holder.imavDeleteFlag.setVisibility(View.GONE);
		} else if (1 == bean.getShowDeleTag()) {
			holder.imavDeleteFlag.setVisibility(View.VISIBLE);
			holder.imavDeleteFlag.setBackgroundResource(R.drawable.left_delete_h);
			setOnClik(holder.imavDeleteFlag, position);
		} else if (2 == bean.getShowDeleTag()) {
			holder.imavDeleteFlag.setBackgroundResource(R.drawable.left_delete_v);
			setOnClik(holder.imavDeleteFlag, position);
		}

		// setOnClik keeps this flag true exactly while the tag is 2, so the close button appears
		// only in that state.
		if (datas.get(position).isShowDeleBT()) {
			holder.deleBtn.setVisibility(View.VISIBLE);
			holder.deleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The refresh runs at once, but the row is removed later by the handler, after
					// the server confirms the close.
					toCloseOrder(position);
					notifyDataSetChanged();
				}
			});
		} else {
			holder.deleBtn.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * <p>
	 * Title:setOnClik
	 * </p>
	 * <p>
	 * Description:编辑按钮的点击处理
	 * </p>
	 * 
	 * @param v
	 * @param position
	 */
	private void setOnClik(View v, final int position) {
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the tag, e.g. a row at tag 1 moves to 2 and shows its close button, and
				// a second click returns it to 1 and hides the button. Any other tag is left
				// unchanged.
				if (1 == datas.get(position).getShowDeleTag()) {
					datas.get(position).setShowDeleTag(2);
					datas.get(position).setShowDeleBT(true);
				} else if (2 == datas.get(position).getShowDeleTag()) {
					datas.get(position).setShowDeleTag(1);
					datas.get(position).setShowDeleBT(false);
				}
				notifyDataSetChanged();

			}
		});
	}

	class ViewHolder {
		ImageView imavMovieTicket;
		TextView name;
		TextView tvRight2;
		ImageView isRefund;
		ImageView imavDeleteFlag;
		Button deleBtn;
		CountdownTextView timeTv;
	}

	/**
	 * Joins cinema and hall with two tabs, then the first ticket's play time and the ticket count,
	 * e.g. cinema A, hall 3 and 2 tickets give "A\t\t3\n<date>\n共 2 张". An order with no tickets
	 * gives an empty string.
	 */
	private String setTextStr(MyOrderBean bean) {
		StringBuilder b = new StringBuilder();
		if (null != bean.getTicket() && bean.getTicket().size() > 0) {
			b.append(bean.getTicket().get(0).getCinemaname());
			b.append("\t\t");
			b.append(bean.getTicket().get(0).getHallname());
			b.append("\n");
			b.append(getDate(bean.getTicket().get(0).getPlaytime()));
			b.append("\n");
			b.append("共 ");
			b.append(bean.getTicket().size());
			b.append(" 张");
		}
		return b.toString();
	}

	/**
	 * Treats the value as seconds since the epoch and multiplies by 1000 for milliseconds. Formats
	 * in the device time zone with an unpadded hour, e.g. 0 gives 1970-01-01 0:00 in UTC.
	 */
	private String getDate(long str) {
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(str * 1000);

		// 定义日期格式化类
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd H:mm");

		String rStr = sdf1.format(c.getTime());
		return rStr;
	}

	/**
	 * Created on the thread that constructs the adapter. List.remove(Object) matches the order by
	 * equals, not by position.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DELETE_OK: {
				// obj holds the order captured when the close request started.
				datas.remove(msg.obj);
				notifyDataSetChanged();
				break;
			}
			// The failure case has no break and falls through to default, which only breaks.
			case RESULT_FAIL_A: {
				ToastUtil.shortToast(mContext, errorStr);
			}
			default:
				break;
			}
		}
	};

	/**
	 * <p>
	 * Title:toCloseOrder
	 * </p>
	 * <p>
	 * Description:关闭订单
	 * </p>
	 */
	private void toCloseOrder(final int position) {
		// Reads the order before the thread starts, so later changes to positions do not change
		// which order is closed or removed.
		final MyOrderBean closeBean = datas.get(position);
		new Thread() {
			@Override
			public void run() {

				// Code 10 goes to the caller's handler before the request, and the finally block
				// always follows it with 11.
				myHandler.sendEmptyMessage(10);

				ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				// Uses the order captured on the UI thread before the request started.
				strParams.add(new BasicNameValuePair("orderid", closeBean.getOrderid()));

				try {
					BririVioRequest kshReq = new BririVioRequest(mContext);
					String jsonStr = null;
					jsonStr = (String) kshReq.getJSON(strParams, "close_order");

					// A reply with result 1 posts DELETE_OK with the order. Any other result sets
					// the error text and posts the failure code.
					JSONObject jsonObj = new JSONObject(jsonStr);
					int result = jsonObj.getInt("result");
					if (1 == result) {
						Message msg = Message.obtain();
						msg.what = DELETE_OK;
						msg.obj = closeBean;
						mHandler.sendMessage(msg);
					} else {
						errorStr = "删除失败";
						mHandler.sendEmptyMessage(RESULT_FAIL_A);
					}

				} catch (Exception e) {
					errorStr = "删除失败";
					e.printStackTrace();
				} finally {
					// The caller gets 11 whatever the outcome: success, a failure result or an
					// exception.
					myHandler.sendEmptyMessage(11);
				}
			};
		}.start();

	}

}
