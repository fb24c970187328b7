/*
 * Builds and submits an errand order of type other: a free-text request, photos, an optional voice
 * clip, a service address, a service time and a fee chosen on a seek bar. initData wires the
 * recorder to a fixed file and asks the server for the start price; the reply in onSuccesOperation
 * sets gress, the base that the seek bar progress is added to when the fee labels are redrawn.
 * setTime fills the time field, and onActivityResult fills the photo list and the address with its
 * coordinates. onClick checks the login token and the fields before request posts everything as
 * form data. A successful order reply opens OrderPayActivity with the order id and the fee read
 * back from the total label, and this screen closes.
 */
package com.elbera.communityclient.activity;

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
 * Acts as its own click listener for the back, address, time and confirm views and as the photo
 * adapter's item listener; HTTP replies for both requests come back through the BaseActivity
 * callbacks, keyed by URL.
 */
public class RunOtherActivity extends BaseActivity implements View.OnClickListener,SelectedPhotoAdapter.OnPhotoItemClickListener{

    private ImageView mBack;
    private TextView mTitleName;
    private EditText mRequestEt;
    RecyclerView mRecyclerView;
    private SelectedPhotoAdapter mPhotoAdapter;
    /**
     * Request code for the photo picker; the camera uses 1, and the address map is recognised by
     * its result code 1 instead of a request code.
     */
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    private ImageCaptureManager captureManager;
    private String mImagePath;
    private RecordButton mRecordbutton;
    private LinearLayout sound_file;
    private TextView txttime;
    /**
     * Every recording is saved to this one file on external storage, so a new recording replaces
     * the previous one and the upload at submit reads whatever is there.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jianghu.mp3";
    private View animView;
    private TextView mFeeTv;
    private TextView mTotalPriceTv;
    private LinearLayout mServiceAddrLl;
    private TextView mServiceAddrTv;
    private EditText mServiceDoorNumEt;
    private EditText mServiceContactEt;
    private EditText mServicePhoneEt;
    private LinearLayout mServiceTimeLl;
    private TextView mServiceTimeTv;
    /**
     * Set only from the address map result; both stay 0.0 until an address is picked, and they are
     * converted in request before sending.
     */
    private double servicelat;
    private double servicelng;
    /**
     * Service time as produced by Utils.convertTime plus the day offset; written by setTime and
     * sent unchanged as time in the order JSON.
     */
    private long time;
    private SeekBar seekBar;
    private TextView num_tv;
    private DisplayMetrics displaysMetrics;//屏幕宽度
    private double width;
    /**
     * Pixels per progress step for the floating number label, computed once in initData.
     */
    private double fDensity;
    private Button mComFirmBtn;
    /**
     * Start price from the server as a whole number; the fee shown is gress plus the seek bar
     * progress, and it is 0 until the price reply arrives.
     */
    private int gress=0;
    /**
     * Recording length in whole seconds; sent only while the voice bar is visible.
     */
    private int voice_time;
    private RunInfo runInfo;
    private TextView mPriceIntroTv;
    private String voicePath;
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    List<String> photos = new ArrayList<>();
    /**
     * Fee text without its first character, taken from the total label at submit and reused as the
     * amount passed to the payment screen.
     */
    private String totalPrice="0.00";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_queue);
        initView();
        onCrash();
    }


    @Override
    protected void initView() {
        // Keeps the soft keyboard hidden when the form opens, although the form contains several
        // EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("其他");

        mRequestEt = (EditText) findViewById(R.id.et_request_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 1));
        // The adapter holds the same list object that onActivityResult and the photo dialog
        // change, so those paths only need notifyDataSetChanged to refresh it.
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        captureManager = new ImageCaptureManager(this);
        mRecordbutton = (RecordButton) findViewById(R.id.microphone);
        sound_file = (LinearLayout) findViewById(R.id.yuying);
        txttime = (TextView) findViewById(R.id.time_text);
        animView = (View) findViewById(R.id.id_recoder_anim);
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
        num_tv = (TextView) findViewById(R.id.num_tv);
        mComFirmBtn = (Button) findViewById(R.id.button);
        mComFirmBtn.setOnClickListener(this);
        mPriceIntroTv = (TextView) findViewById(R.id.tv_start_price_introduce);
    }

    @Override
    public void initData() {
        // The recorder writes to path and soundUse checks that same file, which is how a finished
        // recording becomes visible.
        mRecordbutton.setSavePath(path);
        mRecordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onFinishedRecord(String audioPath, long time) {
                // Converts milliseconds to whole seconds by truncation, so 3700 ms becomes 3 and
                // the bar shows 3s; this time parameter shadows the service time field, which is
                // left unchanged.
                long miao = time / 1000;
                voice_time = (int) miao;
                soundUse(voice_time + "s");

            }
        });
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Long-press hides the voice bar, and because request tests that visibility, a
                // hidden bar drops both voice_time and the voice file from the order.
                sound_file.setVisibility(View.GONE);
                return false;
            }
        });
        displaysMetrics = this.getResources().getDisplayMetrics();//得到当前屏幕
        width = displaysMetrics.widthPixels;//宽的像素
        // Spreads the width left after 51dp over 108 steps; on a 1080 px wide screen at 3x density
        // that is (1080 - 153) / 108, about 8.58 px, so progress 10 moves the label about 85 px
        // right.
        fDensity = (width - Utils.dip2px(this, 51)) / 108.0f;//手机宽度转换

        initSeekBarProgress();
        // The start price arrives asynchronously; until the reply sets gress it is 0, so moving
        // the seek bar first shows the progress alone.
        requestPaoTuiData("client/paotui/gongshi");
    }
    private void initSeekBarProgress() {
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /*** 进度改变的时候 **/
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                paramsStrength.leftMargin = (int) (progress * fDensity);//数字图片移动多少像素
                //小方块显示的数字是多少
                num_tv.setLayoutParams(paramsStrength);
                // All three labels show the start price plus progress, so gress 10 and progress 5
                // give 15 and ￥15; onClick later reads the total back from mTotalPriceTv.
                num_tv.setText("" + (gress+progress));
                mFeeTv.setText("￥" + (gress+progress));
                mTotalPriceTv.setText("￥" + (gress+progress));
            }

            /** * 拖动条开始拖动的时候调用 */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            /** *拖动条停止拖动的时候调用 */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    /**
     * Shows the voice bar only if the recording file exists; otherwise the bar and voicePath stay
     * as they were.
     */
    private void soundUse(String time) {
        File file = new File(path);
        if (file.exists()) {
            voicePath = path;

            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(time);
            animView.setOnClickListener(new View.OnClickListener() {
                private AnimationDrawable animation;

                @Override
                public void onClick(View view) {
                    // Resets the icon of the view that was last animating before starting the new
                    // animation, so the earlier one no longer shows the animated background.
                    if (animView != null) {
                        animView.setBackgroundResource(R.mipmap.audio1_l);
                        animView = null;
                    }
                    // View.findViewById also matches the view itself, so this yields the clicked
                    // view when it carries that id, and the field then points at it for the
                    // completion callback.
                    animView = view.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);
                    animation = (AnimationDrawable) animView.getBackground();
                    animation.start();

                    // Playback reads the fixed path rather than voicePath; on completion the
                    // animation is stopped and the static icon restored.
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
            case R.id.button:
                // An empty or missing token sends the user to login instead of submitting; the
                // form fields are read only once a token is present.
                if(Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))){
                    Utils.getLogin(getContext());
                }else{
                    String serviceTime = mServiceTimeTv.getText().toString().trim();
                    String info = mRequestEt.getText().toString().trim();
                    String serviceAddr = mServiceAddrTv.getText().toString().trim();
                    String doorNum = mServiceDoorNumEt.getText().toString().trim();
                    String contact = mServiceContactEt.getText().toString().trim();
                    String phone = mServicePhoneEt.getText().toString().trim();
                    // Drops the first character, the ￥ that both the seek bar and the price reply
                    // prepend, so ￥15 becomes 15.
                    totalPrice = mTotalPriceTv.getText().toString().trim().substring(1);
                    // The request text is checked before the service fields, so at most one of the
                    // two toasts appears per tap.
                    if (Utils.isEmpty(info)) {
                        Toast.makeText(getContext(), "购买的物件及要求不能为空!", Toast.LENGTH_SHORT).show();
                    } else {
                        if(Utils.isEmpty(serviceAddr) || Utils.isEmpty(doorNum) || Utils.isEmpty(contact) || Utils.isEmpty(phone) || Utils.isEmpty(serviceTime) ){
                            Toast.makeText(getContext(), "请补全服务信息", Toast.LENGTH_SHORT).show();
                        }else{
                            request("client/paotui/other", serviceAddr, doorNum, contact, phone, info,totalPrice);
                        }

                    }
                }

                break;
            case R.id.title_back:
                finish();
                break;

            case R.id.service_addr_layout:
                i.setClass(this, AddressMapActivity.class);
                // The table extra comes back with the result and is checked in onActivityResult
                // before the address is applied.
                i.putExtra("type", "pet");
                i.putExtra("table", "service");
                // Launched with request code 0; the result is matched by its result code 1, not by
                // this request code.
                startActivityForResult(i, 0);
                break;

            case R.id.service_time_layout:
                setTime(mServiceTimeTv);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the order JSON from the form values and the fields time, servicelat, servicelng and
     * voice_time, wraps it as the data form part, adds the photos and voice file, shows the
     * loading HUD and posts; the reply returns to onSuccesOperation or onFailureOperation under
     * the same url.
     */
    public void request(String url, String addr, String house, String contact, String mobile, String info, String paotui_amount) {
        final RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("time", time);
            object.put("addr",addr);
            object.put("house", house);
            object.put("contact", contact);
            object.put("mobile", mobile);
            // The picked coordinates go through Utils.google_bd_encrypt, and its longitude and
            // latitude are what the server receives; the conversion runs once for each of the two
            // fields.
            object.put("lng", Utils.google_bd_encrypt(servicelat, servicelng).longitude);
            object.put("lat", Utils.google_bd_encrypt(servicelat, servicelng).latitude);
            object.put("intro", info);

            // voice_time is sent only together with the voice file, as both are gated on the voice
            // bar being visible.
            if (sound_file.getVisibility() == View.VISIBLE) {
                object.put("voice_time", voice_time);
            }
            object.put("paotui_amount", paotui_amount);

        } catch (JSONException e) {
            // If a put fails, the JSON built so far is still sent.
            e.printStackTrace();
        }
        String data = object.toString();

        params.addFormDataPart("data", data);

        if (selectedPhotos.size() != 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                // Each photo is compressed into a separate cache file, so the picked image on disk
                // is left untouched and the smaller copy is uploaded.
                params.addFormDataPart("photo", Utils.compressedCopy(this, picPath, i));
            }
        }


        if (sound_file.getVisibility() == View.VISIBLE) {
            params.addFormDataPart("voice", new File(path));
        }

        // The HUD is dismissed in both onSuccesOperation and onFailureOperation.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);

        HttpUtil.post(url, params, this);

    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/paotui/other":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(), "下单成功", Toast.LENGTH_SHORT).show();
                        Intent i=new Intent(this,OrderPayActivity.class);
                        i.putExtra("type","paotui");
                        i.putExtra("order_id",apiResponse.data.order_id);
                        // amount is the totalPrice captured at submit, so moving the seek bar
                        // after submitting does not change it.
                        i.putExtra("amount",totalPrice);
                        i.putExtra("you_hui","0.00");
                        startActivity(i);
                        // finish() removes the form from the back stack, so Back from the payment
                        // screen does not return to it.
                        finish();
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/paotui/gongshi":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        runInfo=apiResponse.data.config;
                        mPriceIntroTv.setText("起步价格 : "+runInfo.other_start_price+"元");
                        // Integer.parseInt needs a whole number; a value such as 5.50 throws and
                        // lands in the catch below, leaving gress unchanged after the intro label
                        // has already been updated.
                        gress = Integer.parseInt(runInfo.other_start_price);
                        // Refreshes the labels without the progress, so they show the start price
                        // alone even if the seek bar was moved before the reply.
                        num_tv.setText("" + gress);
                        mFeeTv.setText("￥"+gress);
                        mTotalPriceTv.setText("￥" + gress);
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int errorNo) {
        super.onFailureOperation(url, msg, errorNo);
        // Dismisses the HUD for either url, including the price request, which shows none here; on
        // failure the fee labels keep their earlier text.
        ProgressHUD.dismiss();
    }


    /**
     * Asks for the price config of type other; the reply sets gress in onSuccesOperation.
     */
    public void requestPaoTuiData(String url) {
        final RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "other");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);

    }

    /**
     * 选择服务时间
     *
     * @param textView 显示所选时间的控件
     */
    private void setTime(final TextView textView) {
        //天数数据
        List<String> dayContent = new ArrayList<>();
        dayContent.add("今天");
        dayContent.add("明天");
        dayContent.add("后天");
        //小时数据
        List<String> hourContent = new ArrayList<>();
        // Zero-pads hours to two digits, 00 to 23, so the labels can be joined straight into
        // HH:mm; minutes below get the same treatment, 00 to 59.
        for (int i = 0; i < 24; i++) {
            if (i < 10) {
                hourContent.add("0" + i);
            } else {
                hourContent.add(i + "");
            }
        }
        //分钟数据
        List<String> minuteContent = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteContent.add("0" + i);
            } else {
                minuteContent.add(i + "");
            }
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.time_picker, null);
        final CycleWheelView dayWheel = (CycleWheelView) layout.findViewById(R.id.cycleWheelView);
        final CycleWheelView hourWheel = (CycleWheelView) layout.findViewById(R.id.cycleWheelView1);
        final CycleWheelView minuteWheel = (CycleWheelView) layout.findViewById(R.id.cycleWheelView2);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        dayWheel.setLabels(dayContent);
        try {
            // setWheelSize can throw CycleWheelViewException; the trace is printed and the wheel
            // is used anyway.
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

        //配置天数滚轮
        dayWheel.setCycleEnable(true);
        // All three wheels start on their first item: today, 00 and 00.
        dayWheel.setSelection(0);
        dayWheel.setAlphaGradual(0.6f);
        dayWheel.setDivider(Color.parseColor("#abcdef"),2);
        dayWheel.setSolid(Color.WHITE, Color.WHITE);
        dayWheel.setLabelColor(Color.BLUE);
        dayWheel.setLabelSelectColor(Color.RED);
        dayWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        //配置小时滚轮
        hourWheel.setCycleEnable(true);
        hourWheel.setSelection(0);
        hourWheel.setAlphaGradual(0.6f);
        hourWheel.setDivider(Color.parseColor("#abcdef"),2);
        hourWheel.setSolid(Color.WHITE, Color.WHITE);
        hourWheel.setLabelColor(Color.BLUE);
        hourWheel.setLabelSelectColor(Color.RED);
        hourWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        //配置分钟滚轮
        minuteWheel.setCycleEnable(true);
        minuteWheel.setSelection(0);
        minuteWheel.setAlphaGradual(0.6f);
        minuteWheel.setDivider(Color.parseColor("#abcdef"),2);
        minuteWheel.setSolid(Color.WHITE, Color.WHITE);
        minuteWheel.setLabelColor(Color.BLUE);
        minuteWheel.setLabelSelectColor(Color.RED);
        minuteWheel.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        //设置“确定”按钮属性
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String day = dayWheel.getSelectLabel();
                String hour = hourWheel.getSelectLabel();
                String minute = minuteWheel.getSelectLabel();

                Calendar calendar = Calendar.getInstance();
                int nowY = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, hence the +1; month and day are not padded, so a
                // single-digit month or day stays one digit inside the yyyy-MM-dd HH:mm input.
                int nowM = calendar.get(Calendar.MONTH) + 1;
                int nowD = calendar.get(Calendar.DAY_OF_MONTH);

                // stringh holds today's date with the chosen hour and minute for conversion, while
                // stringd keeps the day word for display, such as 明天 08:30.
                String stringh = nowY + "-" + nowM + "-" + nowD + " " + hour + ":" + minute;
                String stringd = day + " " + hour + ":" + minute;
                System.out.println("now-->" + stringh);

                // The converted value is parsed as a long below, so convertTime has to return a
                // numeric string.
                String nowl = Utils.convertTime(stringh, "yyyy-MM-dd HH:mm");
                System.out.println("now-->" + nowl);
                if (day.equals("今天")) {
                    time = Long.parseLong(nowl);
                    System.out.println("today-->" + time);
                } else if (day.equals("明天")) {
                    // Tomorrow and the day after add 86400 per day to today's value at the chosen
                    // hour and minute, so 后天 at 08:30 is today at 08:30 plus 172800.
                    time = Long.parseLong(nowl) + 86400;
                    System.out.println("nowl-->" + time);
                    String nowd = Utils.convertDate(time,"yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowd);
                } else if (day.equals("后天")) {
                    time = Long.parseLong(nowl) + 86400 * 2;
                    System.out.println("nowl-->" + time);
                    String nowd = Utils.convertDate(time,"yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->" + nowd);
                }

                // Only the label text is shown; onClick checks that it is not empty, while the
                // order itself sends the time field.
                textView.setText(stringd);
                dialogInterface.cancel();
            }
        });
        //设置“取消”按钮属性
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground; onDestroy releases the player.
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
    }

    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the list size, one past the last photo, opens the take or pick
        // dialog; any other position opens preview or delete.
        if (position == selectedPhotos.size()) {
            CommonDialog("拍照", "从相册选取", 1);
        } else {
            CommonDialog("预览照片", "删除照片", 2);
        }
    }

    /**
     * type 1 wires the two buttons to camera and album, type 2 to preview and delete; the button
     * labels are passed in by onPhotoClick.
     */
    private void CommonDialog(String camera, String album, final int type) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (type == 1) {
                            try {
                                Intent intent = captureManager.dispatchTakePictureIntent();
                                // Request code 1 routes the result to the camera branch of
                                // onActivityResult, which reads the file path from captureManager.
                                startActivityForResult(intent, 1);
                            } catch (IOException e) {
                                // If the capture intent cannot be prepared, nothing is launched
                                // and the list stays as it is.
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(RunOtherActivity.this, PreviewActivity.class);
                            // PreviewActivity reads this static field, which is the same list
                            // object the adapter shows.
                            Global.selectedPhotos = selectedPhotos;
                            RunOtherActivity.this.startActivity(intent);
                        }
                    }
                });

        photoDialog.setAlbumButton(album,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (type == 1) {
                            PhotoPickerIntent intent = new PhotoPickerIntent(RunOtherActivity.this);
                            // Limits the picker to one photo; its result replaces the whole list.
                            intent.setPhotoCount(1);

                            startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                        } else {
                            // Delete clears the whole list rather than removing only the tapped
                            // position.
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
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = photoDialog.getWindow().getAttributes();
        // getDefaultDisplay().getWidth() gives the display width in pixels, so the dialog spans
        // the full screen width; this is applied after show().
        p.width = d.getWidth();
        photoDialog.getWindow().setAttributes(p);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo results need RESULT_OK; the address map is recognised by result code 1 instead,
        // independent of the request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                // Without data, photos keeps its last value, so the list is refilled with the
                // previous selection.
                if (data != null) {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                // The camera result carries no path; it comes from captureManager, and the
                // captured photo replaces any earlier selection.
                photos = new ArrayList<>();
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            }
        } else if(resultCode==1){
            // Reads the extras returned by the map screen; the table check makes sure only a
            // result for the service table fills this address.
            Bundle bundle = data.getExtras();
            if(bundle.getString("table").equals("service")) {
                // The shown address is Snippet followed directly by Title with no separator.
                mServiceAddrTv.setText(bundle.getString("Snippet") + bundle.getString("Title"));
                servicelat = bundle.getDouble("lat");
                servicelng = bundle.getDouble("lng");
            }
        }
    }
}
