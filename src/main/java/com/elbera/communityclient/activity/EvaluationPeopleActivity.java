/*
 * Collects a star rating, a text review and optional photos for the order named by the "order_id"
 * extra, then posts them to a comment endpoint chosen by the "type" extra. Taps on the photo grid
 * open a dialog that launches the camera or the photo picker, or previews or clears the selection.
 * onActivityResult replaces selectedPhotos with what comes back and refreshes the adapter, which
 * shares that same list. The submit button validates input and calls request, which shows a
 * loading HUD that onSuccesOperation or onFailureOperation dismisses. photoSaveName links each
 * camera launch to its result and is kept across activity recreation.
 */
package com.elbera.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.SelectedPhotoAdapter;
import com.elbera.communityclient.dialog.CommonPhotoDialog;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ImageCaptureManager;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.FullyGridLayoutManager;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.RatingBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationPeopleActivity extends BaseActivity implements
		View.OnClickListener, SelectedPhotoAdapter.OnPhotoItemClickListener {
	private ImageView mBack;
	private TextView mPointTv;
	private EditText editText;
	private RatingBar ratingBar;
	private Button button;
	private TextView mTitleName;
	/**
	 * Stays 0 until the user touches the rating bar, and that is what blocks submission in
	 * onClick. An int star count of 4 is stored as 4.0f and later sent as the string "4.0".
	 */
	private float numStars = 0;
	private String order_id = "0";

	private String type;
	private  SelectedPhotoAdapter mPhotoAdapter ;
	RecyclerView mRecyclerView;
	/**
	 * The adapter is built on this exact list, so every change is made in place with clear/addAll
	 * followed by notifyDataSetChanged, never by assigning a new list.
	 */
	private ArrayList<String> selectedPhotos = new ArrayList<String>() ;
	public static final int REQUEST_PHOTO_PICKER_CODE = 2;
	/**
	 * Holds the last result list; when the picker returns no intent, it keeps its earlier value.
	 */
	List<String> photos = new ArrayList<>();
	public static final int PHOTOTAKE_REQUEST_CODE = 1;
	private ImageCaptureManager captureManager; // 相机拍照处理类
	private String photoSaveName;// 拍照保存的文件名
	private String photoSavePath;// 拍照图片所在目录
	private String path;// 拍照后的路径
	private String mImagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_house_keep);
		initView();
		// Runs after initView, so a name saved before the activity was recreated overwrites the
		// fresh timestamp name. The camera result is then still looked up at the file the camera
		// was told to write.
		if (savedInstanceState != null && savedInstanceState.getString("photoSaveName") != null) {
			photoSaveName = savedInstanceState.getString("photoSaveName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoSaveName", photoSaveName);
	}

	@Override
	protected void initView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Both extras are read without checks; type later decides which endpoint the review goes
		// to.
		order_id = getIntent().getStringExtra("order_id");
		type = getIntent().getStringExtra("type");
		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("评价");
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Four photo cells per row.
		mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
		mPhotoAdapter = new SelectedPhotoAdapter( this, selectedPhotos) ;
		mPhotoAdapter.setOnPhotoItemClickListener(this) ;
		mRecyclerView.setAdapter(mPhotoAdapter) ;
		captureManager = new ImageCaptureManager(this);

		ratingBar = (RatingBar) this.findViewById(R.id.rb_comment);

		// 记录用户选择的星级
		ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {

			@Override
			public void onRatingChange(int RatingCount) {
				numStars = RatingCount;
			}
		});
		editText = (EditText) findViewById(R.id.envaluate_edit);
		button = (Button) findViewById(R.id.login);
		button.setOnClickListener(this);

		// Makes sure the takeout/cache folder under external storage exists before the camera is
		// asked to write into it. photoSavePath below points at the same folder, with a trailing
		// slash.
		File file = new File(Environment.getExternalStorageDirectory() + "", "takeout/cache") ;
		if(!file.exists()) file.mkdirs() ;

		// Default name only; a new timestamped name is chosen each time the camera is launched
		// from the dialog.
		photoSaveName = System.currentTimeMillis() + ".png";
		photoSavePath = Environment.getExternalStorageDirectory() + "/" + "takeout/cache/";

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;

		// Only RESULT_OK is handled, so a cancelled camera or picker leaves the current selection
		// as it was.
		switch(resultCode) {
			case Activity.RESULT_OK:
				// The picker result replaces the whole selection rather than adding to it.
				if(requestCode == REQUEST_PHOTO_PICKER_CODE) {
					if(data != null) photos = data.getStringArrayListExtra("SELECTED_PHOTOS") ;
					selectedPhotos.clear() ;
					if(photos != null) selectedPhotos.addAll(photos) ;
					mPhotoAdapter.notifyDataSetChanged() ;
				} else if(requestCode == PHOTOTAKE_REQUEST_CODE) {


					// The camera wrote the picture to this path; it is compressed in place.
					path = photoSavePath + photoSaveName;
						Utils.compressPicture(path,path);


					// A captured photo likewise replaces any earlier selection, leaving exactly
					// one photo.
					photos = new ArrayList<>();
					photos.add(path);
					selectedPhotos.clear();
					if (photos != null) selectedPhotos.addAll(photos);
					mPhotoAdapter.notifyDataSetChanged();
				}

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();

			break;
		case R.id.login:// 评价

			String content = editText.getText().toString().trim();

			// The star rating is checked before the text, so with no stars the text is never
			// validated. A Toast duration of 0 equals Toast.LENGTH_SHORT.
			if (numStars > 0) {
				if (Utils.isEmpty(content)) {
					Toast.makeText(getContext(), "评价内容不能为空", 0).show();
				} else {
					// Orders of type "maidan" or "tuan" go to comment_handle, and any other type
					// goes to staff_comment_handle; both send the same fields.
					if (type.equals("maidan") || type.equals("tuan")) {
						request("client/member/order/comment_handle", numStars
								+ "", content, order_id + "");
					} else {
						request("client/member/order/staff_comment_handle",
								numStars + "", content, order_id + "");

					}
				}
			} else {
				Toast.makeText(getContext(), "亲,给个整体评价", 0).show();
			}

			break;

		default:
			break;
		}
	}


	public void request(String url, String score, String content,
			String order_id) {
		RequestParams params = new RequestParams(this);
		// score, content and order_id are all sent as strings inside one JSON object, carried in
		// the "data" form part.
		JSONObject object = new JSONObject();
		try{
			object.put("score", score);
			object.put("content", content);
			object.put("order_id", order_id);

		}catch (JSONException e){
			e.printStackTrace();
		}

		String data = object.toString();
		params.addFormDataPart("data", data);

		// Each photo is compressed into a copy in the cache directory before upload, leaving the
		// user's file untouched, and sent as photo1, photo2, … in selection order.
		if(selectedPhotos.size() != 0){
			for(int i = 0; i < selectedPhotos.size(); i++){
				String picPath = selectedPhotos.get(i);
				params.addFormDataPart("photo" + (i + 1), Utils.compressedCopy(this, picPath, i));
			}
		}

		// The loading message is not cancelable. onSuccesOperation dismisses it for the two
		// comment URLs, and onFailureOperation dismisses it on any failure.
		ProgressHUD.showLoadingMessage(getContext(), "请稍等...", false) ;
		HttpUtil.post(url, params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		super.onSuccesOperation(url, apiResponse);
		switch (url){
			case "client/member/order/staff_comment_handle":
				ProgressHUD.dismiss();
				try {
					// An error code of "0" means success. If error is null, the
					// NullPointerException is caught below, shown as a generic toast and written
					// to the crash file.
					if (apiResponse.error.equals("0")) {
						finish();
						Toast.makeText(getContext(), "评价成功", 0).show();
						// Lets screens subscribed on EventBus reload their order data. finish only
						// schedules the close, so the toast and this event still run.
						EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));


					} else {
						Toast.makeText(this, apiResponse.message, 0).show();

					}
				} catch (Exception e) {
					Toast.makeText(this, R.string.程序出现了异常, 0).show();

					Utils.saveCrashInfo2File(e);


				}

				break;
			case "client/member/order/comment_handle":
				ProgressHUD.dismiss();
				try {
					if (apiResponse.error.equals("0")) {
						finish();
						Toast.makeText(getContext(), "评价成功", 0).show();
						EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));

					} else {
						Toast.makeText(this, apiResponse.message, 0).show();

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
	public void onFailureOperation(String url, String msg, int code) {
		super.onFailureOperation(url, msg, code);
		ProgressHUD.dismiss();
	}




	@Override
	public void onPhotoClick(View v, int position) {
		// The position one past the last selected photo opens the add dialog. For example, with 2
		// photos, position 2 offers camera/album, while positions 0 and 1 offer preview/delete.
		if(position == selectedPhotos.size()){
			CommonDialog("拍照", "从相册选取",1);
		}else{
			CommonDialog("预览照片", "删除照片" ,2);
		}
	}
	/**
	 * One dialog serves both modes: type 1 maps its two buttons to camera and album, and any other
	 * type maps them to preview and delete.
	 */
	private void CommonDialog(final String camera, final String album, final int type) {
		final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
		photoDialog.setCameraButton(camera, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (type==1) {

					photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
					Uri imageUri = null;
					File file = new File(photoSavePath, photoSaveName);
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						imageUri = FileProvider.getUriForFile(EvaluationPeopleActivity.this, getPackageName() + ".fileprovider", file);
						openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					} else {
						imageUri = Uri.fromFile(file);
					}
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					openCameraIntent.putExtra("orientation", 0);
					startActivityForResult(openCameraIntent, PHOTOTAKE_REQUEST_CODE);
				}else {
					Intent intent=new Intent();
					intent.setClass(EvaluationPeopleActivity.this, PreviewActivity.class);
					// Hands the preview screen the same list object through a static field, so
					// both screens see one selection.
					Global.selectedPhotos = selectedPhotos;
					startActivity(intent);
				}

			}
		});
		photoDialog.setAlbumButton(album, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type==1) {
					PhotoPickerIntent intent = new PhotoPickerIntent(EvaluationPeopleActivity.this);
					// Passes 4 as the photo count to the picker.
					intent.setPhotoCount(4);
					startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
				}else {
					// Empties the whole selection, not only the tapped photo.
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
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
		// The width is changed after show(), stretching the dialog to the full display width.
		lp.width = (int) display.getWidth();
		photoDialog.getWindow().setAttributes(lp);
	}
}
