/*
 * Shows a two-dimensional code image handed over by the launching Intent, with the image as bytes
 * under "BITMAP" and a D2CodeBean under "image" whose name serves as the title and the file name.
 * onCreate works out the save path before calling super.onCreate, and initData, onClick and
 * saveFile then read those fields. The download button saves a PNG to external storage, the share
 * button saves it first if it is not there yet and then sends it, and tapping the image slides the
 * title and bottom bars out or back in.
 */
package com.bririvio.imovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvio.imovie.BaseActivity;
import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.D2CodeBean;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TDCodeImageActivity extends BaseActivity {
	private ImageView mImageView;
	private D2CodeBean mD2CodeBean;
	private String allNamePath;
	private Bitmap mBitmap;
	private String ALBUM_PATH;// 图片路径
	private TextView titalName;
	/**
	 * Set once in onCreate, and true only when external storage reports MEDIA_MOUNTED; it is not
	 * checked again later.
	 */
	private boolean canShare = false;
	private RelativeLayout rellShareDown, rellTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_code_image);
		mD2CodeBean = (D2CodeBean) getIntent().getSerializableExtra("image");
		canShare = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (canShare) {
			ALBUM_PATH = Environment.getExternalStorageDirectory().getPath()
					+ "/BririVio/movice/";
			// With a bean named "abc" this is ALBUM_PATH followed by "abc.png"; it stays null when
			// storage is not mounted, so every use of it is guarded by canShare.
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
		byte[] buff = getIntent().getByteArrayExtra("BITMAP");
		// The extra must be present, because buff.length is read straight away.
		mBitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
		mImageView.setImageBitmap(mBitmap);
		titalName.setText(mD2CodeBean.getName());
	}

	@Override
	public void setListener() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imavStillsBack:
			finish();
			break;
		case R.id.imavDownload:
			saveFile(mBitmap);
			break;
		case R.id.imavShare:
			if (!canShare) {
				Toast.makeText(this,"请先插入内存卡", Toast.LENGTH_SHORT).show();
			} else {
				// An existing file with the same name is reused as it is, so the bitmap is written
				// only once per name.
				if (!new File(allNamePath).exists()) {
					saveFile(mBitmap);
				}
				Intent getImageByCamera = new Intent(Intent.ACTION_SEND);
				getImageByCamera.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(allNamePath)));
				getImageByCamera.setType("image/jpeg");
				startActivity(Intent.createChooser(getImageByCamera, "送给好友:"));
			}
			break;
		case R.id.iamgeview:
			// The bottom bar's visibility decides which way to go: if it is shown, both bars slide
			// out, otherwise they slide back in.
			if (rellShareDown.isShown()) {
				setOut();
			} else {
				setIn();
			}
			break;
		default:
			break;
		}
	}

	public void saveFile(Bitmap bm) {
		if (!canShare) {
			Toast.makeText(this, "请先插入内存卡", Toast.LENGTH_SHORT).show();
		} else {
			File dirFile = new File(ALBUM_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// Drawing the source onto a white, same-sized ARGB_8888 canvas turns any transparent
			// pixels white in the saved file; the quality of 100 has no effect because PNG is
			// lossless.
			Bitmap bitmap = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bm, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			File myCaptureFile = new File(allNamePath);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Toast.makeText(getApplicationContext(), "请到内存卡的\"/BririVio/movice/\"目录下查看",
					Toast.LENGTH_SHORT).show();
		}
	}
	private void setOut() {
		// The title moves up by 150 pixels and the bottom bar moves down by 150 pixels over 200
		// ms; both views are set to GONE only when the animation ends.
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -150);
		anim.setDuration(200);
		anim.setAnimationListener(animationOutListener);
		rellTitle.startAnimation(anim);
		TranslateAnimation anim1 = new TranslateAnimation(0, 0, 0, 150);
		anim1.setDuration(200);
		anim1.setAnimationListener(animationOutListener);
		rellShareDown.startAnimation(anim1);
	}
	private void setIn() {
		// The views are made visible before animating, so the slide from the offset back to 0 can
		// be drawn.
		rellShareDown.setVisibility(View.VISIBLE);
		rellTitle.setVisibility(View.VISIBLE);
		TranslateAnimation anim = new TranslateAnimation(0, 0, -150, 0);
		anim.setDuration(200);
		rellTitle.startAnimation(anim);

		TranslateAnimation anim1 = new TranslateAnimation(0, 0, 150, 0);
		anim1.setDuration(200);
		rellShareDown.startAnimation(anim1);
	}
	private Animation.AnimationListener animationOutListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {

		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			// Both animations share this listener, so each view is hidden twice, which leaves the
			// same end state.
			rellShareDown.setVisibility(View.GONE);
			rellTitle.setVisibility(View.GONE);
		}
	};
}
