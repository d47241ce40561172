/*
 * Hosts a movie information screen inflated from a layout: a scroll view, a review list, a
 * horizontal stills list and a comment button, which are exposed through getters. After the first
 * layout, the height of the upper block upLL is saved in scrollerY. Each click on the lower block
 * downLL then scrolls the inner ScrollView down by that height or back up, alternating through
 * upFlag. setHListView fills the stills list and opens StillActivity for a tapped still.
 */
package com.bririvio.imovie.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.StillActivity;
import com.bririvio.imovie.adapter.InformationCenterAdapter;
import com.bririvio.personal.bean.ImageBean;
import com.bririvio.personal.bean.MovieListBean;

import java.util.List;

public class TranslateLinearLayout extends LinearLayout {
	private LinearLayout downLL , upLL ;
	private FixedHeightListView reviewList;
	private Scroller scroller;
	private boolean upFlag = false;
	private int scrollerY;
	private HorizontalListView cListView;
	private Button commentButton;
	private ScrollView scorllVIew;
	private TextView noImageTV;
	
	/**
	 * Only the AttributeSet constructor inflates the layout and looks up the child views; with
	 * this one every view field stays null.
	 */
	public TranslateLinearLayout(Context context) {
		super(context);
	}

	public TranslateLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_movie_information_linear_layout, this);
		scroller = new Scroller(context);
		initView();
		setListener();
	}
	
	private void initView(){
		scorllVIew = (ScrollView) findViewById(R.id.test);
		reviewList = (FixedHeightListView) findViewById(R.id.activity_movie_information_list_lv);
		upLL = (LinearLayout) findViewById(R.id.activity_movie_information_central_ll);
	    downLL = (LinearLayout) findViewById(R.id.activity_movie_information_show_list_ll);
	    cListView = (HorizontalListView) findViewById(R.id.activity_information_center_list);
	    commentButton = (Button) findViewById(R.id.activity_movie_information_to_all_review);
	    noImageTV = (TextView) findViewById(R.id.activity_information_center_tv);
	}
	private void setListener(){
		ViewTreeObserver vto = upLL.getViewTreeObserver();  
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
              
            public void onGlobalLayout() {  
            	// Removing the listener at once means scrollerY keeps the height from the first
            	// layout only; later size changes of upLL are not picked up.
            	upLL.getViewTreeObserver().removeGlobalOnLayoutListener(this);  
            	scrollerY = upLL.getHeight();  
            }  
        });
		downLL.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Before the first layout scrollerY is still 0, so a click then scrolls nothing
				// but still flips upFlag. With upLL at 300 px, the first click scrolls 300 px down
				// and the next one scrolls 300 px back.
				if (!upFlag) {
					scorllVIew.scrollBy(0, scrollerY);
				} else {
					scorllVIew.scrollBy(0, -scrollerY);
				}
				upFlag = !upFlag;
				invalidate();
				downLL.postInvalidate();
				upLL.postInvalidate();
			}
		});
	}
	
	public FixedHeightListView getListView(){
		return reviewList;
	}
	public HorizontalListView getHListView(){
		return cListView;
	}
	public Button getCommentButton(){
		return commentButton;
	}
	public void setHListView(final MovieListBean bean, final Activity context){
		List<ImageBean> list = bean.getImages();
		// The placeholder label is shown for a null or empty image list; the adapter is set in
		// both cases with the same list.
		if(list == null || list.size() < 1){
			noImageTV.setVisibility(View.VISIBLE);
		}else{
			noImageTV.setVisibility(View.GONE);
		}
		cListView.setAdapter(new InformationCenterAdapter(bean.getImages(), context));
		cListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, StillActivity.class);
				// The whole bean goes into the intent with the tapped index, so MovieListBean has
				// to be Serializable or Parcelable for putExtra to accept it.
				intent.putExtra("movieBean", bean);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
	}
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
