/*
 * Collects a "deliver for me" errand order from a form and submits it to the server. The form
 * covers pickup and delivery times and addresses, one photo, an optional voice clip and a weight.
 * On start the activity asks the server for the pricing rules and stores them in runInfo. After
 * that, each address result or weight edit recomputes the distance and the base fee through
 * number(), and the SeekBar adds an optional amount on top. The submit button checks every field,
 * then posts the order with its files, and onSuccesOperation opens payment for the order id the
 * server returns. Address and camera results come back through onActivityResult, and both server
 * replies come back through onSuccesOperation, told apart by URL.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elbera.communityclient.adapter.UploadImageAdapter;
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
import com.elbera.communityclient.widget.NoScrollGridView;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.RecordButton;
import com.elbera.communityclient.widget.SelectPicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮我送
 */

public class HelpDeliverActivity extends BaseActivity implements View.OnClickListener, SelectedPhotoAdapter.OnPhotoItemClickListener {
    /**
     * Request code for the photo picker. The camera uses 1 and the address map uses 0, while
     * address results are recognised by resultCode 1, not by request code.
     */
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    private ImageView mBack;
    private TextView mTitleName;
    //照片
    private SelectedPhotoAdapter mPhotoAdapter;
    RecyclerView mRecyclerView;
    private ImageCaptureManager captureManager; // 相机拍照处理类

    private EditText mRequestEt;
    /**
     * mFeeTv, mTotalPriceTv and num_tv always show the same amount; on submit the fee is read back
     * from mFeeTv's text.
     */
    private TextView mFeeTv, mTotalPriceTv, mPriceIntoduceTv, mExDistancePriceTv, mExWeightTv;
    private EditText mWeightEt;
    private LinearLayout mGetTimeLl, mGetAddrLl, mReceiveTimeLl, mReceiveAddrLl;
    private EditText mGetDoorNumEt, mGetContactEt, mGetContactPhoneEt;
    private EditText mReceiveDoorNumEt, mReceiveContactEt, mReceivePhoneEt;
    private RecordButton mRecordbutton;
    private LinearLayout sound_file;
    private TextView txttime;
    private TextView getTimeText, getAddrTv, distanceText, outTimeText, outAddrTv;
    private View animView;
    private Button mConfirmBtn;
    private ImageView mSwithIv;
    //话筒
    private DisplayMetrics displaysMetrics;
    private double width;
    /**
     * Pixels per SeekBar step, computed in initView and used to slide num_tv along with the thumb.
     */
    private double fDensity;

    /**
     * The single file that recording, playback and the voice upload all use.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jianghu.mp3";
    private SeekBar seekBar;
    private TextView num_tv;
    private String voicePath;
    /**
     * Recording length in whole seconds, shown beside the clip and sent as voice_time.
     */
    private int voice_time;
    private SelectPicPopupWindow menuWindow; // 自定义的从底部弹出的拍照对话框
    private NoScrollGridView gridView;
    private UploadImageAdapter adapter;
    /**
     * Raw pickup (get) and delivery (out) coordinates. A latitude of 0 means that side has not
     * been picked yet, so no distance is computed. dis holds the last distance.
     */
    private double outlat, outlng, getlat, getlng, dis;
    /**
     * Pickup and delivery timestamps set by setTime; they stay 0 until a time is confirmed.
     */
    private long time, o_time;

    /**
     * Weight parsed from mWeightEt. 0 means empty, and submitting is refused while it is 0.
     */
    private int weight = 0;
    /**
     * Base fee: the start price from the server, later replaced by each number() result. The
     * SeekBar adds its progress on top of it for display.
     */
    private int gress = 0;
    /**
     * Paths of the chosen photos. This list is cleared and refilled in place and is never
     * reassigned.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Scratch list that onActivityResult fills from the picker or camera before copying it into
     * selectedPhotos.
     */
    List<String> photos = new ArrayList<>();
    /**
     * Pricing rules from client/paotui/gongshi. It is null until that reply arrives, and while it
     * is null number() leaves the price alone.
     */
    private RunInfo runInfo;

    /**
     * Fee string without the currency sign, saved at submit so onSuccesOperation can pass it to
     * the payment screen.
     */
    private String fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_deliver);
        initView();
        onCrash();
    }


    @Override
    protected void initView() {
        // Stops the keyboard from opening by itself when the form first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //title
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("帮我送");

        //请求
        mRequestEt = (EditText) findViewById(R.id.et_request_content);
        //照片
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 1));
        // Each change made to selectedPhotos later is followed by notifyDataSetChanged on this
        // adapter.
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        captureManager = new ImageCaptureManager(this);

        //取货时间地址
        mGetTimeLl = (LinearLayout) findViewById(R.id.get_time_layout);
        mGetAddrLl = (LinearLayout) findViewById(R.id.get_addr_layout);
        mGetDoorNumEt = (EditText) findViewById(R.id.get_plate);
        mGetContactEt = (EditText) findViewById(R.id.get_name);
        mGetContactPhoneEt = (EditText) findViewById(R.id.get_phone);
        getAddrTv = (TextView) findViewById(R.id.get_addr);
        getTimeText = (TextView) findViewById(R.id.get_time);
        //送达时间地址
        mReceiveTimeLl = (LinearLayout) findViewById(R.id.out_time_layout);
        mReceiveAddrLl = (LinearLayout) findViewById(R.id.out_addr_layout);
        mReceiveDoorNumEt = (EditText) findViewById(R.id.out_plate);
        mReceiveContactEt = (EditText) findViewById(R.id.out_name);
        mReceivePhoneEt = (EditText) findViewById(R.id.out_phone);


        distanceText = (TextView) findViewById(R.id.distance_text);
        mFeeTv = (TextView) findViewById(R.id.tv_fee);
        mTotalPriceTv = (TextView) findViewById(R.id.tv_price);
        mWeightEt = (EditText) findViewById(R.id.et_product_weight);
        outTimeText = (TextView) findViewById(R.id.out_time);

        //送达地址选择
        mReceiveAddrLl.setOnClickListener(this);
        outAddrTv = (TextView) findViewById(R.id.out_addr);

        //取货时间地址
        mGetAddrLl.setOnClickListener(this);
        mGetTimeLl.setOnClickListener(this);
        mReceiveTimeLl.setOnClickListener(this);

        mRecordbutton = (RecordButton) findViewById(R.id.microphone);  //录音按钮
        sound_file = (LinearLayout) findViewById(R.id.yuying);  //已录语音的控件
        txttime = (TextView) findViewById(R.id.time_text); //录音时间
        animView = findViewById(R.id.id_recoder_anim);
        // Points the record button at path, which soundUse checks and request uploads.
        mRecordbutton.setSavePath(path);  //设置录音保存路径
        //录音监听
        mRecordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long seconds) {
                // The second argument is divided by 1000 and truncated before display, so 4500
                // becomes 4 and shows as "4s".
                long l = seconds / 1000;
                voice_time = (int) l;
                soundUse(voice_time + "s");
            }
        });

        //删除已录语音
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Hiding the clip view also drops the voice file from the upload, because request
                // only attaches it while the view is VISIBLE. voice_time is still sent.
                sound_file.setVisibility(View.GONE);
                return false;
            }
        });

        displaysMetrics = this.getResources().getDisplayMetrics();
        //屏幕宽度
        width = displaysMetrics.widthPixels;
        // Worked example: a 1080px-wide screen at density 3 gives 51dp = 153px, so (1080 - 153) /
        // 108 ≈ 8.58px per step.
        fDensity = ((width - Utils.dip2px(this, 51)) / 108); //每一格进度对应的像素宽度
        seekBar = (SeekBar) findViewById(R.id.seekBarId);
        num_tv = (TextView) findViewById(R.id.num_tv);

        mConfirmBtn = (Button) findViewById(R.id.button);
        mConfirmBtn.setOnClickListener(this);

        mSwithIv = (ImageView) findViewById(R.id.iv_switch);
        mSwithIv.setOnClickListener(this);

        mPriceIntoduceTv = (TextView) findViewById(R.id.tv_price_introduce);
        mExDistancePriceTv = (TextView) findViewById(R.id.tv_express_distance_price);
        mExWeightTv = (TextView) findViewById(R.id.tv_express_weight_price);

    }

    @Override
    public void initData() {
        initSeekBarProgress();
        // Each weight edit recomputes the distance text and the base fee, but only after both
        // addresses have coordinates.
        mWeightEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field resets weight to 0; anything else is parsed as an int.
                if (!Utils.isEmpty(mWeightEt.getText().toString().trim())) {
                    weight = Integer.parseInt(mWeightEt.getText().toString().trim());
                } else {
                    weight = 0;
                }
                // Both latitudes must be non-zero, otherwise there is no distance to price.
                if (outlat != 0 && getlat != 0) {
                    // The distance is truncated to an int. Below 1000 it shows as "小于1km",
                    // otherwise it is divided by 1000 and shown with the "#.##" pattern.
                    dis = (int) Utils.Distance(getlat, getlng, outlat, outlng);
                    String dist = "";
                    if (dis < 1000) {
                        dist = "小于1km";
                    } else {
                        dist = Utils.setFormat("#.##", dis / 1000 + "") + "km";
                    }
                    // The kilometre count passed to number() is dis / 1000 formatted with "#" and
                    // parsed back to an int.
                    distanceText.setText(dist);

                    Log.e("xxxxxxxxxxxxx2", weight + "");
                    //计算运费
                    number(weight, Integer.parseInt(Utils.setFormat("#", dis / 1000 + "")));

                }
            }
        });
        //获取跑腿计价参数
        requestPaoTuiData("client/paotui/gongshi");
    }

    private void initSeekBarProgress() {
        // Starts with no extra amount, so the display equals gress.
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            /**
             * 主要是实现SeekBar的拖动与值的算法
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fresh WRAP_CONTENT params are built on each change so that only leftMargin moves
                // num_tv.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Worked example: with fDensity 8.58 and progress 10, num_tv moves 85px to the
                // right.
                params2.leftMargin = (int) (progress * fDensity);
                num_tv.setLayoutParams(params2);
                // Displayed fee = gress + progress. With base 19 and progress 5, all three views
                // show 24.
                num_tv.setText((gress + progress) + "");
                mFeeTv.setText("￥" + (gress + progress));
                mTotalPriceTv.setText("￥" + (gress + progress));
            }

            /**
             * 开始拖动
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            /**
             * 停止拖动
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Shows the recorded clip and wires tap-to-play. Nothing happens if no file exists at path.
     */
    private void soundUse(String time) {
        File file = new File(path); // 录音路径
        // The existence check keeps the clip view hidden when recording produced no file.
        if (file.exists()) {
            voicePath = path;
            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(time);

            animView.setOnClickListener(new View.OnClickListener() {


                public void onClick(View v) {
                    // Puts the static icon back on the view that was animating before, so only one
                    // view animates.
                    if (animView != null) {
                        animView.setBackgroundResource(R.mipmap.audio1_l);
                        animView = null;
                    }
                    // The tapped view is the animation view itself, so the lookup returns v and
                    // animView points at it again.
                    animView = v.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);
                    final AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                    animation.start();

                    // The animation runs until playback completes, then the static icon is
                    // restored.
                    MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            animation.stop();
                            animView.setBackgroundResource(R.mipmap.audio1_l);

                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a three-wheel dialog (day from today to two days ahead, hour, minute). On confirm it
     * stores a timestamp in time when type is "get", or in o_time when type is "out", and writes
     * the day/hour/minute label into textView.
     */
    private void setTime(final TextView textView, final String type) {
        //日期
        final List<String> dayContent = new ArrayList<String>();
        dayContent.add("今天");
        dayContent.add("明天");
        dayContent.add("后天");
        //时间
        Calendar mCal = Calendar.getInstance();
        int hour = mCal.get(Calendar.HOUR_OF_DAY);
        int minute = mCal.get(Calendar.MINUTE);

        //小时
        final List<String> hourContent = new ArrayList<String>();
        // Hours are padded to two digits, 00 to 23; minutes below do the same for 00 to 59.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourContent.add("0" + i);
            } else {
                hourContent.add("" + i);
            }
        }

        //分钟
        final List<String> minuteContent = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteContent.add("0" + i);
            } else {
                minuteContent.add("" + i);
            }
        }

        // The wheels live in this inflated layout, which becomes the dialog's custom view.
        LayoutInflater inflater = (LayoutInflater) HelpDeliverActivity.this.getSystemService(HelpDeliverActivity.this.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.time_picker, null);
        final CycleWheelView dayWheel = (CycleWheelView) layout.findViewById(R.id.cycleWheelView);
        final CycleWheelView hourWheel = (CycleWheelView) layout.findViewById(R.id.cycleWheelView1);
        final CycleWheelView minuteWheel = (CycleWheelView) layout.findViewById(R.id.cycleWheelView2);
        AlertDialog.Builder builder = new AlertDialog.Builder(HelpDeliverActivity.this); // 创建一个选择框
        builder.setView(layout);
        dayWheel.setLabels(dayContent);
        // If a size is rejected, the exception is only printed and the dialog still opens.
        try {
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

        // Every wheel starts at its first entry, so the dialog opens on 今天 00:00. Cycling lets the
        // wheel wrap from the last entry to the first.
        dayWheel.setCycleEnable(true);
        dayWheel.setSelection(0);
        dayWheel.setAlphaGradual(0.6f);
        dayWheel.setDivider(Color.parseColor("#abcdef"), 2);
        dayWheel.setSolid(Color.WHITE, Color.WHITE);
        dayWheel.setLabelColor(Color.BLUE);
        dayWheel.setLabelSelectColor(Color.RED);
        // Selection listeners only log; the values are read from the wheels on confirm.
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
        hourWheel.setSolid(Color.WHITE, Color.WHITE);
        hourWheel.setLabelColor(Color.BLUE);
        hourWheel.setLabelSelectColor(Color.RED);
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
        minuteWheel.setSolid(Color.WHITE, Color.WHITE);
        minuteWheel.setLabelColor(Color.BLUE);
        minuteWheel.setLabelSelectColor(Color.RED);
        minuteWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String daylabel = dayWheel.getSelectLabel();
                String hourlabel = hourWheel.getSelectLabel();
                String minutelabel = minuteWheel.getSelectLabel();
                long times = 0;
                /**
                 * 用今天的日期拼接所选的时分并转换成时间戳，
                 * 再按所选的日期加上相应的天数
                 */
                Calendar calendar = Calendar.getInstance();
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH) + 1;
                int d = calendar.get(Calendar.DAY_OF_MONTH);

                // Builds today's date with the chosen hour and minute. Month and day are not
                // zero-padded, and parsing relies on the "yyyy-MM-dd HH:mm" pattern.
                String nows = y + "-" + m + "-" + d + " " + hourlabel + ":" + minutelabel;
                // Text shown in the field, e.g. "明天 09:30", built from the labels and not from the
                // timestamp.
                String lable3 = daylabel + " " + hourlabel + ":" + minutelabel;
                System.out.println("now-->" + nows);
                String now = Utils.convertTime(nows, "yyyy-MM-dd HH:mm");
                System.out.println("now-->" + now);
                // The day label picks how many days to add. The additions are in seconds (86400
                // per day), so convertTime's result is treated as a seconds timestamp.
                if (daylabel.equals("今天")) {

                    times = Long.parseLong(now);
                    System.out.println("today-->" + times);
                } else if (daylabel.equals("明天")) {

                    // Worked example: if today at the chosen time converts to T, choosing 明天 gives
                    // T + 86400 and 后天 gives T + 172800.
                    times = Long.parseLong(now) + 24 * 60 * 60;
                    System.out.println("nowl-->" + times);
                    String nowd = Utils.convertDate(times, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowd);

                } else if (daylabel.equals("后天")) {
                    times = Long.parseLong(now) + 2 * 24 * 60 * 60;

                    System.out.println("nowl-->" + times);
                    String nowd = Utils.convertDate(times, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowd);
                }
                // Any type other than "get" or "out" computes the value but stores it nowhere.
                if (type.equals("get")) {
                    time = times;
                    System.out.println("ssss-->" + time);
                } else if (type.equals("out")) {
                    o_time = times;
                    System.out.println("ssss-->" + o_time);
                }


                textView.setText(lable3);
                // Closes the dialog once the value and the label are set.
                dialogInterface.cancel();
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

    //计价格
    public int number(float x, float y) {
        // Computes the base fee as start price + (x - start kg) * extra-kg price + (y - start km)
        // * extra-km price. Each extra term counts only when it is positive, and the total is
        // truncated to int. x is the weight and y is whole kilometres. The result becomes the new
        // gress, refreshes all fee views and resets the SeekBar.
        if (runInfo == null) {
            return gress;
        }

        // The rules arrive as strings. A value that is not numeric makes parseFloat throw here.
        float Start_kg = Float.parseFloat(runInfo.song_start_kg);
        float Addkg_price = Float.parseFloat(runInfo.song_addkg_price);

        float Start_km = Float.parseFloat(runInfo.song_start_km);
        float Addkm_price = Float.parseFloat(runInfo.song_addkm_price);

        Log.e("++++++++++++", "startKg=" + Start_kg);
        Log.e("++++++++++++", "addKg=" + Addkg_price);
        Log.e("++++++++++++", "startKm=" + Start_km);
        Log.e("++++++++++++", "addKm=" + Addkm_price);
        Log.e("++++++++++++", "x=" + x);
        Log.e("++++++++++++", "y=" + y);
        float num = 0;
        float num1 = 0;
        // A weight at or under the start weight adds nothing.
        if (x - Start_kg > 0) {
            num = (x - Start_kg) * Addkg_price;
        }
        if (y - Start_km > 0) {
            num1 = (y - Start_km) * Addkm_price;
        }
        // Worked example: start price 10, start 5kg at 2 per kg, start 3km at 1.5 per km, 8kg over
        // 5km gives 3*2 + 2*1.5 = 9, so (int)(3 + 16) = 19.
        int result = (int) (num1 + (num + Float.parseFloat(runInfo.song_start_price)));
        // Storing the result as gress lets the SeekBar listener add its progress to the new base.
        gress = result;
        num_tv.setText(result + "");
        mFeeTv.setText("￥" + result);
        mTotalPriceTv.setText("￥" + result);
        // Resetting progress makes the displayed fee equal the new base again.
        seekBar.setProgress(0);
        Log.e("++++++++++++", "计算结果:" + result);
        return result;
    }


    @Override
    public void onClick(View view) {


        // A single Intent is shared by the branches that open the address map.
        Intent i = new Intent();
        switch (view.getId()) {

            case R.id.title_back:
                finish();
                break;

            case R.id.button:
                // Without a saved token, the user is sent to login and nothing is validated or
                // sent.
                String token = (String) SharedPreferencesUtil.getData(getContext(), "token", "");
                if (Utils.isEmpty(token)) {
                    Utils.getLogin(getContext());
                    return;
                }
                String get_time = getTimeText.getText().toString().trim();
                String receive_time = outTimeText.getText().toString().trim();
                String get_addr = getAddrTv.getText().toString().trim();
                String receive_addr = outAddrTv.getText().toString().trim();
                String get_door_num = mGetDoorNumEt.getText().toString().trim();
                String receive_door_num = mReceiveDoorNumEt.getText().toString().trim();
                String get_contact = mGetContactEt.getText().toString().trim();
                String receive_contact = mReceiveContactEt.getText().toString().trim();
                String get_phone = mGetContactPhoneEt.getText().toString().trim();
                String receive_phone = mReceivePhoneEt.getText().toString().trim();
                String info = mRequestEt.getText().toString().trim();
                // The display text starts with the ￥ sign; substring(1) keeps only the number,
                // e.g. "￥24" becomes "24".
                fee = mFeeTv.getText().toString().trim().substring(1);

                // Checks run in order: times, pickup details, delivery details, item description,
                // fee, weight. The first failure shows a toast and stops the submit.
                if (Utils.isEmpty(get_time) || Utils.isEmpty(receive_time)) {
                    Toast.makeText(getContext(), "请选择时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isEmpty(get_addr) || Utils.isEmpty(get_door_num) || Utils.isEmpty(get_contact) || Utils.isEmpty(get_phone)) {
                    Toast.makeText(getContext(), "请补全取货信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isEmpty(receive_addr) || Utils.isEmpty(receive_door_num) || Utils.isEmpty(receive_contact) || Utils.isEmpty(receive_phone)) {
                    Toast.makeText(getContext(), "请补全收货信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Utils.isEmpty(info) || String.valueOf(info).length() == 0) {
                    Toast.makeText(getContext(), "物件及要求不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (Utils.isEmpty(fee)) {
                    Toast.makeText(getContext(), "跑腿费不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // weight is kept current by the TextWatcher, so the field is not re-read here.
                if (weight == 0) {
                    Toast.makeText(getApplicationContext(), "物重不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // o_time is the delivery time and time is the pickup time. request maps them to
                // the server's keys.
                request("client/paotui/song", o_time + "", time + "", get_addr, get_door_num, get_contact, get_phone, receive_addr, receive_door_num,
                        receive_contact, receive_phone, info, voice_time + "", fee);
                break;

            case R.id.get_addr_layout:
                // The map screen is told which side (get or out) it is filling. Its reply is
                // handled in onActivityResult under resultCode 1.
                i.setClass(HelpDeliverActivity.this, AddressMapActivity.class);
                i.putExtra("table", "get");
                i.putExtra("type", "song");
                startActivityForResult(i, 0);
                break;

            case R.id.out_addr_layout:
                i.setClass(HelpDeliverActivity.this, AddressMapActivity.class);
                i.putExtra("table", "out");
                i.putExtra("type", "song");
                startActivityForResult(i, 0);
                break;

            case R.id.out_time_layout:
                // The picked time is written into outTimeText, and its timestamp into o_time.
                setTime(outTimeText, "out");
                break;

            case R.id.get_time_layout:
                setTime(getTimeText, "get");
                break;

            // Swaps the text of the pickup and delivery fields. The stored coordinates
            // getlat/getlng and outlat/outlng are swapped with them.
            case R.id.iv_switch:
                String getAddr = getAddrTv.getText().toString().trim();
                String getDoorNum = mGetDoorNumEt.getText().toString().trim();
                String getContact = mGetContactEt.getText().toString().trim();
                String getPhone = mGetContactPhoneEt.getText().toString().trim();

                String receiveAddr = outAddrTv.getText().toString().trim();
                String receiveDoorNum = mReceiveDoorNumEt.getText().toString().trim();
                String receiveContact = mReceiveContactEt.getText().toString().trim();
                String receivePhone = mReceivePhoneEt.getText().toString().trim();

                getAddrTv.setText(receiveAddr);
                mGetDoorNumEt.setText(receiveDoorNum);
                mGetContactEt.setText(receiveContact);
                mGetContactPhoneEt.setText(receivePhone);

                outAddrTv.setText(getAddr);
                mReceiveDoorNumEt.setText(getDoorNum);
                mReceiveContactEt.setText(getContact);
                mReceivePhoneEt.setText(getPhone);

                double tmpLat = getlat;
                getlat = outlat;
                outlat = tmpLat;
                double tmpLng = getlng;
                getlng = outlng;
                outlng = tmpLng;
                break;
        }

    }

    /**
     * Sends the order as one JSON "data" form field, plus optional "photo" and "voice" files, and
     * shows a blocking loading HUD. Fields prefixed o_ carry the pickup side (time, address,
     * coordinates); unprefixed ones carry the delivery side.
     */
    public void request(String api, String o_time, String time, String o_addr, String o_house, String o_contact, String o_mobile,
                        String addr, String house, String contact, String mobile, String intro, String voice_time, String paotui_amount) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {

            // The time argument (pickup) goes under "o_time", and the o_time argument (delivery)
            // goes under "time".
            obj.put("o_time", time);
            obj.put("time", o_time);
            obj.put("o_addr", o_addr);
            obj.put("o_house", o_house);
            obj.put("o_contact", o_contact);
            obj.put("o_mobile", o_mobile);
            // Raw coordinates pass through Utils.google_bd_encrypt before sending, once for each
            // of longitude and latitude.
            obj.put("o_lng", Utils.google_bd_encrypt(getlat, getlng).longitude);
            obj.put("o_lat", Utils.google_bd_encrypt(getlat, getlng).latitude);

            obj.put("addr", addr);
            obj.put("house", house);
            obj.put("contact", contact);
            obj.put("mobile", mobile);
            obj.put("lng", Utils.google_bd_encrypt(outlat, outlng).longitude);
            obj.put("lat", Utils.google_bd_encrypt(outlat, outlng).latitude);

            obj.put("intro", intro);
            obj.put("voice_time", voice_time);
            obj.put("paotui_amount", paotui_amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        // The whole order travels as one JSON string in the "data" form part.
        params.addFormDataPart("data", data);


        //如果有图片
        if (selectedPhotos.size() != 0) {
            // Each photo is compressed into a copy in the cache directory before upload, so the
            // picked image on disk is left untouched. Every photo goes under the same "photo" key.
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                File file = Utils.compressedCopy(this, picPath, i);
                params.addFormDataPart("photo", file);//可上传多张
            }
        }

        //语音
        if (sound_file.getVisibility() == View.VISIBLE) {
            // The file at path is attached only while the clip view is visible.
            File file1 = new File(path);
            params.addFormDataPart("voice", file1);
        }

        // The HUD is dismissed in onSuccesOperation or onFailureOperation.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(api, params, this);

    }

    /**
     * Requests the pricing rules for type "song". The reply arrives in onSuccesOperation under the
     * same URL, where it fills runInfo and the base fee.
     */
    public void requestPaoTuiData(String url) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "song");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Playback of the voice clip stops when the screen leaves the foreground.
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player owned by MediaManager once the activity is gone.
        MediaManager.release();
    }

    //监听事件
    @Override
    public void onPhotoClick(View v, int position) {
        //1.第一个加号  弹出dialog
        if (position == selectedPhotos.size()) {
            // A position equal to the list size is the slot after the last photo, so it offers to
            // add one; any other position offers preview or delete.
            CommonDialog("拍照", "从相册选取", 1);

        } else {
            //预览
            CommonDialog("预览照片", "删除照片", 2);
        }

    }

    //dialog图片处理
    private void CommonDialog(String text1, String text2, final int type) {
        // Type 1 wires the buttons to camera and album; type 2 wires them to preview and delete.
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(text1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    Intent intent;
                    try {
                        // Camera results return under request code 1, and the file path is read
                        // back from captureManager.
                        intent = captureManager.dispatchTakePictureIntent();
                        HelpDeliverActivity.this.startActivityForResult(intent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    //跳转到预览页面

                    Intent intent = new Intent();
                    intent.setClass(HelpDeliverActivity.this, PreviewActivity.class);
                    // The preview screen receives the photo list through the shared Global field
                    // rather than through the Intent.
                    Global.selectedPhotos = selectedPhotos;
                    HelpDeliverActivity.this.startActivity(intent);

                }
            }
        });
        photoDialog.setAlbumButton(text2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 1) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(HelpDeliverActivity.this);
                    // The picker allows a single photo, matching the clear-then-add handling in
                    // onActivityResult.
                    intent.setPhotoCount(1);
                    HelpDeliverActivity.this.startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                } else {
                    // Delete clears every selected photo, whichever item was tapped.
                    selectedPhotos.clear();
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
        // Widens the dialog to the full display width; this is set after show() on the window's
        // attributes.
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = d.getWidth();
        photoDialog.getWindow().setAttributes(lp);

    }

    //回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo results come with RESULT_OK; address results are recognised by resultCode 1.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                if (data != null) {
                    // If the picker returns no data, the previous contents of photos are reused.
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                // Selection replaces rather than appends, so at most the newly returned photos
                // remain.
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) { //相机回调
                // The camera result has no data; the photo's path comes from captureManager.
                photos = new ArrayList<String>();
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            }

        }
        //判断地址
        else if (resultCode == 1) {
            // The map screen echoes back which side was chosen under "table". Any value other than
            // "out" updates the pickup side.
            Bundle b = data.getExtras();
            if (b.getString("table").equals("out")) {
                outAddrTv.setText(b.getString("Snippet") + b.getString("Title"));
                Log.e("xxout", b.getString("Title"));
                // Storing the coordinates enables distance and price once both sides are set.
                outlat = b.getDouble("lat");
                outlng = b.getDouble("lng");


                // Same rule as the weight watcher: both latitudes must be non-zero before pricing.
                if (outlat != 0 && getlat != 0) {
                    dis = Utils.Distance(getlat, getlng, outlat, outlng);
                    Log.e("++++++++++++", "distance1111=" + dis);

                    String dist = "";
                    if (dis < 1000) {
                        dist = "小于1km";
                    } else {
                        Log.e("++++++++++++", "distance1111=" + dis);
                        Log.e("++++++++++++", "distance1113=" + dis / 1000);
                        dist = Utils.setFormat("#.##", dis / 1000 + "") + "km";
                    }
                    distanceText.setText(dist);
                    Log.e("++++++++++++", "distance1112=" + Utils.setFormat("#", dis / 1000 + ""));
                    //计算运费
                    number(weight, Integer.parseInt(Utils.setFormat("#", dis / 1000 + "")));
                }

            } else {
                getAddrTv.setText(b.getString("Snippet") + b.getString("Title"));
                Log.e("xxget", b.getString("Title"));
                getlat = b.getDouble("lat");
                getlng = b.getDouble("lng");

                if (outlat != 0 && getlat != 0) {
                    // The pickup branch truncates the distance to an int, as the weight watcher
                    // does.
                    dis = (int) Utils.Distance(getlat, getlng, outlat, outlng);
                    Log.e("++++++++++++", "distance2222=" + dis);
                    String dist = "";
                    if (dis < 1000) {
                        dist = "小于1km";
                    } else {
                        Log.e("++++++++++++", "distance2221=" + dis);
                        Log.e("++++++++++++", "distance22223=" + dis / 1000);
                        // This branch formats the kilometre text with "#", while the delivery
                        // branch uses "#.##".
                        dist = Utils.setFormat("#", dis / 1000 + "") + "km";
                    }
                    Log.e("++++++++++++", "distance2223=" + dist);
                    distanceText.setText(dist);
                    //计算运费
                    number(weight, Integer.parseInt(Utils.setFormat("#", dis / 1000 + "")));
                }
            }

        }

    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Replies are routed by the URL they were posted to, so these strings must match the ones
        // used in request and requestPaoTuiData.
        switch (url) {
            case "client/paotui/song":
                ProgressHUD.dismiss();
                try {
                    // An error value of "0" means success; any other value shows the server's
                    // message.
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(), "下单成功", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(HelpDeliverActivity.this, OrderPayActivity.class);
                        i.putExtra("type", "paotui");
                        // The payment screen gets the new order id, the fee saved at submit, and a
                        // discount of "0.00".
                        i.putExtra("order_id", apiResponse.data.order_id);
                        i.putExtra("amount", fee);
                        i.putExtra("you_hui", "0.00");
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/paotui/gongshi":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        // Once runInfo is set, later address or weight changes are priced by
                        // number().
                        runInfo = apiResponse.data.config;
                        mPriceIntoduceTv.setText("起步价格 : " + runInfo.song_start_price + "元,起步里程 :"
                                + runInfo.song_start_km + "公里,起步重量 : " + runInfo.song_start_kg + "公斤");
                        mExDistancePriceTv.setText(runInfo.song_addkm_price + "元");
                        mExWeightTv.setText(runInfo.song_addkg_price + "元");
                        // The start price becomes the first base fee, shown in all three fee views
                        // before any distance is known.
                        gress = Integer.parseInt(runInfo.song_start_price);
                        num_tv.setText("" + gress);
                        mFeeTv.setText("￥" + gress);
                        mTotalPriceTv.setText("￥" + gress);
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }

    @Override
    public void onFailureOperation(String url, String errorMsg, int errorNo) {
        super.onFailureOperation(url, errorMsg, errorNo);
        // Hides the loading HUD on failure so the form can be used again.
        ProgressHUD.dismiss();
    }


}
