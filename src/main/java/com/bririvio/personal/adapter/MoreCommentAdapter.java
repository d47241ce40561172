/*
 * Shows FoodComment entries in item_food_grid rows: author, shop title, cost, comment text, star
 * rating and a time string built by TimeTools. The list starts empty and is filled or replaced
 * only through addList. Rows are recycled with an ItemView holder kept in the view tag.
 */
package com.bririvio.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvio.personal.R;
import com.bririvio.personal.bean.FoodComment;
import com.bririvio.personal.util.TimeTools;

import java.util.ArrayList;

public class MoreCommentAdapter extends BaseAdapter
{
	Context context;
	ArrayList<FoodComment> beanList;
	
	public MoreCommentAdapter(Context context)
	{
		this.context = context;
		beanList = new ArrayList<FoodComment>();
	}
	
	@Override
	public int getCount()
	{
		return beanList.size();
	}

	@Override
	public FoodComment getItem(int position)
	{
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		FoodComment bean = beanList.get(position);
		ItemView item;
		if(view == null)
		{
			item = new ItemView();
			view = LayoutInflater.from(context).inflate(R.layout.item_food_grid, null);
			item.textName = (TextView) view.findViewById(R.id.comment_shop_nick);
			item.textContent = (TextView) view.findViewById(R.id.comment_shop_context);
			item.textTime = (TextView) view.findViewById(R.id.comment_shop_time);
			item.textShopName = (TextView) view.findViewById(R.id.comment_shop_name);
			item.textPrice = (TextView) view.findViewById(R.id.comment_shop_price);
			item.ratingFood = (RatingBar) view.findViewById(R.id.comment_shop_ratingbar);
			view.setTag(item);
		}
		else
		{
			item = (ItemView) view.getTag();
		}
		item.textName.setText(bean.username);
		item.textShopName.setText(bean.title);
		// The cost is shown after the U+FFE5 currency sign.
		item.textPrice.setText("\uffe5" + bean.cost);
		item.textContent.setText(bean.content);
		// Float.valueOf turns star into the float rating that RatingBar takes.
		item.ratingFood.setRating(Float.valueOf(bean.star));
		// The creation time is turned into display text by TimeTools.getNewTimeString, which also
		// receives the context.
		item.textTime.setText(TimeTools.getNewTimeString(context, bean.createtime));
		return view;
	}

	class ItemView
	{
		TextView textName;
		TextView textContent;
		TextView textTime;
		ImageView imageFood;
		TextView textShopName;
		TextView textPrice;
		RatingBar ratingFood;
		ImageView line;
	}
	
	/**
	 * The list is cleared only when delete is true and list is non-null, so addList(null, true)
	 * keeps the current entries yet still redraws, and addList(list, false) appends.
	 */
	public void addList(ArrayList<FoodComment> list, boolean delete)
	{
		if(delete == true && list != null)
		{
			beanList.clear();
		}
	    if(list != null) beanList.addAll(list);
	    this.notifyDataSetChanged();
	}
}
