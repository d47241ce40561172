/*
 * Shows a menu of three coupon rows plus a back button, all handled by one onClick. The food row
 * opens CouponsUI for a result and forwards this activity's int extra params to it. The film seat
 * row opens MyOrderActivity, and the film group row opens FilmsGroupPurchaseOderUI.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bririvio.personal.R;
import com.bririvio.personal.imove.MyOrderActivity;

public class MyCouponsUI extends Activity implements View.OnClickListener {
	private RelativeLayout my_food_coupons_layout,my_film_seat_coupons_layout,my_film_tuan_coupons_layout;
	private Button back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupons);
		initView();
		setListener();
	}
	private void initView(){
		back_btn = (Button) findViewById(R.id.back_btn);
		my_food_coupons_layout = (RelativeLayout) findViewById(R.id.my_food_coupons_layout);
		my_film_seat_coupons_layout = (RelativeLayout) findViewById(R.id.my_film_seat_coupons_layout);
		my_film_tuan_coupons_layout = (RelativeLayout) findViewById(R.id.my_film_tuan_coupons_layout);
	}
	private void setListener(){
		back_btn.setOnClickListener(this);
		my_food_coupons_layout.setOnClickListener(this);
		my_film_seat_coupons_layout.setOnClickListener(this);
		my_film_tuan_coupons_layout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each view is tested in its own if, and since a click comes from one view, at most one
		// branch runs.
		if(back_btn == v){
			this.finish();
		}
		if(my_food_coupons_layout == v){
			Intent couponsIntent = new Intent(this, CouponsUI.class);
			// A missing params extra is forwarded as 0.
			couponsIntent.putExtra("params", getIntent().getIntExtra("params", 0));
			// Request code 5 marks this launch when CouponsUI returns a result.
			startActivityForResult(couponsIntent, 5);
		}
		if(my_film_seat_coupons_layout == v){
			Intent filmSeat = new Intent(MyCouponsUI.this, MyOrderActivity.class);
			startActivity(filmSeat);
		}
		if(my_film_tuan_coupons_layout == v){
			Intent film_groupIntent = new Intent(this, FilmsGroupPurchaseOderUI.class);
			startActivity(film_groupIntent);
		}
	}
}
