/*
 * Binds each evaluation, a Data element from BaseAdp's datas list, to a row. The row shows an
 * avatar loaded from Api.IMAGE_ADDRESS plus face, the nickname, a time formatted from dateline, a
 * star rating and the text. A reply block appears only when reply is non-empty. Every conditional
 * sets the view state in both branches, because rows are recycled and would otherwise keep the
 * rating or reply of an earlier evaluation.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

/**
 * Evaluations of a worker: reviewer, time, score, text and the optional reply.
 */
public class ManEvaluateAdapter extends BaseAdp {
    private LayoutInflater mInflater;

    public ManEvaluateAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_man_evaluate, null);
            holder.mHeaderIv = (ImageView) convertView.findViewById(R.id.man_evaluate_face);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.man_evaluate_name);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.man_evaluate_time);
            holder.mScoreRb = (RatingBar) convertView.findViewById(R.id.man_evaluate_score);
            holder.mContentTv = (TextView) convertView.findViewById(R.id.man_evaluate_content);
            holder.mReplyLl = (LinearLayout) convertView.findViewById(R.id.man_evaluate_reply_ll);
            holder.mReplyTv = (TextView) convertView.findViewById(R.id.man_evaluate_reply);
            holder.mReplyTimeTv = (TextView) convertView.findViewById(R.id.man_evaluate_reply_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The elements of datas must be Data; any other type makes this cast throw
        // ClassCastException.
        Data item = (Data) datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + item.face, holder.mHeaderIv);
        holder.mNameTv.setText(item.nickname);
        // Utils.convertDate formats dateline with the pattern yyyy-MM-dd HH:mm, which shows
        // minutes but no seconds.
        holder.mTimeTv.setText(Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm"));
        // When Utils.isEmpty reports no score, the bar is set to zero instead of calling
        // Float.parseFloat, which throws on empty text. A score of "4" shows four stars.
        if (Utils.isEmpty(item.score)) {
            holder.mScoreRb.setRating(0);
        } else {
            holder.mScoreRb.setRating(Float.parseFloat(item.score));
        }
        holder.mContentTv.setText(item.content);
        // GONE rather than INVISIBLE, so a row without a reply takes no space for it; the VISIBLE
        // branch restores the block on a recycled row.
        if (Utils.isEmpty(item.reply)) {
            holder.mReplyLl.setVisibility(View.GONE);
        } else {
            holder.mReplyLl.setVisibility(View.VISIBLE);
            holder.mReplyTv.setText(item.reply);
            // The reply time uses the same pattern as the evaluation time, so both read alike.
            holder.mReplyTimeTv.setText(Utils.convertDate(item.reply_time, "yyyy-MM-dd HH:mm"));
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mHeaderIv;
        private TextView mNameTv;
        private TextView mTimeTv;
        private RatingBar mScoreRb;
        private TextView mContentTv;
        private LinearLayout mReplyLl;
        private TextView mReplyTv;
        private TextView mReplyTimeTv;
    }
}
