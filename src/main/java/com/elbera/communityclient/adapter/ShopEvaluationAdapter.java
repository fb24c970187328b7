/*
 * Binds a list of shop comments into recycled rows, each showing the commenter's avatar, nickname,
 * posting time, star rating, text, an optional shop reply and a grid of attached photos. Each
 * row's views are looked up once when the row is inflated and kept in a ViewHolder stored as the
 * view's tag. Later calls reuse that holder and only rebind the data. The comment list, inflater
 * and context come from the BaseAdp superclass.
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
import com.elbera.communityclient.model.ShopComment;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ShopEvaluationAdapter extends BaseAdp {
    /**
     * These fields hold the photo adapter and photo list from the most recent getView call, and
     * each bind replaces them.
     */
    private CommentPhotoAdapter adapter;
    private List<CommentPhoto> photos = new ArrayList<CommentPhoto>();
    public ShopEvaluationAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to recycle, so a layout is inflated and its
        // views are looked up into a new holder. Otherwise the holder saved in the tag is reused,
        // which skips the findViewById lookups.
        ViewHolder holder;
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
        ShopComment items = datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + items.face, holder.mHeaderIv);
        // INVISIBLE keeps the nickname's space in the layout, so the row's alignment stays the
        // same when there is no nickname.
        if (Utils.isEmpty(items.nickname)) {
            holder.mMobileTv.setVisibility(View.INVISIBLE);
        } else {
            holder.mMobileTv.setVisibility(View.VISIBLE);
            holder.mMobileTv.setText(items.nickname);
        }

        holder.mTimeTv.setText(Utils.convertDate(items.dateline, "yyyy-MM-dd HH:mm"));
        // An empty score shows zero stars. Otherwise the string is parsed as a float, so "4.5"
        // shows four and a half stars, and a non-numeric score makes parseFloat throw.
        if (Utils.isEmpty(items.score)) {
            holder.mServerRb.setRating(0);
        } else {
            holder.mServerRb.setRating(Float.parseFloat(items.score));
        }
        // GONE collapses the text view, so a comment with no text takes no vertical space.
        if (Utils.isEmpty(items.content)) {
            holder.mEvaluationTv.setVisibility(View.GONE);
        } else {
            holder.mEvaluationTv.setVisibility(View.VISIBLE);
            holder.mEvaluationTv.setText(items.content);
        }

        // The whole reply block is hidden when there is no reply. When there is one, its time uses
        // the same minute-precision pattern as the comment time.
        if (Utils.isEmpty(items.reply)) {
            holder.mReplyLl.setVisibility(View.GONE);
        } else {
            holder.mReplyLl.setVisibility(View.VISIBLE);
            holder.mReplyTv.setText(items.reply);
            holder.mReplyTimeTv.setText(Utils.convertDate(items.reply_time, "yyyy-MM-dd HH:mm"));
        }

        // A new photo adapter is set on each bind, so a recycled row's grid shows only this
        // comment's photos and none from the comment it showed before.
        photos = items.photo;
        adapter = new CommentPhotoAdapter(context);
        holder.photoGirdView.setAdapter(adapter);
        adapter.setPhotos(photos);
        adapter.notifyDataSetChanged();
        return convertView;
    }

    /**
     * Caches the row's child views so that binding a recycled row needs no lookups.
     */
    private final class ViewHolder {
        private TextView mMobileTv;
        private TextView mEvaluationTv;
        private TextView mReplyTv;
        private TextView mTimeTv;
        private TextView mReplyTimeTv;
        private CircleImageView mHeaderIv;
        private LinearLayout mPicLl;
        private LinearLayout mReplyLl;
        private RatingBar mServerRb;
        private NoScrollGridView photoGirdView;
    }
}
