/*
 * Shows rows of addresses with city, xiaoqu_title, building, unit and house fields plus an audit
 * badge. Tapping a row either stores the choice in Global and broadcasts, or opens MainActivity,
 * depending on Global.choosename. When Global.isManage is set, each row also shows edit and delete
 * actions. Delete posts a request through HttpUtil with this adapter as the HttpOperation
 * callback, and only the ApiResponse overload reacts, for the delete URL. A successful delete
 * sends the same broadcast as a selection.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EnteringXiaoQuActivity;
import com.elbera.communityclient.activity.MainActivity;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.ToastUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpOperation so it can receive the results of the delete request it sends itself.
 */
public class ChooseXiaoquAdapter extends BaseAdapter implements HttpOperation{
    private List<Data> items;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * The list is kept by reference, not copied. It must be non-null because getCount reads its
     * size directly.
     */
    public ChooseXiaoquAdapter(Context ctx, List<Data> s) {
        items = s;
        context = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        ViewHolder holder = null;
        if (v == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.xiaoqu_items, null);

            holder.check_xiaoqu_rb = (RadioButton) v.findViewById(R.id.check_xiaoqu_rb);
            holder.city_name_tv = (TextView) v.findViewById(R.id.city_name_tv);
            holder.xiaoqu_name_tv = (TextView) v.findViewById(R.id.xiaoqu_name_tv);
            holder.number_ridgepole = (TextView) v.findViewById(R.id.number_ridgepole);
            holder.number_unit = (TextView) v.findViewById(R.id.number_unit);
            holder.number_home = (TextView) v.findViewById(R.id.number_home);
            holder.renzheng_1 = (Button) v.findViewById(R.id.renzheng_1);
            holder.edit_ly = (LinearLayout) v.findViewById(R.id.edit_ly);
            holder.alert_rl = (RelativeLayout) v.findViewById(R.id.alert_rl);
            holder.delect_rl = (RelativeLayout) v.findViewById(R.id.delect_rl);
            holder.xiaoqu_item_ly = (LinearLayout) v.findViewById(R.id.xiaoqu_item_ly);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The city name is followed by a middle dot as a separator before the xiaoqu title text.
        holder.city_name_tv.setText(items.get(position).city_name + "·");
        holder.xiaoqu_name_tv.setText(items.get(position).xiaoqu_title);
        holder.number_ridgepole.setText(items.get(position).house_louhao);
        holder.number_unit.setText(items.get(position).house_danyuan);
        holder.number_home.setText(items.get(position).house_huhao);

        // Listeners are set anew on each bind and capture the final position, so a recycled row
        // acts on the item it now shows.
        holder.xiaoqu_item_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Global.choosename set, the selection is written to Global.chooseXiaoQuID
                // and chooseXiaoName, isBack is raised, and a broadcast is sent instead of
                // starting a screen.
                if (Global.choosename) {
                    Global.chooseXiaoQuID = items.get(position).xiaoqu_id;
                    Global.chooseXiaoName = items.get(position).xiaoqu_title;
                    Global.isBack = true;
                    SendBroadcast();
                } else {
                    // The Global fields are written before startActivity, so they already hold
                    // this row's values when MainActivity starts; Tag is set to "xiaoqu".
                    Intent newIntent = new Intent(context, MainActivity.class);
                    Global.xiaoQuName = items.get(position).xiaoqu_title;
                    Global.yezhuID = items.get(position).yezhu_id;
                    Global.isChoose = true;
                    Global.Tag = "xiaoqu";
                    context.startActivity(newIntent);
                }
            }
        });
        // An audit of "0" uses the button_shape_blue background and "1" uses button_shape, each
        // with its own label text.
        if (items.get(position).audit.equals("0")) {
            holder.renzheng_1.setText("认证中");
            holder.renzheng_1.setBackground(context.getResources().getDrawable(R.drawable.button_shape_blue));
        } else if (items.get(position).audit.equals("1")) {
            holder.renzheng_1.setText("已认证");
            holder.renzheng_1.setBackground(context.getResources().getDrawable(R.drawable.button_shape));
        }

        if (Global.isManage) {// 编辑、删除页面显示
            holder.edit_ly.setVisibility(View.VISIBLE);
            holder.alert_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EnteringXiaoQuActivity.class);
                    intent.putExtra("list", (Serializable) items);
                    intent.putExtra("position", position);
                    intent.putExtra("type", "2");
                    ToastUtil.show(context, items.get(position).yezhu_id);
                    context.startActivity(intent);
                }
            });
            holder.delect_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion is keyed by the row's yezhu_id string, which delectXiaoQU parses as
                    // an int.
                    delectXiaoQU(items.get(position).yezhu_id);
                }
            });
        } else {// 列表页面不显示编辑、删除
            holder.edit_ly.setVisibility(View.GONE);
        }

        return v;

    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {
    }

    @Override
    public void onSuccesOperation(String url, WechatRepo apiResponse) {
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Only the delete URL is handled. An error field of "0" means success, which refreshes the
        // list and sends the change broadcast; any other value shows the failure toast.
        switch (url) {
            case "client/xiaoqu/yezhu/delete":
                if (apiResponse.error.equals("0")) {
                    ToastUtil.show(context, "删除成功");
                    notifyDataSetChanged();
                    SendBroadcast();
                }else {
                    ToastUtil.show(context, "删除失败");
                }
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, MapResponse apiResponse) {
    }

    @Override
    public void onFailureOperation(String url, String errorMessage, int type) {
    }

    /**
     * Holds the row's child views and is stored as the row's tag after the first inflate.
     */
    private final class ViewHolder {
        private RadioButton check_xiaoqu_rb;
        private TextView city_name_tv;
        private TextView xiaoqu_name_tv;
        private TextView number_ridgepole;
        private TextView number_unit;
        private TextView number_home;
        private Button renzheng_1;
        private LinearLayout edit_ly;
        private RelativeLayout alert_rl;
        private RelativeLayout delect_rl;
        private LinearLayout xiaoqu_item_ly;
    }

    /**
     * 删除小区
     */
    private void delectXiaoQU(String stromId) {
        // The body is a JSON object such as {"yezhu_id":12} for a yezhu_id of "12", sent as the
        // form field named data.
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            obj.put("yezhu_id", Integer.parseInt(stromId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // This adapter is passed as the HttpOperation, and its ApiResponse overload matches the
        // reply by this same URL string.
        HttpUtil.post("client/xiaoqu/yezhu/delete", params, this);
    }

    /**
     * Sends the app's message broadcast with the extra message set to yes. It runs after a
     * selection in choose mode and after a successful delete.
     */
    private void SendBroadcast() {
        Intent msgIntent = new Intent("jianghuCommunity.MESSAGE_RECEIVED_ACTION");
        msgIntent.putExtra("message", "yes");
        context.sendBroadcast(msgIntent);
    }
}
