/*
 * Shows products with photo, points, name, price and a quantity stepper, and keeps a running cart
 * in shared Global fields as the user taps plus or minus. Each accepted step updates the item's
 * own number, Global.found_maps keyed by product_id, and the totals found_number, found_totalprice
 * and found_jifen. It then calls OnGoodsListener.orderTips so the owner can refresh its summary.
 * An increase also passes a ball image and its start coordinates for an animation, and tapping the
 * photo opens MallProductDetailsActivity for that product.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.MallProductDetailsActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;

    List<PointItems> items;

    /**
     * items must be non-null here because its size is logged before it is stored; the list is kept
     * by reference, with no notifyDataSetChanged.
     */
    public void setItems(List<PointItems> items) {
        Log.e("==============", "items: "+items.size() );
        this.items = items;
    }

    /**
     * The listener must be set here or through setGoodsListener before any stepper tap, since both
     * click handlers call it.
     */
    public GoodsAdapter(Context context, OnGoodsListener goodsListener) {
        super();
        this.context = context;
        this.goodsListener = goodsListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.find_goods, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.found_pic_iv);
            holder.mPointTv = (TextView) convertView.findViewById(R.id.found_point_tv);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.found_name_tv);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.found_price_tv);
            holder.mSubIv = (ImageView) convertView.findViewById(R.id.found_sub_iv);
            holder.mAddIv = (ImageView) convertView.findViewById(R.id.found_add_iv);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.found_number_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).photo, holder.mPicIv);
        // Points are formatted by Utils.setFormat with the pattern "#" and followed by the string
        // resource named 积分.
        holder.mPointTv.setText(Utils.setFormat("#", items.get(position).jifen + "") + context.getString(R.string.积分));
        Log.e("==============", "title: "+items.get(position).title );
        holder.mNameTv.setText(items.get(position).title);
        holder.mNumberTv.setText(items.get(position).number+"");

        // Listeners are replaced on every bind, so each one uses the position and holder of the
        // row's current binding.
        holder.mPicIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, MallProductDetailsActivity.class);
                intent.putExtra("product_id", items.get(position).product_id);
                context.startActivity(intent);
            }
        });
        holder.mPriceTv.setText(context.getString(R.string.¥) + items.get(position).price);

        holder.mSubIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At zero the count stays put and the map entry is forced to 0. Otherwise the item
                // count and all three Global totals fall by one unit, its price and its points;
                // for example, number 2 with price 10 becomes 1, and found_totalprice drops by 10.
                if (items.get(position).number == 0) {
                    Toast.makeText(context, R.string.不能再减啦, Toast.LENGTH_SHORT).show();
                    Global.found_maps.put(items.get(position).product_id, 0);
                } else {
                    Global.found_number--;
                    items.get(position).number--;
                    Global.found_maps.put(items.get(position).product_id, items.get(position).number);
                    Global.found_totalprice -= items.get(position).price;
                    Global.found_jifen -= items.get(position).jifen;
                    holder.mNumberTv.setText(items.get(position).number + "");
                }

                // Called with nulls after every minus tap, including a refused one, so the
                // listener must accept a null ball and location.
                goodsListener.orderTips(null, null);

            }
        });


        holder.mAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isStop = false;
                // sku arrives as a string and must parse as an integer. It is capped at 99, so the
                // count never passes 99 even with larger stock. For example, sku "150" caps at 99,
                // and at number 99 the limit toast shows; sku "5" at number 5 shows the low-stock
                // toast instead.
                int sku = Integer.parseInt(items.get(position).sku);
                if (sku > 99) {
                    sku = 99;
                }
                if (sku==0) {
                    sku=0;
                }
                Logger.e("sku===" + sku);
                if (items.get(position).number == sku) {
                    Logger.e("11111111111");
                    isStop = true;
                    if (sku == 99) {
                        ToastUtil.show(context,context.getString(R.string.不能再加啦));
                    } else {
                        ToastUtil.show(context,context.getString(R.string.库存不足));
                    }
                    // Only an exact match with the cap stops the increase; the map entry is then
                    // set to the cap and nothing else changes.
                    Global.found_maps.put(items.get(position).product_id, sku);
                } else {
                    items.get(position).number++;
                    Global.found_maps.put(items.get(position).product_id, items.get(position).number);
                    Global.found_totalprice += items.get(position).price;
                    Global.found_number++;
                    Global.found_jifen += items.get(position).jifen;
                    holder.mNumberTv.setText(items.get(position).number + "");
                }

                // A stopped increase sends no callback; otherwise the ball starts from the plus
                // button's window coordinates.
                if (!isStop) {
                    int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                    v.getLocationInWindow(startLocation);// 这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
                    ImageView ball = new ImageView(context);
                    ball.setImageResource(R.mipmap.icon_ball_anim);
                    goodsListener.orderTips(ball, startLocation);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views; the final holder captured by the click handlers is the one
     * tied to this row view.
     */
    private final class ViewHolder {
        private ImageView mPicIv, mSubIv, mAddIv;
        private TextView mPointTv, mNameTv, mPriceTv, mNumberTv;
    }

    public void setGoodsListener(OnGoodsListener goodsListener) {
        this.goodsListener = goodsListener;
    }

    /**
     * Assigned in the constructor even though declared last; setGoodsListener can swap it later.
     */
    private OnGoodsListener goodsListener;

    /**
     * ball and location are both null after a minus tap and both set after an accepted plus tap.
     */
    public interface OnGoodsListener {
        void orderTips(ImageView ball, int[] location);
    }
}
