/*
 * Shows a cancel-order dialog where the user taps one of six fixed reasons in a grid, may type
 * extra text, and confirms. A grid click stores the picked string in reason and tells the adapter
 * the position. The ok handler merges any typed text into reason and passes the result to the
 * registered PositiveClickListener before dismissing.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.CancelOrderTipAdapter;

import java.util.ArrayList;
import java.util.List;

public class CancelOrderDialog extends Dialog implements View.OnClickListener {
    GridView cancelReasonGrid;
    EditText inputReason;
    TextView ok, cancel;
    PositiveClickListener l;
    /**
     * Holds the last grid pick, or the merged text once ok runs; null until either happens.
     */
    String reason;
    CancelOrderTipAdapter cancelAdapter;
    List<String> data = new ArrayList<>();
    Context context;

    public CancelOrderDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
        data.add("临时有事");
        data.add("点错菜了");
        data.add("填错信息");
        data.add("不想买了");
        data.add("付不了款");
        data.add("其他");
        // The adapter is built here but only receives its data in onCreate, once the views exist.
        cancelAdapter = new CancelOrderTipAdapter(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_order);
        cancelReasonGrid = (GridView) findViewById(R.id.cancel_reason);
        inputReason = (EditText) findViewById(R.id.input_reason);
        ok = (TextView) findViewById(R.id.ok);
        cancel = (TextView) findViewById(R.id.cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        cancelAdapter.setData(data);
        cancelReasonGrid.setAdapter(cancelAdapter);
        cancelReasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                cancelAdapter.setPosition(i);
                // Picking another cell replaces the earlier choice rather than adding to it.
                reason = data.get(i);
            }
        });
    }

    public void setPositiveListener(PositiveClickListener l) {
        this.l = l;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ok:
                String subReason = inputReason.getText().toString().trim();
                if (!TextUtils.isEmpty(subReason)) {
                    // Typed text is appended after a comma: picking index 1 and typing extra gives
                    // data[1] followed by ",extra". With nothing picked, the typed text alone
                    // becomes the reason.
                    reason = TextUtils.isEmpty(reason) ? subReason : reason + "," + subReason;
                }
                if (TextUtils.isEmpty(reason)) {
                    Toast.makeText(context, "理由不能为空!", Toast.LENGTH_SHORT).show();
                    // keep the dialog open so a reason can still be chosen
                    break;
                } else {
                    // With no break in this branch, control falls into default, so a valid reason
                    // is reported and then the dialog dismisses; without a listener it only
                    // dismisses.
                    if (l != null) {
                        l.onClick(reason);
                    }
                }
            // The cancel button lands here directly and only dismisses.
            default:
                dismiss();
                break;
        }
    }

    public interface PositiveClickListener {
        public void onClick(String reason);
    }
}
