/*
 * Runs the screen for posting a neighbourhood-circle entry made of text, an optional set of photos
 * and a chosen community. Photos come from the camera or a picker and are all held in
 * selectedPhotos, which the grid adapter draws. The community choice comes back through Global:
 * onClick sets Global.choosename before opening ChooseXiaoquActivity, and onResume copies the
 * chosen id and name once Global.isBack is set. Publishing validates the fields, builds a
 * multipart request in SendContent and posts it. The request finishes in onSuccesOperation or
 * onFailureOperation, and both hide the progress overlay.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.SelectedPhotoAdapter;
import com.elbera.communityclient.dialog.CommonPhotoDialog;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ImageCaptureManager;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.FullyGridLayoutManager;
import com.elbera.communityclient.widget.ProgressHUD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueLinliActivity extends BaseActivity implements View.OnClickListener, SelectedPhotoAdapter.OnPhotoItemClickListener {
    private RelativeLayout choose_xiaqu_rl;
    private EditText content_et;
    private ImageView title_back;
    private TextView title_name,title_right_name;
    private TextView xiaoqu_name;
    private SelectedPhotoAdapter mPhotoAdapter;
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    /**
     * The adapter is given this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Holds the latest picker or camera result before it is copied into selectedPhotos.
     */
    List<String> photos = new ArrayList<>();
    RecyclerView mRecyclerView;
    private ImageCaptureManager captureManager;
    private String mImagePath;
    /**
     * Set in onPhotoClick before the preview/delete dialog opens, and read later by its delete
     * button.
     */
    private int mPhotoPosition;
    /**
     * Empty until onResume copies a chosen community id, and publishing refuses to send while it
     * is empty.
     */
    private String xiaoquid ="";
    String content;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_linli);
        initView();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        content_et = (EditText) findViewById(R.id.content_et);
        choose_xiaqu_rl = (RelativeLayout) findViewById(R.id.choose_xiaqu_rl);
        xiaoqu_name = (TextView) findViewById(R.id.xiaoqu_name);
        title_name.setText("发布邻里圈");
        title_right_name.setVisibility(View.VISIBLE);
        title_right_name.setText("发布");
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Four photo cells per row.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        captureManager = new ImageCaptureManager(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        choose_xiaqu_rl.setOnClickListener(this);
        title_right_name.setOnClickListener(this);
        title_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                if(!content_et.getText().toString().equals("")){
                    content = content_et.getText().toString();
                    // Empty here means no community has come back from ChooseXiaoquActivity yet;
                    // when one has, the id is re-read from Global just before sending.
                    if(!xiaoquid.equals("")){
                        xiaoquid = Global.chooseXiaoQuID;
                        SendContent(xiaoquid, content);
                    }else{
                        ToastUtil.show(IssueLinliActivity.this,"还没选择小区呢");
                    }

                }else{
                    ToastUtil.show(IssueLinliActivity.this,"说点什么吧");
                }
                break;
            case R.id.choose_xiaqu_rl:
                Intent i = new Intent(IssueLinliActivity.this, ChooseXiaoquActivity.class);
                // onResume clears this flag again when it takes the chosen community.
                Global.choosename =true;
                startActivity(i);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or camera leaves the current selection as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                if (data != null)
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                selectedPhotos.clear();
                if (photos != null)
                    selectedPhotos.addAll(photos);
                mPhotoAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                photos = new ArrayList<String>();
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);
                selectedPhotos.clear();
                if (photos != null)
                    selectedPhotos.addAll(photos);
                mPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the list size is the cell after the last photo. For example, with 2
        // photos, position 2 offers camera or album, while 0 and 1 offer preview or delete.
        if (position == selectedPhotos.size()) {
            CommonDialog("拍照", "从相册选取", 1);
        } else {
            mPhotoPosition = position;
            CommonDialog("预览照片","删除照片",2);
        }
    }
    /**
     * 弹出提示框
     */
    private void CommonDialog(String camera, String album, final int type) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // type 1 is the add-photo dialog and type 2 is the dialog for an existing photo.
                if(type==1){
                    try {
                        Intent intent = captureManager.dispatchTakePictureIntent();
                        startActivityForResult(intent, 1);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    Intent intent = new Intent();
                    intent.setClass(IssueLinliActivity.this,PreviewActivity.class);
                    // Only the reference is stored, so PreviewActivity reads this very list.
                    Global.selectedPhotos =selectedPhotos ;
                    startActivity(intent);
                }
            }
        });
        photoDialog.setAlbumButton(album, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(type==1){
                    PhotoPickerIntent intent = new PhotoPickerIntent(IssueLinliActivity.this);
                    // The picker is capped at four photos, and its result replaces the selection
                    // rather than adding to it.
                    intent.setPhotoCount(4);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                }
                else{
                    // "Delete" removes only the photo that was tapped.
                    selectedPhotos.remove(mPhotoPosition);
                    mPhotoAdapter.notifyDataSetChanged();
                }
            }
        });

        photoDialog.setCancleButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoDialog.dismiss();
            }
        });

        photoDialog.show();
        // The width is changed after show() so that the dialog spans the full display width.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        photoDialog.getWindow().setAttributes(lp);
    }
    private void SendContent(String xiaoqu_id, String content){
        RequestParams params = new RequestParams(this);
        JSONObject object =new JSONObject();
        try {
            // The topic post is sent as one JSON object, with "from" set to "topic" to mark its
            // kind.
            object.put("city_id",Global.city_id);
            object.put("xiaoqu_id",xiaoqu_id);
            object.put("from","topic");
            object.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        // The whole JSON string travels as a single form field named "data", next to the photo
        // parts.
        params.addFormDataPart("data",data);
        if(selectedPhotos.size()!=0){
            for(int i=0; i<selectedPhotos.size(); i++){
                String picPath = selectedPhotos.get(i);
                // Each photo is compressed into a separate file in the cache directory, and that
                // copy is attached, so the original file stays untouched.
                // Parts are numbered from one. For example, three photos go up as photo1, photo2
                // and photo3.
                params.addFormDataPart("photo"+(i+1), Utils.compressedCopy(this, picPath, i));
            }
        }
        // The overlay stays up until one of the two response callbacks dismisses it.
        ProgressHUD.showLoadingMessage(getContext(), "请稍等", false);
        HttpUtil.post("client/xiaoqu/tieba/create",params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        try {
            // An error code of "0" means the post was accepted, and the screen closes. Any other
            // code shows the server's message and keeps the draft.
            if(apiResponse.error.equals("0")){
                finish();
                ToastUtil.show(IssueLinliActivity.this,"发布成功");
            }else{
                ToastUtil.show(IssueLinliActivity.this,apiResponse.message);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
            Utils.saveCrashInfo2File(e);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // The failure arguments are not shown to the user; every failure gets the same toast.
        ToastUtil.show(IssueLinliActivity.this,"服务器出了点问题");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are reset so that a later resume, for example after the preview screen, does
        // not apply the community again.
        if(Global.isBack==true){
            xiaoquid = Global.chooseXiaoQuID;
            Log.e("1111111111111","id="+xiaoquid);
            xiaoqu_name.setText(Global.chooseXiaoName);
            Global.choosename = false;
            Global.isBack = false;
        }

    }

}
