/*
 * Lists the shops stored through DBUtil and shows a placeholder text when there are none. The list
 * is loaded when the activity is created and loaded again on every onResume. Adapter callbacks
 * either open FoodCollectDetails for a shop or delete it from the database and reload. The delete
 * button switches the adapter between modes 1 and 2.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.adapter.FoodCollectAdapter;
import com.bririvio.personal.bean.Shop;
import com.bririvio.personal.db.DBUtil;
import com.bririvio.personal.util.CacheObject;
import com.bririvio.personal.widget.MyCollectView;

import java.util.ArrayList;

public class FoodPersonalCollectActivity extends Activity implements View.OnClickListener{
	
	private Button deleteBt,backBt;
	private ListView listview;
	private FoodCollectAdapter adapter;
	private TextView notCollectTv;
	
	/**
	 * Holds the most recent list read from DBUtil and is replaced on every load.
	 */
	ArrayList<Shop> mList;
	@Override
	protected void onResume() {
		// Reading again on each resume means changes to the stored shops made while another screen
		// was in front show up on return; this also runs right after onCreate.
		mList = DBUtil.getShops(this);
		// A null list and an empty list are handled the same way: the adapter gets an empty list
		// and the placeholder is shown.
		if(mList != null && mList.size() != 0){
			notCollectTv.setVisibility(View.GONE);
			adapter.addList(mList, true);
		}else {
			adapter.addList(new ArrayList<Shop>(), true);
			notCollectTv.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_food_collect);
		// initData must come before setListener, because setListener registers callbacks on the
		// adapter that initData creates.
		initView();
		initData();
		setListener();
	}
	
	private void setListener() {
		backBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}

		});
		adapter.setOnCheckListener(new MyCollectView.OnCheckListener() {
			@Override
			public void onCheck(Shop item) {
				Toast.makeText(FoodPersonalCollectActivity.this, "子条目被电击了", Toast.LENGTH_SHORT).show();  
				Intent intent = new Intent(FoodPersonalCollectActivity.this, FoodCollectDetails.class); 
				// The shop is put in the shared cache under "shop" before startActivity, so the
				// detail screen can read it from there; it is not sent in the Intent.
				CacheObject.getInance().put("shop", item);
				startActivity(intent);
			}
		});
		
		
		
		adapter.setOnDeleteListener(new MyCollectView.OnDeleteListener() {
			@Override
			public void onDelete(Shop item) {
				// After the delete, the list is read back from the database, so the screen matches
				// what is stored.
				DBUtil.deleteShops(FoodPersonalCollectActivity.this, item);
				refreshData(DBUtil.getShops(FoodPersonalCollectActivity.this));
			}
		});
		
	}
	private void initData() {
		adapter = new FoodCollectAdapter(this);
		listview.setAdapter(adapter);
		mList =DBUtil.getShops(this);
		if(mList != null && mList.size() != 0){
			notCollectTv.setVisibility(View.GONE);
			adapter.addList(mList, true);
		}else{
			adapter.addList(new ArrayList<Shop>(), true);
			notCollectTv.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	private void initView() {
		deleteBt = (Button) findViewById(R.id.vouche_delete_btn);
		backBt = (Button) findViewById(R.id.back_btn);
		listview  = (ListView) findViewById(R.id.food_collect_refreshlistvew);
		notCollectTv =(TextView) findViewById(R.id.not_collect_tv); 
		 	}
	/**
	 * Applies the same empty-versus-filled rule as initData and onResume to a freshly read list.
	 */
	private void refreshData(ArrayList<Shop> list) {
		if (list != null && list.size() != 0) {
			notCollectTv.setVisibility(View.GONE);
			adapter.addList(list, true);
		} else {
			adapter.addList(new ArrayList<Shop>(), true);
			notCollectTv.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		// One listener serves both buttons, so the view is compared by identity.
		if (v == backBt) {
			finish();
		} else if (v == deleteBt) {
			// toggle the adapter between its two list modes
			if (adapter.getMode() == 1) { 
				adapter.setMode(2);
			} else if (adapter.getMode() == 2) {
				// A mode other than 1 or 2 is left as it is.
				adapter.setMode(1);

			}
		}
	}

}
