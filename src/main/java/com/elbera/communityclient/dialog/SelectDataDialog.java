/*
 * Picks a service date and time with three WheelViews: seven day labels starting with 今天, hours 00
 * to 24, and minutes alternating 00 and 30. Each wheel's listener records its pick in pos and
 * week, hour, or minute, starting from today at 00:00. The confirm button turns these into a
 * display label and a fuwu_time value from Utils.convertTime, passes both to OnChooseDateListener
 * and dismisses the dialog. The cancel button only dismisses.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SelectDataDialog extends Dialog implements View.OnClickListener {

    WheelView mDataWv, mHourWv, mMinuteWv;
    List<String> dataList = new ArrayList<>();
    List<String> hourList = new ArrayList<>();
    List<String> minuteList = new ArrayList<>();
    TextView mCancleBtn, mSureBtn;
    Context context;
    OnChooseDateListener chooseDateListener;

    /**
     * Only stores the arguments; the lists and wheels are filled in initView, which onCreate
     * calls.
     */
    public SelectDataDialog(Context context, OnChooseDateListener chooseDateListener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.chooseDateListener = chooseDateListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_data);
        initView();
    }

    private void initView() {
        mDataWv = (WheelView) findViewById(R.id.data_wv);
        mHourWv = (WheelView) findViewById(R.id.hour_wv);
        mMinuteWv = (WheelView) findViewById(R.id.minute_wv);
        mCancleBtn = (TextView) findViewById(R.id.cancle_btn);
        mSureBtn = (TextView) findViewById(R.id.sure_btn);

        // tsLong, in epoch seconds, is the base both for the day labels and for chooseDate on
        // confirm.
        tsLong = System.currentTimeMillis() / 1000;
        j = Integer.parseInt(Utils.currentDate("data"));
        chooseDate = tsLong;
        // These defaults stand until a wheel listener reports a selection, so confirming before
        // any report gives today at 00:00.
        week = "今天";
        hour = "00";
        minute = "00";

        // Each label is one day after the one before; j, then m once j reaches 7, picks its
        // weekday name.
        for (int i = 0; i < data.length; i++) {
            // Here chooseDate is a running cursor, one day further for each label after today.
            // onClick later recomputes it from tsLong and pos, so the value left after the loop is
            // never used.
            if (j < 7) {
                if (j == Integer.parseInt(Utils.currentDate("data")))
                    dataList.add("今天");
                else {
                    time = 24 * 3600;
                    chooseDate += time;
                    dataList.add(Utils.convertDate(chooseDate, "MM月dd日") + " " + data[j]);
                }
                j++;
                if (j == 7)
                    m = 0;
            } else {
                time = 24 * 3600;
                chooseDate += time;
                dataList.add(Utils.convertDate(chooseDate, "MM月dd日") + " " + data[m]);
                m++;
                j++;
            }
        }


        // i runs from 0 to 24, giving 25 entries with single digits zero-padded; for example, 7
        // becomes "07".
        for (int i = 0; i < 25; i++) {
            if (i < 10)
                hourList.add("0" + i);
            else
                hourList.add("" + i);
        }

        // Six entries repeat 00 and 30. Only the picked item's text is kept, so equal values give
        // the same result whichever row is chosen.
        minuteList.add("00");
        minuteList.add("30");
        minuteList.add("00");
        minuteList.add("30");
        minuteList.add("00");
        minuteList.add("30");


        mDataWv.setOffset(1);
        mDataWv.setItems(dataList);
        mDataWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // pos is the day label's index and equals the days added to tsLong on confirm; for
                // example, index 2 gives tsLong + 172800.
                pos = selectedIndex;
                week = item;
            }
        });


        mHourWv.setOffset(1);
        mHourWv.setItems(hourList);
        mHourWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                hour = item;
            }
        });

        mMinuteWv.setOffset(1);
        mMinuteWv.setItems(minuteList);
        mMinuteWv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                minute = item;
            }
        });

        mCancleBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);

    }

    int full, j, m;
    long time, chooseDate;

    Long tsLong;
    int pos = 0;
    String data[] = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    String week, hour, minute;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancle_btn:
                dismiss();
                break;
            case R.id.sure_btn:
                // 今天 is replaced by today's date in MM月dd日 form, so the display text shows a date
                // like the other labels.
                if (week.equals("今天"))
                    week = Utils.convertDate(tsLong, "MM月dd日");
                chooseDate = tsLong + (24 * 3600 * pos);
                // This local data shadows the weekday-name array field. It is the display text:
                // the day label, a space, then hour:minute, such as 09:30.
                String data = week + " " + hour + ":" + minute;

                // The service time is the picked day with the chosen hour and minute.
                String year = Utils.convertDate(chooseDate, "yyyy-MM-dd");
                String fuwu_time = Utils.convertTime(year + " " + hour + ":" + minute, "yyyy-MM-dd HH:mm");
                chooseDateListener.chooseData(data, fuwu_time);
                dismiss();
                break;
        }
    }

    /**
     * date is the display label built in onClick; fuwu_time is what Utils.convertTime returns for
     * the chosen day and time.
     */
    public interface OnChooseDateListener {
        void chooseData(String date, String fuwu_time);
    }
}
