/*
 * Shows the same per-movie schedule rows as MovieTimeListAdapter, but read-only. Each row's grid
 * uses MovieTimeFourAdapter and is sized by setGridViewHeightBasedOnChildren2. The buy button is
 * hidden and no tap listener is attached, so nothing here leads to seat selection. The class keeps
 * its own list and isToday; setDatas and setToday update them, and getCount, getItem and getView
 * read them.
 */
package com.bririvio.imovie.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.MovieShowTimeBean;
import com.bririvio.imovie.bean.OneMovieSchedule;
import com.bririvio.imovie.utils.MathUtil;
import com.bririvio.personal.bean.CinemaInfoBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MovieTimeListFourAdapter extends MovieTimeListAdapter {
    private Activity mContext;

    public boolean isSelected = false;

    private List<OneMovieSchedule> beans;

    private Calendar calendar;

    public MovieTimeListFourAdapter(Activity context, CinemaInfoBean cinemaInfoBean, ArrayList<OneMovieSchedule> datas) {
        super(context, cinemaInfoBean, datas);
        mContext = context;
        // This class's own copy of the list is the one every overridden method here reads.
        beans = datas;
        calendar = Calendar.getInstance();

    }

    @Override
    public void setDatas(ArrayList<OneMovieSchedule> datas) {
        this.beans = datas;
    }

    private boolean isToday;

    /**
     * Overrides without calling super, so only this class's flag, the one read by getView here, is
     * updated.
     */
    @Override
    public void setToday(boolean isToday) {
        this.isToday = isToday;
    }

    @Override
    public int getCount() {
        return beans != null ? beans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return beans != null ? beans.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = View.inflate(mContext, R.layout.activity_theater_information_paiqi_item, null);

        final ArrayList<MovieShowTimeBean> beanList = beans.get(position).getList();

        TextView tvMovieName = (TextView) convertView.findViewById(R.id.tvMovieName);
        ImageButton activiy_thearter_information_to_buy = (ImageButton) convertView.findViewById(R.id.activiy_thearter_information_to_buy);
        // Hidden on every row, so this list offers no purchase button.
        activiy_thearter_information_to_buy.setVisibility(View.GONE);
        GridView gv_movie_time = (GridView) convertView.findViewById(R.id.tablelPaiQi2);
        tvMovieName.setText(beans.get(position).getName());
        gv_movie_time.setAdapter(new MovieTimeFourAdapter(mContext, beanList, isToday));
        MathUtil.setGridViewHeightBasedOnChildren2(mContext, gv_movie_time);
        return convertView;
    }

}
