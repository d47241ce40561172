/*
 * Shows the user's orders with a poster, the first ticket's movie name, and a summary of cinema,
 * hall, show time and ticket count. When number is 2, each row also runs a countdown from the
 * order's creation time. A delete flag on each row toggles the order between states 1 and 2, which
 * shows or hides a close button. Pressing that button closes the order on the server from a
 * background thread. The thread sends messages 10 and 11 to the caller's handler around the
 * request, and it reports to this adapter's own handler, which removes the order on success or
 * shows a toast on failure.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MyOrderBean;
import com.bririvio.imovie.view.CountdownTextView;
import com.bririvio.imovie.view.ImovieToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyOrder2Adapter extends BaseAdapter {

	private Context mContext;

	private List<MyOrderBean> datas;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	/**
	 * Set by the caller; the value 2 turns on the countdown in every row.
	 */
	private int number;
	
	private Handler myHandler;

	public MyOrder2Adapter(Context context, List<MyOrderBean> datas,
			int number,Handler handler) {
		mContext = context;
		this.datas = datas;
		this.myHandler = handler;
		this.number = number;

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.layout_video_summary2)
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).build();

	}

	@Override
	public int getCount() {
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

	final int RESULT_OK_A = 0x11;
	final int RESULT_FAIL_A = 0x12; // 删除失败
	final int DELETE_OK = 0x13; // 删除成功
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_myorder_item2, null);
			holder = new ViewHolder();

			holder.imavMovieTicket = (ImageView) convertView
					.findViewById(R.id.imavMovieTicket);
			holder.name = (TextView) convertView.findViewById(R.id.tvRight1);
			holder.tvRight2 = (TextView) convertView
					.findViewById(R.id.tvRight2);
			holder.imavDeleteFlag = (ImageView) convertView
					.findViewById(R.id.imavDeleteFlag);
			holder.deleBtn = (Button) convertView
					.findViewById(R.id.btnDelete);
			holder.timeTv = (CountdownTextView) convertView.findViewById(R.id.daojishi_tv);
			// Visibility is set only when the holder is created, which is enough because number
			// does not change after construction.
			if(number == 2){
				holder.timeTv.setVisibility(View.VISIBLE);
			}else{
				holder.timeTv.setVisibility(View.GONE);
			}
		
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyOrderBean myOrderBean = datas.get(position);

		// An order without tickets shows an empty name, as setTextStr does for the details.
		holder.name.setText(null != myOrderBean.getTicket() && myOrderBean.getTicket().size() > 0
				? myOrderBean.getTicket().get(0).getMoviename() : "");
		holder.tvRight2.setText(setTextStr(myOrderBean));
		
		imageLoader.displayImage(myOrderBean.getMovie_cover(),
					holder.imavMovieTicket, options);

		// The countdown restarts from this order's creation time each time the row is bound, so a
		// recycled view shows the new order's time.
		if(number == 2){
			holder.timeTv.setTime(myOrderBean.getCreatetime());
			holder.timeTv.start();
		}
		
		// ShowDeleTag 0 hides the flag, 1 shows the left_delete_h image and 2 shows left_delete_v.
		// In states 1 and 2, clicking the flag switches between them.
		if (myOrderBean.getShowDeleTag() == 0) {
			holder.imavDeleteFlag.setVisibility(View.GONE);
		} else if (1 == myOrderBean.getShowDeleTag()) {

			holder.imavDeleteFlag.setVisibility(View.VISIBLE);
			holder.imavDeleteFlag.setBackgroundResource(R.drawable.left_delete_h);
			setOnClik(holder.imavDeleteFlag, position);
			
		} else if (2 == myOrderBean.getShowDeleTag()) {
			holder.imavDeleteFlag.setBackgroundResource(R.drawable.left_delete_v);
			setOnClik(holder.imavDeleteFlag, position);
		}

		if (myOrderBean.isShowDeleBT()) {
		
			holder.deleBtn.setVisibility(View.VISIBLE);

			holder.deleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list changes only when the server's reply reaches mHandler; this refresh
					// only redraws the current state.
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
	 * Reads the order when the click happens, not when the row was bound. Tag 1 becomes 2 and
	 * shows the close button; tag 2 goes back to 1 and hides it. The list is then redrawn.
	 */
	private void setOnClik(View v,final int position){
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	/**
	 * Example with two tickets: "CinemaA\t\tHall 3\n<formatted time>\n共 2 张". An order whose
	 * ticket list is null or empty yields an empty string.
	 */
	private String setTextStr(MyOrderBean bean) {

		StringBuilder sb = new StringBuilder();
		if (bean.getTicket()!=null&&bean.getTicket().size() > 0) {
			sb.append(bean.getTicket().get(0).getCinemaname());
			sb.append("\t\t");
			sb.append(bean.getTicket().get(0).getHallname());
			sb.append("\n");
			sb.append(getDate(bean.getTicket().get(0).getPlaytime()));
			sb.append("\n");
			sb.append("共 ");
			sb.append(bean.getTicket().size());
			sb.append(" 张");
		}

		return sb.toString();
	}
	
	/**
	 * Takes a time in seconds, multiplies it by 1000 to get milliseconds, and formats it in the
	 * default time zone with an unpadded hour, e.g. 9:05 rather than 09:05.
	 */
	private String getDate(long str){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(str*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm");
		return sdf.format(calendar.getTime());
	}

	class ViewHolder {
		ImageView imavMovieTicket; // 电影票海报
		TextView name;
		TextView tvRight2; // 影院、影厅及放映时间
		ImageView imavDeleteFlag;
		Button deleBtn;
		CountdownTextView timeTv; //倒计时时间
		ImageView isRefund;
	}
	/**
	 * Written on the worker thread and read by mHandler when RESULT_FAIL_A arrives.
	 */
	private String errorStr;
	
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the adapter,
	 * which must have a Looper. List changes that start on the worker thread are applied here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DELETE_OK:///删除成功
				// This removes the order captured when the button was clicked, so changes to the
				// list before the reply arrives do not shift which order is removed.
				datas.remove(msg.obj);
				notifyDataSetChanged();
				break;
			case RESULT_FAIL_A: // 操作失败
				ImovieToast.show(mContext, errorStr);
				break;
			default:
				break;
			}

		};
	};
	
	private void toCloseOrder(final int position){
		 // Captured before the thread starts, so the request and the later removal refer to the
		 // same order even if positions shift.
		 final MyOrderBean bean = datas.get(position);
		 new Thread(){
			 @Override
			 public void run() {
				 // The caller's handler receives 10 before the request and 11 after it, sent from
				 // the finally block whatever the outcome.
				 myHandler.sendEmptyMessage(10);
				 ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
				    strParams.add(new BasicNameValuePair("orderid", bean.getOrderid()));
				    try {
						String json = new LanbeliaRequest(mContext.getApplicationContext()).getJSON(strParams,
								"close_order");
						JSONObject jsonObject = new JSONObject(json);
						// Only a result of 1 counts as success; any other value sets the failure
						// text and sends RESULT_FAIL_A.
						if (1 == jsonObject.getInt("result")) {
							Message obtain = Message.obtain();
							obtain.what = DELETE_OK;
							obtain.obj = bean;
							mHandler.sendMessage(obtain);
						} else {
							errorStr = "删除失败";
							mHandler.sendEmptyMessage(RESULT_FAIL_A);
						}
						
					} catch (Exception e) {
						errorStr = "删除失败";
						e.printStackTrace();
					}finally{
						myHandler.sendEmptyMessage(11);
					}
			 }
		 }.start();
	}
}
