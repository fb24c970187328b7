/*
 * Presents a repair-booking picker: a horizontal strip of seven day labels starting with today,
 * and a grid filled from eleven hourly slot strings. Choosing a day, either by tapping the strip
 * or with the front and back arrows, updates pos and chooseDate (epoch seconds, 86400 apart per
 * day) and puts the matching RepairTimeAdapter on the grid. When an adapter reports a slot through
 * its OnSelectTimeListener, getTime dismisses the dialog and passes the slot's start time and
 * chooseDate to the OnSelectTimeDialogListener. All views and adapters are created in initView,
 * which onCreate calls. A press outside the main layout closes the dialog.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.DataAdapter;
import com.elbera.communityclient.adapter.RepairTimeAdapter;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.GridViewForScrollView;
import com.elbera.communityclient.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义时间选择（带有日期）
 */
public class RepairSelectTimeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnSelectTimeDialogListener selectTimeDialogListener;
    DataAdapter dataAdapter;
    HorizontalListView listview;
    /**
     * The selected day as Unix seconds. It is the moment the dialog was built plus whole days, so
     * it keeps the current time of day rather than midnight.
     */
    Long chooseDate;

    /**
     * The constructor only stores its arguments; views are found later in onCreate. The listener
     * must be non-null by the time a slot is reported, since getTime calls it without a check.
     */
    public RepairSelectTimeDialog(Context context, OnSelectTimeDialogListener selectTimeDialogListener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.selectTimeDialogListener = selectTimeDialogListener;
    }

    ImageView mFrontIv, mBackIv;
    LinearLayout mAllLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView, because initView's findViewById calls look up
        // views in this layout.
        setContentView(R.layout.dialog_select_time);
        initView();
    }

    ViewPager viewpager;
    GridViewForScrollView gridView;

    /**
     * These slot labels are shared by all seven grid adapters. The first one carries two leading
     * spaces, which getTime keeps when pos is 0.
     */
    String[] times = new String[]{"  9:00-10:00", "10:00-11:00", "11:00-12:00", "12:00-13:00",
            "13:00-14:00", "14:00-15:00", "15:00-16:00", "16:00-17:00", "17:00-18:00",
            "18:00-19:00", "19:00-20:00"};

    private int NUM = 0;
    /**
     * There is one adapter per day index 0 to 6 for list taps. The arrow buttons reuse
     * time1Adapter for every day.
     */
    RepairTimeAdapter time1Adapter, time2Adapter, time3Adapter, time4Adapter;
    RepairTimeAdapter time5Adapter, time6Adapter, time7Adapter;

    private void initView() {

        mFrontIv = (ImageView) findViewById(R.id.time_front);
        mBackIv = (ImageView) findViewById(R.id.time_back);
        mAllLl = (LinearLayout) findViewById(R.id.time_all);

        gridView = (GridViewForScrollView) findViewById(R.id.time_data);
        listview = (HorizontalListView) findViewById(R.id.time_listview);

        mFrontIv.setOnClickListener(this);
        mBackIv.setOnClickListener(this);

        // The item listener captures this local. List taps therefore measure from when the dialog
        // was built, while the arrows at either end read the clock again.
        Long currentTime = System.currentTimeMillis() / 1000;
        chooseDate = currentTime;
        j = Integer.parseInt(Utils.currentDate("data"));

        // j is the index into data of the first label. It climbs to 6, then m continues from 0,
        // giving seven labels that wrap around the week. For example, j = 4 gives 今天, data[5],
        // data[6], data[0], data[1], data[2], data[3].
        for (int i = 0; i < data.length; i++) {
            if (j < 7) {
                // Only the first pass sees j equal to its starting value, so only the first label
                // becomes 今天.
                if (j == Integer.parseInt(Utils.currentDate("data")))
                    weekList.add("今天");
                else
                    weekList.add(data[j]);
                j++;
                // Resetting m when j reaches 7 makes the remaining labels continue from data[0].
                if (j == 7)
                    m = 0;
            } else {
                weekList.add(data[m]);
                m++;
            }

        }


        // This is the current hour minus 10; for example, hour 14 gives 4. It is passed only to
        // time1Adapter through setPos, so only day 0's grid receives it.
        full = Integer.parseInt(Utils.currentDate("hour")) - 10;
        dataAdapter = new DataAdapter(context);
        dataAdapter.setTsLong(currentTime);
        dataAdapter.setWeekList(weekList);
        listview.setAdapter(dataAdapter);

        // Clicks arrive only after initView has returned. By then time1Adapter to time7Adapter
        // below exist, so the listener can use them even though they are assigned after it.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 3 gives currentTime + 259200, three days ahead at the same
                // time of day. The int product stays far from overflow for positions 0 to 6 before
                // it is added to the Long.
                chooseDate = currentTime + 24 * 3600 * position;
                // Each case stores pos so the arrows continue from the tapped day, highlights that
                // entry in the strip, sets day number position + 1 on that day's adapter and puts
                // it on the grid. Only case 0 also reapplies full.
                switch (position) {
                    case 0:
                        pos = position;
                        dataAdapter.setChoose(position);
                        dataAdapter.notifyDataSetChanged();
                        time1Adapter.setPos(full);
                        time1Adapter.setTime(1);
                        gridView.setAdapter(time1Adapter);


                        break;
                    case 1:
                        pos = position;
                        dataAdapter.setChoose(position);
                        dataAdapter.notifyDataSetChanged();
                        time2Adapter.setTime(2);
                        gridView.setAdapter(time2Adapter);
                        break;
                    case 2:
                        pos = position;
                        dataAdapter.setChoose(position);
                        dataAdapter.notifyDataSetChanged();
                        time3Adapter.setTime(3);
                        gridView.setAdapter(time3Adapter);
                        break;
                    case 3:
                        pos = position;
                        dataAdapter.setChoose(position);
                        dataAdapter.notifyDataSetChanged();
                        time4Adapter.setTime(4);
                        gridView.setAdapter(time4Adapter);
                        break;
                    case 4:
                        pos = position;
                        dataAdapter.setChoose(position);
                        dataAdapter.notifyDataSetChanged();
                        time5Adapter.setTime(5);
                        gridView.setAdapter(time5Adapter);
                        break;
                    case 5:
                        pos = position;
                        dataAdapter.setChoose(position);
                        dataAdapter.notifyDataSetChanged();
                        time6Adapter.setTime(6);
                        gridView.setAdapter(time6Adapter);
                        break;
                    case 6:
                        pos = position;
                        dataAdapter.setChoose(position);
                        dataAdapter.notifyDataSetChanged();
                        time7Adapter.setTime(7);
                        gridView.setAdapter(time7Adapter);
                        break;
                }
            }
        });


        // Every adapter routes a reported slot to getTime, so all days share one result path that
        // uses the current chooseDate.
        time1Adapter = new RepairTimeAdapter(context, times, new RepairTimeAdapter.
                OnSelectTimeListener() {
            @Override
            public void selectTime(int pos, String str1) {
                getTime(pos, str1);
            }
        });
        time2Adapter = new RepairTimeAdapter(context, times,new RepairTimeAdapter.
                OnSelectTimeListener() {
            @Override
            public void selectTime(int pos, String str1) {
                getTime(pos, str1);
            }
        });
        time3Adapter = new RepairTimeAdapter(context, times,new RepairTimeAdapter.
                OnSelectTimeListener() {
            @Override
            public void selectTime(int pos, String str1) {
               getTime(pos,str1);
            }
        });
        time4Adapter = new RepairTimeAdapter(context, times,new RepairTimeAdapter.
                OnSelectTimeListener() {
            @Override
            public void selectTime(int pos, String str1) {
               getTime(pos,str1);
            }
        });
        time5Adapter = new RepairTimeAdapter(context, times,new RepairTimeAdapter.
                OnSelectTimeListener() {
            @Override
            public void selectTime(int pos, String str1) {
               getTime(pos,str1);
            }
        });
        time6Adapter = new RepairTimeAdapter(context, times,new RepairTimeAdapter.
                OnSelectTimeListener() {
            @Override
            public void selectTime(int pos, String str1) {
               getTime(pos,str1);
            }
        });
        time7Adapter = new RepairTimeAdapter(context, times,new RepairTimeAdapter.
                OnSelectTimeListener() {
            @Override
            public void selectTime(int pos, String str1) {
               getTime(pos,str1);
            }
        });

        // The initial state matches a tap on day 0: the first grid shown is today's, with full
        // applied.
        time1Adapter.setPos(full);
        time1Adapter.setTime(1);
        gridView.setAdapter(time1Adapter);
    }

    /**
     * Holds the start time of the last reported slot; it is only passed on to the listener.
     */
    String time;

    /**
     * dismiss runs before the callback, so the listener is called while the dialog is already
     * closing. For pos 0 six characters are kept, so "  9:00-10:00" yields "  9:00" with its
     * leading spaces. Otherwise five are kept, so "10:00-11:00" yields "10:00". A str1 shorter
     * than that throws StringIndexOutOfBoundsException.
     */
    private void getTime(int pos,String str1){
        dismiss();
        if (pos == 0) {
            time = str1.substring(0,6);
            selectTimeDialogListener.selectTime(time,chooseDate);
        } else {
            time = str1.substring(0, 5);
            selectTimeDialogListener.selectTime(time,chooseDate);
        }
    }


    TextView week1, week2, week3, week4, week5;
    TextView date1, date2, date3, date4, date5;

    /**
     * 改变头部标签的颜色
     */
    private void setTabTitleColor(int type) {
        TextView[] week = {week1, week2, week3, week4, week5};
        TextView[] date = {date1, date2, date3, date4, date5};
        for (int i = 0; i < week.length; i++) {
            week[i].setTextColor(context.getResources().getColor(type == i ? R.color.themecolor : R.color.title_color));
            date[i].setTextColor(context.getResources().getColor(type == i ? R.color.themecolor : R.color.third_txt_color));
        }
    }

    // 展示预约日期周数
    String[] data = new String[]{"星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Holds the seven day labels built in initView; today's entry is 今天 and the rest are weekday
     * names from data.
     */
    List<String> weekList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_front:

                // On the first day the selection does not move; chooseDate is only reset to the
                // current clock time.
                if (pos == 0){
                    chooseDate = System.currentTimeMillis() / 1000;
                }else {
                    pos --;
                    // Moving one day shifts chooseDate by 86400 seconds in step with pos, so the
                    // two stay matched.
                    chooseDate = chooseDate - (24 * 3600);
                    dataAdapter.setChoose(pos);
                    dataAdapter.notifyDataSetChanged();
                    // Arrow paging shows the first day's adapter set to the day it moves to, as a
                    // tap on that day does: only today's past slots are full.
                    time1Adapter.setTime(pos + 1);
                    gridView.setAdapter(time1Adapter);
                }

                break;
            case R.id.time_back:
                // On the last day, index 6, chooseDate is rebuilt as now plus six days instead of
                // moving further.
                if (pos == 6){
                    chooseDate = (System.currentTimeMillis() / 1000) + ((6 * 24 * 3600));
                }else {
                    pos ++;
                    chooseDate = chooseDate + (24 * 3600);
                    dataAdapter.setChoose(pos);
                    dataAdapter.notifyDataSetChanged();
                    time1Adapter.setTime(pos + 1);
                    gridView.setAdapter(time1Adapter);
                }

                break;
        }

    }

    int full, j, m;
    LinearLayout time1, time2, time3, time4, time5;

    String hour;
    /**
     * The index, 0 to 6, of the selected day, written by list taps and the arrows. The arrows'
     * checks at 0 and 6 keep it within the seven labels.
     */
    int pos = 0;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press (ACTION_DOWN) outside the size of mAllLl dismisses the dialog. The area is
        // widened by 10 px on the left, top and right and by 20 px at the bottom. Returning true
        // consumes every touch event that reaches this method.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (event.getX() >= -10 && event.getY() >= -10
                    && event.getX() < (mAllLl.getWidth() + 10)
                    && event.getY() < (mAllLl.getHeight() + 20)) {

            } else {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Index 0 to 4 highlights that tab and puts time1Adapter to time5Adapter on the grid; any
     * other index does nothing.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    setTabTitleColor(0);
                    gridView.setAdapter(time1Adapter);
                    break;
                case 1:
                    setTabTitleColor(1);
                    gridView.setAdapter(time2Adapter);
                    break;
                case 2:
                    setTabTitleColor(2);
                    gridView.setAdapter(time3Adapter);
                    break;
                case 3:
                    setTabTitleColor(3);
                    gridView.setAdapter(time4Adapter);
                    break;
                case 4:
                    setTabTitleColor(4);
                    gridView.setAdapter(time5Adapter);
                    break;
            }
        }
    }


    /**
     * time is the slot start text cut by getTime; date is chooseDate, in epoch seconds, for the
     * selected day.
     */
    public interface OnSelectTimeDialogListener {
        void selectTime(String time,Long date);
    }
}
