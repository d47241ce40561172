/*
 * Shows an image passed in the intent as encoded bytes, titled with the name from a D2CodeBean,
 * and lets the user save it as a PNG on external storage. Each tap on the image slides the title
 * bar and the bottom bar out of view or back in. onCreate reads the bean and works out the save
 * path before calling super.onCreate. initData uses the views found in findViewById, and
 * setListener uses barakBtn, which initData looks up, so the three must run in that order.
 */
package com.bririvio.personal.imove;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.D2CodeBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TDCodeImageActivity extends BaseActivity {

	private ImageView mImageView;
	private ImageView barakBtn;
	private Bitmap mBitmap;
	private D2CodeBean mD2CodeBean;
	private TextView titalName;
	private boolean canShare = false;
	private String ALBUM_PATH;
	private String allNamePath;
	private RelativeLayout rellTitle;
	private RelativeLayout rellShareDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All of this runs before super.onCreate, so the layout, mD2CodeBean and the paths are
		// already set when the base class's onCreate runs.
		setContentView(R.layout.activity_code_image);
		mD2CodeBean = (D2CodeBean) getIntent().getSerializableExtra("image");
		// canShare is true only when external storage is mounted; otherwise ALBUM_PATH and
		// allNamePath stay null and saveFile only shows the insert-card toast.
		canShare = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (canShare) {
			ALBUM_PATH = Environment.getExternalStorageDirectory().getPath()
					+ "/BririVio/movice/";
			// A bean named "abc" gives ".../BririVio/movice/abc.png", so saving the same image
			// again overwrites that file.
			allNamePath = ALBUM_PATH + mD2CodeBean.getName() + ".png";
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViewById() {
		mImageView = (ImageView) findViewById(R.id.iamgeview);
		titalName = (TextView) findViewById(R.id.tvTitle);
		rellTitle = (RelativeLayout) findViewById(R.id.rellTitle);
		rellShareDown = (RelativeLayout) findViewById(R.id.rellShareDown);

	}

	@Override
	public void initData() {
		// The "BITMAP" extra must hold encoded image bytes; if it is missing, buff is null and
		// reading its length throws.
		byte[] buff = getIntent().getByteArrayExtra("BITMAP");
		mBitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
		mImageView.setImageBitmap(mBitmap);
		titalName.setText(mD2CodeBean.getName());
		// This view is looked up here rather than in findViewById, so setListener only works if it
		// runs after initData.
		barakBtn = (ImageView) findViewById(R.id.imavStillsBack);
	}

	@Override
	public void setListener() {
		barakBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void imavDownload(View v) {
		saveFile(mBitmap);
	}

	/**
	 * Toggles the bars: if the bottom bar is showing, both slide out and are then hidden;
	 * otherwise both are made visible and slide in.
	 */
	public void iamgeview(View v) {
		if (rellShareDown.isShown()) {
			setOut();
		} else {
			setIn();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Draws the bitmap onto a white ARGB_8888 canvas of the same size, then writes that copy as a
	 * PNG to allNamePath.
	 */
	public void saveFile(Bitmap bm) {
		if (canShare) {
			File dirFile = new File(ALBUM_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}

			Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The white fill goes down before drawBitmap, so transparent pixels come out white in
			// the saved file.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bm, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			canvas.restore();
			File myCaptureFile = new File(allNamePath);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This toast is shown even when the write failed and the exception was only printed.
			Toast.makeText(getApplicationContext(), "请到内存卡的\"/BririVio/movice/\"目录下查看",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请先插入内存卡", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Over 200 ms the title slides up 150 px and the bottom bar slides down 150 px. Both
	 * animations share animationOutListener, which hides the views when an animation ends. Without
	 * that step they would jump back into place, because a TranslateAnimation without fillAfter
	 * does not keep its end position.
	 */
	private void setOut() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -150);
		ta.setDuration(200);
		ta.setAnimationListener(animationOutListener);
		rellTitle.startAnimation(ta);
		TranslateAnimation tb = new TranslateAnimation(0, 0, 0, 150);
		tb.setDuration(200);
		tb.setAnimationListener(animationOutListener);
		rellShareDown.startAnimation(tb);
	}
	
	/**
	 * onAnimationEnd fires once for each of the two animations, and each call sets both bars to
	 * GONE, so the second call repeats the first.
	 */
	private Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			rellShareDown.setVisibility(View.GONE);
			rellTitle.setVisibility(View.GONE);
		}
	};

	/**
	 * Visibility is restored before the animations start, because a GONE view would not be drawn
	 * while it slides in from 150 px off its place.
	 */
	private void setIn() {
		rellShareDown.setVisibility(View.VISIBLE);
		rellTitle.setVisibility(View.VISIBLE);
		TranslateAnimation ta = new TranslateAnimation(0, 0, -150, 0);
		ta.setDuration(200);
		rellTitle.startAnimation(ta);
		TranslateAnimation tb = new TranslateAnimation(0, 0, 150, 0);
		tb.setDuration(200);
		rellShareDown.startAnimation(tb);
	}
}
