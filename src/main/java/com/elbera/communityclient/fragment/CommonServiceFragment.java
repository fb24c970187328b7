/*
 * Shows the service entries held in Global.attr in a plain ListView, and a tap opens
 * RepairComfirmOrderActivity with that entry's fields as string extras. onCreateView builds the
 * list and its adapter, and initData later fills the adapter and sets the click handler, so
 * initData needs the view to be built first.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.RepairComfirmOrderActivity;
import com.elbera.communityclient.adapter.CommonServiceAdapter;
import com.elbera.communityclient.utils.Global;

/**
 * 生活方式
 */
public class CommonServiceFragment extends BaseFragment {

    private CommonServiceAdapter adapter;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_man_service, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new CommonServiceAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The adapter and the click handler both read Global.attr, so a tapped position indexes
        // the same list the rows were drawn from. A plain ListView adds no header rows here, so
        // the position is used directly as the index.
        adapter.setDatas(Global.attr);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RepairComfirmOrderActivity.class);
                intent.putExtra("type", "service");
                intent.putExtra("icon", Global.attr.get(position).icon);
                intent.putExtra("title", Global.attr.get(position).title);
                intent.putExtra("cate_id", Global.attr.get(position).cate_id);
                // Concatenating with an empty string turns start into text, so every extra the
                // next screen reads from this intent is a string.
                intent.putExtra("start", "" + Global.attr.get(position).start);
                intent.putExtra("info", Global.attr.get(position).info);
                intent.putExtra("photo", Global.attr.get(position).photo);
                // Price and unit are merged into one label, e.g. price 30 with unit 次 gives
                // "30元/次".
                intent.putExtra("price", Global.attr.get(position).price + "元/" + Global.attr.get(position).unit);
                intent.putExtra("from", Global.detail.from);
                startActivity(intent);
            }
        });
    }
}
