/*
 * Shows a list of 19 duration labels, rising in ten-minute steps to three hours with an open-ended
 * last entry. The tapped label text is handed to the caller's listener and the dialog then closes.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PayTimeAdapter;

public class PayDialog extends Dialog {
    ListView listView;
    /**
     * The click handler indexes this array by list position, so the adapter must show the items in
     * this same order.
     */
    String[] infos = new String[]{"10分钟", "20分钟", "30分钟", "40分钟", "50分钟", "1小时", "1小时10分钟", "1小时20分钟", "1小时30分钟", "1小时40分钟", "1小时50分钟", "2小时", "2小时10分钟", "2小时20分钟", "2小时30分钟", "2小时40分钟", "2小时50分钟", "3小时", "3小时以上"};
    PayTimeAdapter payTimeAdapter;
    OnSelecteTimeDialogListener selecteTimeDialogListener;
    public interface OnSelecteTimeDialogListener{
        public void selecteTimes(String times);
    }
    /**
     * The caller supplies the theme. The listener is called without a null check, so it must not
     * be null.
     */
    public PayDialog(Context context, int themeResId, OnSelecteTimeDialogListener listener) {
        super(context, themeResId);
        this.selecteTimeDialogListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time);
        listView = (ListView) findViewById(R.id.time_select);
        payTimeAdapter = new PayTimeAdapter(getContext(), infos);
        listView.setAdapter(payTimeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller gets the label text itself, for example "30分钟" for position 2, not an
                // index or a number of minutes.
                selecteTimeDialogListener.selecteTimes(infos[position]);
                PayDialog.this.dismiss();
            }
        });
    }


}
