/*
 * Binds purchase items to list rows, keeping each row's views in a holder stored as the row tag,
 * and fills the picture asynchronously. Each bind tags the ImageView with its image URL. The
 * loader either returns a cached Drawable at once or calls back later, and the callback finds the
 * view in the ListView by that URL, so a row recycled for another item is not overwritten. Until
 * an image arrives the row shows the gg_tickets drawable.
 */
package com.bririvio.imovie.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.utils.AsyncImageLoader;
import com.bririvio.personal.bean.PurchaseDetailBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GroupPurchaseAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<PurchaseDetailBean> mList;
	AsyncImageLoader asyncImageLoader;
	private ImageLoader imageLoader;
	private ListView listView;
	
	public GroupPurchaseAdapter(Context context,ArrayList<PurchaseDetailBean> list,ImageLoader imageLoader,ListView listview) 
	{
		mContext = context;
		mList = list;
		this.imageLoader = imageLoader;
		this.listView = listview;
		asyncImageLoader = new AsyncImageLoader();
	}
	
	@Override
	public int getCount() 
	{
		if(mList != null)
		{
			return mList.size();
		}else {
			return 0;
		}
	}

	@Override
	public PurchaseDetailBean getItem(int position) 
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		AppItem appItem;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_group_purchase_item, null);
			appItem = new AppItem();			
			appItem.imavImagePic = (ImageView) convertView.findViewById(R.id.imavImagePic);
			appItem.tvGPName = (TextView) convertView.findViewById(R.id.tvGPName);
			appItem.tvIsFree = (TextView) convertView.findViewById(R.id.tvIsFree);
			appItem.tvBak = (TextView) convertView.findViewById(R.id.tvBak);
			appItem.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			appItem.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
			appItem.tvOldPrice = (TextView) convertView.findViewById(R.id.tvOldPrice);
			// The strike-through flag is set once at inflation and stays on the paint for every
			// later reuse of the row.
			appItem.tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			convertView.setTag(appItem);
		}else {
			appItem = (AppItem) convertView.getTag();
		}
		
		String imageUrl = (String) getItem(position).getImage();
		ImageView imageView = appItem.imavImagePic;
        // The tag is the key the callback searches for. A recycled row takes its new item's URL as
        // tag, so a late result for the old URL finds no view.
        imageView.setTag(imageUrl);
        Drawable cachedImage = asyncImageLoader
                .loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback()
					{
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) 
						{
                    		ImageView imageViewByTag = (ImageView) listView
											.findViewWithTag(imageUrl);
							if (imageViewByTag != null) 
							{
								// An empty URL keeps the placeholder rather than the loaded
								// drawable.
								if("".equals(imageUrl))
								{
									imageViewByTag.setImageResource(R.drawable.gg_tickets);
								}else{
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}

						}
					});
        // Null means the image is not ready yet; the placeholder shows until the callback sets the
        // drawable.
        if (cachedImage == null) 
        {
        	imageView.setImageResource(R.drawable.gg_tickets);
        }else {
        	imageView.setImageDrawable(cachedImage);
		}
		appItem.tvGPName.setText(getItem(position).getName());
		appItem.tvIsFree.setText(getIsFreeStr(position));
		appItem.tvBak.setText(getItem(position).getBak());
		appItem.tvTotal.setText(" "+getItem(position).getTotal()+"张 已购买");
		appItem.tvPrice.setText("￥"+getItem(position).getPrice());
		appItem.tvOldPrice.setText("￥"+getItem(position).getOriprice());
		
		return convertView;
	}
	
	private CharSequence getIsFreeStr(int position)
	{
		// The item reads as not redeemable only when a nonzero oritotal is reached or passed by
		// total. For example, 100 and 100 give 不可兑, 100 and 60 give 可兑, and an oritotal of 0
		// always gives 可兑.
		int oritotal = getItem(position).getOritotal();
		int total = getItem(position).getTotal();
		if(oritotal != 0 && oritotal - total <= 0)
		{
			return "不可兑";
		}
		return "可兑";

	}
	
	class AppItem
	{
		ImageView imavImagePic;
		TextView tvGPName;//团购名称
		TextView tvIsFree;//卡或券
		TextView tvBak;//团购介绍
		TextView tvTotal;//团购张数
		TextView tvPrice;//团购价格
		TextView tvOldPrice;//原价
	}

}
