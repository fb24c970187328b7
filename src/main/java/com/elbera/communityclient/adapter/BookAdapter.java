/*
 * Lists service workers with their name, star score, distance, order count and photo, and below
 * them their category tags, four to a horizontal row. Only the first tag row is built on bind.
 * When there are more than four tags, the "more" view toggles the rest in by adding or removing
 * child rows of the tag area. Tapping a row passes the adapter and position to the listener set by
 * setOnItemClickListener. layout1, layout2 and n are working state shared by getView, getTips and
 * the click handler, and they are overwritten on each bind or click.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.RoundImageView;

import java.util.List;

public class BookAdapter extends BaseAdapter {

    private List<Data> items;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    private OnItemClickListener mOnItemClickListener;
    int m, n;
    /**
     * layout2 is the row being built in the click handler. layout1 is the first tag row of the row
     * currently binding, and getTips appends into it.
     */
    LinearLayout layout2, layout1;

    public BookAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(BookAdapter adapter, int position);
    }


    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_repair_book, null);
            holder.mMasterName = (TextView) convertView.findViewById(R.id.book_mastername);
            holder.mDistance = (TextView) convertView.findViewById(R.id.book_distance);
            holder.mPraise = (RatingBar) convertView.findViewById(R.id.book_star_service);
            holder.mServiceNumber = (TextView) convertView.findViewById(R.id.book_service_number);
            holder.mMore = (TextView) convertView.findViewById(R.id.book_more);
            holder.mMasterLl = (LinearLayout) convertView.findViewById(R.id.book_choose_master);
            holder.mLayout = (LinearLayout) convertView.findViewById(R.id.book_layout);
            holder.mPic = (RoundImageView) convertView.findViewById(R.id.book_pic);
            holder.mBookLayout = (LinearLayout) convertView.findViewById(R.id.book_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mMasterName.setText(items.get(position).name);
        // score must parse as a float. The distance text is shown exactly as given.
        holder.mPraise.setRating(Float.parseFloat(items.get(position).score));
        holder.mDistance.setText(items.get(position).juli);
        holder.mServiceNumber.setText("服务" + items.get(position).orders + "次");
        Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).face, holder.mPic);
        holder.mBookLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(BookAdapter.this, position);

            }
        });


        // attr must be non-null. With no tags the tag area is hidden but keeps its space.
        if (items.get(position).attr.size() == 0) {
            holder.mLayout.setVisibility(View.INVISIBLE);

        } else {
            holder.mLayout.setVisibility(View.VISIBLE);
            // Clears tag rows left over from a recycled row before the first row is rebuilt.
            holder.mLayout.removeAllViews();
            // Ceiling of size/4: 9 tags give (9+3)/4 = 3 rows, 8 give 2 and 4 give 1.
            final int rows = (items.get(position).attr.size() + 3) / 4;
            if (rows > 1) {
                holder.mMore.setVisibility(View.VISIBLE);
                m = rows;
                // Effectively final copy, so the click handler reaches the holder from this bind.
                final ViewHolder holder1 = holder;
                // toggles the tag rows after the first one
                holder.mMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is open while its tag area holds more than the first tag row.
                        if (holder1.mLayout.getChildCount() == 1) {
                            for (int i = 0; i < rows - 1; i++) {
                                layout2 = new LinearLayout(context);
                                layout2.setOrientation(LinearLayout.HORIZONTAL);
                                // Every extra row except the last is full. The last one gets the
                                // remainder, size - rows*4 + 4: with 9 tags and 3 rows that is 9 -
                                // 12 + 4 = 1, and with 8 tags and 2 rows it is 4.
                                if (i < rows - 2) {
                                    n = 4;
                                } else {
                                    n = items.get(position).attr.size() - rows * 4 + 4;
                                }
                                for (int j = 0; j < n; j++) {
                                    TextView tv = new TextView(context);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50);
                                    layoutParams.setMargins(5, 5, 5, 5);
                                    tv.setLayoutParams(layoutParams);
                                    // Extra row i starts after the first row's four tags, hence
                                    // index i*4 + j + 4. With 9 tags, extra row 0 holds indexes
                                    // 4..7 and extra row 1 holds index 8.
                                    tv.setText(items.get(position).attr.get((i) * 4 + j + 4).cate_title);
                                    tv.setEms(4);
                                    tv.setTextColor(context.getResources().getColor(R.color.themecolor));
                                    tv.setGravity(Gravity.CENTER);
                                    tv.setLines(1);
                                    tv.setTextSize(10);
                                    tv.setPadding(6, 6, 6, 6);
                                    tv.setBackgroundResource(R.drawable.bg_btn_theme_white);
                                    layout2.addView(tv);
                                }
                                holder1.mLayout.addView(layout2);
                            }
                        } else {
                            // Collapsing keeps only child 0, the first tag row.
                            holder1.mLayout.removeViews(1, holder1.mLayout.getChildCount() - 1);
                        }
                    }
                });
            } else {
                holder.mMore.setVisibility(View.GONE);
                m = 1;
            }


            // The loop runs once with i fixed at 0, so getTips reads attr indexes 0 to 3 at most.
            for (int i = 0; i < 1; i++) {
                layout1 = new LinearLayout(context);
                layout1.setOrientation(LinearLayout.HORIZONTAL);
                // More than four tags fill the first row with exactly four. Otherwise every one of
                // the one to four tags goes in it.
                if (items.get(position).attr.size() > 4) {
                    for (int j = 0; j < 4; j++) {
                        getTips(position, j, i);

                    }
                } else if (!(items.get(position).attr.size() < 0) && !(items.get(position).attr.size() > 4)) {
                    for (int j = 0; j < items.get(position).attr.size(); j++) {
                        getTips(position, j, i);
                    }
                }
                // Added after removeAllViews, so layout1 becomes child 0, the row that collapsing
                // keeps.
                holder.mLayout.addView(layout1);
            }
        }
        return convertView;
    }

    /**
     * Builds one tag chip from attr index i*4+j and appends it to layout1, so layout1 must be
     * assigned before the call.
     */
    private void getTips(int position, int j, int i) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50);
        layoutParams.setMargins(5, 5, 5, 5);
        tv.setLayoutParams(layoutParams);
        tv.setText(items.get(position).attr.get((i) * 4 + j).cate_title);
        tv.setTextSize(10);
        tv.setTextColor(context.getResources().getColor(R.color.themecolor));
        tv.setGravity(Gravity.CENTER);
        tv.setEms(4);
        tv.setLines(1);
        tv.setPadding(6, 6, 6, 6);
        tv.setBackgroundResource(R.drawable.bg_btn_theme_white);
        layout1.addView(tv);
    }


    private final class ViewHolder {
        private TextView mMasterName;
        private TextView mDistance;
        private RatingBar mPraise;
        private LinearLayout mMasterLl;
        private LinearLayout mLayout;
        private TextView mServiceNumber;
        private TextView mMore;
        private RoundImageView mPic;
        private LinearLayout mBookLayout;


    }
}
