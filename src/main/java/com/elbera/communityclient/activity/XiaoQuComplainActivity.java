/*
 * Screen where a resident submits either a complaint or suggestion (type extra "1") or a repair
 * request (any other type), with a contact name, phone, text, optional photos and, for repairs, an
 * expected handling time. Photos from the camera or a multi-select picker are stored in
 * selectedPhotos, which backs the grid adapter and is read again when the form is uploaded.
 * Submitting checks the fields in a fixed order, then builds a multipart request with a JSON
 * "data" part plus one part per photo and posts it through HttpUtil with this activity as the
 * callback. The camera flow shares photoSavePath and photoSaveName between launching the capture
 * and handling its result, so the file the camera writes is the one that gets compressed and
 * shown.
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
import com.elbera.communityclient.dialog.RepairSelectTimeDialog;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ImageCaptureManager;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.FullyGridLayoutManager;
import com.elbera.communityclient.widget.ProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoQuComplainActivity extends BaseActivity implements View.OnClickListener, SelectedPhotoAdapter.OnPhotoItemClickListener {
    /**
     * View references bound in initView and read by onClick when validating and submitting.
     */
    private ImageView title_back,mPhoneIv;
    private TextView title_name,wuye_phone,title_right_name,search_record,yuyuetime_tv;
    private RelativeLayout yuyuetime;
    private EditText complain_name_et,complain_phone_et,complain_content_et;

    /**
     * Backing list of the photo grid; it is filled from picker or camera results and its order
     * sets the photo1, photo2 part names on upload.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private SelectedPhotoAdapter mPhotoAdapter;
    private ImageCaptureManager captureManager;
    RecyclerView mRecyclerView;
    /**
     * Request codes let onActivityResult tell a picker result (2) from a camera capture (1).
     */
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    public static final int PHOTOZOOM_REQUEST_CODE = 0;//相册中选取
    public static final int PHOTOTAKE_REQUEST_CODE = 1;//拍照
    List<String> photos = new ArrayList<>();
    /**
     * photoSavePath plus photoSaveName is the full path of the file the camera is asked to write,
     * rebuilt as path when the capture returns.
     */
    private String path,photoSaveName,photoSavePath,mImagePath;
    /**
     * type decides the mode: "1" selects complaint, any other value selects repair, which also
     * needs yuyue_time.
     */
    String type,yuyue_time;
    boolean right=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_xiaoqu);
        // The extra has to be read before initView, because initView branches on type to set the
        // title and show the time row.
        type = getIntent().getStringExtra("type");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        wuye_phone = (TextView) findViewById(R.id.wuye_phone);
        mPhoneIv = (ImageView) findViewById(R.id.phone_iv);
        search_record = (TextView) findViewById(R.id.search_record);
        complain_name_et = (EditText) findViewById(R.id.complain_name_et);
        complain_phone_et = (EditText) findViewById(R.id.complain_phone_et);
        complain_content_et = (EditText) findViewById(R.id.complain_content_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        yuyuetime = (RelativeLayout) findViewById(R.id.yuyuetime);
        yuyuetime_tv = (TextView) findViewById(R.id.yuyuetime_tv);

        // Four columns per grid row for the selected photos.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        captureManager=new ImageCaptureManager(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        title_name.setVisibility(View.VISIBLE);
        // Only repair mode shows the time row, so only repairs ever get a yuyue_time from the
        // dialog.
        if(type.equals("1")){
            title_name.setText("投诉建议");
        }else{
            title_name.setText("报修");
            yuyuetime.setVisibility(View.VISIBLE);
        }
        yuyuetime.setOnClickListener(this);
        mPhoneIv.setOnClickListener(this);
        title_back.setOnClickListener(this);
        title_right_name.setOnClickListener(this);
        search_record.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The right-hand title text acts as the submit button handled in onClick.
        title_right_name.setVisibility(View.VISIBLE);
        title_right_name.setText("提交");
        wuye_phone.setText("物业电话 :" + Global.wuyephone);

        // Grid clicks are routed to onPhotoClick, which opens the add or manage dialog.
        mPhotoAdapter.setOnPhotoItemClickListener(this);
    /*
     *路径
     */
        File file = new File(Environment.getExternalStorageDirectory(), "takeout/cache");
        // mkdirs creates the cache folder and any missing parents, so the camera has somewhere to
        // write its output file.
        if (!file.exists()) {
            file.mkdirs();
        }
        // 照片命名
        photoSaveName=System.currentTimeMillis()+".png";
        // 照片保存路径
        photoSavePath = Environment.getExternalStorageDirectory() + "/takeout/cache/";

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                // Fields are checked in order name, phone, time (repair only), content, and the
                // first empty one shows its toast and stops; for example, a filled name with an
                // empty phone toasts about the phone and never reaches the content check.
                if(!complain_name_et.getText().toString().equals("")){
                    name = complain_name_et.getText().toString();
                    if(!complain_phone_et.getText().toString().equals("")){
                        phone = complain_phone_et.getText().toString();
                        if(!type.equals("1")){
                            // The label still showing its initial prompt text means no time was
                            // picked from the dialog.
                            if(!yuyuetime_tv.getText().toString().equals("选择期望处理时间（一周内）")){
                                yuyue_time = yuyuetime_tv.getText().toString();
                                right = true;
                            }else{
                                ToastUtil.show(this,"请选择预约时间");
                                // Leaves the switch so nothing is sent without a time.
                                break;
                            }

                        }
                            if(!complain_content_et.getText().toString().equals("")) {
                                content = complain_content_et.getText().toString();
                                // Mode picks the endpoint: complaints omit the time, repairs
                                // include yuyue_time as yuyue_date.
                                if (type.equals("1")) {
                                    SendContent(name, phone, content);
                                } else {
                                    right = true;
                                    SendBaoxiuContent(yuyue_time,name, phone, content);
                                }
                            }else{
                                ToastUtil.show(this,"请填写建议或投诉内容");
                            }

                    }else{
                        ToastUtil.show(this,"请填写联系人手机号");
                    }
                }else{
                    ToastUtil.show(this,"请填写联系人姓名");
                }
                break;
            case R.id.phone_iv:
                Utils.dialPhone(this, "您确定要拨打商家电话么？", Global.wuyephone);
                break;
            case R.id.yuyuetime:
                // The callback fills both the label and yuyue_time; the label keeps the readable
                // date plus time, while yuyue_time is passed through Utils.convertTime with the
                // "yyyy-MM-dd HH:mm" pattern before it is sent.
                final RepairSelectTimeDialog timeDialog = new RepairSelectTimeDialog(this, new RepairSelectTimeDialog.OnSelectTimeDialogListener() {
                    @Override
                    public void selectTime(String time, Long chooseData) {
                        String dateText = Utils.convertDate(chooseData, "yyyy-MM-dd");
                        yuyuetime_tv.setText(dateText + " " + time);
                        yuyue_time = dateText + " " + time;
                        yuyue_time = Utils.convertTime(yuyue_time, "yyyy-MM-dd HH:mm");
                    }
                });

                timeDialog.setCanceledOnTouchOutside(true);
                timeDialog.setCancelable(true);
                timeDialog.show();
                // Width is set after show() so it applies to the dialog's live window, stretching
                // it to the full display width.
                WindowManager m = getWindowManager();
                Display d = m.getDefaultDisplay();
                WindowManager.LayoutParams p = timeDialog.getWindow().getAttributes();
                p.width = d.getWidth();
                timeDialog.getWindow().setAttributes(p);
                break;
            case R.id.search_record:
                // The records screen gets type "1" for complaints and "2" for any repair mode.
                Intent i = new Intent(this,ComplainRecordActivity.class);
                if(type.equals("1")){
                    i.putExtra("type","1");
                }else{
                    i.putExtra("type","2");
                }
                startActivity(i);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns are ignored, so the current selection is kept.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                // A null data intent leaves photos as it was, so the previous list is shown again.
                if (data != null) {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                // A picker result replaces the whole selection rather than adding to it.
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();

            }
           else if (requestCode == PHOTOTAKE_REQUEST_CODE) {
                // Same name as the one passed to the camera in CommonDialog, because photoSaveName
                // is only changed when a capture is launched.
                path = photoSavePath+photoSaveName;
                // Compresses the captured file in place, using the same path as source and target.
                Utils.compressPicture(path,path);
                // A capture also replaces the whole selection, leaving just this one photo.
                photos=new ArrayList<>();
                photos.add(path);
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the photo count is the cell one past the last photo; with three
        // photos, position 3 opens the capture or pick dialog and positions 0 to 2 open the
        // preview or delete dialog.
        if (position == selectedPhotos.size()) {
            CommonDialog("拍照","从相册选取",1);
        } else {
            CommonDialog("预览照片","删除照片",2);
        }
    }
    /**
     * Builds a three-button dialog whose first two buttons change meaning with mode: 1 is capture
     * or pick, 2 is preview or delete; this type parameter hides the activity's type field.
     */
    private void CommonDialog(String camera,String album,final int type){
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(type==1){
                    // A new timestamp name per capture keeps an older photo from being overwritten
                    // and is what onActivityResult reads back.
                    photoSaveName=String.valueOf(System.currentTimeMillis()) + ".png";
                    Uri imageUri = null;
                    File file = new File(photoSavePath,photoSaveName);
                    Intent openCameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(XiaoQuComplainActivity.this, getPackageName() + ".fileprovider", file);
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(file);
                        openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);// 方向
                    // EXTRA_OUTPUT makes the camera write the full image to the given file instead
                    // of returning a thumbnail in the result intent.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(openCameraIntent, PHOTOTAKE_REQUEST_CODE);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(XiaoQuComplainActivity.this,PreviewActivity.class);
                    // PreviewActivity reads the photos through the Global field rather than intent
                    // extras.
                    Global.selectedPhotos = selectedPhotos;
                    startActivity(intent);
                }

            }
        });

        photoDialog.setAlbumButton(album, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(type==1){
                    PhotoPickerIntent intent = new PhotoPickerIntent(XiaoQuComplainActivity.this);
                    // Lets the picker return up to four photos.
                    intent.setPhotoCount(4);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                }else {
                    // Delete clears the whole selection, not only the tapped photo.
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
        // Same full-width step as the time dialog, done after show().
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = photoDialog.getWindow().getAttributes();
        p.width = d.getWidth();
        photoDialog.getWindow().setAttributes(p);
    }
    /**
     * Set by onClick during validation and passed on to the send methods.
     */
    String name,phone,content;
/*
 *发送小区投诉和建议
 */
    private void SendContent(String name,String phone,String content) {

        RequestParams params = new RequestParams(this);
        // JSONObject.put only throws here for a non-finite number or a null key, so the catch just
        // logs and the body is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("yezhu_id", Global.yezhuID);
            object.put("contact", name);
            object.put("mobile", phone);
            object.put("content", content);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        // All text fields travel as one JSON string in the "data" form part; the photos are
        // separate parts.
        params.addFormDataPart("data", data);
        // Each file is compressed into a copy in the cache folder before upload and sent as
        // photo1, photo2, and so on, in selection order.
        if (selectedPhotos.size() != 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                params.addFormDataPart("photo" + (i + 1), Utils.compressedCopy(this, picPath, i));
            }
        }
        // The loading overlay stays up until onSuccesOperation or onFailureOperation dismisses it.
        ProgressHUD.showLoadingMessage(getContext(), "请稍等", false);
        // This activity is the callback, and its onSuccesOperation matches on this exact path
        // string.
        HttpUtil.post("client/xiaoqu/report/create", params, this);
    }
    /*
    * 发送报修
    */
    private void SendBaoxiuContent(String yuyue_time,String name,String phone,String content) {

        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("yezhu_id", Global.yezhuID);
            object.put("yuyue_date", yuyue_time);
            object.put("contact", name);
            object.put("mobile", phone);
            object.put("content", content);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        // Photo parts follow the same photo1..photoN naming as complaints.
        if (selectedPhotos.size() != 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                params.addFormDataPart("photo" + (i + 1), Utils.compressedCopy(this, picPath, i));
            }
        }
        ProgressHUD.showLoadingMessage(getContext(), "请稍等", false);
        // The path must match the second case in onSuccesOperation for the reply to be handled.
        HttpUtil.post("client/xiaoqu/baoxiu/create", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        super.onSuccesOperation(url, response);
        ProgressHUD.dismiss();
        switch (url) {
            case "client/xiaoqu/report/create":
                try {
                    if (response.error.equals("0")) {

                        ToastUtil.show(this, "您的投诉或建议我们已经收到 会尽快处理");
                        finish();

                    } else {
                        ToastUtil.show(this, response.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/xiaoqu/baoxiu/create":
                try {
                    if(response.error.equals("0")){
                        ToastUtil.show(this,"您的报修请求我们已经收到 会尽快处理");
                        finish();
                    }else {
                        ToastUtil.show(this,response.message);
                    }
                }catch (Exception ex){
                    Toast.makeText(this,R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(ex);
                }
            default:
                break;
        }
    }
    @Override
    public void onFailureOperation(String url, String errorCause, int operation) {
        super.onFailureOperation(url, errorCause, operation);
        ProgressHUD.dismiss();
        ToastUtil.show(this, "服务器好像出了问题");
    }
}
