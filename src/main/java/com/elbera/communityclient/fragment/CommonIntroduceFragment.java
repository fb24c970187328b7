/*
 * Inflates the introduction layout and fills its text view from Global.infos.
 */
package com.elbera.communityclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;

public class CommonIntroduceFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_man_introduce, null);
        initView(view);
        return view;
    }

    TextView mIntroTv;

    private void initView(View view) {
        mIntroTv = (TextView) view.findViewById(R.id.introduce_intro);
        // The text shown is whatever Global.infos holds when the view is created; it is not read
        // again afterwards.
        mIntroTv.setText(Global.infos);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
