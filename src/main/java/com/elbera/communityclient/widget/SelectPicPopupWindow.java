/*
 * Inflates the pick-picture layout into a popup that spans the full width and is only as tall as
 * its content. The take-photo and pick-photo buttons share the one listener the caller passes, so
 * that listener must tell them apart by view id. The cancel button only dismisses the popup.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elbera.communityclient.R;

/**
 * 从底部弹出的选择框: 拍照 (R.id.btn_take_photo) / 从相册选择 (R.id.btn_pick_photo) / 取消.
 * The two choices go to the caller's listener, which switches on the view id; 取消 just closes.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_select_pic_popup, null);
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the back key close the popup, and being outside-touchable lets a
        // tap outside it close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_InputMethod);
        // A non-null background is needed for outside taps and the back key to dismiss a
        // PopupWindow; the transparent colour leaves the layout's own background showing.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
