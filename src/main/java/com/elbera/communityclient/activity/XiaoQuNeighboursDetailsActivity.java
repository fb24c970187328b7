/*
 * Loads one post by the id passed in the intent and fills its author header, counts, up to four
 * photos, the price and seller fields, and the comment list. From this screen the user can like
 * the post, comment on it, reply to a comment, or dial the seller. All three requests go through
 * HttpUtil.post with this activity as the callback, and onSuccesOperation switches on the URL to
 * handle each one. The field at_reply_id links the ways of opening the comment bar to the submit
 * button and decides whether a submit is a top-level comment or a reply. A successful reply
 * reloads the whole detail.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.CommentAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoQuNeighboursDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView title_back;
    private TextView title_tv, comment_count, support_count, addr_tv, see_count,
            name_tv, time_tv, price_tv, introduction;
    private RelativeLayout introduction_rl;
    private ImageView support_img, comment_img;
    private CommentAdapter adapter;
    private ListViewForScrollView comment_lv;
    private EditText content_et;
    private Button commit_btn;
    /**
     * Post id read from the intent extra "tieba_id" in onCreate and sent with the detail, like and
     * reply requests.
     */
    String tiebaID;
    String content;
    private TextView title_name;
    private List<Data> items = new ArrayList<Data>();
    private LinearLayout comment_ly;
    private ScrollView scrollview;
    private ImageView see_img, call_phone, icon_img, img_1, img_2, img_3, img_4;
    /**
     * Seller number, set only when the post's from field is not "topic"; the call button is
     * visible only in that case.
     */
    private String Phone;
    /**
     * An empty value means the next submit is a top-level comment. Tapping a comment row sets it
     * to that row's reply_id, and both the comment button and a successful reply reset it to
     * empty.
     */
    private String at_reply_id = "";
    private LinearLayout details_ly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbours_details);
        tiebaID = getIntent().getStringExtra("tieba_id");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        details_ly = (LinearLayout) findViewById(R.id.details_ly);
        introduction_rl = (RelativeLayout) findViewById(R.id.introduction_rl);
        introduction = (TextView) findViewById(R.id.introduction);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        icon_img = (ImageView) findViewById(R.id.icon_img);
        img_1 = (ImageView) findViewById(R.id.img_1);
        img_2 = (ImageView) findViewById(R.id.img_2);
        img_3 = (ImageView) findViewById(R.id.img_3);
        img_4 = (ImageView) findViewById(R.id.img_4);
        see_img = (ImageView) findViewById(R.id.see_img);
        support_img = (ImageView) findViewById(R.id.support_img);
        comment_img = (ImageView) findViewById(R.id.comment_img);
        name_tv = (TextView) findViewById(R.id.name_tv);
        time_tv = (TextView) findViewById(R.id.time_tv);
        price_tv = (TextView) findViewById(R.id.price_tv);
        title_tv = (TextView) findViewById(R.id.title_tv);
        addr_tv = (TextView) findViewById(R.id.addr_tv);
        see_count = (TextView) findViewById(R.id.see_count);
        support_count = (TextView) findViewById(R.id.support_count);
        comment_count = (TextView) findViewById(R.id.comment_count);
        comment_lv = (ListViewForScrollView) findViewById(R.id.comment_lv);
        comment_ly = (LinearLayout) findViewById(R.id.comment_ly);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        content_et = (EditText) findViewById(R.id.content_et);
        commit_btn = (Button) findViewById(R.id.commit_btn);
        call_phone = (ImageView) findViewById(R.id.call_phone);


        comment_lv.setFocusable(false);

        // Any drag on the page hides the comment input bar. Returning false lets the ScrollView
        // still receive the touch and scroll.
        scrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    comment_ly.setVisibility(View.GONE);
                }
                return false;
            }
        });

        adapter = new CommentAdapter(this);
        comment_lv.setAdapter(adapter);

        title_name.setText("圈子详情");
        title_back.setOnClickListener(this);
        support_img.setOnClickListener(this);
        comment_img.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        call_phone.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Loads the post, then lets a tap on a comment open the bar in reply mode.
        RequestData(tiebaID);

        comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                comment_ly.setVisibility(View.VISIBLE);
                commit_btn.setText("回复");
                content_et.setHint("回复");
                content_et.setText("");
                // position indexes items, which each detail load replaces with the list the
                // adapter was given, so the tapped row and the reply_id match.
                at_reply_id = items.get(position).reply_id;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.support_img:
                Requestlikecount(tiebaID);
                break;
            case R.id.comment_img:
                // Opens the bar in top-level mode and drops any reply target picked earlier from a
                // comment row, along with the old text.
                comment_ly.setVisibility(View.VISIBLE);
                commit_btn.setText("评论");
                content_et.setHint("评论");
                content_et.setText("");
                at_reply_id = "";
                break;
            case R.id.commit_btn:
                // Sends the box's text with the current reply target. Which button last opened the
                // bar decides whether this is a comment or a reply.
                content = content_et.getText().toString();
                RequestReply(tiebaID, content, at_reply_id);
                break;
            case R.id.call_phone:
                // Phone stays null until a detail of a non-topic post has loaded; before that the
                // call button is not shown.
                Utils.dialPhone(XiaoQuNeighboursDetailsActivity.this, "确定要拨打卖家电话？", Phone);
                break;
        }
    }

    /**
     * Posts {"tieba_id": id} as the form field "data". The "client/xiaoqu/tieba/detail" case
     * handles the response, and a successful reply calls this again to refresh counts and
     * comments.
     */
    private void RequestData(String tieba_id) {
        ProgressHUD.showLoadingMessage(XiaoQuNeighboursDetailsActivity.this, "正在加载数据", false);

        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("tieba_id", tieba_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/tieba/detail", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        switch (url) {
            case "client/xiaoqu/tieba/detail":
                try {
                    if (apiResponse.error.equals("0")) {
                        // Each image path from the server is prefixed with Api.IMAGE_ADDRESS
                        // before it is loaded.
                        Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba.member.face, icon_img);
                        name_tv.setText(apiResponse.data.tieba.member.nickname);
                        time_tv.setText(apiResponse.data.tieba.dateline_label);
                        title_tv.setText(apiResponse.data.tieba.title);
                        addr_tv.setText(apiResponse.data.tieba.xiaoqu_title);
                        see_count.setText(apiResponse.data.tieba.views);
                        support_count.setText(apiResponse.data.tieba.likes);
                        comment_count.setText(apiResponse.data.tieba.replys);

                        // Fills the image views from img_1 upward and hides the rest; for example,
                        // 3 photos show img_1 to img_3 and hide img_4. Any other count, including
                        // zero, falls to the last branch, which hides all four.
                        if (apiResponse.data.tieba._photos.length == 4) {
                            img_1.setVisibility(View.VISIBLE);
                            img_2.setVisibility(View.VISIBLE);
                            img_3.setVisibility(View.VISIBLE);
                            img_4.setVisibility(View.VISIBLE);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[0], img_1);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[1], img_2);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[2], img_3);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[3], img_4);
                        } else if (apiResponse.data.tieba._photos.length == 3) {
                            img_1.setVisibility(View.VISIBLE);
                            img_2.setVisibility(View.VISIBLE);
                            img_3.setVisibility(View.VISIBLE);
                            img_4.setVisibility(View.GONE);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[0], img_1);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[1], img_2);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[2], img_3);
                        } else if (apiResponse.data.tieba._photos.length == 2) {
                            img_1.setVisibility(View.VISIBLE);
                            img_2.setVisibility(View.VISIBLE);
                            img_3.setVisibility(View.GONE);
                            img_4.setVisibility(View.GONE);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[0], img_1);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[1], img_2);
                        } else if (apiResponse.data.tieba._photos.length == 1) {
                            img_1.setVisibility(View.VISIBLE);
                            img_2.setVisibility(View.GONE);
                            img_3.setVisibility(View.GONE);
                            img_4.setVisibility(View.GONE);
                            Utils.displayImage(Api.IMAGE_ADDRESS + apiResponse.data.tieba._photos[0], img_1);
                        } else {
                            img_1.setVisibility(View.GONE);
                            img_2.setVisibility(View.GONE);
                            img_3.setVisibility(View.GONE);
                            img_4.setVisibility(View.GONE);
                        }

                        // Posts whose from field is "topic" hide the description, price and call
                        // button. Any other value shows them and stores the seller's mobile number
                        // for dialing.
                        if (apiResponse.data.tieba.from.equals("topic")) {
                            introduction_rl.setVisibility(View.GONE);
                            price_tv.setVisibility(View.GONE);
                            call_phone.setVisibility(View.GONE);
                        } else {
                            introduction_rl.setVisibility(View.VISIBLE);
                            introduction.setText("简介： " + apiResponse.data.tieba.content);
                            price_tv.setVisibility(View.VISIBLE);
                            // Shows the raw server value after a yuan sign; a price of 20 displays
                            // as "¥ 20".
                            price_tv.setText("¥ " + apiResponse.data.tieba.price + "");
                            call_phone.setVisibility(View.VISIBLE);
                            Phone = apiResponse.data.tieba.mobile;
                        }

                        // items is replaced rather than appended, so reloading after a reply shows
                        // the server's current list without repeating comments.
                        items = apiResponse.data.items;
                        adapter.setDatas(items);
                        adapter.notifyDataSetChanged();

                    } else {
                        ToastUtil.show(XiaoQuNeighboursDetailsActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(XiaoQuNeighboursDetailsActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/xiaoqu/tieba/like":
                try {
                    if (apiResponse.error.equals("0")) {
                        // The count shown comes from the server's response rather than a local
                        // increment, so repeated taps show whatever total the server returns.
                        support_count.setText(apiResponse.data.likes);
                        ProgressHUD.showSuccessMessage(XiaoQuNeighboursDetailsActivity.this,"点赞成功");
                        // A one-shot Timer closes the success message 500 ms later.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ProgressHUD.dismiss();
                            }
                        }, 500);
                    } else {
                        ToastUtil.show(XiaoQuNeighboursDetailsActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(XiaoQuNeighboursDetailsActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/xiaoqu/tieba/reply":
                try {
                    if (apiResponse.error.equals("0")) {
                        //刷新详情
                        RequestData(tiebaID);
                        // Hides the bar and returns to top-level mode, so the next submit does not
                        // reply to the same comment again.
                        comment_ly.setVisibility(View.GONE);
                        at_reply_id = "";
                    } else {
                        ToastUtil.show(XiaoQuNeighboursDetailsActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(XiaoQuNeighboursDetailsActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }

    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Only closes the loading overlay, for every URL; detail, like and reply failures all end
        // here.
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
    }

    /**
     * Sends a like for this post without showing a loading overlay. The new total is applied in
     * the "client/xiaoqu/tieba/like" case.
     */
    private void Requestlikecount(String tiebaid) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        Log.e("11111111", "3");
        try {
            object.put("tieba_id", tiebaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/tieba/like", params, this);
    }
    /**
     * One endpoint serves both comments and replies. The JSON always carries tieba_id, content and
     * at_reply_id, with at_reply_id empty for a top-level comment and content sent exactly as
     * typed.
     */
    private void RequestReply(String tiebaid, String content,String at_reply_id) {
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            object.put("tieba_id", tiebaid);
            object.put("content", content);
            object.put("at_reply_id", at_reply_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/tieba/reply", params, this);
    }
}
