/*
 * Shows a user's tickets, each with name, password number, expiry date, price, count and a QR code
 * image of the ticket number. Rows come from the inherited data list and inflater, and getView
 * reuses views through a holder stored as the tag. The QR code is drawn from a JPEG cached under
 * the app's file directory and is made only when that file is absent. Tapping the code opens the
 * detail screen for the bound ticket.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.TicketDetailsActivity;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.QRCodeUtil;
import com.elbera.communityclient.utils.Utils;

import java.io.File;

public class TicketAdapter extends BaseAdp {


    public TicketAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_ticket, null);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.ticket_name);
            holder.mPictureIv = (ImageView) convertView.findViewById(R.id.ticket_qr);
            holder.mPasswordTv = (TextView) convertView.findViewById(R.id.ticket_passwd);
            holder.mDatelineTv = (TextView) convertView.findViewById(R.id.ticket_dateline);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.ticket_price);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.ticket_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Held final so the click listener, which is replaced on every bind, opens the ticket now
        // shown rather than the one a recycled row first held.
        final Data data = datas.get(position);
        // A tap on the code opens the ticket's details with its code large.
        holder.mPictureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TicketDetailsActivity.class).putExtra("data", data));
            }
        });
        holder.mNameTv.setText(data.detail_title);
        holder.mPasswordTv.setText("密码：" + data.number);

        // Utils.convertDate turns ltime into a yyyy-MM-dd string.
        String endTime = Utils.convertDate(data.ltime, "yyyy-MM-dd");


        holder.mDatelineTv.setText("有效期至：" + endTime);
        holder.mPriceTv.setText("￥" + data.detail_price);
        holder.mNumberTv.setText("x" + data.count);
        /**--生成二维码--*/
        boolean isCreate = true;
        // There is one file per ticket number, so each code is made once and then read from disk;
        // for example, number 123 gives code123.jpg.
        String path = getFileRoot(context) + "/" + "code" + data.number + ".jpg";
        File file = new File(path);
        if (!file.exists()) {
            // Writes a 100 by 100 black code of the ticket number to the path.
            isCreate = QRCodeUtil.createQRImage(context, "black", data.number, 100, 100, null, path);
        }
        if (isCreate) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            holder.mPictureIv.setImageBitmap(bitmap);
        }
        return convertView;
    }

    /**
     * Picks the app-specific external files directory when external storage is mounted and that
     * directory is available, and otherwise the internal files directory.
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }


    private final class ViewHolder {
        private TextView mNameTv;
        private ImageView mPictureIv;
        private TextView mPasswordTv;
        private TextView mDatelineTv;
        private TextView mPriceTv;
        private TextView mNumberTv;
    }
}
