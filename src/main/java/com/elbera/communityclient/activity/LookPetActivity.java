/*
 * Collects a pet-care order (request text, optional photo, optional voice note, service address,
 * contact, time and fee) and posts it to the server, then opens the payment screen for the new
 * order. On start it asks "client/paotui/gongshi" for the starting price, and the seek bar adds
 * its progress to that price. Picker results come back through onActivityResult and fill the photo
 * list, the address and its coordinates. The time dialog and the address screen set the fields
 * `time`, `servicelat` and `servicelng`, which request() later reads. Both server replies arrive
 * in onSuccesOperation, told apart by URL.
 */
package com.elbera.communityclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.SelectedPhotoAdapter;
import com.elbera.communityclient.dialog.CommonPhotoDialog;
import com.elbera.communityclient.model.RunInfo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ImageCaptureManager;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.CycleWheelView;
import com.elbera.communityclient.widget.FullyGridLayoutManager;
import com.elbera.communityclient.widget.MediaManager;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.RecordButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宠物照顾
 */

public class LookPetActivity extends BaseActivity implements View.OnClickListener, SelectedPhotoAdapter.OnPhotoItemClickListener{
    private DisplayMetrics displaysMetrics;
    /**
     * Pixels of left margin per seek-bar step, set in initData and read by the seek listener to
     * move the number label along with the thumb.
     */
    private double fDensity;
    private double width;
    private ImageView   mBack;
    private TextView    mTitleName;
    private RecordButton mRecordbutton;
    private TextView txttime;
    private LinearLayout sound_file;
    private String voicePath;
    /**
     * The recorder always writes to this one external-storage file, so each new recording replaces
     * the last one. Playback and upload also read from this path.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jianghu.mp3";
    RecyclerView mRecyclerView;
    private EditText mRequestEt,mServiceDoorNumEt,mServiceContactEt,mServicePhoneEt;
    private LinearLayout mServiceAddrLl,mServiceTimeLl;
    private TextView mFeeTv,mTotalPriceTv,mServiceAddrTv,mServiceTimeTv,mPriceIntroTv;
    private Button mComFirmBtn;
    private double servicelat,servicelng;
    private SelectedPhotoAdapter mPhotoAdapter;
    private ImageCaptureManager captureManager;
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    /**
     * The photo paths that back mPhotoAdapter. Every change replaces or clears the whole list and
     * then notifies the adapter. request() uploads each entry.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Holds the last result from the picker or the camera, which is then copied into
     * selectedPhotos.
     */
    List<String> photos = new ArrayList<String>();

    private RunInfo runInfo;
    /**
     * The fee sent with the order and passed on to the payment screen. On submit it is read from
     * the total label with its first character removed.
     */
    private String totalPrice="0.00";
    /**
     * The chosen service time as a converted timestamp, set only by the time dialog's confirm
     * button. It stays 0 until that button is pressed.
     */
    private long time;
    private TextView num_tv;
    private SeekBar seekBar;
    /**
     * The starting price from the "gongshi" reply. The displayed fee is this value plus the
     * seek-bar progress.
     */
    private int gress = 0;

    /**
     * Length of the last recording in whole seconds. It is sent as "voice_time" only while the
     * voice row is visible.
     */
    private int voice_time;
    /**
     * Starts as the animation view from the layout and is replaced by the clicked view on each
     * play. The click handler and the completion callback both reset its background.
     */
    private View animView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_queue);
        initView();
        onCrash();
    }


    @Override
    protected void initView() {
        // Keeps the soft keyboard hidden when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mBack         = (ImageView)this.findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName         = (TextView) this.findViewById(R.id.title_name);
        mTitleName.setText("宠物照顾");
        mRequestEt = (EditText) findViewById(R.id.et_request_content);
        //RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A single-column grid, so each selected photo takes a full row.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 1));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        captureManager = new ImageCaptureManager(this);

        mRecordbutton=(RecordButton) findViewById(R.id.microphone);
        sound_file=(LinearLayout)findViewById(R.id.yuying);
        txttime=(TextView)findViewById(R.id.time_text);
        animView = (View) findViewById(R.id.id_recoder_anim);
        // Must be set before any recording, because soundUse checks this same path for the file.
        mRecordbutton.setSavePath(path);
        mRecordbutton.setOnFinishedRecordListener(
                new RecordButton.OnFinishedRecordListener(){
                    @Override
                    public void onFinishedRecord(String audioPath, long time) {
                        // Divides the reported duration by 1000 and drops the remainder, so 4500
                        // becomes 4. The label then shows "4s".
                        time=time/1000;
                        voice_time= (int) time;
                        soundUse(voice_time+ "s");

                    }
                });
        // A long press hides the voice row. Since request() attaches the voice file and voice_time
        // only while this row is visible, this takes the recording out of the order. It returns
        // false, so the event is not consumed.
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sound_file.setVisibility(View.GONE);
                return false;
            }
        });

        mFeeTv = (TextView) findViewById(R.id.tv_fee);
        mTotalPriceTv = (TextView) findViewById(R.id.tv_price);

        mServiceAddrLl = (LinearLayout) findViewById(R.id.service_addr_layout);
        mServiceAddrLl.setOnClickListener(this);
        mServiceAddrTv = (TextView) findViewById(R.id.service_addr);
        mServiceDoorNumEt = (EditText) findViewById(R.id.service_plate);
        mServiceContactEt = (EditText) findViewById(R.id.service_name);
        mServicePhoneEt = (EditText) findViewById(R.id.service_phone);

        mServiceTimeLl = (LinearLayout) findViewById(R.id.service_time_layout);
        mServiceTimeLl.setOnClickListener(this);
        mServiceTimeTv = (TextView) findViewById(R.id.service_time);

        seekBar = (SeekBar)findViewById(R.id.seekBarId);
        num_tv = (TextView) findViewById(R.id.num_tv);

        mComFirmBtn = (Button) findViewById(R.id.button);
        mComFirmBtn.setOnClickListener(this);
        mPriceIntroTv = (TextView)findViewById(R.id.tv_start_price_introduce);
    }

    @Override
    public void initData() {
        displaysMetrics = getResources().getDisplayMetrics();
        width      = displaysMetrics.widthPixels;
        // Spreads the width left after a 51dp inset over 108 steps. For example, at 1080px wide
        // with 51dp equal to 153px: (1080-153)/108 ≈ 8.58px per step, so progress 10 gives a left
        // margin of 85px.
        fDensity=(width-Utils.dip2px(this,51))/108.0;
        initSeekBarProgress();
        requestPaoTuiData("client/paotui/gongshi");
    }
    /**
     * Resets the bar to 0 and attaches the listener that keeps the number label, fee and total in
     * step with the progress.
     */
    private void initSeekBarProgress() {
        seekBar.setProgress(0);
        //注册监听
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Fresh layout params on each change shift the number label right in proportion to
                // the progress, cast down to whole pixels.
                paramsStrength.leftMargin = (int) (progress * fDensity);
                num_tv.setLayoutParams(paramsStrength);
                // Every label shows the starting price plus the progress. With gress 20 and
                // progress 5, the label reads "25" and both price views read "￥25".
                num_tv.setText(gress + progress + "");
                mFeeTv.setText("￥" + (gress + progress));
                mTotalPriceTv.setText("￥" + (gress + progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    /**
     * Does nothing if the recording file is missing. Otherwise it shows the voice row with the
     * duration text and makes the animation view play the file on click.
     */
    private void soundUse(String time)
    {
        File file = new File(path);
        if (file.exists()) {

            voicePath = path;
            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(time);
            animView.setOnClickListener(new View.OnClickListener() {
                //播放动画
                @Override
                public void onClick(View view) {
                    // 播放动画
                    if (animView != null) {
                        // Puts the previous view back to the still image before the new animation
                        // starts, so only one view animates at a time.
                        animView.setBackgroundResource(R.mipmap.audio1_l);
                        animView = null;
                    }
                    // 播放动画
                    animView = (View) view.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);

                    // The cast works because the drawable resource set just before it is expected
                    // to be an animation list. Once set as a background, it can be started and
                    // stopped.
                    final AnimationDrawable animation = (AnimationDrawable) animView
                            .getBackground();

                    animation.start();
                    // The animation runs for as long as MediaManager plays the file. On completion
                    // it stops, and the still image is restored on the view held in the field at
                    // that moment.
                    MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            animation.stop();
                            animView.setBackgroundResource(R.mipmap.audio1_l);

                        }

                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is created for every click, but only the address branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.service_addr_layout:
                intent.setClass(this, AddressMapActivity.class);
                intent.putExtra("type", "pet");
                intent.putExtra("table", "service");
                // Request code 0 opens the map screen. Its answer comes back with result code 1
                // and is handled in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.service_time_layout:
                setTime(mServiceTimeTv);
                break;
            case R.id.button:
                // With no stored token the user is sent to log in, and nothing is checked or sent.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(),"token",""))){
                    Utils.getLogin(getContext());
                }else {
                    String service_time = mServiceTimeTv.getText().toString().trim();
                    String info = mRequestEt.getText().toString().trim();
                    String service_addr = mServiceAddrTv.getText().toString().trim();
                    String service_door = mServiceDoorNumEt.getText().toString().trim();
                    String service_contact = mServiceContactEt.getText().toString().trim();
                    String service_phone = mServicePhoneEt.getText().toString().trim();
                    // Drops the currency sign in front of the total, so "￥25" becomes "25".
                    totalPrice = mTotalPriceTv.getText().toString().trim().substring(1);
                    // The request text is checked first and returns early. The service fields are
                    // then checked together with a single message. The time text is written only
                    // by the time dialog's confirm button, so passing this check means `time` has
                    // been set.
                    if(Utils.isEmpty(info)){
                        Toast.makeText(getContext(), "购买的物件及要求不能为空!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (Utils.isEmpty(service_addr) ||Utils.isEmpty(service_door) ||Utils.isEmpty(service_contact) || Utils.isEmpty(service_phone)||Utils.isEmpty(service_time)) {
                        Toast.makeText(getContext(), "请补全服务信息", Toast.LENGTH_SHORT).show();
                    } else {
                        request("client/paotui/chongwu", service_addr, service_door, service_contact, service_phone, info,totalPrice);
                    }
                }
        }
    }
    /**
     * Packs the order fields into one JSON string under the form part "data". It adds each photo
     * under "photo" and, while the voice row is visible, the recording under "voice". It shows a
     * blocking loading message; onSuccesOperation (for this URL) or onFailureOperation dismisses
     * it. If putting a field fails, the error is printed and the partly filled JSON is still sent.
     */
    public void request(String url,String addr,String house,String contact,String mobile,String info,String paotui_amount ){
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("time",time);
            object.put("addr",addr);
            object.put("house",house);
            object.put("contact",contact);
            object.put("mobile",mobile);
            // The map coordinates go through Utils.google_bd_encrypt before sending, and lng and
            // lat are read from two separate calls with the same input.
            object.put("lng", Utils.google_bd_encrypt(servicelat, servicelng).longitude);
            object.put("lat", Utils.google_bd_encrypt(servicelat, servicelng).latitude);
            object.put("intro",info);
            // The same visibility check guards the "voice" file part below, so voice_time and the
            // file are always sent together or not at all.
            if (sound_file.getVisibility() == View.VISIBLE) {
                object.put("voice_time", voice_time);
            }
            object.put("paotui_amount",paotui_amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (selectedPhotos.size()!=0){
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                // Each photo is compressed into a copy in the cache directory, so the selected
                // file itself is left untouched and the copy is attached.
                params.addFormDataPart("photo", Utils.compressedCopy(this, picPath, i));
            }
        }
        if (sound_file.getVisibility() == View.VISIBLE) {
            params.addFormDataPart("voice", new File(path));
        }
        // The third argument is false, and onFailureOperation dismisses the message on any failed
        // request.
        ProgressHUD.showLoadingMessage(this, "请稍等...",false);
        HttpUtil.post(url, params, this);
    }

    /**
     * Asks for the fee settings of type "chongwu". No loading message is shown, and the reply is
     * handled in the "client/paotui/gongshi" case of onSuccesOperation.
     */
    public void requestPaoTuiData(String url){
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "chongwu");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    //设置日期和时间
    private void setTime(final TextView textView) {
        // The three day labels mean today, tomorrow and the day after tomorrow. The confirm
        // handler below compares against these exact strings.
        List<String> dayContent = new ArrayList<String>();
        dayContent.add("今天");
        dayContent.add("明天");
        dayContent.add("后天");
        List<String> hourContent = new ArrayList<String>();
        // Hours and minutes are zero-padded to two digits ("07", "59"), which matches the "HH:mm"
        // pattern used when the choice is converted.
        for (int i = 0; i < 24; i++) {
            if (i<10){
                hourContent.add("0"+i);
            }else{
                hourContent.add(i+"");
            }
        }
        List<String> minuteContent = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i<10){
                minuteContent.add("0"+i);
            }else{
                minuteContent.add(i+"");
            }
        }

        // The three wheels come from one inflated layout that becomes the dialog's content.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_picker, null);
        final CycleWheelView dayWheel = (CycleWheelView)view.findViewById(R.id.cycleWheelView);
        final CycleWheelView hourWheel = (CycleWheelView)view.findViewById(R.id.cycleWheelView1);
        final CycleWheelView minuteWheel = (CycleWheelView)view.findViewById(R.id.cycleWheelView2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        dayWheel.setLabels(dayContent);
        try {
            // A wheel-size error is only printed, and the wheel stays usable with its labels.
            dayWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        hourWheel.setLabels(hourContent);
        try {
            hourWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        minuteWheel.setLabels(minuteContent);
        try {
            minuteWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        // All three wheels get the same look: cycling on, first item selected, the same colours
        // and divider. Their listeners only log the label.
        dayWheel.setCycleEnable(true);
        dayWheel.setSelection(0);
        dayWheel.setAlphaGradual(0.6f);
        dayWheel.setDivider(Color.parseColor("#abcdef"), 2);
        dayWheel.setSolid(0xFFFFFFFF, 0xFFFFFFFF);
        dayWheel.setLabelColor(0xFF0000FF);
        dayWheel.setLabelSelectColor(0xFFFF0000);
        dayWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        hourWheel.setCycleEnable(true);
        hourWheel.setSelection(0);
        hourWheel.setAlphaGradual(0.6f);
        hourWheel.setDivider(Color.parseColor("#abcdef"), 2);
        hourWheel.setSolid(0xFFFFFFFF, 0xFFFFFFFF);
        hourWheel.setLabelColor(0xFF0000FF);
        hourWheel.setLabelSelectColor(0xFFFF0000);
        hourWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        minuteWheel.setCycleEnable(true);
        minuteWheel.setSelection(0);
        minuteWheel.setAlphaGradual(0.6f);
        minuteWheel.setDivider(Color.parseColor("#abcdef"), 2);
        minuteWheel.setSolid(0xFFFFFFFF, 0xFFFFFFFF);
        minuteWheel.setLabelColor(0xFF0000FF);
        minuteWheel.setLabelSelectColor(0xFFFF0000);
        minuteWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the final selection from each wheel when confirm is pressed, not from the
                // logging listeners.
                String day = dayWheel.getSelectLabel();
                String hour = hourWheel.getSelectLabel();
                String minut = minuteWheel.getSelectLabel();

                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH)+1;
                int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Builds today's date with the chosen hour and minute. Month and day are not
                // padded, and the string is parsed with the "yyyy-MM-dd HH:mm" pattern.
                String nowText = year+"-"+month+"-"+curDay+" "+hour+":"+minut;//当前日期时间
                String dayHourMinute = day+" "+hour+":"+minut;
                System.out.println("now-->"+nowText);
                String convertedTime = Utils.convertTime(nowText,"yyyy-MM-dd HH:mm");//获取时间戳
                System.out.println("now-->"+convertedTime);
                // Today uses the converted value as it is. Tomorrow adds 24*60*60 = 86400 and the
                // day after adds 172800, so the value is treated as a count of seconds.
                if (day.equals("今天")){
                    time = Long.parseLong(convertedTime);
                    System.out.println("today-->"+time);
                }else if(day.equals("明天")){
                    time = Long.parseLong(convertedTime)+24*60*60;
                    System.out.println("nowl-->"+time);
                    String nowDate = Utils.convertDate(time, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->"+nowDate);
                }else if (day.equals("后天")){
                    time = Long.parseLong(convertedTime)+48*60*60;
                    System.out.println("nowl-->"+time);
                    String nowDate = Utils.convertDate(time, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->"+nowDate);
                }
                // The label shows the wheel text, such as "明天 09:30", while `time` holds the
                // computed timestamp that request() sends.
                textView.setText(dayHourMinute);
                dialog.cancel();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Pauses any voice playback when the screen leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    /**
     * Releases the shared player once the screen is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }
    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the list size is the slot after the last photo. It offers camera or
        // album. Any other position offers preview or delete.
        if (position == selectedPhotos.size()) {
            CommonDialog("拍照", "从相册选取", 1);
        } else {
            CommonDialog("预览照片", "删除照片", 2);
        }
    }

    /**
     * Type 1 turns the two buttons into take-photo (request code 1) and pick-from-album (request
     * code 2). Type 2 turns them into preview and delete.
     */
    private void CommonDialog(String camera, String album, final int type) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type ==1)
                    try {
                        Intent intent = captureManager.dispatchTakePictureIntent();
                        startActivityForResult(intent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                else
                {
                    Intent intent = new Intent();
                    intent.setClass(LookPetActivity.this,PreviewActivity.class);
                    // Hands the list to the preview screen through a static field in Global rather
                    // than through the intent.
                    Global.selectedPhotos = selectedPhotos;
                    startActivity(intent);
                }
            }
        });
        photoDialog.setAlbumButton(album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1)
                {
                    PhotoPickerIntent intent = new PhotoPickerIntent(LookPetActivity.this);
                    // The picker allows one photo, which matches the single-photo replacement done
                    // in onActivityResult.
                    intent.setPhotoCount(1);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                }
                else
                {
                    // Delete clears every selected photo, not only the clicked one, and then
                    // refreshes the grid.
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
        // The width is set after show() so that it applies to the dialog's live window, making the
        // dialog as wide as the display.
        photoDialog.show();
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        photoDialog.getWindow().setAttributes(lp);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Successful picker results replace the photo list. The address screen reports back with
        // result code 1 instead of RESULT_OK.
        if(resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                // If no intent comes back, the previous contents of `photos` are reused. A null
                // list from the intent leaves the selection empty.
                if (data != null)
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                selectedPhotos.clear();
                if (photos != null){
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();

            }

            else if (requestCode == 1) {
                // The camera writes to the path held by captureManager, and that single path
                // replaces the current selection.
                photos = new ArrayList<>();
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);
                selectedPhotos.clear();
                if (photos !=null)
                    selectedPhotos.addAll(photos);
                mPhotoAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1) {
            // Only a reply tagged "service" is used. It fills the address text and stores the
            // coordinates that request() later converts and sends.
            Bundle bundle = data.getExtras();
            if (bundle.getString("table").equals("service")) {
                mServiceAddrTv.setText(bundle.getString("Snippet") + bundle.getString("Title"));
                servicelat = bundle.getDouble("lat");
                servicelng = bundle.getDouble("lng");
            }
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Both server replies come here, told apart by the URL they were posted to.
        switch (url){
            case "client/paotui/chongwu":
                ProgressHUD.dismiss();
                try {
                    // An error of "0" means success. The order id and the submitted totalPrice go
                    // to the payment screen, and this screen closes. Any other value shows the
                    // server's message.
                    if (apiResponse.error.equals("0")){
                        Toast.makeText(getContext(), "下单成功", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(this,OrderPayActivity.class);
                        i.putExtra("type","paotui");
                        i.putExtra("order_id",apiResponse.data.order_id);
                        i.putExtra("amount",totalPrice);
                        i.putExtra("you_hui","0.00");
                        startActivity(i);
                        finish();
                    }else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Any exception while reading the reply shows a generic toast, and the
                    // exception is saved to a local file through Utils.
                    Toast.makeText(this , R.string.程序出现了异常, 0).show();
                    //保存到本地
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/paotui/gongshi":
                try {
                    // Shows the starting price and makes it the base of the fee. A non-numeric
                    // price makes parseInt throw, which ends in the catch below.
                    runInfo = apiResponse.data.config;
                    mPriceIntroTv.setText("起步价格 : " + runInfo.chongwu_start_price + "元");
                    // gress must be set before the user moves the seek bar, because the listener
                    // adds the progress to it.
                    gress = Integer.parseInt(runInfo.chongwu_start_price);
                    num_tv.setText(gress+"");
                    mFeeTv.setText("￥" + gress);
                    mTotalPriceTv.setText("￥" + gress);
                }catch (Exception e){
                    Toast.makeText(this , R.string.程序出现了异常, 0).show();
                    //保存到本地
                    Utils.saveCrashInfo2File(e);
                }
                break;
            default:
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Dismisses the loading message on every failure, including the price request, which never
        // showed one.
        ProgressHUD.dismiss();
    }
}
