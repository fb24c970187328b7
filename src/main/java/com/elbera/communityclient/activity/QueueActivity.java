/*
 * Runs a form screen for placing a queue-in-line errand order. initData posts a config request
 * whose response sets a start price; a seek bar adds its progress to that price and writes the sum
 * into the fee and total labels. The user fills in a request text, an optional voice recording,
 * one photo, an address picked on a map screen and a time from a wheel dialog. Submitting reads
 * the price back from the total label and posts a multipart form. Both server replies arrive in
 * onSuccesOperation, which tells them apart by URL, and a successful order opens the payment
 * screen.
 */
package com.elbera.communityclient.activity;

import android.app.Activity;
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
 * Acts as the click listener for its own views and as the photo adapter's item listener, so every
 * tap on a photo tile is routed to onPhotoClick.
 */
public class QueueActivity extends BaseActivity implements View.OnClickListener, SelectedPhotoAdapter.OnPhotoItemClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private EditText mRequestEt;
    private RecordButton mRecordbutton;
    private LinearLayout sound_file;
    private TextView txttime;
    private View animView;
    RecyclerView mRecyclerView;
    public static final int REQUEST_PHOTO_PICKER_CODE = 2;
    /**
     * One fixed file on external storage is used for the recording. RecordButton writes to it,
     * soundUse checks that it exists, playback reads it and request uploads it, so each new
     * recording replaces the last.
     */
    private String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/jianghu.mp3";// sd路径
    private ImageCaptureManager captureManager;// 相机拍照处理类
    /**
     * Holds the chosen photo paths that are shown by the adapter and uploaded on submit. Every
     * change to it is followed by notifyDataSetChanged so the grid stays in step.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private SelectedPhotoAdapter mPhotoAdapter;
    private String voicePath;
    private int voice_time;
    private TextView mFeeTv;//配送费
    private TextView mTotalPriceTv;//总费用
    private LinearLayout mServiceAddrLl;
    private TextView mServiceAddrTv;
    private EditText mServiceDoorNumEt;
    private EditText mServiceContactEt;
    private EditText mServicePhoneEt;
    private LinearLayout mServiceTimeLl;
    private TextView mServiceTimeTv;
    /**
     * Holds the service time computed in the time dialog and sent as the "time" field; it stays 0
     * until the dialog is confirmed.
     */
    private long time;
    private Button mComFirmBtn;
    /**
     * Filled only from the map screen's result in onActivityResult, and converted with
     * google_bd_encrypt before upload.
     */
    private double servicelat;//目的地经纬度
    private double servicelng;
    private TextView mPriceIntroTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_queue);
        initView();
        onCrash();
    }
    @Override
    protected void initView() {
        // Keeps the soft keyboard closed when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mRequestEt = (EditText) findViewById(R.id.et_request_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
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
        num_tv = (TextView) findViewById(R.id.num_tv);
        mComFirmBtn = (Button) findViewById(R.id.button);
        mPriceIntroTv = (TextView) findViewById(R.id.tv_start_price_introduce);
        // The record button must know the shared path before recording, because soundUse later
        // looks for the file there.
        mRecordbutton.setSavePath(path);
        mRecordbutton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String audioPath, long time) {
                // The recorder reports milliseconds, and integer division drops the fraction, so
                // 4500 ms becomes 4 and the label reads "4s". This time parameter shadows the
                // service-time field of the same name.
                long secondTime = time/1000;
                voice_time = (int) secondTime;
                soundUse( voice_time + "s");
            }
        });
        mTitleName.setText("代排队");
        mBack.setOnClickListener(this);
        mComFirmBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 1));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
        mRecyclerView.setAdapter(mPhotoAdapter);
        captureManager = new ImageCaptureManager(this);

        // A long press hides the recording block, and that visibility alone decides whether
        // request sends voice_time and the voice file. Returning false leaves the long click
        // unconsumed.
        sound_file.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // 长按隐藏已录制的语音
                sound_file.setVisibility(View.GONE);
                return false;
            }
        });
        // The screen width is held as a double so the division below keeps its fraction.
        displaysMetrics = this.getResources().getDisplayMetrics();
        width = displaysMetrics.widthPixels;
        // Gives the pixels the number label moves per seek-bar step: the width minus 51 dp of
        // padding, split into 108 steps. For a 1080 px screen where 51 dp is 153 px, (1080 - 153)
        // / 108 is about 8.58 px per step.
        fDensity = (width-Utils.dip2px(this, 51)) / 108;
        initSeekBarProgress();
        requestPaoTuiData("client/paotui/gongshi");
    }

    private DisplayMetrics displaysMetrics;
    private double width, fDensity;

    private SeekBar seekBar;
    private TextView num_tv;
    /**
     * Holds the start price from the server config, which is the base that the slider's progress
     * is added to; it stays 0 until that response arrives.
     */
    private int gress = 0;
    /**
     * Starts the slider at 0, so the labels first show the start price alone.
     */
    private void initSeekBarProgress() {
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Moves the number label along the track so it follows the thumb; progress 10 at
                // 8.58 px per step gives a 85 px left margin.
                paramsStrength.leftMargin = (int) (progress * fDensity);
                num_tv.setLayoutParams(paramsStrength);
                // The labels show start price plus progress: a start price of 15 and progress 10
                // give "25" and "￥25". The "￥" prefix is why the submit code strips the first
                // character.
                num_tv.setText(gress + progress + "");
                mFeeTv.setText("￥"+ (gress + progress));
                mTotalPriceTv.setText("￥"+ (gress + progress));
            }
        });
    }

    /**
     * Shows the recording block only when the recorder actually left a file at the shared path. It
     * also attaches a tap handler that plays the file with an animation.
     */
    private void soundUse(String time) {
        File file = new File(path);
        if (file.exists()) {
            voicePath = path;
            sound_file.setVisibility(View.VISIBLE);
            txttime.setText(time);
            animView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Puts the previously animated view back to its still icon before a new
                    // playback starts.
                    if (animView != null) {

                        // 把之前的置为初始状态
                        animView.setBackgroundResource(R.mipmap.audio1_l);
                        // 重置为空！
                        animView = null;
                    }
                    // The listener sits on the anim view itself, and findViewById on a view
                    // returns that view when its id matches, so this gets the same view back.
                    animView = arg0.findViewById(R.id.id_recoder_anim);
                    animView.setBackgroundResource(R.drawable.customer_audio_bg_l);
                    // The background swapped in on the line above must be an AnimationDrawable for
                    // this cast to work.
                    final AnimationDrawable animation = (AnimationDrawable) animView
                            .getBackground();
                    animation.start();
                    // When playback completes, the animation is stopped and the still icon is
                    // restored, so a finished clip does not keep animating.
                    MediaManager.playSound(path,
                            new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer arg0) {
                                    animation.stop();
                                    animView
                                            .setBackgroundResource(R.mipmap.audio1_l);
                                }
                            });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // A new intent is built on every click but is only used by the address case.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.service_addr_layout:
                // Opens the map picker with request code 0. It answers with result code 1 and a
                // "table" extra of "service", which onActivityResult checks before filling the
                // address.
                i.setClass(this, AddressMapActivity.class);
                i.putExtra("type", "line");
                i.putExtra("table", "service");
                startActivityForResult(i, 0);
                break;
            case R.id.service_time_layout:
                setTime(mServiceTimeTv);
                break;
            case R.id.button:
                // An empty or missing token sends the user to log in, and nothing is validated or
                // posted.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(),"token",""))){
                    Utils.getLogin(getContext());
                }else{
                    String serviceTime = mServiceTimeTv.getText().toString().trim();
                    String info = mRequestEt.getText().toString().trim();
                    String serviceAddr = mServiceAddrTv.getText().toString().trim();
                    String serviceDoorNum = mServiceDoorNumEt.getText().toString().trim();
                    String serviceContact = mServiceContactEt.getText().toString().trim();
                    String servicePhone = mServicePhoneEt.getText().toString().trim();
                    // The total label always starts with "￥", so substring(1) leaves the bare
                    // amount; "￥25" becomes "25". The price comes from the label text, not from
                    // the slider fields.
                    totalPrice = mTotalPriceTv.getText().toString().trim().substring(1);
                    // The request text is checked first, so its message shows even when the
                    // service fields are empty too.
                    if (Utils.isEmpty(info)) {
                        Toast.makeText(getContext(), "购买的物件及要求不能为空!",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each of the five service values must be non-empty. The time text is only
                    // filled by confirming the time dialog, so an empty time label blocks the
                    // order.
                    if (Utils.isEmpty(serviceAddr) || Utils.isEmpty(serviceDoorNum) || Utils.isEmpty(serviceContact) || Utils.isEmpty(servicePhone) || Utils.isEmpty(serviceTime)){
                        Toast.makeText(getContext(), "请补全服务信息",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    request("client/paotui/paidui",serviceAddr,serviceDoorNum,serviceContact,servicePhone,info,totalPrice);
                }
                break;
        }
    }

    /**
     * 下单请求接口
     */
    public void request(String url,String paotui_addr,String paotui_house,String paotui_contact,String paotui_mobile,String paotui_intro,String paotui_amount) {

        // The order travels as one JSON string in the "data" form part. Photos and voice go as
        // separate file parts in the same multipart request.
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("time", time);
            object.put("addr", paotui_addr);
            object.put("house", paotui_house);
            object.put("contact", paotui_contact);
            object.put("mobile", paotui_mobile);
            // Converts the map-picked coordinates into the server's coordinate system; the
            // conversion runs once for longitude and once for latitude.
            object.put("lng", Utils.google_bd_encrypt(servicelat,servicelng).longitude);
            object.put("lat", Utils.google_bd_encrypt(servicelat,servicelng).latitude);
            object.put("intro", paotui_intro);
            // voice_time is sent only while the recording block is visible, matching the voice
            // file part below.
            if (sound_file.getVisibility() == View.VISIBLE) {
                object.put("voice_time", voice_time);
            }
            object.put("paotui_amount", paotui_amount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (selectedPhotos.size() != 0) {
            // Each photo is sent under the same "photo" key. The index i is passed to the
            // compressor alongside the path for each copy.
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String pic_path = selectedPhotos.get(i);
                // Each photo is compressed into a copy, so the picked file is left as it was.
                params.addFormDataPart("photo", Utils.compressedCopy(this, pic_path, i));

            }
        }
        // Sends the file at the shared path, the one soundUse found when the block was made
        // visible.
        if (sound_file.getVisibility() == View.VISIBLE) {
            params.addFormDataPart("voice", new File(path));
        }
        // The loading dialog cannot be dismissed by the user; it closes in onSuccesOperation or
        // onFailureOperation.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    /**
     * 获取配置
     */
    public void requestPaoTuiData(String url){
        // Asks for the "paidui" config; the reply arrives in onSuccesOperation under
        // "client/paotui/gongshi" and sets the start price.
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("type", "paidui");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * Builds a three-wheel dialog for the day, hour and minute. On confirm it sets the
     * service-time field and writes a readable label into textView.
     */
    private void setTime(final TextView textView){
        List<String> list1 = new ArrayList<String>();
        list1.add("今天");
        list1.add("明天");
        list1.add("后天");
        List<String> list2 = new ArrayList<String>();
        // Zero-pads hours 0 to 23 so the labels are two digits; 7 becomes "07" and 15 stays "15".
        // The minutes loop below does the same for 0 to 59.
        for (int i=0;i<24;i++){
            if (i<10){
                list2.add("0"+i);
            }else{
                list2.add(""+i);
            }
        }
        List<String> list3 = new ArrayList<String>();
        for (int i=0;i<60;i++){
            if (i<10){
                list3.add("0"+i);
            }else{
                list3.add(""+i);
            }
        }
        LayoutInflater mInflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //由于只是一个view,直接使用inflate加载试图资源进去就好了
        View mView = mInflater1.inflate(R.layout.time_picker, null);
        final CycleWheelView shorttime = (CycleWheelView) mView.findViewById(R.id.cycleWheelView);
        final CycleWheelView longtime = (CycleWheelView) mView.findViewById(R.id.cycleWheelView1);
        final CycleWheelView fulltime = (CycleWheelView) mView.findViewById(R.id.cycleWheelView2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(mView);

        shorttime.setLabels(list1);
        try {
            // setWheelSize can throw a checked exception, which is only logged here, so the wheel
            // keeps its default size in that case.
            shorttime.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        longtime.setLabels(list2);
        try {
            longtime.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        fulltime.setLabels(list3);
        try {
            fulltime.setWheelSize(3);
        } catch (CycleWheelView.CycleWheelViewException e) {
            e.printStackTrace();
        }

        //配置cycleWheel
        //是否循环滚动
        shorttime.setCycleEnable(true);
        // Each wheel starts on its first label, "今天", "00" and "00", and scrolls in a loop.
        shorttime.setSelection(0);
        shorttime.setAlphaGradual(0.6f);
        shorttime.setDivider(Color.parseColor("#abcdef"),2);
        shorttime.setSolid(Color.WHITE, Color.WHITE);
        shorttime.setLabelColor(Color.BLUE);
        shorttime.setLabelSelectColor(Color.RED);
        shorttime.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        longtime.setCycleEnable(true);
        longtime.setSelection(0);
        longtime.setAlphaGradual(0.6f);
        longtime.setDivider(Color.parseColor("#abcdef"),2);
        longtime.setSolid(Color.WHITE, Color.WHITE);
        longtime.setLabelColor(Color.BLUE);
        longtime.setLabelSelectColor(Color.RED);
        longtime.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        //设置是否循环播放
        fulltime.setCycleEnable(true);
        fulltime.setSelection(0);
        fulltime.setAlphaGradual(0.6f);
        fulltime.setDivider(Color.parseColor("#abcdef"),2);
        fulltime.setSolid(Color.WHITE, Color.WHITE);
        fulltime.setLabelColor(Color.BLUE);
        fulltime.setLabelSelectColor(Color.RED);

        fulltime.setOnWheelItemSelectedListener(new CycleWheelView.WheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String label) {
                Log.d("test", label);
            }
        });

        // Reads the three selected labels when the dialog is confirmed; the wheels' own selection
        // listeners only log.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String shortt = shorttime.getSelectLabel();
                String longt = longtime.getSelectLabel();
                String full = fulltime.getSelectLabel();
                Calendar calendar = Calendar.getInstance();//获取系统时间
                int year=calendar.get(Calendar.YEAR);//年
                int month=calendar.get(Calendar.MONTH)+1;//月份要加1(0是1月)
                int day=calendar.get(Calendar.DAY_OF_MONTH);//日期
                // Builds today's date with the chosen hour and minute. The month and day are not
                // zero-padded, so month 3 gives "3", and the string is then parsed with the
                // pattern "yyyy-MM-dd HH:mm".
                String now = year+"-"+month+"-"+day+" "+longt+":"+full;
                String nowd = shortt+" "+longt+":"+full;
                System.out.println("now-->"+now);
                // Utils.convertTime returns a numeric string, which the branches below parse with
                // Long.parseLong.
                String nowl = Utils.convertTime(now,"yyyy-MM-dd HH:mm");
                System.out.println("now-->"+nowl);
                // "今天" keeps today's value. The other two branches add 24 * 3600 = 86400 or 48 *
                // 3600 = 172800 to it for the next day or the day after.
                if (shortt.equals("今天")){
                    time = Long.parseLong(nowl);
                    System.out.println("today-->"+time);
                }else if (shortt.equals("明天")){
                    time = Long.parseLong(nowl)+24 * 3600;
                    System.out.println("nowl-->"+time);
                    String converted = Utils.convertDate(time,"yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->"+converted);

                }else if (shortt.equals("后天")){
                    time = Long.parseLong(nowl)+48 * 3600;
                    System.out.println("nowl-->"+time);
                    String converted = Utils.convertDate(time,"yyyy-MM-dd HH:mm");
                    System.out.println("nowd-->"+converted);
                }
                // The label shows the day word plus the time, for example "明天 09:30", while the
                // numeric value is kept only in the time field.
                textView.setText(nowd);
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

    @Override
    protected void onPause() {
        super.onPause();
        // Stops voice playback when the screen leaves the foreground.
        MediaManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared media player when the screen is destroyed.
        MediaManager.release();
    }


    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the list size is one past the last photo, which offers capture or
        // picking. Any other position offers preview or delete.
        if (position == selectedPhotos.size()) {

            CommonDialog("拍照", "从相册选取", 1);
        } else {

            CommonDialog("预览照片", "删除照片", 2);
        }
    }

    /**
     * Set from the total label on submit and passed to the payment screen as "amount"; "0.00" is
     * the value before any submit.
     */
    String totalPrice = "0.00";
    /**
     * 选择图片dialog
     *
     * @param button1 选项1
     * @param button2 选项2
     * @param type    dialog类型
     */
    private void CommonDialog(String button1, String button2, final int type) {
        // One dialog serves both cases. type 1 makes the buttons take a picture or pick from the
        // album, and type 2 makes them preview or delete.
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(button1, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The camera result returns with request code 1. ImageCaptureManager keeps the
                // file path that onActivityResult reads back.
                if (type == 1) {
                    try {
                        Intent captureIntent = captureManager
                                .dispatchTakePictureIntent();
                        startActivityForResult(captureIntent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent i = new Intent();
                    i.setClass(QueueActivity.this, PreviewActivity.class);
                    // The preview screen reads the photo list through the shared Global field
                    // rather than through intent extras.
                    Global.selectedPhotos = selectedPhotos;
                    startActivity(i);
                }
            }
        });
        photoDialog.setAlbumButton(button2, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (type == 1) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(
                            QueueActivity.this);
                    // The picker is limited to one photo, and its result replaces the whole list.
                    intent.setPhotoCount(1);

                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                } else {
                    // Deleting clears every selected photo, not only the tapped one.
                    selectedPhotos.clear();
                    mPhotoAdapter.notifyDataSetChanged();

                }
            }
        });
        photoDialog.setCancleButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();

        // Runs after show(), once the dialog window exists, and widens it to the full screen
        // width.
        WindowManager m = ((Activity) QueueActivity.this).getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

        WindowManager.LayoutParams p = photoDialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        photoDialog.getWindow().setAttributes(p); // 设置生效

    }

    /**
     * Holds the photo paths from whichever picker returned last.
     */
    List<String> photos = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results from the photo picker (code 2) or the camera (code 1) change the
        // photo list.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                if (data != null) {
                    // If data is null, photos keeps its previous contents, which are copied back
                    // in below.
                    photos = data
                            .getStringArrayListExtra("SELECTED_PHOTOS");
                }
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                photos = new ArrayList<>();
                // This local path is the camera file and shadows the recording-path field.
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            }
        } else if (resultCode == 1) {
            // Result code 1 comes from the map picker, and its extras are read without a null
            // check.
            Bundle bundle = data.getExtras();
            // The address is the "Snippet" and "Title" extras joined, and the coordinates are
            // saved for the order.
            if (bundle.getString("table").equals("service")) {
                mServiceAddrTv.setText(bundle.getString("Snippet")
                        + bundle.getString("Title"));
                servicelat = bundle.getDouble("lat");
                servicelng = bundle.getDouble("lng");
            }
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Both server calls share this callback, so the URL string picks the branch; each branch
        // closes the loading dialog.
        switch (url) {
            case "client/paotui/paidui":
                ProgressHUD.dismiss();
                try {
                    // An "error" of "0" means success. Any other value shows the server's message
                    // and leaves the form as it is.
                    if (apiResponse.error.equals("0")) {
                        Toast.makeText(getContext(),"下单成功",
                                Toast.LENGTH_SHORT).show();
                        // Opens payment with the new order id, the submitted amount and a discount
                        // of "0.00", then closes this screen.
                        Intent i = new Intent(this,OrderPayActivity.class);
                        i.putExtra("type","paotui");
                        i.putExtra("order_id",apiResponse.data.order_id);
                        i.putExtra("amount",totalPrice);
                        i.putExtra("you_hui","0.00");
                        startActivity(i);
                        finish();
                    } else {
                        Toast.makeText(getContext(),apiResponse.message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while reading the response shows a generic message and is
                    // written to a crash file.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/paotui/gongshi":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        runInfo = apiResponse.data.config;
                        mPriceIntroTv.setText("起步价格 : "+runInfo.paidui_start_price+ "元");
                        // Parsed as an int, so a start price such as "5.5" throws. The catch below
                        // then shows the error toast and the slider base stays unchanged.
                        gress = Integer.parseInt(runInfo.paidui_start_price);
                        num_tv.setText(gress + "");
                        mFeeTv.setText("￥"+ (gress));
                        mTotalPriceTv.setText("￥"+ (gress));
                    } else {
                        Toast.makeText(getContext(),apiResponse.message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int errorNo) {
        super.onFailureOperation(url, msg, errorNo);
        // Closes the loading dialog after a failure of either request.
        ProgressHUD.dismiss();
    }

    /**
     * Keeps the last config returned by the gongshi request.
     */
    private RunInfo runInfo;
}
