/*
 * Backs a RecyclerView of small thumbnails for the photos picked so far, followed by an add-photo
 * tile while fewer than MAX_SELECT_COUNT are chosen. The path list is held by reference from the
 * constructor, so the caller edits it and then notifies the adapter. onCreateViewHolder attaches
 * one click listener per holder. onBindViewHolder stores the current position in the image view's
 * tag, and that listener reads it to report taps to OnPhotoItemClickListener.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elbera.communityclient.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 动态添加图片的小尺寸图片的显示,类似微信朋友圈
 */
public class SelectedPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private  Context mContext;
    private static final int MAX_SELECT_COUNT = 4; //最大显示数
    private LayoutInflater inflater;
    private ArrayList<String> photoPaths = new ArrayList<>(); //用来存储图片路径

    public SelectedPhotoAdapter(Context context, ArrayList<String> paths) {
        mContext=context;
        // Stores the caller's list itself, not a copy, so paths added outside show up after a
        // notify call.
        photoPaths = paths;
        inflater = LayoutInflater.from(mContext);
        Log.e("+++++++++++","SelectedPhotoAdapter");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    //表示 动态添加的view   和照相机
    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView ivPhoto; //使用了fresco

        public PhotoViewHolder(View itemView) {
            super(itemView);
            Log.e("+++PhotoViewHolder+++","+++PhotoViewHolder+++");
            ivPhoto = (SimpleDraweeView) itemView.findViewById(R.id.iv_simple_photo);
        }
    }

    /*点击事件*/
    //该接口主要用于区分添加图片和其他条目的区别
    public interface OnPhotoItemClickListener {
        void onPhotoClick(View view, int position);
    }

    /**
     * May stay null, in which case taps are only logged.
     */
    private OnPhotoItemClickListener onPhotoItemClickListener; //图片条目的点击监听器
    //添加setter 方便在外部设置监听器
    public void setOnPhotoItemClickListener(OnPhotoItemClickListener onPhotoItemClickListener) {
        this.onPhotoItemClickListener = onPhotoItemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       Context context=parent.getContext();
        final View view = LayoutInflater.from(context).inflate(R.layout.item_caption_selected_photo, parent, false);
        //将布局文件转换为View对象
        final PhotoViewHolder holder = new PhotoViewHolder(view);
        // The listener is created once per holder but reads the tag set in onBindViewHolder, so
        // after recycling it still reports the position the holder currently shows.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {   //具体的点击事件
            @Override
            public void onClick(View v) {
                if (onPhotoItemClickListener != null) {
                    Log.e("+++++++++++","SelectedPhotoAdapter222222");
                    onPhotoItemClickListener.onPhotoClick(v, (int) v.getTag());
                }
                Log.e("+++++++++++","SelectedPhotoAdapter333333");
            }
        });

        Log.e("+++++++++++","SelectedPhotoAdapter1111111");
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.e("+++++++++++","+++photoPaths222222222+++");
        final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        Log.e("+++++++++++","photoPaths="+photoPaths.size());
        // The slot one past the last path is the add-photo tile: with 2 paths, positions 0 and 1
        // show files and position 2 shows the add icon.
        if (position == photoPaths.size()) {
            Log.e("+++++++++++","photoPaths");
            viewHolder.ivPhoto.setImageResource(R.mipmap.add_photo);
            if (position == MAX_SELECT_COUNT) {
                viewHolder.ivPhoto.setVisibility(View.GONE);
            }
        } else {
            // Each path is treated as a local file and handed to Fresco as a file URI.
            Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
            viewHolder.ivPhoto.setImageURI(uri);
        }
        viewHolder.ivPhoto.setTag(position);
    }

    //图片数量加上添加按钮,最多显示MAX_SELECT_COUNT个
    @Override
    public int getItemCount() {
        // Three paths give 4 items (3 photos plus the add tile). Four paths give exactly 4, so the
        // add tile drops out once the limit is reached.
        return photoPaths.size() != MAX_SELECT_COUNT ? photoPaths.size() + 1 : MAX_SELECT_COUNT;
    }

}
