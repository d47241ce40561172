/*
 * Builds a seat map from a list of SeatBean as a grid of image cells, plus a column of row labels
 * held in a LinearLayout the caller supplies. setVerticalNumber, setList and
 * setSeatOnClickListener must be called before paintSeat, because it uses all three. paintSeat
 * clears and rebuilds everything: it sizes the grid from the largest graph row and column, gives
 * each seat's cell a state image and a click handler, numbers the rows that hold seats, and
 * overlays a centre divider. Clicks toggle selection on available seats and report the change to
 * the listener, with a limit of maxNumber minus hasBuyNumber when maxNumber is non-zero.
 */
package com.bririvio.imovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bririvio.imovie.R;
import com.bririvio.imovie.bean.SeatBean;
import com.bririvio.imovie.utils.MathUtil;

import java.util.List;

/**
 * 选座视图
 */
public class SelectSeatView extends RelativeLayout {
	private LinearLayout verticalNumberLL;

	public void setVerticalNumber(LinearLayout verticalNumberLL) {
		this.verticalNumberLL = verticalNumberLL;
	}

	private List<SeatBean> seatBeans;
	public SeatOnClickListener seatOnClickListener;
	/**
	 * Index 0 holds the largest graph row and index 1 the largest graph column, both filled by
	 * getRowCol.
	 */
	private int[] rowCol;
	private Context mContext;
	/**
	 * One flag per table row, set when at least one seat maps to that row; setColNum uses these
	 * flags for its labels.
	 */
	private boolean[] colHaveSeat;
	private int maxNumber;// 该场次最多售卖张数
	private int hasBuyNumber;// 当前会话已经购买的
	/**
	 * Changed only by seat clicks, and paintSeat does not reset it.
	 */
	private int selectedNumber = 0;// 当前选中的


	public SelectSeatView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
	}
	/**
	 * 设置座位
	 * 
	 * @param list
	 */
	public void setList(List<SeatBean> list) {
		this.seatBeans = list;
	}

	/**
	 * 获得行数和列数
	 * 
	 * @return
	 */
	private int[] getRowCol() {
		// Both maxima start at 0, so a null or empty list yields a one-cell grid.
		rowCol = new int[2];
		if (seatBeans != null) {
			for (SeatBean s : seatBeans) {
				if (s.getGraphRow() > rowCol[0]) {
					rowCol[0] = s.getGraphRow();
				}
				if (s.getGraphCol() > rowCol[1]) {
					rowCol[1] = s.getGraphCol();
				}
			}
		}

		return rowCol;
	}

	public void paintSeat(int itemSize) {
		this.removeAllViews();
		verticalNumberLL.removeAllViews();
		int margins = MathUtil.dip2px(mContext, 4);
		rowCol = getRowCol();

		TableRow.LayoutParams lp = new TableRow.LayoutParams(itemSize, itemSize);
		TableLayout tab = new TableLayout(mContext);
		// The inclusive bound gives rowCol[0]+1 table rows, and each row adds one label, so label
		// i lines up with table row i.
		for (int i = 0; i <= rowCol[0]; i++) {
			// 表格行数
			TableRow seatRow = new TableRow(mContext);
			// 显示列数
			TextView colSeat = new TextView(mContext);
			colSeat.setPadding(0, 0, MathUtil.dip2px(mContext, 2), 0);
			colSeat.setGravity(Gravity.CENTER_VERTICAL);
			colSeat.setGravity(Gravity.RIGHT);
			// Labels share the itemSize square params, so each label is as tall as its grid row.
			colSeat.setLayoutParams(lp);
			verticalNumberLL.addView(colSeat);
			// The inclusive bound gives rowCol[1]+1 cells, so a seat's graph column can index its
			// cell directly.
			for (int j = 0; j <= rowCol[1]; j++) {
				// 显示座位数
				ImageView seatIv = new ImageView(mContext);
				seatIv.setPadding(margins, margins, margins, margins);
				seatRow.addView(seatIv);
				seatIv.setLayoutParams(lp);
			}
			tab.addView(seatRow);
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlp.setMargins(0, MathUtil.dip2px(mContext, 15), 0, 0);
		tab.setLayoutParams(rlp);
		addView(tab);

		// 设置行列图片
		setSeatAndClick(tab);
		setColNum(tab);

		// 中间隔开的线
		RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (itemSize + 3) * rowCol[0]);
		rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);

		SeatSelectCenterLine iv = new SeatSelectCenterLine(mContext);
		iv.setLayoutParams(rlp1);
		addView(iv);

	}

	/**
	 * 
	 * @Title: setSeatAndClick
	 * @Description: 设置座位和点击事件
	 * @param tab 座位表格
	 * @return void 返回类型
	 */
	private void setSeatAndClick(TableLayout tab) {
		colHaveSeat = new boolean[rowCol[0] + 1];
		for (final SeatBean seatBean : seatBeans) {
			// Graph rows are treated as 1-based (row 1 maps to table row 0), while graph columns
			// index cells as they are.
			TableRow seatRow2 = (TableRow) tab.getChildAt(seatBean.getGraphRow() - 1);
			colHaveSeat[seatBean.getGraphRow() - 1] = true;
			View view = seatRow2.getChildAt(seatBean.getGraphCol());
			if (view instanceof ImageView) {
				final ImageView iv = (ImageView) view;
				// State 0 means available and any other value unavailable; the selected image
				// overrides both.
				if(seatBean.getSeatState()==0){
					iv.setImageResource(R.drawable.seat_available);
				}else{
					iv.setImageResource(R.drawable.seat_unavailable);
				}
				if(seatBean.isSelected()){
					iv.setImageResource(R.drawable.seat_selected);
				}
				setSeatClick(iv, seatBean);
			}
		}
	}

	/**
	 * 
	 * @Title: setColNum
	 * @Description: 设置左方显示的排号
	 * @param tab 座位表格
	 * @return void 返回类型
	 */
	private void setColNum(TableLayout tab) {
		int colNum = verticalNumberLL.getChildCount();
		int showNum = 1;
		// Labels advance only on rows with seats; for example, flags true, false, true give the
		// labels 1, blank, 2.
		for (int i = 0; i < colNum; i++) {
			TextView textView = (TextView) verticalNumberLL.getChildAt(i);
			if (colHaveSeat[i]) {
				textView.setText(showNum + "");
				showNum=showNum+1;
			} else {
				textView.setText("");
			}
		}
	}

	/*
	 * 设置点击事件
	 */
	private void setSeatClick(final ImageView view, final SeatBean seatBean) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
					// Seats with a non-zero state ignore clicks.
					if(seatBean.getSeatState()==0){
						if(seatBean.isSelected()){
							seatBean.setSelected(false);
							int index=seatBeans.indexOf(seatBean);
							// The listener is called without a null check, so it must be set
							// before any seat is clicked.
							seatOnClickListener.onSeatCancel(v, seatBean);
							view.setImageResource(R.drawable.seat_available);
							selectedNumber=selectedNumber-1;
						}else{
							// With maxNumber 4 and hasBuyNumber 1, a click while selectedNumber is
							// 3 shows the toast and selects nothing; a maxNumber of 0 means no
							// limit.
							if(maxNumber!=0&&selectedNumber>=maxNumber-hasBuyNumber){
								ImovieToast.show(mContext, "亲，每人限购"+maxNumber+"张哦～");
								return;
							}
							seatBean.setSelected(true);
							seatOnClickListener.onSeatSelected(v, seatBean);
							view.setImageResource(R.drawable.seat_selected);
							selectedNumber=selectedNumber+1;
						}
					}
			}
		});
	}


	/**
	 * 设置最大限购数量
	 */
	public void setMaxNum(int maxNumber) {
		this.maxNumber = maxNumber;
	}

	/**
	 * 当前会话已经购买的座位数
	 */
	public void setHasBuyNum(int hasBuyNumber) {
		this.hasBuyNumber = hasBuyNumber;
	}

	/**
	 * 设置坐凳点击监听器
	 * 
	 * @param cl
	 */
	public void setSeatOnClickListener(SeatOnClickListener cl) {
		this.seatOnClickListener = cl;
	}
	
	/**获取列数（最大的）*/
	public int getColNum(){
		// Meaningful only after paintSeat has filled rowCol.
		return rowCol[1];
	}

	/**
	 * Both callbacks fire after the bean's selected flag changes and before the cell image
	 * changes.
	 */
	public interface SeatOnClickListener {
		public void onSeatSelected(View v, SeatBean seatbean);
		public void onSeatCancel(View v, SeatBean seatbean);
	}
}
