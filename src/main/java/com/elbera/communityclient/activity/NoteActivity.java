/*
 * Edits the order note. The field is prefilled from Global.note; the commit button stores the
 * trimmed text there and raises Global.isBack before closing. The back arrow closes without
 * touching Global, so an earlier note is kept.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;

/**
 * 订单备注：保存后经 Global.note 返回，Global.isBack 通知确认订单页在 onResume 中读取。
 */
public class NoteActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNoteEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mNoteEt = (EditText) findViewById(R.id.note_et);
        mTitleName.setText("添加备注");
        mTitleBack.setOnClickListener(this);
        findViewById(R.id.note_commit_btn).setOnClickListener(this);
        // 再次进入时显示上次填写的备注
        if (Global.note != null) {
            mNoteEt.setText(Global.note);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.note_commit_btn:
                // Trimmed, so a note made only of spaces is saved as an empty string, not null.
                Global.note = mNoteEt.getText().toString().trim();
                Global.isBack = true;
                finish();
                break;
        }
    }
}
