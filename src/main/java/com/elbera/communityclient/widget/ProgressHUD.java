/*
 * Keeps at most one progress dialog open through static state. Each show first dismisses the
 * previous dialog, then builds a new one from the layout. It shows either the spinner or the
 * success icon, and hides the message when it is null or empty. The dialog and its context are
 * remembered so dismiss can close the dialog later.
 */
package com.elbera.communityclient.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * 全局唯一的加载提示框: a small dark dialog with a spinner (or a tick) and a message. Showing a new
 * one closes the one before; dismiss() closes whatever shows and does nothing when none does.
 */
public class ProgressHUD {

    private static Dialog sDialog;
    private static Context sContext;

    public static void showLoadingMessage(Context context, String message, boolean cancelable) {
        show(context, message, cancelable, false);
    }

    public static void showSuccessMessage(Context context, String message) {
        show(context, message, true, true);
    }

    private static void show(Context context, String message, boolean cancelable, boolean success) {
        dismiss();
        // No dialog is shown for an Activity that is finishing; the remembered state has already
        // been cleared by dismiss.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_progress_hud);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.hud_progress).setVisibility(success ? View.GONE : View.VISIBLE);
        dialog.findViewById(R.id.hud_success).setVisibility(success ? View.VISIBLE : View.GONE);
        TextView messageTv = (TextView) dialog.findViewById(R.id.hud_message);
        messageTv.setText(message);
        messageTv.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        // A touch outside never closes the dialog; only the back key can, and only when cancelable
        // is true, which success messages always are.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
        sContext = context;
    }

    /** 可以在任意线程调用: Dialog.dismiss 会转到它自己的线程上执行 */
    public static synchronized void dismiss() {
        Dialog dialog = sDialog;
        Context context = sContext;
        // The state is cleared before the checks, so every call leaves nothing remembered, even
        // when it returns early.
        sDialog = null;
        sContext = null;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // 所在的 Activity 已销毁时窗口也已移除, 再 dismiss 会抛异常
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }
}
