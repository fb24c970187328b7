/*
 * Builds and submits an errand order in which a courier buys goods for the user. It gathers a text
 * request, an optional voice clip and photos, an optional purchase address, a delivery address
 * with contact and time, an optional guarantee amount, and an extra tip from a seek bar, then
 * posts them as one multipart form. initData fetches the pricing config; its response sets runInfo
 * and the base fee gress, and number() recomputes the fee from distance once both addresses have
 * coordinates. The fee, label and total views are kept in step from gress, the seek bar progress
 * and danMount by several listeners. On a successful order it opens the payment screen with the
 * total read back from the total label.
 */
package com.elbera.communityclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
 * 帮我买
 */
public class HelpBuyActivity extends BaseActivity implements View.OnClickListener,
        SelectedPhotoAdapter.OnPhotoItemClickListener{
    private ImageView mBack;
    private TextView mTitleName;
    private EditText mRequestEt;
    /**
     * 图文部分
     */
    private RecordButton mRecordbutton;
    private LinearLayout sound_file;
    private TextView txttime;
    private View animView;
    private RecyclerView mRecyclerView;
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    private ImageCaptureManager captureManager;
    private SelectedPhotoAdapter mPhotoAdapter;
    /**
     * The adapter is built on this same list, so it is only changed in place (clear/addAll)
     * followed by notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * the old one. The preview screen receives it through Global.selectedPhotos.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Holds the latest result from the photo picker or the camera before it is copied into
     * selectedPhotos.
     */
    List<String> photos = new ArrayList<>();
    /**
     * 收货部分
     */
    private LinearLayout mReceiveAddrLl;
    private EditText mReceiveAddrEt;
    private EditText mReceiveDoorNumEt;
    private EditText mReceiveContactEt;
    private EditText mReceivePhoneEt;
    private LinearLayout mReceiveTimeLl;
    private TextView mReceiveTimeTv;

    private String voicePath;
    /**
     * Recording length in whole seconds, truncated. It is sent only while the voice row is
     * visible.
     */
    private int voice_time;
    /**
     * The record button writes every recording to this one file, and the same file is played back
     * and uploaded, so each new recording replaces the last.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "jianghu.mp3";
    private EditText mBuyAddrEt;
    private LinearLayout mInputMoneyLl;
    private EditText mDanbaoAmountEt;
    /**
     * Guarantee amount text: "0" at start, null after the toggle is switched off, otherwise the
     * trimmed input; danMount keeps its last parsed value.
     */
    private String danbao_amount = "0";
    private ToggleButton mToggleBt;
    private RadioGroup radioGroup;
    private LinearLayout mBuyAddrLl;
    private RadioButton directAddr, noDirectAddr;
    private TextView mFeeTv;
    private DisplayMetrics displaysMetrics;
    /**
     * Pixels per seek bar step, used to slide the number label along with the thumb.
     */
    private double fDensity;
    private SeekBar seekBar;
    private TextView num_tv;
    /**
     * Current base errand fee in whole yuan. It starts as the config start price and is replaced
     * by each number() call; seek bar progress is added on top of it.
     */
    private int gress = 0;
    private double width;
    private double distance;
    /**
     * Purchase-point coordinates; a latitude of 0 means no point has been chosen, and the distance
     * is only computed when both latitudes are non-zero.
     */
    private double getlng;
    private double getlat;
    /**
     * Delivery-point coordinates, with 0 meaning not chosen, as for the purchase point.
     */
    private double outlng;
    private double outlat;
    /**
     * Delivery time sent as "time"; it stays 0 until the time dialog is confirmed, and each later
     * day adds 60*60*24 to it.
     */
    private long time;
    private double danMount;
    private Button mComFirmBtn;
    private TextView mTotalPriceTv;


    private TextView mPriceIntoduceTv;
    /**
     * Purchase address text, captured on submit and checked in request() only when the purchase
     * row is shown.
     */
    String o_addr;
    private TextView mExDistancePriceTv;
    private TextView mExWeightTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_buy);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        // Keeps the soft keyboard hidden when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("帮我买");
        mRequestEt = (EditText) findViewById(R.id.et_request_content);

        //图文部分
        mRecordbutton = (RecordButton) findViewById(R.id.microphone);
        sound_file = (LinearLayout) findViewById(R.id.yuying);
        txttime = (TextView) findViewById(R.id.time_text);
        animView = findViewById(R.id.id_recoder_anim);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Grid manager with a single column, so the selected photos and the add cell stack in one
        // column.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 1));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        captureManager = new ImageCaptureManager(this);
        // The save path is set before any recording can start, so every clip lands in the file
        // that soundUse checks and request uploads.
        mRecordbutton.setSavePath(path);
        mRecordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long milliSecond) {
                // Integer division truncates, so 2900 ms becomes 2 s.
                long seconds = milliSecond / 1000;
                voice_time = ((int) seconds);
                soundUse(voice_time + "s");
            }
        });
        // Hiding the row drops the clip from the order, because request() attaches the voice
        // fields only while this row is visible; the file itself stays. Returning false does not
        // consume the long press.
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                sound_file.setVisibility(View.GONE);
                return false;
            }
        });

        // 收货部分
        radioGroup = (RadioGroup) findViewById(R.id.addre);
        directAddr = (RadioButton) findViewById(R.id.radioButton1);
        noDirectAddr = (RadioButton) findViewById(R.id.radioButton2);
        // "Direct" shows the purchase-address row. The other choice hides it, zeroes the purchase
        // coordinates and calls number(0,0), which, once runInfo is loaded, resets the fee to the
        // start price and the seek bar to 0.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == directAddr.getId()) {
                    directAddr.setBackgroundResource(R.mipmap.icon_radio_checked);
                    noDirectAddr.setBackgroundResource(R.mipmap.icon_radio_unchecked);
                    mBuyAddrLl.setVisibility(View.VISIBLE);
                } else if (checkedId == noDirectAddr.getId()) {
                    directAddr.setBackgroundResource(R.mipmap.icon_radio_unchecked);
                    noDirectAddr.setBackgroundResource(R.mipmap.icon_radio_checked);
                    mBuyAddrLl.setVisibility(View.GONE);
                    getlng = 0;
                    getlat = 0;
                    number(0,0);
                }
            }
        });
        // Assigned after the radio listener above refers to it; the listener reads the field only
        // when it runs, after initView has finished.
        mBuyAddrLl = (LinearLayout) findViewById(R.id.get_addr_layout);
        mBuyAddrLl.setOnClickListener(this);
        mBuyAddrEt = (EditText) findViewById(R.id.get_addr);
        mInputMoneyLl = (LinearLayout) findViewById(R.id.money_lay);
        mDanbaoAmountEt = (EditText) findViewById(R.id.danbao_amount);
        mToggleBt = (ToggleButton) findViewById(R.id.toggle_button);
        // Switching off sets danbao_amount to null and the text to "0". Once initData has added
        // the watcher, that setText fires it, so danbao_amount ends as "0" and danMount as 0.
        mToggleBt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                if (ischecked) {
                    mInputMoneyLl.setVisibility(View.VISIBLE);
                } else {
                    danbao_amount = null;
                    mInputMoneyLl.setVisibility(View.GONE);
                    mDanbaoAmountEt.setText("0");
                }
            }
        });
        mFeeTv = (TextView) findViewById(R.id.tv_fee);
        mTotalPriceTv = (TextView) findViewById(R.id.tv_price);
        mReceiveAddrLl = (LinearLayout) findViewById(R.id.out_addr_layout);
        mReceiveAddrLl.setOnClickListener(this);
        mReceiveAddrEt = (EditText) findViewById(R.id.out_addr);
        mReceiveDoorNumEt = (EditText) findViewById(R.id.out_plate);
        mReceiveContactEt = (EditText) findViewById(R.id.out_name);
        mReceivePhoneEt = (EditText) findViewById(R.id.out_phone);
        mReceiveTimeLl = (LinearLayout) findViewById(R.id.out_time_layout);
        mReceiveTimeLl.setOnClickListener(this);
        mReceiveTimeTv = (TextView) findViewById(R.id.out_time);
        seekBar = (SeekBar) findViewById(R.id.seekBarId);
        num_tv = (TextView) findViewById(R.id.num_tv);
        // Confirm button; its clicks go to onClick, which validates and submits.
        mComFirmBtn = (Button) findViewById(R.id.button);
        mComFirmBtn.setOnClickListener(this);

        mPriceIntoduceTv = (TextView) findViewById(R.id.tv_price_introduce);
        mExDistancePriceTv = (TextView) findViewById(R.id.tv_express_distance_price);
        mExWeightTv = (TextView) findViewById(R.id.tv_express_weight_price);
    }

    @Override
    public void initData() {
        // Recomputes the total on every edit of the guarantee field.
        mDanbaoAmountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                danbao_amount = mDanbaoAmountEt.getText().toString().trim();
                // Empty text keeps the previous danMount rather than zeroing it.
                if(!Utils.isEmpty(danbao_amount)){
                    danMount=Double.parseDouble(danbao_amount);
                }
                // Total = gress + danMount + tip. For example gress 10, danMount 5.0 and progress
                // 3 give "￥18.0"; the double term makes the total print with a decimal.
                mTotalPriceTv.setText("￥" + (gress + danMount + seekBar.getProgress()));

            }
        });
        displaysMetrics = getResources().getDisplayMetrics();
        width = displaysMetrics.widthPixels;
        // Usable width is the screen width minus 51dp, split into 108 steps. For example 1080 px
        // with 51dp = 153 px gives 927 / 108 ≈ 8.58 px per step.
        fDensity = (width - Utils.dip2px(this, 51)) / 108;
        initSeekBarProgress();
        // The response is handled in onSuccesOperation under the same URL string.
        requestPaoTuiData("client/paotui/gongshi");
    }

    private void initSeekBarProgress() {
        // The progress is the tip added to gress. Resetting it to 0 here starts the tip at
        // nothing.
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new
                                                   SeekBar.OnSeekBarChangeListener() {
                                                       @Override
                                                       public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                           LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(
                                                                   ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
                                                           // 让数字标签跟随滑块位置移动
                                                           paramsStrength.leftMargin = (int) ((progress) * fDensity);
                                                           num_tv.setLayoutParams(paramsStrength);
                                                           // gress + progress is added as ints before the empty
                                                           // string is appended, so the label shows a sum such
                                                           // as 13, not "103".
                                                           num_tv.setText(gress+progress+"");
                                                           mFeeTv.setText("￥"+(gress+progress));
                                                           if (!Utils.isEmpty(danbao_amount)) {
                                                               danMount = Double.parseDouble(danbao_amount);
                                                           }
                                                           // The same total as the text watcher, computed in a
                                                           // different order; int + int first, then the double
                                                           // danMount.
                                                           mTotalPriceTv.setText("￥" + (gress + progress + danMount));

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
     * Runs after each recording. When the file exists it stores the path, shows the voice row with
     * its duration label and wires a click that plays the clip.
     */
    private void soundUse(String time) {
        File f = new File(path);
        // No file means the recording produced nothing, so the voice row stays hidden and no voice
        // is sent.
        if (!f.exists()) {
            return;
        } else {
            voicePath = path;
            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(time);
            animView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets the previously animated view to its static icon before starting a new
                    // playback.
                    if (animView != null) {
                        animView.setBackgroundResource(R.mipmap.audio1_l);
                        animView = null;
                    }
                    // findViewById on a view returns that view itself when the id matches, so this
                    // rebinds animView to the clicked view.
                    animView = view.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);
                    // The cast needs customer_audio_bg_l to be an animation-list drawable.
                    final AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                    animation.start();
                    // When playback ends, the completion callback stops the animation and restores
                    // the static icon.
                    MediaManager.playSound(path, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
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
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Both address rows open AddressMapActivity with request code 0 and a "table" extra of
            // "get" or "out". The map returns the same "table" value with result code 1, and
            // onActivityResult uses it to tell which address was picked.
            case R.id.get_addr_layout:
                i.setClass(this, AddressMapActivity.class);
                i.putExtra("type","mai");
                i.putExtra("table", "get");
                startActivityForResult(i, 0);
                break;
            case R.id.out_addr_layout:
                i.setClass(this, AddressMapActivity.class);
                i.putExtra("type","mai");
                i.putExtra("table", "out");
                startActivityForResult(i, 0);
                break;
            case R.id.out_time_layout:
                setTime(mReceiveTimeTv);
                break;
            case R.id.button:
                // Without a stored token it opens login and skips the order entirely.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                    return;
                }
                String receiveTime = mReceiveTimeTv.getText().toString().trim();
                o_addr = mBuyAddrEt.getText().toString().trim();
                String addr = mReceiveAddrEt.getText().toString().trim();
                String house = mReceiveDoorNumEt.getText().toString().trim();
                String contact = mReceiveContactEt.getText().toString().trim();
                String mobile = mReceivePhoneEt.getText().toString().trim();
                String intro = mRequestEt.getText().toString().trim();
                // substring(1) drops the leading "￥" that every fee label starts with, so "￥12"
                // becomes "12".
                String paotui_amount = mFeeTv.getText().toString().trim().substring(1);
                danbao_amount = mDanbaoAmountEt.getText().toString().trim();
                // Stored in a field because the success callback passes it to the payment screen;
                // "￥18.0" becomes "18.0".
                totalPrice = mTotalPriceTv.getText().toString().trim().substring(1);
                // Checks the request text first, then the five delivery fields. The purchase
                // address and the guarantee amount are checked inside request().
                if (Utils.isEmpty(intro)) {
                    Toast.makeText(getContext(), "购买物件及要求不能为空!", Toast.LENGTH_SHORT).show();
                }else{
                    if(Utils.isEmpty(addr)||Utils.isEmpty(house)||Utils.isEmpty(contact)||Utils.isEmpty(mobile)||Utils.isEmpty(receiveTime)) {
                        Toast.makeText(getContext(), "请补全收货信息", Toast.LENGTH_SHORT).show();
                    }else{
                        request("client/paotui/buy", addr, house, contact, mobile, intro, paotui_amount);
                    }
                }
                break;
        }
    }

    /**
     * Shows a three-wheel picker: a relative day (today, tomorrow, the day after), hours 00–23 and
     * minutes 00–59, each zero-padded to two digits. Confirming writes the label into textView and
     * the computed value into time.
     */
    private void setTime(TextView textView) {
        List<String> dayContent = new ArrayList<String>();
        dayContent.add("今天");
        dayContent.add("明天");
        dayContent.add("后天");
        List<String> hourContent = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourContent.add("0" + i);
            } else {
                hourContent.add("" + i);
            }
        }
        List<String> minuteContent = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteContent.add("0" + i);
            } else {
                minuteContent.add("" + i);
            }
        }
        // Inflated with no parent because the view is handed to the dialog builder.
        final View dialogView = ((LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.time_picker, null);
        final CycleWheelView dayWheel = (CycleWheelView) dialogView.findViewById(R.id.cycleWheelView);
        final CycleWheelView hourWheel = (CycleWheelView) dialogView.findViewById(R.id.cycleWheelView1);
        final CycleWheelView minuteWheel = (CycleWheelView) dialogView.findViewById(R.id.cycleWheelView2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        //day
        dayWheel.setLabels(dayContent);
        // setWheelSize declares a checked exception; a failure is only printed and the wheel keeps
        // its default size.
        try {
            dayWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        //hour
        hourWheel.setLabels(hourContent);
        try {
            hourWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }
        //minute
        minuteWheel.setLabels(minuteContent);
        try {
            minuteWheel.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        // Each wheel is cyclic and starts at its first entry, so with no scrolling the result is
        // today at 00:00.
        dayWheel.setCycleEnable(true);
        dayWheel.setSelection(0);
        dayWheel.setAlphaGradual(0.6f);

        dayWheel.setDivider(Color.parseColor("#abcdef"), 2);
        dayWheel.setSolid(-1, -1);
        dayWheel.setLabelColor(Color.BLUE);
        dayWheel.setLabelSelectColor(Color.RED);
        dayWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        Log.d("test", label);
                    }
                });
        hourWheel.setCycleEnable(true);
        hourWheel.setSelection(0);
        hourWheel.setAlphaGradual(0.6f);

        hourWheel.setDivider(Color.parseColor("#abcdef"), 2);
        hourWheel.setSolid(-1, -1);
        hourWheel.setLabelColor(Color.BLUE);
        hourWheel.setLabelSelectColor(Color.RED);
        hourWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        Log.d("test", label);
                    }
                });

        minuteWheel.setCycleEnable(true);
        minuteWheel.setSelection(0);
        minuteWheel.setAlphaGradual(0.6f);

        minuteWheel.setDivider(Color.parseColor("#abcdef"), 2);
        minuteWheel.setSolid(-1, -1);
        minuteWheel.setLabelColor(Color.BLUE);
        minuteWheel.setLabelSelectColor(Color.RED);
        minuteWheel
                .setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String label) {
                        Log.d("test", label);
                    }
                });


        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The selected labels are the only input; the position callbacks above only log.
                String day = dayWheel.getSelectLabel();
                String hour = hourWheel.getSelectLabel();
                String minut = minuteWheel.getSelectLabel();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence +1. Month and day are not zero-padded, so
                // single-digit values are passed through as they are.
                int month = calendar.get(Calendar.MONTH) + 1;
                int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Today's date combined with the chosen hour and minute; the day offset is added
                // afterwards as a number.
                String now = year + "-" + month + "-" + curDay + " " + hour + ":" + minut;
                String nowTime = day + " " + hour + ":" + minut;
                System.out.println("now-->" + now);
                // Long.parseLong below needs convertTime to return a string of digits.
                String nowLong = Utils.convertTime(now, "yyyy-MM-dd HH:mm");
                System.out.println("now-->" + nowLong);
                String nowDate = "";
                if (day.equals("今天")) {
                    time = Long.parseLong(nowLong);
                    System.out.println("today-->" + time);
                } else if (day.equals("明天")) {
                    // Tomorrow adds one day, 86400, to today's value at the chosen time; the day
                    // after adds two.
                    time = Long.parseLong(nowLong) + 60 * 60 * 24;
                    System.out.println("nowl-->" + time);
                    // nowDate is only computed for the log output.
                    nowDate = Utils.convertDate(time, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowDate);
                } else if (day.equals("后天")) {
                    time = Long.parseLong(nowLong) + 60 * 60 * 24 * 2;
                    System.out.println("nowl-->" + time);
                    nowDate = Utils.convertDate(time, "yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowDate);
                }
                // The field shows the relative label, for example "明天 08:30", while the absolute
                // value that is sent goes into time.
                textView.setText(nowTime);
                dialogInterface.cancel();

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Nothing is saved if the dialog is cancelled, so time keeps its previous value.
        builder.show();
    }

    /**
     * Posts {"type":"buy"} as the form field "data". Passing this as the callback sends the reply
     * to onSuccesOperation or onFailureOperation.
     */
    public void requestPaoTuiData(String URL) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "buy");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(URL, params, this);
    }

    /**
     * Pricing config; it stays null until the config request succeeds, and number() does nothing
     * but return gress until then.
     */
    private RunInfo runInfo;

    /**
     * fee = start price + (weight − start kg) × per-kg price when positive + (distance − start km)
     * × per-km price when positive, truncated to int. For example start price 8, start km 3,
     * per-km 2 and distance 5 give 8 + 2 × 2 = 12. Every call in this class passes 0 for weight.
     */
    public int number(float base_qty, float distance) {
        if (runInfo == null) {
            return gress;
        }
        // Config values arrive as strings and are parsed on each call; a non-numeric value throws
        // NumberFormatException.
        float index1 = Float.parseFloat(runInfo.buy_start_kg);//首重
        float amount1 = Float.parseFloat(runInfo.buy_addkg_price);//续重价格
        float index2 = Float.parseFloat(runInfo.buy_start_km);//首程
        float amount2 = Float.parseFloat(runInfo.buy_addkm_price);//续程
        float amount0 = Float.parseFloat(runInfo.buy_start_price);//起步价
        float weight=0;
        float  km=0;
        if (base_qty - index1 > 0) {
            weight = (base_qty - index1) * amount1;
        }
        if (distance - index2 > 0) {
            km = (distance - index2) * amount2;
        }
        // The int cast drops the fraction, so 12.7 becomes 12.
        int price = (int) (km+(weight+amount0));
        num_tv.setText(""+price);
        mFeeTv.setText("￥"+price);
        if (!Utils.isEmpty(danbao_amount)) {
            danMount = Double.parseDouble(danbao_amount);
        }
        mTotalPriceTv.setText("￥" + (price + danMount));
        // gress is updated before the seek bar reset. If the progress was non-zero, setProgress(0)
        // fires onProgressChanged, which redraws the labels from the new gress; if it was already
        // 0 there is no callback, and the labels set above stand.
        gress=price;
        seekBar.setProgress(0);
        return price;
    }

    /**
     * Builds the order JSON from the form. The purchase fields, voice_time and danbao_amount are
     * added only when their rows are visible. A return after a toast leaves the method before
     * anything is posted.
     */
    public void request(String URL, String addr, String house, String contact,
                        String mobile, String intro, String paotui_amount) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("time", time);
            if (mBuyAddrLl.getVisibility() == View.VISIBLE) {
                if(Utils.isEmpty(o_addr)){
                    Toast.makeText(getContext(), "购买地址不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                obj.put("o_addr", o_addr) ;
                // Coordinates go through Utils.google_bd_encrypt, taking latitude first, before
                // being sent; the purchase coordinates are converted here, the delivery ones just
                // below.
                obj.put("o_lng", Utils.google_bd_encrypt(getlat, getlng).longitude);
                obj.put("o_lat", Utils.google_bd_encrypt(getlat, getlng).latitude);
            }
            obj.put("addr", addr);
            obj.put("house", house);
            obj.put("contact", contact);
            obj.put("mobile", mobile);
            obj.put("lng", Utils.google_bd_encrypt(outlat, outlng).longitude);
            obj.put("lat", Utils.google_bd_encrypt(outlat, outlng).latitude);
            obj.put("intro", intro);
            if (sound_file.getVisibility() == View.VISIBLE) {
                obj.put("voice_time", voice_time);
            }
            obj.put("paotui_amount", paotui_amount);
            if (mInputMoneyLl.getVisibility() == View.VISIBLE) {
                if (Utils.isEmpty(danbao_amount)) {
                    Toast.makeText(getContext(), "担保费不能为空!", Toast.LENGTH_SHORT).show();
                    return;
                }
                obj.put("danbao_amount", danbao_amount);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // Photos are attached only when at least one is selected.
        if (selectedPhotos.size() != 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String strPath = selectedPhotos.get(i);
                // Each photo is compressed into a copy; every one uses the same form field name
                // "photo".
                params.addFormDataPart("photo", Utils.compressedCopy(this, strPath, i));
            }
        }
        // The voice file is attached whenever the row is visible, which soundUse only sets after
        // the file has been found.
        if (sound_file.getVisibility() == View.VISIBLE) {
            params.addFormDataPart("voice", new File(path));
        }
        // The loading indicator is dismissed in the order branch of onSuccesOperation or in
        // onFailureOperation.
        ProgressHUD.showLoadingMessage(HelpBuyActivity.this, "请稍等...", false);
        HttpUtil.post(URL, params, this);
    }

    /**
     * Total price text without the currency sign, set on submit and sent as the payment amount.
     */
    String totalPrice;

    @Override
    public void onSuccesOperation(String URL, ApiResponse response) {
        super.onSuccesOperation(URL, response);
        switch (URL) {
            case "client/paotui/buy":
                ProgressHUD.dismiss();
                try {
                    // On success it opens payment with the order id, the stored total and a
                    // discount of "0.00", sets Global.infos to "buy", then finishes so back does
                    // not return to this form.
                    if (response.error.equals("0")) {
                        Toast.makeText(getContext(), "下单成功", Toast.LENGTH_SHORT).show();
                        Intent i=new Intent(this,OrderPayActivity.class);
                        i.putExtra("type","paotui");
                        i.putExtra("order_id",response.data.order_id);
                        i.putExtra("amount",totalPrice);
                        i.putExtra("you_hui","0.00");
                        Global.infos="buy";
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(getContext(), response.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(HelpBuyActivity.this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
            case "client/paotui/gongshi":
                try {
                    if (response.error.equals("0")) {
                        // Sets the price introduction and the per-km and per-kg labels from the
                        // config, then makes the start price the base fee.
                        runInfo = response.data.config;
                        mPriceIntoduceTv.setText("起步价格 : " + runInfo.buy_start_price + "元,起步里程 : " + runInfo.buy_start_km + "公里,起步重量 : " + runInfo.buy_start_kg + "公斤");
                        mExDistancePriceTv.setText(runInfo.buy_addkm_price + "元");
                        mExWeightTv.setText(runInfo.buy_addkg_price + "元");
                        // Integer.parseInt needs a whole-number start price; a value such as "8.5"
                        // throws and ends in the generic error toast, while number() parses the
                        // same field as a float.
                        gress=Integer.parseInt(runInfo.buy_start_price);
                        num_tv.setText(gress+"");
                        mFeeTv.setText("￥"+gress);
                        if (!Utils.isEmpty(danbao_amount)) {
                            danMount = Double.parseDouble(danbao_amount);
                        }
                        mTotalPriceTv.setText("￥" + (gress + danMount));
                    }
                }catch (Exception e){
                    Toast.makeText(HelpBuyActivity.this,R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String URL, String Msg, int http_state_code) {
        // Dismisses the loading indicator after any failed request, including the config fetch,
        // which never showed one.
        super.onFailureOperation(URL, Msg, http_state_code);
        ProgressHUD.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses voice playback when the screen leaves the foreground.
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared media player when the screen is destroyed.
        MediaManager.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                if (data != null) {
                    // If data is null, photos keeps its previous contents and those are re-applied
                    // below.
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                // The picker result replaces the whole selection; the picker is opened with a
                // limit of one photo.
                selectedPhotos.clear();

                if (photos != null) {
                    selectedPhotos.addAll(photos);

                }
                mPhotoAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                // A camera result replaces the selection with the single captured file that
                // captureManager recorded.
                photos = new ArrayList<>();
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);

                selectedPhotos.clear();

                if (photos != null) {
                    selectedPhotos.addAll(photos);

                }
                mPhotoAdapter.notifyDataSetChanged();
            }
        }
        // Result code 1 is the address map's own code. Its data is read without a null check, so
        // the map always has to return extras.
        if (resultCode == 1) {
            Bundle b = data.getExtras();
            String table = b.getString("table");
            if (table.equals("out")) {
                // The address shown is the Snippet and Title extras joined without a separator.
                mReceiveAddrEt.setText(b.getString("Snippet") + b.getString("Title"));
                outlat = b.getDouble("lat");
                outlng = b.getDouble("lng");
                // The fee is only recomputed when both points are known. Distance is divided by
                // 1000 to get kilometres, then the int cast truncates, so 4800 becomes 4.8 and
                // then 4.
                if (outlat != 0 && getlat != 0) {
                    distance = (double) com.elbera.communityclient.utils.Utils.Distance(getlat, getlng, outlat, outlng) / 1000;//公里数
                    number(0,(int) distance);
                }
            } else if (table.equals("get")) {
                mBuyAddrEt.setText(b.getString("Snippet") + b.getString("Title"));
                getlat = b.getDouble("lat");
                getlng = b.getDouble("lng");
                if (outlat != 0 && getlat != 0) {
                    distance = (double) com.elbera.communityclient.utils.Utils.Distance(getlat, getlng, outlat, outlng) / 1000;//公里数
                    number(0,(int) distance);
                }
            }
        }
    }

    @Override
    public void onPhotoClick(View v, final int position) {
        if (position == selectedPhotos.size()) {
            CommonDialog("拍照", "从相册选取", 1);
        } else {
            CommonDialog("预览照片", "删除照片", 2);
        }
    }

    /**
     * One dialog for both modes. Type 1 starts the camera (request code 1) or the picker (request
     * code 2); type 2 opens the preview with the shared list or deletes. Delete clears every
     * selected photo, not only the one clicked.
     */
    private void CommonDialog(String camera, String album, final int type) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    try {
                        Intent intent = captureManager.dispatchTakePictureIntent();
                        startActivityForResult(intent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent i = new Intent();
                    i.setClass(HelpBuyActivity.this, PreviewActivity.class);
                    // The preview reads this same list instance through a global field instead of
                    // an intent extra.
                    Global.selectedPhotos = selectedPhotos;
                    startActivity(i);
                }

            }
        });
        photoDialog.setAlbumButton(album, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(HelpBuyActivity.this);
                    intent.setPhotoCount(1);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                } else {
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
        // After show(), the dialog window is widened to the full display width.
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth());
        photoDialog.getWindow().setAttributes(lp);
    }


}
