/*
 * Renders shop reviews from the inherited datas list: the reviewer's avatar and nickname, the
 * date, a star score, the text, an optional shop reply with its time, and a grid of attached
 * photos. Each optional field sets its visibility on both branches of its check. A recycled row
 * therefore never keeps the previous review's shown or hidden state. The photo grid gets a fresh
 * CommentPhotoAdapter on every bind, filled with that review's photos.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.CommentPhoto;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AllShopEvaluationAdapter extends BaseAdp {

    /**
     * These fields hold only the adapter and photo list from the most recent bind, because each
     * getView overwrites both.
     */
    private CommentPhotoAdapter adapter;
    private List<CommentPhoto> photos = new ArrayList<CommentPhoto>();

    public AllShopEvaluationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // On first use the holder caches every child view and is stored as the view tag, so
        // recycled rows reuse those lookups.
        if (null == convertView) {
            mInflater.inflate(R.layout.adapter_shop_evaluation, null);
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_shop_evaluation, null);
            holder.mMobileTv = (TextView) convertView.findViewById(R.id.shop_evaluation_mobile);
            holder.mEvaluationTv = (TextView) convertView.findViewById(R.id.shop_evaluation_eva);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.shop_evaluation_time);
            holder.mHeaderIv = (CircleImageView) convertView.findViewById(R.id.shop_evaluation_icon);
            holder.mServerRb = (RatingBar) convertView.findViewById(R.id.shop_evaluation_fuwu);
            holder.mReplyLl = (LinearLayout) convertView.findViewById(R.id.eva_bottom);
            holder.mReplyTimeTv = (TextView) convertView.findViewById(R.id.eva_reply_time);
            holder.mReplyTv = (TextView) convertView.findViewById(R.id.eva_reply);

            holder.photoGirdView = (NoScrollGridView) convertView.findViewById(R.id.gv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Data items = datas.get(position);

        Utils.displayImage(Api.IMAGE_ADDRESS + items.face, holder.mHeaderIv);
        // A missing nickname hides the field but keeps its space; a nickname shows it again, also
        // in a recycled row.
        if (Utils.isEmpty(items.nickname)) {
            holder.mMobileTv.setVisibility(View.INVISIBLE);
        } else {
            holder.mMobileTv.setVisibility(View.VISIBLE);
            holder.mMobileTv.setText(items.nickname);
        }
        // dateline is formatted by Utils.convertDate to minute precision. The reply time further
        // down uses the same pattern.
        holder.mTimeTv.setText(Utils.convertDate(items.dateline, "yyyy-MM-dd HH:mm"));
        // An empty score shows zero stars. Otherwise the text is parsed as a float, so "4.5" gives
        // 4.5 stars and non-numeric text throws NumberFormatException.
        if(Utils.isEmpty(items.score)){
            holder.mServerRb.setRating(0);
        }else {
            holder.mServerRb.setRating(Float.parseFloat(items.score));
        }
        // Review text with no content removes its view from the layout entirely, unlike the
        // nickname, which keeps its space.
        if (Utils.isEmpty(items.content)) {
            holder.mEvaluationTv.setVisibility(View.GONE);
        } else {
            holder.mEvaluationTv.setVisibility(View.VISIBLE);
            holder.mEvaluationTv.setText(items.content);
        }
        // The reply block appears only when the shop has replied. Its text and time are filled
        // only in that case.
        if (Utils.isEmpty(items.reply)) {
            holder.mReplyLl.setVisibility(View.GONE);
        } else {
            holder.mReplyLl.setVisibility(View.VISIBLE);
            holder.mReplyTv.setText(items.reply);
            holder.mReplyTimeTv.setText(Utils.convertDate(items.reply_time, "yyyy-MM-dd HH:mm"));
        }

        // notifyDataSetChanged after setPhotos tells the grid that the adapter's list changed
        // after setAdapter attached it.
        photos = items.photos;
        adapter = new CommentPhotoAdapter(context);
        holder.photoGirdView.setAdapter(adapter);
        adapter.setPhotos(photos);
        adapter.notifyDataSetChanged();
        return convertView;
    }

    private final class ViewHolder {
        private TextView mMobileTv;
        private TextView mEvaluationTv;
        private TextView mTimeTv;
        private CircleImageView mHeaderIv;
        private RatingBar mServerRb;
        private LinearLayout mPicLl;
        private LinearLayout mReplyLl;
        private TextView mReplyTimeTv;
        private TextView mReplyTv;
        private NoScrollGridView photoGirdView;

    }


}
