/*
 * Shows the device's images in a grid, newest first, and lets the user toggle up to maxCount of
 * them before returning their file paths. loadPhotos fills allPhotos once from MediaStore. The
 * grid's adapter reads allPhotos for the cells and selectedPhotos for the checkmarks, so each
 * selection change needs only notifyDataSetChanged and a label update. The done button returns the
 * selected paths under KEY_SELECTED_PHOTOS with RESULT_OK; the back arrow returns RESULT_CANCELED.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;

/**
 * 相册选图：列出设备上的图片（新的在前），最多选 MAX_COUNT 张，
 * 点“完成”以 RESULT_OK 返回所选文件路径（SELECTED_PHOTOS），返回键取消。
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    private GridView mGridView;
    private TextView mDoneTv;
    private PhotoAdapter mAdapter;
    /**
     * Read from EXTRA_PHOTO_COUNT, defaulting to 1 when the caller does not set it.
     */
    private int maxCount;
    /**
     * File paths in query order (newest first); grid positions index into this list directly.
     */
    private ArrayList<String> allPhotos = new ArrayList<>();
    /**
     * Paths in the order they were tapped, which is also the order returned to the caller.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        maxCount = getIntent().getIntExtra(PhotoPickerIntent.EXTRA_PHOTO_COUNT, 1);
        initView();
        loadPhotos();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mDoneTv = (TextView) findViewById(R.id.photo_picker_done);
        mGridView = (GridView) findViewById(R.id.photo_picker_grid);
        mTitleName.setText("选择图片");
        mTitleBack.setOnClickListener(this);
        mDoneTv.setOnClickListener(this);
        mAdapter = new PhotoAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = allPhotos.get(position);
                // A tap toggles the photo. A selected path is always removed, even at the limit,
                // but a new one is refused once the size equals maxCount. For example, with
                // maxCount 3 and three selected, tapping a fourth shows the toast and changes
                // nothing.
                if (selectedPhotos.contains(path)) {
                    selectedPhotos.remove(path);
                } else if (selectedPhotos.size() >= maxCount) {
                    displayToast("最多只能选择" + maxCount + "张图片");
                    return;
                } else {
                    selectedPhotos.add(path);
                }
                mAdapter.notifyDataSetChanged();
                updateDone();
            }
        });
        // Sets the starting label, e.g. 完成(0/1) with the default count.
        updateDone();
    }

    private void loadPhotos() {
        // Reads only the DATA column (the file path), sorted by DATE_ADDED descending; a null
        // cursor leaves the grid empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                allPhotos.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The grid was attached in initView before any rows existed, so it must be told that the
        // data has arrived.
        mAdapter.notifyDataSetChanged();
    }

    private void updateDone() {
        mDoneTv.setText("完成(" + selectedPhotos.size() + "/" + maxCount + ")");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.photo_picker_done:
                Intent data = new Intent();
                // The list is empty if nothing was selected, and the caller still gets RESULT_OK.
                data.putStringArrayListExtra(PhotoPickerIntent.KEY_SELECTED_PHOTOS, selectedPhotos);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allPhotos.size();
        }

        @Override
        public String getItem(int position) {
            return allPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so both the image and the checkbox are rebound on every call; a
            // reused cell therefore never shows an earlier photo's state.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_picker, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.photo_picker_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_picker_check);
            String path = getItem(position);
            Utils.displayImage("file://" + path, image);
            check.setChecked(selectedPhotos.contains(path));
            return convertView;
        }
    }
}
