/*
 * Shows the appointment layout as a screen whose only behavior is closing itself when its back
 * button is pressed.
 */
package com.bririvio.personal.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bririvio.personal.R;

public class AppointmentUI extends Activity implements View.OnClickListener {
    
    private Button back_btn;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_appointment);
		
		initView();
		setListener();
	}
	
	private void initView(){
		back_btn = (Button) findViewById(R.id.back_btn);
	}
	private void setListener(){
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view is compared by identity, so only the back_btn instance registered in
		// setListener finishes the activity.
		if(back_btn == v){
			this.finish();
		}
	}

}
