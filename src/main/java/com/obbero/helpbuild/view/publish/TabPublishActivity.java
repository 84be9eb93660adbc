/*
 * Builds a post from text, up to nine uploaded images, a day count from a seek bar and an optional
 * category, then sends it through the shared request manager. Images come from the camera or the
 * gallery through a popup. Each one is decoded at half size, compressed and uploaded. A successful
 * upload adds its url to the grid list and its id to a parallel id list. The category comes from
 * SelectClassActivity, started with request code 100. On publish the ids are joined with commas
 * and sent with the text, location, city, days and category. The returned request id is matched in
 * onRequestFinished, where a success broadcasts an update, resets the form and opens the home
 * page.
 */
package com.obbero.helpbuild.view.publish;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.interfac.ListItemClickHelp;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.BitmapUtil;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.util.UploadFile;
import com.obbero.helpbuild.view.adapter.PublishImagesAdapter;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.MyDialog;
import com.obbero.helpbuild.view.myview.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;

/**
 * @Title: TabPublishActivity.java
 * @Description:发布页面 
 */
public class TabPublishActivity extends Activity implements ListItemClickHelp,
		UploadFile.OnUploadFileForResultListener, View.OnClickListener,PoCRequestManager.OnRequestFinishedListener {
	private MyGridView images_gv;
	private PublishImagesAdapter adapter;
	/**
	 * Image urls shown by the grid. The list ends with a null entry, the add slot, while fewer
	 * than nine images are present.
	 */
	private ArrayList<String> imgs_list;
	/**
	 * Upload ids in the same order as imgs_list but without the null entry, so one grid position
	 * indexes both lists.
	 */
	private ArrayList<String> imgs_id_list;
	private FinalBitmap fb;
	private Button publish_bt;
	private SeekBar seekBar;
	private TextView num_tv;
	private String selectedImagePath = "";
	private final int PICK_IMAGE = 1, CAPTURE_IMAGE = 2;// 选择图片时用到的请求码
	private ProgressDialog dialog; // 上传图片时用到的进度对话框
	private String days;// 选择的天数
	private double width; // 获取手机的宽度
	private DisplayMetrics displaysMetrics; // 获得宽度的另一个方法
	/**
	 * Horizontal pixels per day, used to place the day label above the seek bar.
	 */
	private double pxPerDay;
	private String content, pic_id;
	private EditText content_et;
	private MyDialog myDialog;
	private TextView cancel_tv;
	private PopupWindow pw;
	private UploadFile uploadFile;
	private PoCRequestManager mRequestManager;
	/**
	 * Id returned by setNews; onRequestFinished acts on a success only when it carries this id.
	 */
	private int mRequestId;
	/**
	 * Absolute path of the file the camera was told to write. It is set by setImageUri and read
	 * back when the capture result arrives.
	 */
	private String imgPath;
	private String id, token;
	/**
	 * Category returned by SelectClassActivity. It stays null until one is chosen and is sent as
	 * it is with the post.
	 */
	private String tag;
	private TextView tv_select_class;
	// 有效期提示
	private TextView tv_yxq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_publish);
		initView();
	}

	private void initView() {
		tv_yxq = (TextView) findViewById(R.id.fabu_main_tvyxq);
		fb = FinalBitmap.create(TabPublishActivity.this);// 初始化FinalBitmap模块
		uploadFile = new UploadFile();
		mRequestManager = PoCRequestManager.from(this);
		displaysMetrics = getResources().getDisplayMetrics();
		width = displaysMetrics.widthPixels;
		// The width minus 51dp is split into 90 steps: on a 1080 px screen where 51dp is 153 px,
		// (1080 - 153) / 90 gives about 10.3 px per day.
		pxPerDay = (width - StringUtil.dip2px(TabPublishActivity.this, 51)) / 90;
		myDialog = new MyDialog(this, 300, 110, R.layout.tag_dialog,
				R.style.MyTheme_dialog);
		cancel_tv = (TextView) myDialog.findViewById(R.id.cancel_tv);
		cancel_tv.setOnClickListener(this);
		images_gv = (MyGridView) findViewById(R.id.images_gv);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		num_tv = (TextView) findViewById(R.id.num_tv);
		
		publish_bt = (Button) findViewById(R.id.publish_bt);
		publish_bt.setOnClickListener(this);
		findViewById(R.id.rl01).setOnClickListener(this);
		content_et = (EditText) findViewById(R.id.content_et);
		imgs_list = new ArrayList<String>();
		imgs_id_list = new ArrayList<String>();
		// The null entry is the add slot; uploads are inserted just before it.
		imgs_list.add(null);
		adapter = new PublishImagesAdapter(TabPublishActivity.this, imgs_list,
				TabPublishActivity.this, fb);
		images_gv.setAdapter(adapter);
		initSeekBarProgress();
	}

	/**
	 * 初始化天数控件的状态
	 */
	private void initSeekBarProgress() {
		// The listener is attached after setProgress, so days and the label are set by hand below
		// to match the default of 45. With 10.3 px per day the label sits 463 px from the left.
		seekBar.setProgress(45);
		seekBar.setOnSeekBarChangeListener(mSeekChange);
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		days = 45 + "";
		labelParams.leftMargin = (int) (45 * pxPerDay);
		num_tv.setLayoutParams(labelParams);
		num_tv.setText(days + "天");
	}

	@Override
	public void onClick(int position, int index) {
		switch (index) {
		case 1:// 加号
			// Counts uploaded ids, so a tenth image is refused before the picker opens.
			if (imgs_id_list.size() >= 9) {
				Toast.makeText(this, "最多只能选择9张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			takePhoto();
			break;
		case 2:// 删除
			// Both lists are cut at the same position, which relies on the add slot being last so
			// positions line up.
			imgs_id_list.remove(position);
			imgs_list.remove(position);
			// Removing one of nine images brings back the add slot: 9 images become 8, and the
			// null is appended as the ninth entry.
			if (imgs_list.size() < 9 && !imgs_list.contains(null))
				imgs_list.add(null);

			adapter.notifyDataSetChanged(imgs_list);
			break;
		}
	}

	/**
	 * @Title takePhoto
	 * @Description 拍摄照片
	 * @return void
	 * @throws
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void takePhoto() {
		// 生成pw的界面
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new popup is built on each call, offering camera, album or cancel.
		View menuView = inflater.inflate(R.layout.change_img, null, true);
		pw = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(menuView);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#b0000000"));
		pw.setBackgroundDrawable(dw);
		pw.setOutsideTouchable(false);

		pw.showAtLocation((View) findViewById(R.id.images_gv), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		pw.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pw.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.showAsDropDown(menuView);
		pw.setAnimationStyle(R.style.PopupAnimation);
		pw.update();
		Button take_photo = (Button) menuView.findViewById(R.id.take_photo);
		Button from_album = (Button) menuView.findViewById(R.id.from_album);
		Button cancel = (Button) menuView.findViewById(R.id.cancel);
		take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是都存在sd卡
				if (Environment.getExternalStorageState()
						.equals(Environment.MEDIA_REMOVED)) {
					// No SDCard.
					Toast.makeText(TabPublishActivity.this, "没有sdCard",
							Toast.LENGTH_SHORT).show();
				} else {

					// 启动拍照 ,并保存到临时文件
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes to the file chosen by setImageUri, and the capture result
					// reads that path back from imgPath.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
					startActivityForResult(intent, CAPTURE_IMAGE);
					pw.dismiss();
				}
			}
		});
		from_album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera branch only rejects a removed card, while the album needs storage in
				// the mounted state.
				if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED)) {
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, PICK_IMAGE);
				} else{
					Toast.makeText(TabPublishActivity.this, "没有sdCard",
							Toast.LENGTH_SHORT).show();
				}
				pw.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

	}

	/**
	 * 处理相册、拍照和分类选择的返回结果
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 相册
		case PICK_IMAGE:
			if (data != null) {
				Bitmap photo = null;
				Uri uri = null;
				Bundle extras = data.getExtras();
				if (extras != null) {
					// get the Image Uri

					if (extras.containsKey("selectedItems")) {
						ArrayList<Parcelable> list = extras
								.getParcelableArrayList("selectedItems");
						if (list != null && list.size() > 0) {
							// Only the first selected item is used, and its string form is parsed
							// as a uri.
							uri = Uri.parse(list.get(0) + "");
						}
					}
				}
				// Without a "selectedItems" list the picked image's uri is the data.
				if (uri == null) {
					uri = data.getData();
				}
				if (uri != null) {
					String[] projection = { MediaStore.Images.Media.DATA };
					// The media store's DATA column gives the file path to decode.
					Cursor cursor = managedQuery(uri, projection, null, null,
							null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					// Get image filename
					String uploadPhotoPath = cursor.getString(column_index);
					System.out.println("camera--------------------561----------- 相册图片的地址--------" + uploadPhotoPath);
					BitmapFactory.Options option = new BitmapFactory.Options();
					// A sample size of 2 decodes at half width and half height, a quarter of the
					// pixels, before compression and upload.
					option.inSampleSize = 2;
					photo = BitmapFactory.decodeFile(uploadPhotoPath, option);
				}
				if (photo != null) {
					// The dialog must be shown before uploading, because onResultListener
					// dismisses it when the upload reports back.
					dialog = ProgressDialog.show(this, "", "正在上传", false, false);
					dialog.setCanceledOnTouchOutside(true);
					uploadFile.uploadImg(TabPublishActivity.this,
							BitmapUtil.CompressionBigBitmap(photo));
				}
			}
			break;
		// 拍照
		case CAPTURE_IMAGE:
			// The result code is not checked; if no photo was written, decodeFile returns null and
			// nothing is uploaded.
			selectedImagePath = getImagePath();
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = 2;
			Bitmap photo = BitmapFactory
					.decodeFile(selectedImagePath, option);

			if (photo != null) {

				dialog = ProgressDialog.show(this, "", "正在上传", false, false);
				dialog.setCanceledOnTouchOutside(true);
				uploadFile.uploadImg(TabPublishActivity.this,
						BitmapUtil.CompressionBigBitmap(photo));
			}
			break;
		// Request code 100 is the category picker started from rl01. Without a "content" extra the
		// previous tag is kept.
		case 100:
			if(data!= null && data.hasExtra("content")){
				tag = data.getStringExtra("content");
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// The upload and request listeners are attached here and detached in onDestroy.
		uploadFile.setListener(TabPublishActivity.this);
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		uploadFile.removeListener();
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onResultListener(final boolean isUploadSuccess,
			final int status, final String pic_id, final String message,
			final String logo) {
		// Posted to the UI thread because it touches the dialog, the lists and the adapter.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (isUploadSuccess && status == 1) {
					// The url goes just before the last entry, the add slot, so [a, null] becomes
					// [a, b, null]. The ninth image makes ten entries, and the trailing null is
					// then dropped, leaving nine images and no add slot.
					imgs_list.add(imgs_list.size() - 1, logo);
					imgs_id_list.add(pic_id);
					if (imgs_list.size() > 9)
						imgs_list.remove(imgs_list.size() - 1);
					adapter.notifyDataSetChanged(imgs_list);
				} else {
					Toast.makeText(TabPublishActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish_bt:
			//循环拼装图片
				StringBuilder sb = new StringBuilder();
				// Ids are joined with commas and the trailing comma is cut off: ids 3 and 7 give
				// "3,7", and no images give an empty string.
				for (int i = 0; i < imgs_id_list.size(); i++) {
					sb.append(imgs_id_list.get(i)).append(",");
				}
				
				if(sb.length() > 0)
				pic_id = sb.substring(0, sb.length() - 1);
				else
					pic_id = "";
			
			// User id and token are reloaded from the stored user info on each publish.
			UserInfoBean.getUserInfo(TabPublishActivity.this);
			id = UserInfoBean.id;
			token = UserInfoBean.token;
			content = content_et.getText().toString();
			//判断
			if(content_et.getText().toString().length()<20){
				Toast.makeText(TabPublishActivity.this, "请输入大于20个字", Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isEmpty(content)) {
				Toast.makeText(TabPublishActivity.this, "请输入内容",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isEmpty(days)) {
				Toast.makeText(TabPublishActivity.this, "请选择天数",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Location comes from DemoApplication's shared lat and lng, and the city from
			// UserInfoBean. The returned id is kept for onRequestFinished.
			mRequestId = mRequestManager.setNews(id, token, content,
					DemoApplication.lat, DemoApplication.lng,
					UserInfoBean.city, days, tag, pic_id);

			break;
		case R.id.cancel_tv:
			myDialog.dismiss();
			break;
		case R.id.rl01:
			// The picker's answer comes back in onActivityResult under request code 100.
			startActivityForResult(new Intent(this, SelectClassActivity.class), 100);
			break;
		}

	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Failures are handled whatever their request id, before the id check below.
		if(resultCode == -1){	
			if(payload != null){
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			}else{
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if(mRequestId == requestId)
		{
			int state = payload.getInt("state");
			if(state == 1){
				Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
				
				// On success, other screens are told to refresh by broadcast and
				// DemoApplication.pp is set to 1. The form is then reset: text cleared, days back
				// to 45 and images back to the add slot alone, before the home page opens.
				Intent intent= new Intent("com.helpbuild.updatemain");
				DemoApplication.pp = 1;
				sendBroadcast(intent);
				pic_id = "";
				content_et.setText("");
				initSeekBarProgress();
				imgs_id_list.clear();
				imgs_list.clear();
				imgs_list.add(null);// 将加号传入
				adapter.notifyDataSetChanged(imgs_list);
				Intent intent2 = new Intent(TabPublishActivity.this,HomePageActivity.class);
				startActivity(intent2);
			}else{
				Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}


	// 修改进度的事件
	private SeekBar.OnSeekBarChangeListener mSeekChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			days = progress + "";
			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The label follows the thumb: with 10.3 px per day, progress 60 puts it 618 px from
			// the left.
			labelParams.leftMargin = (int) (progress * pxPerDay);
			num_tv.setLayoutParams(labelParams);
			num_tv.setText(days + "天");
			//设置页面显示有效期
			if(progress>72){
				tv_yxq.setVisibility(View.INVISIBLE);
			}else{
				tv_yxq.setVisibility(View.VISIBLE);
			}
		}
	};

	public Uri setImageUri() {
		// 拍摄了照片后会保存在这个位置
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", "image" + new Date().getTime() + ".png");
		// The file is named from the current time in milliseconds under DCIM on external storage.
		// Its absolute path is saved for getImagePath.
		Uri imgUri = Uri.fromFile(file);
		imgPath = file.getAbsolutePath();
		return imgUri;
	}

	/*
	 * 得到设置的图片的路径
	 */
	public String getImagePath() {
		return imgPath;
	}

	/**
	 * 为了得到 文件的绝对路径
	 * 
	 * @param uri
	 * @return
	 */
	public String getAbsolutePath(final Uri uri) {
		// Returns the DATA path from the first row of the uri's media query, or null when the
		// query gives no cursor.
		String data = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (null != cursor) {
			int index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			data = cursor.getString(index);
		}
		return data;
	}
}
