/*
 * Collects a restaurant seat-holding order and submits it to the server. The form takes a request
 * text, at most one photo from the camera or album, an optional voice recording, an address picked
 * on a map screen, a door number, a contact, a phone and a time chosen in a wheel dialog. Its fee
 * is a server-supplied start price plus the seek bar's position. The fee is fetched from
 * "client/paotui/gongshi" in initData. The submit button posts everything as one multipart request
 * to "client/paotui/seat". A successful reply hands the order id and the shown total to
 * OrderPayActivity, and this screen then closes.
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
 * Acts as the click listener for the back, submit, address and time views, and as the photo
 * adapter's item listener. It is also the HTTP callback target, so onSuccesOperation tells the two
 * requests apart by their URL.
 */
public class SeatActivity extends BaseActivity implements View.OnClickListener, SelectedPhotoAdapter.OnPhotoItemClickListener {

    /**
     * One fixed file is handed to the recorder, checked for existence in soundUse, played back,
     * and uploaded as the "voice" part.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/jianghu.mp3";
    private LinearLayout sound_file;
    private ImageView mBack;
    private TextView mTitleName;
    private Button mComFirmBtn;
    private EditText mRequestEt;
    /**
     * Kept apart from request code 1 (camera) and 0 (address map), because onActivityResult
     * branches on these values.
     */
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    RecyclerView mRecyclerView;
    private SelectedPhotoAdapter mPhotoAdapter;
    /**
     * The adapter holds this same list object, so it is only ever changed in place (clear and
     * addAll) and then notified. Assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<String>();
    /**
     * Scratch list holding the latest picker or camera result before it is copied into
     * selectedPhotos.
     */
    private List<String> photos = new ArrayList<>();
    private ImageCaptureManager captureManager;
    private String mImagePath;
    private RecordButton mRecordbutton;
    private TextView txttime;
    private DisplayMetrics displaysMetrics;
    private double width;
    /**
     * Pixels the num_tv label moves per unit of seek bar progress; computed in initData.
     */
    private double fDensity;
    private SeekBar seekBar;
    private TextView num_tv;
    /**
     * Start price from the server and the base that seek bar progress is added to. It stays 0
     * until the price reply arrives.
     */
    private int gress=0;
    private TextView mFeeTv;
    private TextView mTotalPriceTv;
    private TextView mPriceIntroTv;

    private TextView mServiceAddrTv;
    private EditText mServiceDoorNumEt;
    private EditText mServiceContactEt;
    private EditText mServicePhoneEt;
    private TextView mServiceTimeTv;
    private double servicelat;
    private double servicelng;
    private LinearLayout mServiceAddrLl;
    private LinearLayout mServiceTimeLl;

    private View animView;
    /**
     * Service time sent as "time". It stays 0 until the time dialog's confirm button sets it.
     */
    private long time;
    private String voicePath;
    /**
     * Whole seconds of the last recording, sent only while the voice bar is visible.
     */
    private int voice_time;
    private RunInfo runInfo;

    /**
     * Captured from the total TextView at submit and forwarded as the payment amount.
     */
    String totalPrice = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_queue);
        initView();
        onCrash();
    }
    @Override
    protected void initView(){
        // Keeps the soft keyboard closed when the screen opens, even though the form has several
        // EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("餐馆占座");

        mRequestEt = (EditText) findViewById(R.id.et_request_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A one-column grid, so photos stack vertically.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 1));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        captureManager = new ImageCaptureManager(this);
        mRecordbutton = (RecordButton) findViewById(R.id.microphone);
        sound_file = (LinearLayout) findViewById(R.id.yuying);
        txttime = (TextView) findViewById(R.id.time_text);
        animView = findViewById(R.id.id_recoder_anim);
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
        seekBar = (SeekBar) findViewById(R.id.seekBarId);
        num_tv=(TextView) findViewById(R.id.num_tv);
        mComFirmBtn=(Button) findViewById(R.id.button);
        mComFirmBtn.setOnClickListener(this);
        mPriceIntroTv = (TextView) findViewById(R.id.tv_start_price_introduce);
    }
    @Override
    public void initData(){
        // The recorder writes to the same path that soundUse checks and request uploads.
        mRecordbutton.setSavePath(path);
        mRecordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            public void onFinishedRecord(String audioPath, long ms) {
                // Integer division truncates, so a 2999 ms recording counts as 2 s.
                long secs = ms / 1000;
                voice_time = (int)secs;
                soundUse(voice_time+"s");
            }
        });

        // Long-pressing hides the voice bar. Because request checks this visibility, a hidden bar
        // drops both voice_time and the voice file from the submission.
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                sound_file.setVisibility(View.GONE);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        displaysMetrics=getResources().getDisplayMetrics();
        width=displaysMetrics.widthPixels;
        // Screen width minus a 51 dp margin, divided into 108 steps. For example, 1080 px wide
        // with 153 px for the margin gives (1080 - 153) / 108 ≈ 8.58 px per step.
        fDensity=(width-Utils.dip2px(SeatActivity.this, 51))/(double)108;
        initSeekBarProgress();

        // The reply lands in the "client/paotui/gongshi" branch of onSuccesOperation, which sets
        // gress.
        requestPaoTuiData("client/paotui/gongshi");
    }

    private void initSeekBarProgress() {
        // Resetting to 0 before the listener is attached means this call triggers no label or
        // price update.
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // At 8.58 px per step, progress 10 gives a left margin of (int) 85.8 = 85 px, so
                // the number follows the thumb.
                paramsStrength.leftMargin=(int) (fDensity*progress);
                num_tv.setLayoutParams(paramsStrength);
                // Shown fee is start price plus progress; for example, a start price of 5 and
                // progress 3 display 8 and ¥8. The total text is what submit later parses as the
                // amount.
                num_tv.setText(""+(gress+progress));
                mFeeTv.setText("￥" + (gress + progress));
                mTotalPriceTv.setText("￥"+(gress + progress));
            }
        });
    }

    private void soundUse(String time) {
        File file = new File(path);
        // The voice bar appears only if the recorder actually left a file at path.
        if (file.exists()) {
            voicePath = path;
            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(time);
            // The listener is replaced after each recording, and every version plays the same
            // file.
            animView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the previously animated view to its still image before starting a new
                    // animation.
                    if (animView != null) {
                        animView.setBackgroundResource(R.mipmap.audio1_l);
                        animView = null;
                    }

                    // findViewById on a view also matches the view itself. This therefore restores
                    // animView to the clicked view after it was nulled above.
                    animView = view.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);
                    final AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                    animation.start();

                    // On completion the animation stops, and whatever animView then refers to gets
                    // the still image back.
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
        // The Intent is only used by the address branch.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.button:
            // With no stored token the user is sent to log in and nothing is submitted.
            if(Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))){
                Utils.getLogin(getContext());
            }else {
                String serviceTime = mServiceTimeTv.getText().toString().trim();
                String info = mRequestEt.getText().toString().trim();
                String serviceAddr = mServiceAddrTv.getText().toString().trim();
                String doorNum = mServiceDoorNumEt.getText().toString().trim();
                String contact = mServiceContactEt.getText().toString().trim();
                String phone = mServicePhoneEt.getText().toString().trim();
                // Strips the one-character "￥" prefix that both price writers put in front, so
                // "￥8" becomes "8".
                totalPrice = mTotalPriceTv.getText().toString().trim().substring(1);
                // The request text is checked first. Then all five service fields must be
                // non-empty before any network call.
                if (Utils.isEmpty(info)) {
                    Toast.makeText(getContext(), "购买的物件及要求不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isEmpty(serviceAddr) || Utils.isEmpty(doorNum) || Utils.isEmpty(contact) || Utils.isEmpty(phone) || Utils.isEmpty(serviceTime)) {
                    Toast.makeText(this.getContext(), "请补全服务信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                request("client/paotui/seat", serviceAddr, doorNum, contact, phone, info, totalPrice);
            }
                break;
            case R.id.service_addr_layout:
                // The address screen is started with request code 0. It answers with result code 1
                // and echoes "table" back, which onActivityResult checks.
                i.setClass(this,AddressMapActivity.class);
                i.putExtra("type", "pet");
                i.putExtra("table","service");
                startActivityForResult(i, 0);
                break;
            case R.id.service_time_layout:
                setTime(mServiceTimeTv);
                break;
        }
    }
    public void request(String url,String addr,String house,String contact,String mobile,String info,String paotui_amount){
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The epoch-style value from the time dialog, or 0 if it was never confirmed.
            object.put("time",time);
            object.put("addr",addr);
            object.put("house",house);
            object.put("contact",contact);
            object.put("mobile",mobile);
            // The map coordinates pass through Utils.google_bd_encrypt before sending. Longitude
            // and latitude come from two separate calls with the same inputs.
            object.put("lng",Utils.google_bd_encrypt(servicelat, servicelng).longitude);
            object.put("lat", Utils.google_bd_encrypt(servicelat, servicelng).latitude);
            object.put("intro", info);
            // The same visibility test guards the voice file part below, so the duration and the
            // file are sent together or not at all.
            if(sound_file.getVisibility()==View.VISIBLE){
                object.put("voice_time",voice_time);
            }
            // Sent without the currency sign, as a string.
            object.put("paotui_amount",paotui_amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // All scalar fields travel as one JSON string in a single "data" form part.
        String data = object.toString();
        params.addFormDataPart("data", data);
        // Adds one "photo" part per selected path, reusing the same field name each time.
        if (selectedPhotos.size() != 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                // Compresses each photo into a copy in the cache directory, so the user's selected
                // file is left untouched and the copy is uploaded.
                params.addFormDataPart("photo", Utils.compressedCopy(this, picPath, i));
            }
        }
        if (sound_file.getVisibility() == View.VISIBLE){
            params.addFormDataPart("voice",new File(path));
        }
        // Dismissed in the seat reply branch or in onFailureOperation.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url, params, this);

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The base handling runs before the per-URL branches below.
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            case "client/paotui/seat":
                ProgressHUD.dismiss();
                try {
                    // An error code of "0" means success. Any exception here, such as a null
                    // field, is caught below, shown as a toast and saved to a crash file.
                    if(apiResponse.error.equals("0")){
                        Toast.makeText(getContext(), "下单成功", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(this, OrderPayActivity.class);
                        i.putExtra("type","paotui");
                        // The amount is the totalPrice captured at submit, and the discount is
                        // fixed at "0.00".
                        i.putExtra("order_id",apiResponse.data.order_id);
                        i.putExtra("amount",totalPrice);
                        i.putExtra("you_hui","0.00");
                        startActivity(i);
                        // Closing this screen means Back from payment does not return to the
                        // filled form.
                        finish();
                    }else{
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/paotui/gongshi":
                ProgressHUD.dismiss();
                try {
                    if(apiResponse.error.equals("0")){
                        runInfo = apiResponse.data.config;
                        mPriceIntroTv.setText("起步价格 : " + runInfo.seat_start_price + "元");
                        // Integer.parseInt accepts only whole numbers. A value like "5.00" throws,
                        // goes to the catch below, and leaves gress unchanged.
                        gress=Integer.parseInt(runInfo.seat_start_price);
                        // Shows the start price alone. Seek bar progress is added back on its next
                        // change.
                        num_tv.setText(gress+"");
                        mFeeTv.setText("￥" + gress);
                        mTotalPriceTv.setText("￥"+gress);
                    }else{
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Any failure closes the loading HUD so the screen does not stay blocked.
        ProgressHUD.dismiss();
    }

    public void requestPaoTuiData(String url){
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            // The "seat" type is the only field in this price request.
            object.put("type","seat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * Builds a three-wheel day/hour/minute picker. On confirm it writes a readable label into
     * textView and stores an epoch-style value in time.
     */
    private void setTime(final TextView textView){
        final List<String> dayContent = new ArrayList<String>();
        dayContent.add("今天");
        dayContent.add("明天");
        dayContent.add("后天");
        final List<String> hourContent = new ArrayList<String>();
        // Hours are zero-padded "00" to "23" and minutes "00" to "59", so the labels fit the HH:mm
        // pattern used on confirm.
        for(int i =0;i<24;i++){
            if(i<10){
                hourContent.add("0"+ i);
            }else{
                hourContent.add("" + i);
            }
        }
        final List<String> minuteContent = new ArrayList<String>();
        for(int i =0;i<60;i++){
            if(i<10){
                minuteContent.add("0"+ i);
            }else{
                minuteContent.add("" + i);
            }
        }
        LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog builder supplies the container.
        final View layout1 = inflater1.inflate(R.layout.time_picker, null);
        final CycleWheelView dayWheel = (CycleWheelView) layout1.findViewById(R.id.cycleWheelView);
        final CycleWheelView hourWheel = (CycleWheelView) layout1.findViewById(R.id.cycleWheelView1);
        final CycleWheelView minuteWheel = (CycleWheelView) layout1.findViewById(R.id.cycleWheelView2);
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        // 设置对话框显示内容
        build.setView(layout1);
        //设置日期
        dayWheel.setLabels(dayContent);
        try {
            // setWheelSize throws a checked exception. Each failure is only printed, and the wheel
            // keeps going with its labels.
            dayWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        //设置小时
        hourWheel.setLabels(hourContent);
        try {
            hourWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        //设置分钟
        minuteWheel.setLabels(minuteContent);
        try {
            minuteWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        // Each wheel wraps around and starts on its first label: the first day, hour 00 and minute
        // 00.
        dayWheel.setCycleEnable(true);
        dayWheel.setSelection(0);
        dayWheel.setAlphaGradual(0.6f);
        dayWheel.setDivider(Color.parseColor("#abcdef"), 2);
        dayWheel.setSolid(0xFFFFFFFF, 0xFFFFFFFF);
        dayWheel.setLabelColor(0xFF0000FF);
        dayWheel.setLabelSelectColor(0xFFFF0000);
        // The selection listeners only log. The chosen values are read once, when the user
        // confirms.
        dayWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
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
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the centred labels at confirmation time.
                String day = dayWheel.getSelectLabel();
                String hour = hourWheel.getSelectLabel();
                String minute = minuteWheel.getSelectLabel();

                Calendar calendar = Calendar.getInstance();
                int y = calendar.get(Calendar.YEAR);
                // Calendar months count from 0, so 1 is added. Month and day are not zero-padded,
                // so month 3 appears as "3".
                int m = calendar.get(Calendar.MONTH) + 1;
                int d = calendar.get(Calendar.DATE);
                // Combines today's date with the chosen hour and minute. The day offset is added
                // later as a number.
                String now = y + "-" + m + "-" + d + " " + hour + ":" + minute;
                // The label shown to the user keeps the day word, for example the second day label
                // followed by "09:05".
                String nowd = day + " " + hour + ":" + minute;
                System.out.println("now-->" + now);
                String nowl = Utils.convertTime(now, "yyyy-MM-dd HH:mm");
                System.out.println("now-->" + nowl);
                // Matched against the same literals placed in dayContent, so the two lists must
                // stay in step.
                if (day.equals("今天")) {
                    time = Long.parseLong(nowl);
                    System.out.println("today-->" + time);
                } else if (day.equals("明天")) {
                    // Adds 24*60*60 = 86400 for the second day label and 172800 for the third, in
                    // the unit that convertTime returns.
                    time = Long.parseLong(nowl) + 24 * 60 * 60;
                    System.out.println("nowl-->" + time);
                    // The converted date is only printed.
                    String nowd2 = Utils.convertDate(time, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowd2);
                } else if (day.equals("后天")) {
                    time = Long.parseLong(nowl) + 24 * 60 * 60 * 2;
                    System.out.println("nowl-->" + time);
                    String nowd2 = Utils.convertDate(time, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowd2);

                }
                // The TextView gets the readable label, while the numeric value lives in the time
                // field for request.
                textView.setText(nowd);
                dialog.cancel();
            }
        });
        build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        build.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player when the activity is destroyed.
        MediaManager.release();
    }

    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the list size lies past the last photo and is treated as the add
        // cell. It offers camera or album (type 1), while a real photo offers preview or delete
        // (type 2).
        if(position == selectedPhotos.size()){
            CommonDialog("拍照","从相册选取",1);
        }else{
            CommonDialog("预览照片","删除照片",2);
        }
    }

    /**
     * The same two-button dialog serves both cases, with type choosing what each button does.
     */
    private void CommonDialog(String camera,String album,final int type) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 1) {
                    try {
                        // captureManager remembers the file it prepared. onActivityResult reads it
                        // back under request code 1.
                        Intent intent = captureManager.dispatchTakePictureIntent();
                        startActivityForResult(intent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    Intent intent = new Intent();
                    intent.setClass(SeatActivity.this,PreviewActivity.class);
                    // The preview screen reads the list through a static field rather than from
                    // intent extras.
                    Global.selectedPhotos = selectedPhotos;
                    startActivity(intent);
                }
            }
        });

        photoDialog.setAlbumButton(album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type == 1) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(SeatActivity.this);
                    // The picker is limited to one photo.
                    intent.setPhotoCount(1);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                }else{
                    // Delete clears every selected photo, not only the tapped one.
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
        //设置dialog的宽度为屏幕宽度
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = display.getWidth();//设置宽度
        photoDialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results arrive with RESULT_OK. The map screen's result is handled under
        // result code 1 below.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                if (data != null) {
                    // If no data came back, the previous photos list is copied in again.
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                selectedPhotos.clear();
                if (photos != null)
                    selectedPhotos.addAll(photos);
                mPhotoAdapter.notifyDataSetChanged();
            }else if(requestCode == 1){
                // A camera shot replaces the whole selection with the single captured file.
                photos = new ArrayList<String>();
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);
                selectedPhotos.clear();
                if (photos != null)
                    selectedPhotos.addAll(photos);
                mPhotoAdapter.notifyDataSetChanged();
            }
        }else if(resultCode==1){
            Bundle b = data.getExtras();
            if(b.getString("table").equals("service")) {
                mServiceAddrTv.setText(b.getString("Snippet") + b.getString("Title"));
                servicelat=b.getDouble("lat");
                servicelng=b.getDouble("lng");
            }
        }
    }

}
