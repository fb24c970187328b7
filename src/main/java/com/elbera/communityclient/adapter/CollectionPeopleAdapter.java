/*
 * Shows one collected service provider per row from the inherited datas list. Each row has an
 * avatar loaded from Api.IMAGE_ADDRESS plus the face path, the name, a service-type badge, the
 * order count, up to four tag labels, the distance text and a star rating. Child views are looked
 * up once when a row is inflated and kept in a ViewHolder through the view tag.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionPeopleAdapter extends BaseAdp {
    /**
     * The ids of the four tag slots; index i here fills holder.textViews[i].
     */
    private int[] textViewId={R.id.tv_tip1,R.id.tv_tip2,R.id.tv_tip3,R.id.tv_tip4};
    /**
     * Scratch reference that is overwritten with the current row's tags on every getView call.
     */
    private List<String> tags=new ArrayList<>();
    public CollectionPeopleAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.adapter_collection_people,null);
            holder.mNameTv= (TextView) convertView.findViewById(R.id.tv_name);
            holder.mPeopleIv= (CircleImageView) convertView.findViewById(R.id.iv_collection_people);
            holder.mServiceNum= (TextView) convertView.findViewById(R.id.tv_server_num);
            holder.ratingBar= (RatingBar) convertView.findViewById(R.id.collection_people_ratingbar);
            holder.mDistance= (TextView) convertView.findViewById(R.id.tv_collect_distance);
            // Fills the holder array in the same order as textViewId, so slot j always maps to the
            // same label in the layout.
            for (int i = 0; i <4 ; i++) {
                holder.textViews[i]=(TextView)convertView.findViewById(textViewId[i]);
            }
            holder.mServerType= (TextView) convertView.findViewById(R.id.tv_server_type);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        Data data=datas.get(position);
        tags=data.tags;
        Utils.displayImage(Api.IMAGE_ADDRESS+data.face,holder.mPeopleIv);
        holder.mNameTv.setText(data.name);
        // Only these three from_title values set the badge; for any other value the badge is left
        // as it was, whether from the layout or from the recycled row.
        if ("家政".equals(data.from_title)){//家政
            holder.mServerType.setText(data.from_title);
            holder.mServerType.setBackgroundResource(R.drawable.bg_house_keep_rectangle);
        }else if ("维修".equals(data.from_title)){//维修
            holder.mServerType.setText(data.from_title);
            holder.mServerType.setBackgroundResource(R.drawable.bg_repair_rectangle);
        }else if ("跑腿".equals(data.from_title)){//跑腿
            holder.mServerType.setText(data.from_title);
            holder.mServerType.setBackgroundResource(R.drawable.bg_run_rectangle);
        }

        holder.mServiceNum.setText("服务"+data.orders+"次");

        List<String> tips=new ArrayList<>();

        // Each slot is hidden first and made visible for a tag, so a recycled row with fewer
        // tags shows none of the old ones.
        for (int j = 0; j < holder.textViews.length; j++) {
            holder.textViews[j].setVisibility(View.GONE);
        }
        if (tags!=null) {
            // Only four slots exist, so longer lists are cut to their first four tags; with 6
            // tags, tags 0 to 3 are shown, and with 2 tags slots 2 and 3 stay hidden.
            if (tags.size() > 4) {
                for (int i = 0; i < 4; i++) {
                    tips.add(tags.get(i));
                }
            } else {
                tips.addAll(tags);
            }

            for (int j = 0; j < tips.size(); j++) {
                holder.textViews[j].setVisibility(View.VISIBLE);
                holder.textViews[j].setText(tips.get(j));
            }
        }
        holder.mDistance.setText(data.juli);
        int stars;
        // The rating is the score total divided by the comment count using integer division, so
        // score "14" over comments "3" gives 3 stars. A count of "0" is caught first to avoid
        // dividing by zero, and both fields must otherwise parse as integers.
        if ("0".equals(data.comments)){
            stars=0;
        }else {
            stars=Integer.parseInt(data.score)/Integer.parseInt(data.comments);
        }

        holder.ratingBar.setRating(stars);
        return convertView;
    }

    private final class ViewHolder{
        private CircleImageView mPeopleIv;
        private TextView mNameTv;
        /**
         * Fixed at four, which matches textViewId and the cap applied to the tags in getView.
         */
        private TextView[] textViews=new TextView[4];
        private TextView mServiceNum;
        private RatingBar ratingBar;
        private TextView mDistance;
        private TextView mServerType;
    }
}
