/*
 * Binds merchant reviews to rows of the adapter_market_evaluation layout. Each row shows the
 * reviewer's name and avatar, the review time, a rating bar, optional text, up to four photos and
 * an optional merchant reply. Rows are recycled through a ViewHolder stored as the view's tag, so
 * each optional part is explicitly shown or hidden on every bind. Otherwise a reused row would
 * keep the previous review's state. Data comes from the inherited datas list, indexed by position.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.util.Log;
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

import de.hdodenhof.circleimageview.CircleImageView;

public class MarketEvaluationAdapter extends BaseAdp {
    private LayoutInflater mInflater;
    private Context context;

    public MarketEvaluationAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_market_evaluation, null);
            holder.mMobileTv = (TextView) convertView.findViewById(R.id.shop_evaluation_mobile);
            holder.mEvaluationTv = (TextView) convertView.findViewById(R.id.shop_evaluation_eva);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.shop_evaluation_time);
            holder.mHeaderIv = (CircleImageView) convertView.findViewById(R.id.shop_evaluation_icon);
            holder.mServerRb = (RatingBar) convertView.findViewById(R.id.shop_evaluation_fuwu);//服务
            holder.mReplyLl = (LinearLayout) convertView.findViewById(R.id.eva_bottom);
            holder.mReplyTimeTv = (TextView) convertView.findViewById(R.id.eva_reply_time);
            holder.mReplyTv = (TextView) convertView.findViewById(R.id.eva_reply);
            holder.mPicLl = (LinearLayout) convertView.findViewById(R.id.shop_evaluation_pic_ll);
            holder.mPic_1 = (ImageView) convertView.findViewById(R.id.shop_evaluation_pic1);
            holder.mPic_2 = (ImageView) convertView.findViewById(R.id.shop_evaluation_pic2);
            holder.mPic_3 = (ImageView) convertView.findViewById(R.id.shop_evaluation_pic3);
            holder.mPic_4 = (ImageView) convertView.findViewById(R.id.shop_evaluation_pic4);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Data items = datas.get(position);
        // An empty nickname hides the name with INVISIBLE rather than GONE, so the view still
        // takes up its space in the layout.
        if (Utils.isEmpty(items.nickname)) {
            holder.mMobileTv.setVisibility(View.INVISIBLE);
        } else {
            holder.mMobileTv.setVisibility(View.VISIBLE);
            holder.mMobileTv.setText(items.nickname);
        }
        // The review time and the reply time below use the same minute-precision pattern.
        holder.mTimeTv.setText(Utils.convertDate(items.dateline, "yyyy-MM-dd HH:mm"));// 时间
        // A missing score shows a rating of zero. Otherwise the string is parsed as a float, e.g.
        // "4.5" gives a rating of 4.5, and a non-numeric value throws NumberFormatException.
        if (Utils.isEmpty(items.score)) {
            holder.mServerRb.setRating(0); // 服务
        } else {
            holder.mServerRb.setRating(Float.parseFloat(items.score)); // 服务评分
        }
        Utils.displayImage(Api.IMAGE_ADDRESS + items.face, holder.mHeaderIv);
        // Empty review text is set GONE, which removes the text view from the layout rather than
        // leaving a blank gap.
        if (Utils.isEmpty(items.content)) {
            holder.mEvaluationTv.setVisibility(View.GONE);
        } else {
            holder.mEvaluationTv.setVisibility(View.VISIBLE);
            holder.mEvaluationTv.setText(items.content);
        }
        // A null or empty photo list collapses the whole photo strip. Otherwise the strip is shown
        // and filled according to the photo count.
        if (items.comment_photos != null && items.comment_photos.size() != 0) {
            holder.mPicLl.setVisibility(View.VISIBLE);
            Log.e("===========", "comment_photos: " + items.comment_photos.size());
            // recycled rows may have hidden some of the pictures
            holder.mPic_1.setVisibility(View.VISIBLE);
            holder.mPic_2.setVisibility(View.VISIBLE);
            holder.mPic_3.setVisibility(View.VISIBLE);
            holder.mPic_4.setVisibility(View.VISIBLE);
            // Each case loads the first N photos, in order, into the first N image views and hides
            // the rest with INVISIBLE, so the hidden slots still take up space. For example, two
            // photos load into slots 1 and 2 and leave 3 and 4 invisible.
            switch (items.comment_photos.size()) {
                case 1:
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(0).photo, holder.mPic_1);
                    holder.mPic_2.setVisibility(View.INVISIBLE);
                    holder.mPic_3.setVisibility(View.INVISIBLE);
                    holder.mPic_4.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(0).photo, holder.mPic_1);
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(1).photo, holder.mPic_2);
                    holder.mPic_3.setVisibility(View.INVISIBLE);
                    holder.mPic_4.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(0).photo, holder.mPic_1);
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(1).photo, holder.mPic_2);
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(2).photo, holder.mPic_3);
                    holder.mPic_4.setVisibility(View.INVISIBLE);
                    break;
                case 4:
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(0).photo, holder.mPic_1);
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(1).photo, holder.mPic_2);
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(2).photo, holder.mPic_3);
                    Utils.displayImage(Api.IMAGE_ADDRESS + items.comment_photos.get(3).photo, holder.mPic_4);
                    break;
            }

        } else {
            holder.mPicLl.setVisibility(View.GONE);
        }
        // The reply block, with its text and formatted reply time, appears only when a reply
        // exists. It is set GONE otherwise, so a recycled row does not show a stale reply.
        if (Utils.isEmpty(items.reply)) {
            holder.mReplyLl.setVisibility(View.GONE);
        } else {
            holder.mReplyLl.setVisibility(View.VISIBLE);
            holder.mReplyTv.setText(items.reply);
            holder.mReplyTimeTv.setText(Utils.convertDate(items.reply_time, "yyyy-MM-dd HH:mm"));
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    private final class ViewHolder {
        private TextView mMobileTv;
        private TextView mEvaluationTv;
        private RatingBar mServerRb;
        private TextView mTimeTv;
        private CircleImageView mHeaderIv;
        private LinearLayout mReplyLl;
        private TextView mReplyTimeTv;
        private TextView mReplyTv;
        private LinearLayout mPicLl;
        private ImageView mPic_1;
        private ImageView mPic_2;
        private ImageView mPic_3;
        private ImageView mPic_4;
    }
}
