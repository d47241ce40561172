/*
 * Pop-up that offers two ticket-buying choices. Each of its two buttons starts an activity from
 * the button's own context and then dismisses the pop-up.
 */
package com.bririvio.personal.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.bririvio.personal.R;
import com.bririvio.personal.activity.FilmsGroupPurchaseOderUI;
import com.bririvio.personal.imove.MyOrderActivity;

public class MovieTicketsChoose extends PopupWindow {

	public MovieTicketsChoose(Context context) {
		super(context);
	}
	
	public MovieTicketsChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MovieTicketsChoose(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets up behaviour and button listeners. The other three leave the
     * pop-up as the base class builds it, with no handlers attached.
     */
    public MovieTicketsChoose(View contentView, int width, int height) {
        super(contentView, width, height);
        initView();
        findView(contentView);
    }
    
    private void initView() {
    	setOutsideTouchable(true);
    	setTouchable(true);
    	// With outside touches enabled, a non-null background (here fully transparent) is what
    	// lets a tap outside the window dismiss it.
    	setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	setAnimationStyle(R.style.movie_ticket_popwindow_anim_style);
    	
    }
    private void findView(View v) {
        // Both ids must exist in the content view given to the constructor, or the listener calls
        // below fail with a NullPointerException.
        Button groupsBuyBT= (Button) v.findViewById(R.id.groups_buy_bt);
        Button onlineBuyBT= (Button) v.findViewById(R.id.online_buy_bt);
        groupsBuyBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent filmSeat = new Intent(v.getContext(),
						 MyOrderActivity.class);
				v.getContext().startActivity(filmSeat);
				dismiss();
				
			}
		});
        onlineBuyBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent film_groupIntent = new Intent(v.getContext(),
						FilmsGroupPurchaseOderUI.class);
				v.getContext().startActivity(film_groupIntent);
				dismiss();
				
			}
		});
    }
}
