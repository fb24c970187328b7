/*
 * Collects a review of an order (three star ratings, free text, an optional delivery time and
 * photos) and posts it as a multipart form. Rating-bar listeners store their counts in three int
 * fields, and the delivery-time dialog sets pei_time through hashMap. Photos from the album picker
 * or the camera are placed in selectedPhotos, which the grid adapter displays directly. The
 * confirm button requires all three ratings and non-empty text before requestEvaluation sends a
 * JSON "data" part plus numbered photo parts. A reply whose error is "0" posts a refresh event and
 * closes the screen.
 */
package com.elbera.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.SelectedPhotoAdapter;
import com.elbera.communityclient.dialog.CommonPhotoDialog;
import com.elbera.communityclient.dialog.PayDialog;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ImageCaptureManager;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.EditTextForScrollView;
import com.elbera.communityclient.widget.FullyGridLayoutManager;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.RatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//生活 评价
public class EvaluationMarketActivity extends BaseActivity implements View.OnClickListener,SelectedPhotoAdapter.OnPhotoItemClickListener {
    private TextView mTitleName,mPayTimetv,mPointTv;
    private ImageView mBack;
    RecyclerView mRecyclerView;
    private SelectedPhotoAdapter mPhotoAdapter;
    private LinkedList<String> dataList = new LinkedList<>();
    private RatingBar mCommentRB;
    private RatingBar mTastRB;
    private RatingBar mServiceRB;
    private EditText mEvaluationET;
    /**
     * Scores start at 0, so confirm is refused until each bar has reported a rating above zero.
     */
    private int mCommentPoint = 0;
    private int mTastePoint = 0;
    private int mServicePoint = 0;
    /**
     * If the time dialog is never used, the string "0" is sent as pei_time.
     */
    String pei_time = "0"; //送达时间
    private Button mComfirm;
    private LinearLayout mSendTime;
    /**
     * The camera output file is photoSavePath + photoSaveName. onActivityResult rebuilds the same
     * path, so neither field may change between launching the camera and receiving its result.
     */
    private String photoSavePath;
    private String photoSaveName;
    /**
     * Read from the "order_id" extra and sent inside the JSON body.
     */
    String order_id;
    /**
     * Read from the "points" extra and only shown in the label. A missing extra makes the label
     * read "null", because Java string concatenation prints null that way.
     */
    private String point;
    String  sendTime;
    //图片选择
    public static final int PHOTOTAKE_REQUEST_CODE = 1; //拍照
    public static final int REQUEST_PHOTO_PICKER_CODE = 2; //从相册选择
    public static final int SELECT_IMAGE_RESULT_CODE = 200;   //选择图片回传
    public String mImagePath;
    private ImageCaptureManager captureManager;
    private String path;
    /**
     * These labels are the keys of hashMap. The time string the dialog returns is looked up here,
     * and a label not in this array would make hashMap.get return null.
     */
    String[] payTime = new String[]{("10分钟"),("20分钟"),("30分钟"),("40分钟"),("50分钟"),("1小时"),("1小时10分钟"),("1小时20分钟"),("1小时30分钟"),("1小时40分钟"),("1小时50分钟"),("2小时"),("2小时10分钟"),("2小时20分钟"),("2小时30分钟"),("2小时40分钟"),("2小时50分钟"),("3小时"),("3小时以上")};
    private HashMap<String, String> hashMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_market);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        order_id = getIntent().getStringExtra("order_id");
        point = getIntent().getStringExtra("points");

        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("评价");

        mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // Photos are laid out in four columns.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        // The adapter is given the selectedPhotos list itself, so clearing or filling that list
        // and then calling notifyDataSetChanged updates the grid. The field is declared further
        // down, but field initializers run at construction, before onCreate, so it is not null
        // here.
        mPhotoAdapter= new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        captureManager = new ImageCaptureManager(this);

        mCommentRB = (RatingBar) findViewById(R.id.rb_comment);
        mTastRB = (RatingBar) findViewById(R.id.rb_taste);
        mServiceRB = (RatingBar) findViewById(R.id.rb_service);

        mComfirm = (Button) findViewById(R.id.evaluation_btn);
        mComfirm.setOnClickListener(this);
        mEvaluationET = (EditTextForScrollView) findViewById(R.id.envaluate_edit);

        // Each listener only keeps the latest count; the values are read when confirm is pressed
        // and again in requestEvaluation.
        mCommentRB.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                mCommentPoint = RatingCount;
            }
        });
        mTastRB.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                mTastePoint = RatingCount;
            }
        });
        mServiceRB.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(int RatingCount) {
                mServicePoint = RatingCount;
            }
        });
        mSendTime = (LinearLayout) findViewById(R.id.ll_send_time);
        mSendTime.setOnClickListener(this);
        mPayTimetv = (TextView) findViewById(R.id.tv_send_time);
        mPointTv = (TextView) findViewById(R.id.tv_obtain_point);
        mPointTv.setText("评价可得" + point + "个积分");
    }

    @Override
    public void initData() {

        // The cache directory on external storage must exist before the camera can write the
        // output file there.
        File photoCachePath = new File(Environment.getExternalStorageDirectory(),"takeout/cache");
        if(!photoCachePath.exists()) {
            photoCachePath.mkdirs();
        }

        // This is only an initial name; the camera button generates a new timestamped name before
        // each shot.
        photoSaveName = System.currentTimeMillis() + ".png";
        photoSavePath = Environment.getExternalStorageDirectory() + "/takeout/cache/";
        // Maps each option label to minutes. Every entry but the last gets 10 + 10 * i, so "10分钟"
        // (i = 0) gives 10 and "3小时" (i = 17) gives 180. The last entry, "3小时以上" (i = 18), gets 10
        // + 10 * 17 + 1 = 181, one more than the largest real option. The dialog callback sends
        // these values as pei_time.
        for (int i = 0; i <payTime.length ; i++) {
            if (i<payTime.length-1){
                hashMap.put(payTime[i],(10+10*i)+"");
            }else {
                hashMap.put(payTime[i],(10+10*(i-1)+1)+"");
            }

        }
    }
    /**
     * Sends the three scores, content, pei_time and order_id as one JSON string under "data". A
     * JSONException is only printed, so the body then holds whatever keys were added before it.
     */
    public void requestEvaluation(String url,String content,String pei_time){
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("score",mCommentPoint);
            object.put("score_fuwu",mServicePoint);
            object.put("score_kouwei",mTastePoint);
            object.put("content",content);
            object.put("pei_time",pei_time);
            object.put("order_id",order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data",data);
        if (selectedPhotos.size()!=0){
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                // Each photo is compressed into a copy, and photo parts are numbered from 1, so
                // three photos are sent as photo1, photo2 and photo3.
                params.addFormDataPart("photo"+(i+1), Utils.compressedCopy(this, picPath, i));
            }
        }
        // The loading HUD cannot be cancelled. It is dismissed when the comment URL succeeds or
        // when any request fails.
        ProgressHUD.showLoadingMessage(getContext(), "请稍等...", false);
        HttpUtil.post(url,params,this);

    }

    //接口返回
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Only the comment URL is handled; replies for any other URL pass through without action.
        switch (url){
            case "client/member/order/comment_handle":
                ProgressHUD.dismiss();
                try {
                    // Any other error value shows the server message and keeps the screen open. A
                    // null error throws here and ends in the generic toast plus a crash log.
                    if (apiResponse.error.equals("0")){
                        Toast.makeText(getContext(),"评价成功",Toast.LENGTH_SHORT).show();
                        // The refresh event lets subscribers update their order lists before this
                        // screen closes.
                        EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        finish();
                    }else {
                        Toast.makeText(this,apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    //请求失败
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
    }
    //验证评价信息
    public String getEvluationContent() {
        String evaluation = mEvaluationET.getText().toString().trim();
        if (Utils.isEmpty(evaluation)){
            evaluation = "";
        }
        return evaluation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.ll_send_time:
                PayDialog timeDialog = new PayDialog(this,R.style.DialogTheme,new PayDialog.OnSelecteTimeDialogListener() {
                    @Override
                    public void selecteTimes(String time) {
                        // Shows the chosen label followed by "送达".
                        mPayTimetv.setText(time+"送达");
                        // pei_time is the option's minute count from hashMap, so "1小时" sends 60
                        // and "3小时以上" sends 181.
                        sendTime=hashMap.get(time);
                        pei_time = sendTime;
                    }
                });
                timeDialog.show();
                break;
            case R.id.evaluation_btn:
                // All three ratings must be positive before the text is checked, so someone who
                // rated nothing sees the rating prompt first. The text is then read a second time
                // when the request is built.
                if (mCommentPoint>0 && mTastePoint>0 && mServicePoint>0){
                    if (Utils.isEmpty(getEvluationContent())){
                        Toast.makeText(getContext(),"请输入评价内容",Toast.LENGTH_SHORT).show();
                    }else{
                        requestEvaluation("client/member/order/comment_handle",getEvluationContent(),pei_time);
                    }
                }else {
                    Toast.makeText(getContext(),"亲, 请给个整体评价",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    List<String> photos = null;
    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the photo count lies past the last photo. It is treated as the add
        // cell, while any lower position is a photo.
        if (position == selectedPhotos.size()) {
            //拍照按钮
            CommonDialog("拍照", "从相册选取",1);
        } else {
            CommonDialog("预览照片", "删除照片",2);
        }
    }
    /**
     * Type 1 makes the two buttons camera and album. Type 2 makes them preview and delete, where
     * delete clears every selected photo rather than just the tapped one.
     */
    private void CommonDialog(String camera,String album,int type) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==1){
                    // A new timestamp name gives each shot its own file instead of overwriting the
                    // last one.
                    photoSaveName = System.currentTimeMillis() + ".png";
                    Uri imageUri = null;
                    File photoCacheFile = new File(photoSavePath,photoSaveName);
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= 24)  //判断手机版本
                    {
                        imageUri = FileProvider.getUriForFile(EvaluationMarketActivity.this, getPackageName() + ".fileprovider", photoCacheFile);
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(photoCacheFile);
                    }
                    openCameraIntent.putExtra("orientation",0);
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, PHOTOTAKE_REQUEST_CODE);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(EvaluationMarketActivity.this, PreviewActivity.class);
                    // The preview screen gets the photos through the static Global.selectedPhotos,
                    // which refers to this same list.
                    Global.selectedPhotos = selectedPhotos;
                    EvaluationMarketActivity.this.startActivity(intent);
                }
            }
        });
        photoDialog.setAlbumButton(album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==1){
                    PhotoPickerIntent intent = new PhotoPickerIntent(EvaluationMarketActivity.this);
                    // The picker is capped at four photos.
                    intent.setPhotoCount(4);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                }else {
                    selectedPhotos.clear();
                    mPhotoAdapter.notifyDataSetChanged();
                }
            }
        });
        photoDialog.setCancleButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
        //设置dialog填充屏幕
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = (int) display.getWidth();  //设置宽度
        photoDialog.getWindow().setAttributes(lp);
    }

    /**
     * startActivityForResult 的activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored and leave the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {

                // If data is null, photos keeps its earlier value, so the cleared list is refilled
                // from that earlier selection or left empty.
                if (data != null) {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                selectedPhotos.clear();

                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            }else if (requestCode == PHOTOTAKE_REQUEST_CODE){  //拍照
                // A camera result replaces every earlier selection with just this one file.
                path = photoSavePath + photoSaveName;
                photos = new ArrayList<>();
                photos.add(path);
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            }

        }
    }
}
