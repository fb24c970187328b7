/*
 * Shows picked photos as a grid of file paths, with a sentinel entry "add" that draws the
 * add-photo button. update keeps that sentinel only while fewer than imageNumber photos are
 * picked, tracks whether it is present in the isAddData flag, and then redraws.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elbera.communityclient.R;

import java.io.File;
import java.util.LinkedList;

public class UploadImageAdapter extends BaseAdapter {

    /**
     * True while the list is taken to end with the "add" entry.
     */
    private boolean isAddData=true;
    private LayoutInflater mInflater;
    private LinkedList<String> imagePathList;
    private Context context;
    private int imageNumber;
    public UploadImageAdapter(Context context,int imageNumber) {
        this.context=context;
        this.mInflater = LayoutInflater.from(context);
        this.imageNumber=imageNumber;
    }

    /**
     * Works on the caller's list itself rather than a copy. When the sentinel is assumed present
     * and the size reaches imageNumber + 1, the last element is dropped; for example, with
     * imageNumber 3, a list of three paths plus "add" loses its last entry. When the sentinel is
     * assumed absent, "add" is appended whatever the size.
     */
    public void update(LinkedList<String> imagePathList) {
        this.imagePathList=imagePathList;
        if (isAddData){
            if (imagePathList.size()==imageNumber+1){
                imagePathList.removeLast();
                isAddData=false;
            }
        }else {
            imagePathList.addLast("add");
            isAddData=true;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.e("-----------size",(imagePathList == null ? 0 : imagePathList.size())+"");
        return imagePathList == null ? 0 : imagePathList.size();
    }

    @Override
    public String getItem(int position) {
        return imagePathList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_evalutate_photo, null);
            holder.ivPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Log.e("xxxxxxxxxxxxxx"+position,imagePathList.get(position));
        // Real entries load as a file URI, while the sentinel shows the add-photo drawable.
        if (!imagePathList.get(position).equals("add")){
            Log.e("-----------"+position,getItem(position));
            Uri uri = Uri.fromFile(new File(getItem(position)));
            holder.ivPhoto.setImageURI(uri);
        }else{
            holder.ivPhoto.setImageResource(R.mipmap.add_photo);
        }
        return convertView;
    }

    /**
     * Replaces the list without changing isAddData and without notifying.
     */
    public void setData(LinkedList<String> dataList) {
        imagePathList=dataList;
    }

    public LinkedList<String> getData() {
        return imagePathList;
    }

    private final class ViewHolder {
        private SimpleDraweeView ivPhoto;

    }
}
