/*
 * Shows the user's locally stored favorite movies in a list and opens a movie's details by
 * fetching them from the server. initData reads the favorites table, converts each row into a list
 * item and binds the items to the adapter. A tap runs MFAsyncTask, which requests the movie's info
 * in the background and starts MovieInformationActivity on success. A long press offers to delete
 * the row, after which the table is read again. Errors, the edit prompt and its timed dismissal
 * all go through MyHandler, so the UI is only touched on the main thread.
 */
package com.bririvio.imovie.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanbelia.network.LanbeliaRequest;
import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.adapter.MyFavoritesAdapter;
import com.bririvio.imovie.bean.MyFavoritesBean;
import com.bririvio.imovie.bean.MyFavoritesDBBean;
import com.bririvio.imovie.db.IMovieDB;
import com.bririvio.imovie.view.ImovieToast;
import com.bririvio.imovie.view.LoadingDataDialog;
import com.bririvio.personal.bean.MovieListBean;
import com.bririvio.personal.bean.ObjectResultBean;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyFavoritesActivity extends BaseActivity {
	private ListView lvfavorites;
	/**
	 * Static so that the static dismissLoadingDataDialog can reach it; each task start replaces it
	 * with a new dialog.
	 */
	private static LoadingDataDialog loadingDataDialog;
	private AlertDialog mFailAlertDialog;

	private MyFavoritesAdapter adapter;
	/**
	 * datas and showData are built in the same order, so index i in one matches index i in the
	 * other; onPostExecute relies on this.
	 */
	private ArrayList<MyFavoritesBean> datas;
	private ArrayList<MyFavoritesDBBean> showData;

	/**
	 * Message codes that MyHandler switches on; each must be distinct.
	 */
	private static final int MSG_WHAT_ERROR_NETWORK = 0X65;
	private static final int MSG_WHAT_ERROR_TIMEOUT = 0X66;
	private static final int MSG_WHAT_ERROR_JSON = 0X67;
	private static final int MSG_WHAT_ERROR_RETURN = 0X68;
	private static final int DIALOG_SHOW = 0X69;
	private static final int DIALOG_DISMISS = 0X6a;
	private boolean editFlag = false;

	private LanbeliaRequest lanbeliaRequest;
	private Context mContext;
	private Button btnMyFavoritesEdit;
	private MyHandler handler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myfavorites);
		mContext = MyFavoritesActivity.this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		lvfavorites = (ListView) this.findViewById(R.id.lvfavorites);
		lvfavorites.setEmptyView(findViewById(R.id.tvEmptyListView));

		btnMyFavoritesEdit = (Button) this.findViewById(R.id.btnMyFavoritesEdit);
	}

	@Override
	public void initData() {
		handler = new MyHandler(this);
		lanbeliaRequest = new LanbeliaRequest(this);
		datas = new ArrayList<MyFavoritesBean>();

		// Every row of the favorites table, in the order the database returns them.
		showData = new IMovieDB(this).queryAllFavorites();
		datas.addAll(collateData(showData));
		// The edit button is shown only when there is at least one favorite.
		if (datas.size() > 0) {
			btnMyFavoritesEdit.setVisibility(View.VISIBLE);
		} else {
			btnMyFavoritesEdit.setVisibility(View.GONE);
		}
		adapter = new MyFavoritesAdapter(this, datas);
		lvfavorites.setAdapter(adapter);
	}

	/**
	 * Copies each database row into a list item, keeping the order, with both delete flags
	 * starting at "0" and the movie status copied into the release flag; an empty input gives an
	 * empty list.
	 */
	private ArrayList<MyFavoritesBean> collateData(ArrayList<MyFavoritesDBBean> favorites) {
		ArrayList<MyFavoritesBean> tempDatas = new ArrayList<MyFavoritesBean>();
		for (MyFavoritesDBBean bean : favorites) {
			MyFavoritesBean favoritesBean = new MyFavoritesBean();
			favoritesBean.setMovieId(bean.getMovieId());
			favoritesBean.set_id(bean.get_id());
			favoritesBean.setDeleteBtnFlag("0");
			favoritesBean.setDeleteFalg("0");
			favoritesBean.setMovieCover(bean.getMovieCover());
			favoritesBean.setMovieName(bean.getMovieName());
			favoritesBean.setMovieRleasedDate(bean.getMovieReleasedDate());
			favoritesBean.setReleaseFlag(bean.getMovieStatus());
			tempDatas.add(favoritesBean);
		}
		return tempDatas;
	}

	@Override
	public void setListener() {
		lvfavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String movieId = datas.get(position).getMovieId();
				// AsyncTask takes String varargs, so the position is sent as text and parsed back
				// in doInBackground.
				new MFAsyncTask(MyFavoritesActivity.this).execute(movieId, position + "");
			}
		});
		// 长按监听
		lvfavorites.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				chooseOpt(datas.get(position), position);
				return true;
			}
		});
	}

	private void chooseOpt(final MyFavoritesBean bean, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_operate); // 标题
		builder.setMessage(R.string.msg_delete_alert); // 内容
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After deleting by _id, the whole table is queried again and datas is refilled in
				// place, so both lists stay aligned and the adapter, which holds datas, sees the
				// change.
				IMovieDB db = new IMovieDB(mContext);
				db.deleteFavoritesById(bean.get_id());
				showData = db.queryAllFavorites();
				datas.clear();
				datas.addAll(collateData(showData));
				if (datas.size() > 0) {
					btnMyFavoritesEdit.setVisibility(View.VISIBLE);
				} else {
					btnMyFavoritesEdit.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mafavorites_back:
			this.finish();
			break;

		case R.id.btnMyFavoritesEdit:
			// The edit button only shows a timed prompt dialog through the handler.
			handler.sendEmptyMessage(DIALOG_SHOW);
			break;
		}
	}

	private class MFAsyncTask extends AsyncTask<String, String, String> {
		private Context context;
		private int position;

		public MFAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			loadingDataDialog = new LoadingDataDialog(MyFavoritesActivity.this);
			loadingDataDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept on the task so onPostExecute can look up the same row in showData.
			position = Integer.parseInt(params[1]);
			ArrayList<NameValuePair> strParams = new ArrayList<NameValuePair>();
			strParams.add(new BasicNameValuePair("movieid", params[0]));
			String json = null;
			// On an IOException or timeout, json stays null and the error goes to the handler,
			// which dismisses the loading dialog and shows a toast.
			try {
				json = lanbeliaRequest.getJSON(strParams, "movie", "api", "movie_info");
			} catch (IOException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_NETWORK);
				e.printStackTrace();

			} catch (TimeoutException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_TIMEOUT);
				e.printStackTrace();

			}
			return json;

		}

		@Override
		protected void onPostExecute(String result) {
			// The loading dialog is dismissed before parsing, whatever the result.
			dismissLoadingDataDialog();
			ObjectResultBean<MovieListBean> movieInfobean = null;

			try {
				Type movieListBeanType = new TypeToken<ObjectResultBean<MovieListBean>>() {
				}.getType();
				// A null result makes Gson return null, so nothing further happens; malformed text
				// throws JsonSyntaxException and posts the JSON error.
				movieInfobean = new Gson().fromJson(result, movieListBeanType);
			} catch (JsonSyntaxException e) {
				handler.sendEmptyMessage(MSG_WHAT_ERROR_JSON);
				e.printStackTrace();
			}
			if (movieInfobean != null) {
				// A result of 1 opens the details, 0 shows the server's error message, and any
				// other value is ignored.
				if (1 == movieInfobean.getResult()) {
					MovieListBean movieBean = movieInfobean.getData();
					Intent intent = new Intent(context, MovieInformationActivity.class);
					intent.putExtra("movieBean", movieBean);
					boolean isHot = false;
					// isHot comes from the local row at the same position: a status of "1" gives
					// true, anything else false.
					if("1".equals(showData.get(position).getMovieStatus())){
						isHot = true;
					}
					intent.putExtra("isHot", isHot);
					startActivity(intent);

				} else if (movieInfobean.getResult() == 0) {

					Message message = Message.obtain();
					message.obj = movieInfobean.getError_msg();
					message.what = MSG_WHAT_ERROR_RETURN;
					handler.sendMessage(message);
				}

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Nulls the field after dismissing, so a second call finds nothing to do.
	 */
	private static void dismissLoadingDataDialog() {
		if (loadingDataDialog != null && loadingDataDialog.isShowing()) {
			loadingDataDialog.dismiss();
			loadingDataDialog = null;
		}
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Created as a field on the main thread, so messages sent from doInBackground are handled on
	 * the UI thread.
	 */
	private class MyHandler extends Handler {
		private Context context;

		public MyHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_ERROR_NETWORK:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_network);
				break;
			case MSG_WHAT_ERROR_TIMEOUT:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_timeout);
				break;
			case MSG_WHAT_ERROR_JSON:
				dismissLoadingDataDialog();
				ImovieToast.show(context, R.string.error_json);
				break;
			case MSG_WHAT_ERROR_RETURN:
				dismissLoadingDataDialog();
				if (msg.obj != null) {
					ImovieToast.show(context, msg.obj.toString());
				}
				break;
			case DIALOG_SHOW:
				// The dialog is shown first, then its window is given the custom layout and the
				// prompt text.
				mFailAlertDialog = new AlertDialog.Builder(context).create();
				mFailAlertDialog.setCancelable(true);
				mFailAlertDialog.setCanceledOnTouchOutside(true);
				mFailAlertDialog.show();
				Window falwindow = mFailAlertDialog.getWindow();
				falwindow.setContentView(R.layout.dlg_login);
				TextView falTv = (TextView) falwindow.findViewById(R.id.dlg_text);
				falTv.setText(context.getString(R.string.msg_delete_food_prompt));
				// Closes the prompt after 5 seconds; DIALOG_DISMISS checks isShowing, so a prompt
				// the user already cancelled is left alone.
				sendEmptyMessageDelayed(DIALOG_DISMISS, 5000);

				break;
			case DIALOG_DISMISS:
				if (mFailAlertDialog != null && mFailAlertDialog.isShowing()) {
					mFailAlertDialog.dismiss();
				}
				break;
			}
			super.handleMessage(msg);
		}
	}
}
