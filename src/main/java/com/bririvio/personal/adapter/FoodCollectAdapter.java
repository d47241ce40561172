/*
 * Feeds a list of Shop entries into MyCollectView rows, handing each row its Shop, the adapter's
 * current mode and the check and delete listeners held here. The list starts empty and is filled
 * or replaced through addList, while setMode switches the mode for all rows and redraws them.
 */
package com.bririvio.personal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bririvio.personal.bean.Shop;
import com.bririvio.personal.widget.MyCollectView;

import java.util.ArrayList;

public class FoodCollectAdapter extends BaseAdapter
{
	Activity context;
	private ArrayList<Shop> beanList;
	/**
	 * Starts at 1 and is passed unchanged to each row's setData.
	 */
	private int currentMode = 1;
	private MyCollectView.OnCheckListener onCheckListener;
	private MyCollectView.OnDeleteListener onDeleteListener;
	
	public FoodCollectAdapter(Activity context)
	{
		this.context = context;
		beanList = new ArrayList<Shop>();
	}
	
	public void setMode(int mode)
	{
		this.currentMode = mode;
		this.notifyDataSetChanged();
	}
	
	public int getMode()
	{
		return currentMode;
	}

	@Override
	public int getCount()
	{
		return beanList.size();
	}

	@Override
	public Shop getItem(int position)
	{
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		MyCollectView collectView = null;
		if (convertView == null)
		{
			// No layout is inflated: a new MyCollectView is itself the row, and a recycled row is
			// cast back to it, so any convertView given here must be one this adapter produced.
			collectView = new MyCollectView(context, null);
		}
		else
		{
			collectView = (MyCollectView) convertView;
		}
		
		collectView.setData(beanList.get(position), currentMode);
		// Listeners are attached on every bind, so one assigned later through the setters reaches
		// a row only when it is next bound; the setters do not redraw.
		collectView.setOnCheckListener(onCheckListener);
		collectView.setOnDeleteListener(onDeleteListener);
		
		return collectView;
	}

	/**
	 * With delete true the list is replaced, otherwise the batch is appended; list must be
	 * non-null because addAll is called on it.
	 */
	public void addList(ArrayList<Shop> list, boolean delete)
	{
		
		if (delete == true)
		{
			beanList.clear();
		}
		beanList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void setOnDeleteListener(MyCollectView.OnDeleteListener onDeleteListener)
	{
		this.onDeleteListener = onDeleteListener;
	}
	
	public void setOnCheckListener(MyCollectView.OnCheckListener onCheckListener)
	{
		this.onCheckListener = onCheckListener;
	}
}
