/*
 * Serves as a drop-down picker whose content depends on the "label" extra. "type" builds a
 * two-level list from the Global menu arrays, "sort" shows a single list from
 * EXPANDABLE_MORELISTVIEW_TXT[1], and any other label uses index 2. In the two-level mode, tapping
 * a first-level row swaps the second list's adapter to that row's MORELISTVIEWTXT group. Tapping a
 * second-level row toasts the choice and closes the screen with a fade, as does a touch that no
 * list consumes.
 */
package com.elbera.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ClassifyMainAdapter;
import com.elbera.communityclient.adapter.ClassifyMoreAdapter;
import com.elbera.communityclient.adapter.DropListAdapter;
import com.elbera.communityclient.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 给下拉列表准备数据和初始化界面
 */
public class DropListActivity extends Activity {
	private LinearLayout tableList;
	private ListView mainlist,morelist;
	private List<Map<String, Object>> mainList;//一级菜单
	private ClassifyMainAdapter classifyMainAdapter;
	private ClassifyMoreAdapter classifyMoreAdapter;
	/**
	 * Index of the tapped first-level row, used to look up the chosen text in MORELISTVIEWTXT; it
	 * starts at 0 to match the group shown on open.
	 */
	private int mainSelectPostion = 0;
	String label;

	private ListView listView;
	DropListAdapter mDropAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drop_list);
		Intent i = getIntent();
		// The intent must carry extras with a "label" string; without them this line or the equals
		// call below throws.
		label = i.getExtras().getString("label");
		if(label.equals("type")){
			initModelData();
			init();
		} else if (label.equals("sort")){
			selectList(1);
		} else{
			selectList(2);
		}
	}


	/**
	 * i indexes EXPANDABLE_MORELISTVIEW_TXT: 1 for "sort" and 2 for any label other than "type".
	 */
	private void selectList(int i) {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setVisibility(View.VISIBLE);
		mDropAdapter = new DropListAdapter(getApplicationContext());
		mDropAdapter.setInfos(Global.EXPANDABLE_MORELISTVIEW_TXT[i]);
		listView.setAdapter(mDropAdapter);
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		tableList = (LinearLayout)findViewById(R.id.table_list);
		tableList.setVisibility(View.VISIBLE);
		mainlist = (ListView) findViewById(R.id.main_view);
		morelist = (ListView)findViewById(R.id.more_view);
		classifyMainAdapter = new ClassifyMainAdapter(this,mainList);
		mainlist.setSelection(0);
		mainlist.setAdapter(classifyMainAdapter);
		//mainlist的点击事件
		mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mainSelectPostion = position;
				// Assumes MORELISTVIEWTXT has a group for every first-level position, i.e. at
				// least as many entries as LISTVIEWTXT.
				inintAdapter(Global.MORELISTVIEWTXT[position]);
				classifyMainAdapter.setSelectItem(position);
				classifyMainAdapter.notifyDataSetChanged();
			}
		});
		// 1 is ListView.CHOICE_MODE_SINGLE, so at most one first-level row is checked.
		mainlist.setChoiceMode(1);
		// Seeds the second list with group 0, consistent with mainSelectPostion's initial value.
		inintAdapter(Global.MORELISTVIEWTXT[0]);
		morelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				classifyMoreAdapter.setSelectItem(position);
				classifyMoreAdapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "你点击的是"+Global.MORELISTVIEWTXT[mainSelectPostion][position], Toast.LENGTH_SHORT).show();
				DropListActivity.this.finish();
				overridePendingTransition(R.anim.fade_out, 0);
			}
		});
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DropListActivity.this.finish();
		overridePendingTransition(R.anim.fade_out, 0);
		return true;
	}

	/**
	 * A fresh adapter is built on each call, so the second list's selected item resets whenever
	 * the group changes.
	 */
	private void inintAdapter(String[] array) {
		classifyMoreAdapter = new ClassifyMoreAdapter(this,array);
		morelist.setAdapter(classifyMoreAdapter);
		classifyMoreAdapter.notifyDataSetChanged();
	}

	//初始化img和txt
	private void initModelData() {
		// LISTVIEWIMG must be at least as long as LISTVIEWTXT, since both are read at the same
		// index.
		mainList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < Global.LISTVIEWTXT.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("img", Global.LISTVIEWIMG[i]);
			map.put("txt", Global.LISTVIEWTXT[i]);
			mainList.add(map);
		}
	}
}
