/*
 * Turns a list of image file paths into ImageViews for a Gallery, each image stretched to 327x200,
 * covered with a mask drawable and drawn into a slightly larger bitmap with a margin. getView
 * chooses, per position, a framed image decoded from a path or a placeholder built from a bundled
 * drawable. Decoding reads the bounds first, then computeSampleSize and computeInitialSampleSize
 * pick a subsampling factor that keeps the decoded image near 128*128 pixels.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bririvio.imovie.R;

import java.util.ArrayList;

public class GalleryFlowNetImageAdapter extends BaseAdapter {	
	private ArrayList<String>pics;
	int width,height;
	// 设置该app背景所有图片的原始长宽值，在下面会进行伸缩
	int newWidth, newHeight, showHeitht, showWidth;
	int reflectionGap = 4;
	/**
	 * The three bitmap fields are scratch state, reassigned on every getView call and written
	 * before they are read.
	 */
	private Bitmap resourceBitmap; // 需要缩放的图片
	private Bitmap maskBitmap; // 图片的掩码图片
	private Bitmap bitmapWithReflection; // 合成后的图片

	// 上下文环境
	private Context context;

	// 定义一个用来初始化的构造函数
	public GalleryFlowNetImageAdapter(Context c,ArrayList<String> sdPics,int w,int h) {
		context = c;
		pics = sdPics;
		width=w;
		height=h;
		// 要求图片的固定宽高是327和200
		newWidth  = 327;
		newHeight = 200;
		
		// The cell is 70% of the passed width, keeping the 327:200 ratio in integer arithmetic: a
		// width of 720 gives showWidth 504 and showHeitht 504*200/327 = 308.
		showWidth=(int) (width*0.7);
		showHeitht=showWidth*newHeight/newWidth;
	}

	// 获取图片数量，主要作用是确定有多少个item
	public int getCount() {
		return pics.size()>3?pics.size():3;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// 生成View视图对象
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no paths every cell is a placeholder; one path sits in the middle cell 1; two paths
		// fill cells 1 and 2 after a placeholder at 0; three or more map position to path
		// directly. convertView is ignored, so each call builds a new view.
		View view=null;
		if(pics.size()==0){
			view=getLocalImageView();
		}else if(1==pics.size()){
			if(1==position){
				view=getNetImageView(pics.get(0));
			}else{
				view=getLocalImageView();
			}
		}else if(2==pics.size()){
			if(position==0){
				view=getLocalImageView();
			}else{
				view=getNetImageView(pics.get(position-1));
			}
		}else{
			view=getNetImageView(pics.get(position));
		}
		return view;
	}
	
	private ImageView getLocalImageView(){
		resourceBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.theater_information_pic);// 获取一个待处理的原始图片
		// 使用指定的宽度和高度压缩该图片
		resourceBitmap = imageColl(resourceBitmap);

		maskBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.theater_information_pic_mask);
		maskBitmap = imageColl(maskBitmap);
		
		// 获取压缩后的图片的宽和高
		int width = resourceBitmap.getWidth();
		int height = resourceBitmap.getHeight();

		// 创建一个比原图稍大的图片对象，四周留出边距
		bitmapWithReflection = Bitmap.createBitmap(width + 6, height + 6,
				Bitmap.Config.ARGB_8888);
		
		// A canvas 6 pixels larger, drawn at offset 3, leaves a 3-pixel transparent margin on each
		// side. The mask is drawn second so it covers the image.
		Canvas canvas = new Canvas(bitmapWithReflection); // 将bitmapWithReflection放入canvas中，以便在其上作画
		canvas.drawBitmap(resourceBitmap, 3, 3, null); // 在canvas上画上原始图片
		canvas.drawBitmap(maskBitmap, 3, 3, null);
		BitmapDrawable bd = new BitmapDrawable(bitmapWithReflection);// 实例化一个BitmapDrawable对象，准备将bitmap作为一种Drawable对象用它来设置背景
		bd.setAntiAlias(true);
		
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(bd);

		// 设置ImageView大小，使用Gallery.LayoutParams，因为它是该ImageView的父类的布局方式
		imageView.setLayoutParams(new Gallery.LayoutParams(showWidth, showHeitht));
		return imageView;
	}
	/**
	 * Any decode error falls back to the placeholder. A null decode also does, because imageColl
	 * then throws and its catch returns the placeholder.
	 */
	private ImageView getNetImageView(String picPath){
		ImageView imageView=null;
		BitmapFactory.Options opts = new BitmapFactory.Options();  
        // A bounds-only decode fills outWidth and outHeight before computeSampleSize reads them.
        opts.inJustDecodeBounds = true;  
        BitmapFactory.decodeFile(picPath, opts);  
        // There is no side limit and the budget is 16384 pixels. A 1024x768 file gives
        // ceil(sqrt(786432/16384)) = 7, which rounds up to 8.
        opts.inSampleSize = computeSampleSize(opts, -1, 128*128);  
        opts.inJustDecodeBounds = false;  
       
        try {  
	        resourceBitmap = BitmapFactory.decodeFile(picPath, opts);  
        } catch (OutOfMemoryError err) {  
        	return getLocalImageView();  
        } catch (Exception e2) {  
        	return getLocalImageView();
        }  
        
        Bitmap resizedBitmap;
        try{
        	resizedBitmap = imageColl(resourceBitmap);
        }catch(Exception e){
        	e.printStackTrace();
        	return getLocalImageView();
        }
		
		// 获取掩码图片
		maskBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.theater_information_pic_mask);
		Bitmap resizedMask = imageColl(maskBitmap);
		// 获取压缩后的图片的宽和高
		int width = resizedBitmap.getWidth();
		int height = resizedBitmap.getHeight();
		// 创建一个比原图稍大的图片对象，四周留出白色边框
		bitmapWithReflection = Bitmap.createBitmap(width + 10, height + 10,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection); // 将bitmapWithReflection放入canvas中，以便在其上作画
		Paint paint=new Paint();  
		paint.setColor(Color.WHITE);  
		// The white rectangle spans 3..width+7 while the image sits at 5..width+5, leaving a
		// 2-pixel white frame inside a 3-pixel transparent margin.
		canvas.drawRect(3, 3, width+7, height+7, paint);  
		canvas.drawBitmap(resizedBitmap, 5, 5, null); // 在canvas上画上原始图片  
		canvas.drawBitmap(resizedMask, 5, 5, null);
		BitmapDrawable bd = new BitmapDrawable(bitmapWithReflection);// 实例化一个BitmapDrawable对象，准备将bitmap作为一种Drawable对象用它来设置背景
		bd.setAntiAlias(true);

		imageView = new ImageView(context);
		imageView.setImageDrawable(bd);
		// 设置ImageView大小，使用Gallery.LayoutParams，因为它是该ImageView的父类的布局方式
		imageView.setLayoutParams(new Gallery.LayoutParams(showWidth, showHeitht));
		return imageView;
	}

	/**
	 * The x and y scales are set apart, so the aspect ratio is not kept: 654x400 gets 0.5 and 0.5,
	 * while 400x400 gets 0.8175 and 0.5.
	 */
	private Bitmap imageColl(Bitmap oldBitmap) {
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / oldBitmap.getWidth();
		float scaleHeight = ((float) newHeight) / oldBitmap.getHeight();
		// 取得想要缩放的matrix参数
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap i = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(),
				oldBitmap.getHeight(), m, true);
		return i;
	}

	// 此方法用来配置一个合适的比例,将整个Bitmap放入你的ImageView中
	public int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {  
	    // Up to 8 the raw factor rounds up to a power of two (3 gives 4, 7 gives 8). Above 8 it
	    // rounds up to a multiple of 8 (11 gives 16).
	    int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);  
	  
	    int roundedSize;  
	    if (initialSize <= 8) {  
	        roundedSize = 1;  
	        while (roundedSize < initialSize) {  
	            roundedSize <<= 1;  
	        }  
	    } else {  
	        roundedSize = (initialSize + 7) / 8 * 8;  
	    }  
	  
	    return roundedSize;  
	}
	/**
	 * lowerBound is the smallest factor keeping w*h/factor² within maxNumOfPixels; upperBound is
	 * the largest keeping both sides at least minSideLength, or 128 with no side limit. A
	 * lowerBound above upperBound wins. Otherwise the result is 1 with no limits, lowerBound with
	 * only a pixel limit, and upperBound when a side limit is set.
	 */
	private int computeInitialSampleSize(BitmapFactory.Options options,int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth; //原始图片的宽度 
		double h = options.outHeight; //原始图片的高度 
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels)); 
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength)); 
		if (upperBound < lowerBound) { // return the larger one when there is no overlapping zone. 
			return lowerBound; 
		} 
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) { 
			return 1; 
		} else if (minSideLength == -1) { 
			return lowerBound; 
		} else { 
			return upperBound; 
		}
	}
}
