/*
 * Builds the user's account page: a header with avatar, name, phone, balance, red-packet count and
 * points, a grid of order-status shortcuts, and two lists of function entries. onResume fills the
 * header either with placeholders or with values cached in SharedPreferences, depending on whether
 * a "token" is stored. When a token exists it also posts a member-info request, and
 * onSuccesOperation writes the fresh values back to SharedPreferences and to the views. A touch
 * listener stretches the header picture when the scroll view is pulled down at its top, and
 * replyImage animates it back on release. Clicks and item clicks open other activities, most of
 * them only after a token check that otherwise calls Utils.getLogin.
 */
package com.elbera.communityclient.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.AddressActivity;
import com.elbera.communityclient.activity.BalanceActivity;
import com.elbera.communityclient.activity.BookActivity;
import com.elbera.communityclient.activity.CollectionActivity;
import com.elbera.communityclient.activity.IntegralActivity;
import com.elbera.communityclient.activity.MainActivity;
import com.elbera.communityclient.activity.MallActivity;
import com.elbera.communityclient.activity.MessageActivity;
import com.elbera.communityclient.activity.OrderStatusActivity;
import com.elbera.communityclient.activity.RedpaperActivity;
import com.elbera.communityclient.activity.SettingActivity;
import com.elbera.communityclient.activity.ShareActivity;
import com.elbera.communityclient.activity.UserActivity;
import com.elbera.communityclient.activity.WaitUseActivity;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.activity.WebFirstActivity;
import com.elbera.communityclient.adapter.FunctionListAdapter;
import com.elbera.communityclient.adapter.TypeAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.GridViewForScrollView;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ListenerScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click and item-click listener; the id of the clicked view, or of the
 * list that owns the clicked row, picks the action.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    TextView mPointTv, mMobileTv, mHongbaoTv, mMoneyTv, mUsernameTv;
    ImageView mSetIv, mMessageIv, mPicIv;
    RelativeLayout mHeadLl;
    LinearLayout mPointLl, mHongbaoLl, mMoneyLl, mOrderLl;
    ListViewForScrollView mFirstLv, mSecondLv;
    CircleImageView mHeadIv;
    GridViewForScrollView mTypeGv;
    ListenerScrollView scrollView;
    FrameLayout mTopFl;
    FunctionListAdapter firstAdapter, secondAdapter;
    TypeAdapter typeAdapter;
    /**
     * infos and images are index-aligned for the grid; grid position i in onItemClick and index i
     * in numbers refer to the same entry.
     */
    String[] infos = {"待付款", "待使用", "待评价", "已取消"};
    int[] images = {R.mipmap.icon_wait_pay, R.mipmap.icon_wait_pay, R.mipmap.icon_wait_eva, R.mipmap.icon_wait_cancle};
    /**
     * Index-aligned with firstImages; the first_lv branch of onItemClick handles positions 0 to 4
     * in this same order.
     */
    String[] firstInfos = {"收货地址", "我的收藏", "抢红包", "积分商城", "我的预约"};
    /**
     * Index-aligned with secondImages; positions 0 and 1 are handled by the second_lv branch of
     * onItemClick.
     */
    String[] secondInfos = {"申请合作", "邀请好友",};
    int[] firstImages = {R.mipmap.icon_mine_address, R.mipmap.icon_collection, R.mipmap.icon_hongbao, R.mipmap.icon_integral, R.mipmap.icon_mine_yuyue};
    int[] secondImages = {R.mipmap.icon_cooperation, R.mipmap.icon_mine_share};
    /**
     * Per-cell counters handed to typeAdapter; cleared when no token is stored and refilled with
     * four values after a successful member-info response.
     */
    List<Integer> numbers = new ArrayList<>();
    /**
     * Screen size captured in initData; both the stretch in the touch listener and replyImage
     * compute sizes from it, so initData must run before either is used.
     */
    private DisplayMetrics metric;
    /**
     * True while a pull-down stretch is running; it keeps mFirstPosition fixed across move events
     * until ACTION_UP resets it.
     */
    private Boolean mScaling = false;
    /**
     * Y coordinate of the touch where the current stretch started; distances are measured from
     * here.
     */
    private float mFirstPosition = 0f;
    /**
     * Assigned only from a successful member-info response, so before one arrives in this instance
     * it holds no value and the red-packet entry shows a toast instead.
     */
    String qianghb_url;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs right after inflation because initData reads the bound fields.
        View view = inflater.inflate(R.layout.fragment_mine, null);
        initView(view);
        onCrash();
        return view;
    }

    /**
     * Binds every widget the fragment uses to its field; the listeners and adapters are attached
     * later in initData.
     */
    private void initView(View view) {
        mPointTv = (TextView) view.findViewById(R.id.point_tv);
        mPointTv = (TextView) view.findViewById(R.id.point_tv);
        mMobileTv = (TextView) view.findViewById(R.id.mobile_tv);
        mHongbaoTv = (TextView) view.findViewById(R.id.hongbao_tv);
        mMoneyTv = (TextView) view.findViewById(R.id.money_tv);
        mUsernameTv = (TextView) view.findViewById(R.id.username_tv);
        mSetIv = (ImageView) view.findViewById(R.id.set_iv);
        mMessageIv = (ImageView) view.findViewById(R.id.message_iv);
        mHeadLl = (RelativeLayout) view.findViewById(R.id.head_ll);
        mPointLl = (LinearLayout) view.findViewById(R.id.point_ll);
        mHongbaoLl = (LinearLayout) view.findViewById(R.id.hongbao_ll);
        mMoneyLl = (LinearLayout) view.findViewById(R.id.money_ll);
        mOrderLl = (LinearLayout) view.findViewById(R.id.order_ll);
        mFirstLv = (ListViewForScrollView) view.findViewById(R.id.first_lv);
        mSecondLv = (ListViewForScrollView) view.findViewById(R.id.second_lv);
        mTypeGv = (GridViewForScrollView) view.findViewById(R.id.type_gv);
        mHeadIv = (CircleImageView) view.findViewById(R.id.head_iv);
        scrollView = (ListenerScrollView) view.findViewById(R.id.scrollview);
        mTopFl = (FrameLayout) view.findViewById(R.id.top_ll);
        mPicIv = (ImageView) view.findViewById(R.id.pic_iv);

    }

    @Override
    public void initData() {
        // The grid adapter gets labels and icons here, and its numbers later from onResume or
        // onSuccesOperation.
        typeAdapter = new TypeAdapter(getActivity());
        typeAdapter.setInfos(infos);
        typeAdapter.setImages(images);
        mTypeGv.setAdapter(typeAdapter);
        firstAdapter = new FunctionListAdapter(getActivity(), firstInfos);
        firstAdapter.setImages(firstImages);
        mFirstLv.setAdapter(firstAdapter);
        secondAdapter = new FunctionListAdapter(getActivity(), secondInfos);
        secondAdapter.setImages(secondImages);
        mSecondLv.setAdapter(secondAdapter);

        metric = new DisplayMetrics();
        //从MainActivity获取窗口管理器，获取当前窗口的大小
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The header picture is forced to full screen width and 5/32 of the screen height, so its
        // size tracks the device rather than the layout file.
        ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
        lp.width = metric.widthPixels;// 控件的宽强制设成屏幕宽度
        // Integer arithmetic: on a 1080x1920 screen the height is 1920*5/32 = 300 px; replyImage
        // returns to this same size.
        lp.height =metric.heightPixels*5/32;
        Log.e("@@@@@@@@@@@","height==="+lp.height);
        mPicIv.setLayoutParams(lp);


        // Pull-to-stretch: while the scroll view sits at its top, dragging down enlarges the
        // picture; on release it springs back.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_MOVE:
                        // 滚动时一开始的位置
                        if (!mScaling) {
                            // A stretch may only begin when the scroll view is at its top;
                            // otherwise break leads to return false and the scroll view scrolls
                            // normally.
                            if (scrollView.getScrollY() == 0) {
                                // The start point is re-recorded on every move until stretching
                                // begins, so the first move at the top gives a distance of 0.
                                mFirstPosition = event.getY();
                            } else {
                                break;
                            }
                        }
                        // 手指移动时的Y坐标-一开始的位置*0.6得到拉伸Y值
                        int distance = (int) ((event.getY() - mFirstPosition) * 0.6);

                        // A finger above the start point gives a negative distance; the event
                        // falls through to return false and the scroll view handles it.
                        if (distance < 0) {
                            break;

                        }
                        mScaling = true;
                        // Example: a 100 px drag gives distance 60, so on 1080x1920 the width
                        // becomes 1140 and the height (1920+60)*5/32 = 309 px after integer
                        // division.
                        lp.width = metric.widthPixels + distance; // 横向拉伸
                        lp.height = (metric.heightPixels + distance)*5/32; // 纵向拉伸
                        mPicIv.setLayoutParams(lp);
                        Log.e("@@@@@@@@@@@","width11==="+lp.width);
                        Log.e("@@@@@@@@@@@","height11==="+lp.height);
                        // Consuming the move stops the scroll view from also scrolling while the
                        // picture stretches.
                        return true;
                    case MotionEvent.ACTION_UP:

                        // Clearing the flag makes the next drag record a fresh start point;
                        // returning false still lets the scroll view receive the up event.
                        mScaling = false;
                        replyImage();
                        break;
                    default:
                        break;
                }

                return false;
            }
        });


        mSetIv.setOnClickListener(this);
        mMessageIv.setOnClickListener(this);
        mPointLl.setOnClickListener(this);
        mHongbaoLl.setOnClickListener(this);
        mMoneyLl.setOnClickListener(this);
        mOrderLl.setOnClickListener(this);
        mHeadLl.setOnClickListener(this);
        mTypeGv.setOnItemClickListener(this);
        mFirstLv.setOnItemClickListener(this);
        mSecondLv.setOnItemClickListener(this);

    }

    /**
     * 回弹动画
     */

    public void replyImage() {

        // The animation mutates this same params object each frame and re-applies it; w and h hold
        // the stretched size at release.
        final ViewGroup.LayoutParams lp = mPicIv.getLayoutParams();

        final float w = mPicIv.getLayoutParams().width;// 图片当前宽度

        final float h = mPicIv.getLayoutParams().height;// 图片当前高度

        final float newW = metric.widthPixels;// 图片宽度

        final float newH = metric.heightPixels*5/32;// 图片高度



        // Runs 0 to 1 over 200 ms; each frame interpolates linearly from the stretched size back
        // to the resting size.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f)
                .setDuration(200);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                float cVal = (Float) animation.getAnimatedValue();

                // Example: w = 1140, newW = 1080, at cVal 0.5 the width is 1140 - 60*0.5 = 1110;
                // at 1.0 it reaches exactly 1080.
                lp.width = (int) (w - (w - newW) * cVal);

                lp.height = (int) (h - (h - newH) * cVal);

                mPicIv.setLayoutParams(lp);

            }
        });

        anim.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty stored token counts as logged out: the header shows placeholder texts and the
        // grid counters are cleared.
        if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
            mUsernameTv.setText("请登录");
            mMobileTv.setVisibility(View.GONE);
            // The avatar is still loaded from the cached "face" value in the logged-out branch.
            Utils.displayImage(Api.IMAGE_ADDRESS + SharedPreferencesUtil.getData(getContext(), "face", ""), mHeadIv);
            mMoneyTv.setText("0.0元");
            mHongbaoTv.setText("0个");
            mPointTv.setText("0分");
            // Clearing and re-setting numbers removes badge counts left over from a previous
            // login.
            numbers.clear();
            typeAdapter.setNumbers(numbers);
            typeAdapter.notifyDataSetChanged();
        } else {
            // Cached values are shown at once so the header is filled before the network reply;
            // the request below then refreshes them.
            Utils.displayImage(Api.IMAGE_ADDRESS + SharedPreferencesUtil.getData(getContext(), "face", ""), mHeadIv);
            mUsernameTv.setText((String) SharedPreferencesUtil.getData(getContext(), "nickname", ""));
            mMobileTv.setVisibility(View.VISIBLE);
            mMobileTv.setText((String) SharedPreferencesUtil.getData(getContext(), "mobile", ""));
            mMoneyTv.setText((String) SharedPreferencesUtil.getData(getContext(), "money", "") + "元");
            mHongbaoTv.setText((String) SharedPreferencesUtil.getData(getContext(), "hongbao_count", "") + "个");
            mPointTv.setText((String) SharedPreferencesUtil.getData(getContext(), "jifen", "") + "分");
            // The reply is handled by onSuccesOperation, which switches on this same url string.
            requestInfo("client/member/info");
        }
    }

    private void requestInfo(String url) {
        // The request is built with the fragment itself, which also receives the outcome via
        // onSuccesOperation and onFailureOperation.
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Only the member-info url is handled; responses for any other url are ignored.
        switch (url) {
            case "client/member/info":
                try {
                    // An error value of "0" means success; any other value only writes a log line
                    // and leaves the cached display untouched.
                    if (apiResponse.error.equals("0")) {
                        DataInfos dataInfos = apiResponse.data;
                        // Values are written back to SharedPreferences so the next onResume can
                        // show them before its own request returns.
                        SharedPreferencesUtil.saveData(getContext(), "nickname", dataInfos.nickname);
                        SharedPreferencesUtil.saveData(getContext(), "face", dataInfos.face);
                        SharedPreferencesUtil.saveData(getContext(), "mobile", dataInfos.mobile);
                        SharedPreferencesUtil.saveData(getContext(), "money", dataInfos.money);
                        SharedPreferencesUtil.saveData(getContext(), "hongbao_count", dataInfos.hongbao_count);
                        SharedPreferencesUtil.saveData(getContext(), "jifen", dataInfos.jifen);
                        SharedPreferencesUtil.saveData(getContext(), "my_qianghb", dataInfos.my_qianghb);
                        // The red-packet page link is both cached and kept in the field read by
                        // the first_lv position 2 handler.
                        qianghb_url=dataInfos.my_qianghb;
                        Utils.displayImage(Api.IMAGE_ADDRESS + dataInfos.face, mHeadIv);
                        Log.e("======", "wx_openid: " + dataInfos.wx_openid);
                        Log.e("======", "wx_unionid: " + dataInfos.wx_unionid);
                        // Global.wx_type becomes "0" only when both WeChat ids are empty; one
                        // non-empty id is enough for "1".
                        if (TextUtils.isEmpty(dataInfos.wx_openid) && TextUtils.isEmpty(dataInfos.wx_unionid)) {
                            Global.wx_type = "0";
                        } else {
                            Global.wx_type = "1";
                            Log.e("======", "on: 000");
                        }
                        mUsernameTv.setText(dataInfos.nickname);
                        mMobileTv.setText(dataInfos.mobile);
                        mMoneyTv.setText(dataInfos.money + "元");
                        mHongbaoTv.setText(dataInfos.hongbao_count + "个");
                        mPointTv.setText(dataInfos.jifen + "分");
                        // The unread count arrives as a string; a value that Integer.parseInt
                        // cannot parse throws and lands in the catch below.
                        if (Integer.parseInt(dataInfos.msg_new_count) > 0) {
                            mMessageIv.setImageResource(R.mipmap.icon_has_msg);
                        } else {
                            mMessageIv.setImageResource(R.mipmap.icon_msg);
                        }
                        // Order matches infos: to-pay count, ticket count for the to-use cell,
                        // no-comment count, and a fixed 0 for the cancelled cell.
                        numbers.clear();
                        numbers.add(Integer.parseInt(dataInfos.go_pay_count));
                        numbers.add(Integer.parseInt(dataInfos.tuan_ticket_count));
                        numbers.add(Integer.parseInt(dataInfos.no_comment_count));
                        numbers.add(0);
                        typeAdapter.setNumbers(numbers);
                        typeAdapter.notifyDataSetChanged();
                        Log.e("+++++++++++", "Mine11111");
                    } else {
                        Log.e("+++++++++++", "Mine222222");
                    }
                } catch (Exception e) {
                    // Any exception in handling the response shows a toast and is written out
                    // through Utils.saveCrashInfo2File, so the fragment keeps running.
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * Failures are not handled, so the header keeps whatever cached values onResume displayed.
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {

    }

    @Override
    public void onClick(View v) {
        // One Intent is prepared and each case sets its target class; the login branches never use
        // it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.set_iv:
                i.setClass(getContext(), SettingActivity.class);
                startActivity(i);
                break;
            case R.id.message_iv:
                // Login gate: with no stored token, Utils.getLogin is called instead of opening
                // the page.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                    break;
                } else {
                    i.setClass(getContext(), MessageActivity.class);
                    startActivity(i);
                }
                break;
            // Same login gate, but written as a direct comparison with the empty string.
            case R.id.head_ll:
                if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                    Utils.getLogin(getContext());
                } else {
                    i.setClass(getContext(), UserActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.money_ll:
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                    break;
                } else {
                    i.setClass(getContext(), BalanceActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.hongbao_ll:
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                    break;
                } else {
                    i.setClass(getContext(), RedpaperActivity.class);
                    // The "type" extra tells the target page that it was opened from this
                    // fragment.
                    i.putExtra("type", "fragment_mine");
                    startActivity(i);
                }
                break;
            case R.id.point_ll:
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                    break;
                } else {
                    i.setClass(getActivity(), IntegralActivity.class);
                    i.putExtra("type", "fragment_mine");
                    startActivity(i);
                }
                break;
            // No token check here; the cast requires the host activity to be MainActivity, and
            // index 3 selects which of its fragments to show.
            case R.id.order_ll:
                ((MainActivity) getContext()).switchFragment(3);
                break;

        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // The owning list or grid id decides the branch, and the position inside it selects the
        // entry from the matching label array.
        switch (parent.getId()) {
            case R.id.type_gv:
                switch (position) {
                    // Grid cells 0, 2 and 3 all open OrderStatusActivity and differ only in the
                    // "status" extra; cell 1 opens WaitUseActivity.
                    case 0:
                        if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getContext(), OrderStatusActivity.class);
                            i.putExtra("status", "wait");
                            startActivity(i);
                        }
                        break;
                    case 1:
                        if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getContext(), WaitUseActivity.class);
                            startActivity(i);
                        }
                        break;

                    case 2:
                        if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getContext(), OrderStatusActivity.class);
                            i.putExtra("status", "evaluate");
                            startActivity(i);
                        }
                        break;

                    case 3:
                        if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getContext(), OrderStatusActivity.class);
                            i.putExtra("status", "cancle");
                            startActivity(i);
                        }
                        break;

                }
                break;
            case R.id.first_lv:
                switch (position) {
                    case 0:
                        if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getContext(), AddressActivity.class);
                            i.putExtra("type", "fragment_mine");
                            startActivity(i);
                        }
                        break;
                    case 1:
                        if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getContext(), CollectionActivity.class);
                            startActivity(i);
                        }
                        break;

                    case 2:
                        if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            // The link comes from the last member-info response; without one the
                            // user only gets a toast.
                            if(!Utils.isEmpty(qianghb_url)){
                                i.setClass(getContext(), WebActivity.class);
                                i.putExtra("url",qianghb_url);
                                i.putExtra("title","抢红包");
                                startActivity(i);
                            }else {
                                Toast.makeText(getActivity(),"很抱歉，暂无红包可抢！",Toast.LENGTH_SHORT).show();
                            }

                        }
                        break;

                    // The points mall is the only first-list entry that opens without a token
                    // check.
                    case 3:
                        i.setClass(getContext(), MallActivity.class);
                        startActivity(i);
                        break;
                    case 4:

                        if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getContext(), BookActivity.class);
                            // Global.Tag is set before the activity starts so that a value of
                            // "Book" is already in place when the next screen opens.
                            Global.Tag = "Book";
                            startActivity(i);
                        }

                        break;
                }
                break;
            case R.id.second_lv:
                switch (position) {
                    case 0:
                        //申请合作
                        i.setClass(getContext(), WebFirstActivity.class);
                        // The cooperation entry opens the "about" page under Api.URL and needs no
                        // login.
                        i.putExtra("url", Api.URL + "about");
                        startActivity(i);
                        break;
                    case 1:
                        //邀请好友
                        if (SharedPreferencesUtil.getData(getContext(), "token", "").equals("")) {
                            Utils.getLogin(getContext());
                            break;
                        } else {
                            i.setClass(getActivity(), ShareActivity.class);
                            // Opens the share page with a "share" extra of "setting", behind the
                            // same login gate as the other entries.
                            i.putExtra("share", "setting");
                            startActivity(i);
                        }
                        break;
                }
                break;
        }
    }
}
