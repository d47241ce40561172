/*
 * Lists one cinema's schedule as one row per movie, each row showing the movie name above a grid
 * of its show times. The grid is built by MovieTimeAdapterThree and sized to its rows by MathUtil.
 * Tapping a time works out how many milliseconds remain until that show. When the list is for
 * today, shows that have started are ignored and shows less than two hours away open a notice
 * dialog. Any other tap packs the movie, cinema and chosen show into a SeatMovieBean and starts
 * SeatSelectedActivity for a result with request code 10. setToday should be called before rows
 * are drawn, because both the grid adapter and the tap rule read isToday.
 */
package com.bririvio.imovie.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.activity.SeatSelectedActivity;
import com.bririvio.imovie.bean.MovieShowTimeBean;
import com.bririvio.imovie.bean.OneMovieSchedule;
import com.bririvio.imovie.bean.SeatMovieBean;
import com.bririvio.imovie.utils.MathUtil;
import com.bririvio.imovie.view.PayTimeMessage;
import com.bririvio.personal.bean.CinemaInfoBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 电影时间列表
 *
 */
public class MovieTimeListAdapter extends BaseAdapter {
    //影院电影时间列表
    private List<OneMovieSchedule> beans;

    //影院信息
    private CinemaInfoBean cinemaInfoBean;

    private Activity mContext;

    private float serviceprice;

    private MovieShowTimeBean mMovieTimeBean;

    /**
     * Reused by every willPlayTime call. set() there keeps this calendar's year, month and day, so
     * show times are measured against the date it held when the adapter was built.
     */
    private Calendar calendar;

    public MovieTimeListAdapter(Activity context, CinemaInfoBean cinemaInfoBean, ArrayList<OneMovieSchedule> datas) {
        mContext = context;
        this.beans = datas;
        this.cinemaInfoBean = cinemaInfoBean;
        calendar = Calendar.getInstance();
    }

    public void setServiceprice(float serviceprice) {
        this.serviceprice = serviceprice;
    }

    public void setDatas(ArrayList<OneMovieSchedule> datas) {
        this.beans = datas;
    }

    private boolean isToday;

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
        // A new row is inflated on every call and convertView is not reused, so each row gets a
        // fresh grid adapter and click listener for its own position.
        convertView = View.inflate(mContext, R.layout.activity_theater_information_paiqi_three, null);

        final ArrayList<MovieShowTimeBean> beanList = beans.get(position).getList();

        TextView tvMovieName = (TextView) convertView.findViewById(R.id.tvMovieName);
        GridView gv_movie_time = (GridView) convertView.findViewById(R.id.tablelPaiQi2);
        tvMovieName.setText(beans.get(position).getName());
        gv_movie_time.setAdapter(new MovieTimeAdapterThree(mContext, beanList, isToday));
        MathUtil.setGridViewHeightBasedOnChildren(mContext, gv_movie_time);
        gv_movie_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {

                // Ignores taps on grid cells past the end of this movie's show list.
                if (position1 < beanList.size()) {

                    long willPlayTimes = willPlayTime(beanList.get(position1).getPlaytime());
                    // Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
                    Float time = 1000 * 60 * 60 * (float) 2;
                    if (isToday && willPlayTimes < 0) {//当天已经开始放映,不能购票
                        return;
                    }

                    // Example: a show at 14:30 tapped at 13:00 gives 5,400,000 ms, which is under
                    // 7,200,000, so the dialog opens instead of seat selection. A result of
                    // exactly 0, which is what a failed parse returns, passes both checks and
                    // opens seat selection.
                    if (isToday && willPlayTimes > 0 && willPlayTimes < time) {//2小时内不可以售票
                        setMessageDiaglog();
                    } else {

                        // The chosen show is kept in the field as well as sent, so the field holds
                        // the last show picked.
                        mMovieTimeBean = beanList.get(position1);

                        Intent intent = new Intent(mContext, SeatSelectedActivity.class);

                        SeatMovieBean seatMovieBean = new SeatMovieBean();
                        seatMovieBean.setMovieName(beans.get(position).getName());
                        seatMovieBean.setCinemaName(cinemaInfoBean.getName());
                        seatMovieBean.setServiceprice(cinemaInfoBean.getServiceprice());
                        seatMovieBean.setMovieTimeBean(mMovieTimeBean);
                        seatMovieBean.setMovieid(beans.get(position).getMovieid());
                        seatMovieBean.setCinemaid(cinemaInfoBean.getCinemaid());
                        seatMovieBean.setNotype(cinemaInfoBean.getNotype());
                        intent.putExtra("seatMovieBean", seatMovieBean);
                        // Started on the hosting Activity, so that Activity's onActivityResult
                        // receives request code 10.
                        mContext.startActivityForResult(intent, 10);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * 剩余的时间
     */
    private long willPlayTime(String playtime) {
        // Reads playtime as "HH:mm" with seconds set to 0 and returns the signed milliseconds from
        // now until that time on the calendar's date; a negative result means the show has
        // started. A non-numeric hour or minute is caught and yields 0.
        long mis = 0;

        try {
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), Integer.parseInt(playtime.split(":")[0]), Integer.parseInt(playtime.split(":")[1]), 0);
            mis = calendar.getTimeInMillis() - System.currentTimeMillis();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return mis;

    }

    /**
     * Builds and shows the fixed two-hour notice on each call; no reference to the dialog is kept.
     */
    private void setMessageDiaglog() {
        PayTimeMessage.Builder customBuilder = new PayTimeMessage.Builder(mContext);
        customBuilder.setTitle("提示");
        customBuilder.setMessage("亲，本影院开场前2小时内不可进行网络购票哦～");

        Dialog mPtyMessageDiaglog = customBuilder.create();
        mPtyMessageDiaglog.show();

    }
}
