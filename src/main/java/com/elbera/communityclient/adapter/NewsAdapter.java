/*
 * Feeds a ListView with news items and picks one of three row layouts for each item from the
 * number of thumbnail paths it has. setToutiao supplies the list. getItemViewType chooses the
 * layout code, and getView inflates or recycles a row for that code through a matching holder.
 * getView then fills in the title, a date-and-views line and the thumbnails, putting
 * Api.IMAGE_ADDRESS in front of each path before passing it to Utils.displayImage.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

   
    private Context context;
    /**
     * Layout codes from getItemViewType; they must stay within 0..getViewTypeCount()-1 because
     * ListView keeps a separate pool of recycled rows for each code.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    /**
     * Null until setToutiao is called, and getCount then reports zero; each item's thumbs list is
     * read with no null check.
     */
    public List<Data> toutiao;
    
    public NewsAdapter(Context context) {
		super();
		this.context = context;
	}
    public void setToutiao(List<Data> toutiao) {
		this.toutiao = toutiao;
	}
    // Layout type by thumbnail count: none -> text only, one -> single image, otherwise multi-image
    public int getItemViewType(int position) {
    	
		// type starts as TYPE_1, so a count that matches no branch falls through to the
		// three-image layout, e.g. 2 or 4 thumbs give code 0.
		int p = toutiao.get(position).thumbs.size();
		int type = 0;
		
		if (p == 3) {
			type = TYPE_1;
		} else {
			if (p == 0) {
				type = TYPE_2;
			}else {
				if (p == 1) {
					type = TYPE_3;
				}
			}
		}
		return type;
    }

    /**
     * Must cover all three codes so that the convertView ListView passes back was built for the
     * same code as this position.
     */
    public int getViewTypeCount() {
    	return 3;
    }
    
	@Override
	public int getCount() {
		return toutiao==null?0:toutiao.size();
	}

	@Override
	public Object getItem(int position) {
		return toutiao.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's code is assigned; the other two stay null and are never
		// read below.
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_news1, null);
				holder1 = new ViewHolder1();
				holder1.mPic1Iv = (ImageView) convertView.findViewById(R.id.pic1_iv);
				holder1.mPic2Iv = (ImageView) convertView.findViewById(R.id.pic2_iv);
				holder1.mPic3Iv = (ImageView) convertView.findViewById(R.id.pic3_iv);
				
				holder1.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holder1.mTipTv = (TextView) convertView.findViewById(R.id.tip_tv);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_news2, null);
				holder2 = new ViewHolder2();
				holder2.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holder2.mTipTv = (TextView) convertView.findViewById(R.id.tip_tv);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_news3, null);
				holder3 = new ViewHolder3();
				holder3.mPicIv = (ImageView) convertView.findViewById(R.id.pic_iv);
				holder3.mTitleTv = (TextView) convertView.findViewById(R.id.title_tv);
				holder3.mTipTv = (TextView) convertView.findViewById(R.id.tip_tv);
				convertView.setTag(holder3);
				break;

			default:
				break;
			}
			
		} else {
			switch (type) {
			case TYPE_1:
				// The cast holds because the recycled row comes from this code's pool, and its tag
				// was set when it was inflated.
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (ViewHolder3) convertView.getTag();
				break;

			default:
				break;
			}
		}

		switch (type) {
		case TYPE_1:
			holder1.mTitleTv.setText(toutiao.get(position).title);
			// Tip line: dateline formatted by Utils.convertDate with the pattern, a space, then
			// the view count and a fixed suffix.
			holder1.mTipTv.setText(Utils.convertDate(toutiao.get(position).dateline, "yyyy/MM/dd HH:mm") + " " + toutiao.get(position).views + "人浏览");
			// Two-thumbnail items also use this layout, so the third image is hidden here; the
			// else branch makes it visible again because a recycled row may still have it GONE.
			if (toutiao.get(position).thumbs.size() == 2) {
				Utils.displayImage(Api.IMAGE_ADDRESS + toutiao.get(position).thumbs.get(0), holder1.mPic1Iv);
				Utils.displayImage(Api.IMAGE_ADDRESS + toutiao.get(position).thumbs.get(1), holder1.mPic2Iv);
				holder1.mPic3Iv.setVisibility(View.GONE);
			}else {
				// Reached for 3 or more thumbs; only indexes 0 to 2 are shown.
				Utils.displayImage(Api.IMAGE_ADDRESS + toutiao.get(position).thumbs.get(0), holder1.mPic1Iv);
				Utils.displayImage(Api.IMAGE_ADDRESS + toutiao.get(position).thumbs.get(1), holder1.mPic2Iv);
				Utils.displayImage(Api.IMAGE_ADDRESS + toutiao.get(position).thumbs.get(2), holder1.mPic3Iv);
				holder1.mPic3Iv.setVisibility(View.VISIBLE);
			}
			
			break;
		case TYPE_2:
			holder2.mTitleTv.setText(toutiao.get(position).title);
			holder2.mTipTv.setText(Utils.convertDate(toutiao.get(position).dateline, "yyyy/MM/dd HH:mm") + " " + toutiao.get(position).views + "人浏览");
			break;
		case TYPE_3:
			holder3.mTitleTv.setText(toutiao.get(position).title);
			holder3.mTipTv.setText(Utils.convertDate(toutiao.get(position).dateline, "yyyy/MM/dd HH:mm") + " " + toutiao.get(position).views + "人浏览");
			// Only items with exactly one thumb are given this code, so index 0 exists.
			Utils.displayImage(Api.IMAGE_ADDRESS + toutiao.get(position).thumbs.get(0), holder3.mPicIv);
			break;

		default:
			break;
		}
        return convertView;
	}
	
	/**
	 * Child views of each layout, looked up once at inflation and then reused through the row's
	 * tag.
	 */
	private final class ViewHolder1 {
		private ImageView mPic1Iv;
		private ImageView mPic2Iv;
		private ImageView mPic3Iv;
		
		private TextView mTitleTv;
		private TextView mTipTv;
	}
	
	private final class ViewHolder2 {
		private TextView mTitleTv;
		private TextView mTipTv;
	}
	
	private final class ViewHolder3 {
		private ImageView mPicIv;
		private TextView mTitleTv;
		private TextView mTipTv;
	}

}
