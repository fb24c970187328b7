/*
 * Shows a list of delivery or pickup time choices for today and reports the one tapped. onCreate
 * builds "yyyy-MM-dd HH:mm" strings from getTimeStr, the current time rounded down to a quarter
 * hour, and Global.overTime. It converts them to numbers through Utils.convertTime and walks
 * 15-minute slots between them, and TimeAdapter renders the list. A tap passes the row text to
 * OnSelecteTimeDialogListener and closes the dialog.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.TimeAdapter;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 选择配送时间
 * 
 * 
 */
public class TimeDialog extends Dialog {
	int hour;
	String monthStr, year, dayStr;
	ListView listView;
	String startTime, overTime, currentTime, sendTime, serviceTime;

	OnSelecteTimeDialogListener selecteTimeDialogListener;
	long start, end, send, service;

	String type;
	Context context;

	List<String> mTimeList = new ArrayList<String>();
	TimeAdapter timeAdapter;

	public TimeDialog(Context context, int theme, String type,
                      OnSelecteTimeDialogListener selecteTimeDialogListener) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.selecteTimeDialogListener = selecteTimeDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_time);
		listView = (ListView) findViewById(R.id.time_select);
		startTime = getTimeStr() + " " + Global.startTime;
		overTime = getTimeStr() + " " + Global.overTime;
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		// split[0] is the hour and split[1] the minute; for example 14:37 falls in the 30–44
		// branch and becomes "14:30".
		String[] split = formatter.format(curDate).split(":");
		// 当前分钟向下取整到一刻钟
		if (Integer.parseInt(split[1]) < 15) {
			currentTime = getTimeStr() + " " + split[0] + ":00";
		} else if (Integer.parseInt(split[1]) >= 15
				&& Integer.parseInt(split[1]) < 30) {
			currentTime = getTimeStr() + " " + split[0] + ":15";
		} else if (Integer.parseInt(split[1]) >= 30
				&& Integer.parseInt(split[1]) < 45) {
			currentTime = getTimeStr() + " " + split[0] + ":30";
		} else if (Integer.parseInt(split[1]) >= 45) {
			currentTime = getTimeStr() + " " + split[0] + ":45";

		}
		// type must be non-null; "ziti" puts a pickup-as-soon-as-possible entry first and any
		// other value a deliver-as-soon-as-possible entry, so row 0 is never a time range.
		if (type.equals("ziti")) {
			mTimeList.add("尽快自提");
		} else {
			mTimeList.add("尽快送达");
		}

		start = Long.parseLong(Utils.convertTime(currentTime, "yyyy-MM-dd HH:mm"));
		end = Long.parseLong(Utils.convertTime(overTime, "yyyy-MM-dd HH:mm"));

		// 第一个时段从一小时后开始，之后每15分钟一个时段
		for (int i = 0; (i == 0 ? start + 3600 : service) < end; i++) {
			if (i == 0) {
				send = start + 3600;
				service = send + 900;
				sendTime = Utils.convertDate(send, "HH:mm");
				serviceTime = Utils.convertDate(service, "HH:mm");
				mTimeList.add(sendTime + "-" + serviceTime);
			} else {
				send = service;
				service = send + 900;
				sendTime = Utils.convertDate(send, "HH:mm");
				serviceTime = Utils.convertDate(service, "HH:mm");
				mTimeList.add(sendTime + "-" + serviceTime);
			}
		}
		timeAdapter = new TimeAdapter(getContext(), mTimeList);
		listView.setAdapter(timeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// The listener must be non-null and receives the row text itself.
				selecteTimeDialogListener.selecteTimes(mTimeList.get(position));
				dismiss();
			}
		});
	}

	/**
	 * Joins the year, month and day from Utils.currentDate with dashes, also keeping each part in
	 * its field.
	 */
	private String getTimeStr() {
		year = Utils.currentDate("year");
		monthStr = Utils.currentDate("month");
		dayStr = Utils.currentDate("day2");
		String myTime = year + "-" + monthStr + "-" + dayStr;
		return myTime;
	}

	/**
	 * @功能: 选中时间回调
	 */
	public interface OnSelecteTimeDialogListener {
		void selecteTimes(String time);
	}

}
