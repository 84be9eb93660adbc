/*
 * Shows the signed-in user's profile and notification switches, lets the user edit and save
 * profile fields, and lets them change the avatar by camera or gallery. Fields are filled from
 * UserInfoBean's static values in initView. The save button first unlocks the fields, then sends a
 * changeInfo request through the shared PoCRequestManager; the reply in onRequestFinished is
 * copied back into UserInfoBean and its preferences. The camera result (request 4) becomes a crop
 * request (3), whose bitmap is uploaded with UploadFile, and onResultListener posts MyTask to
 * reopen editing so the new logo id goes out with the next save.
 */
package com.obbero.helpbuild.view.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.obbero.chat.util.PreferenceHelper;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.BitmapUtil;
import com.obbero.helpbuild.util.SettingUtil;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.util.ToastUtil;
import com.obbero.helpbuild.util.UploadFile;
import com.obbero.helpbuild.view.login.LoginActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.RoundImageView;
import com.obbero.helpbuild.view.myview.SlipButton;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

/**
 * Acts as its own click, upload and request listener; the two callback listeners are attached in
 * onResume and detached in onDestroy.
 */
public class SettingActivity extends Activity implements View.OnClickListener,UploadFile.OnUploadFileForResultListener,PoCRequestManager.OnRequestFinishedListener{
	private ImageView back_btn;
	ProgressDialog dialog;
	/**
	 * Mirrors the one-touch switch; on save it becomes is_visible "1" or "0", and it is stored
	 * through SettingUtil only after the server accepts the change.
	 */
	private boolean one_touch_dial = false;
	private Button exit_btn;
	private Button take_photo_btn, album_btn;
	/**
	 * 图片缓存
	 */
	private FinalBitmap fb;
	/**
	 * Set by takePhoto and read back when the camera returns with request 4; empty until a photo
	 * has been taken.
	 */
	private String photoPath = "";
	private Bitmap photo;
	/**
	 * Captured when the request is sent and written to UserInfoBean when the reply arrives, so
	 * they must not change in between.
	 */
	private String city,company,duty,name,nickname;
	private String id;
	private String token;
	private EditText company_et,city_et,duty_et,name_et,nickname_et;
	private TextView save_btn;
	/**
	 * False means the fields are locked and the button reads "编辑"; true means they are editable
	 * and the button submits.
	 */
	private boolean isEditor;
	private SlipButton one_touch_dial_sp,voice_sp,vibration_sp;
	private RoundImageView photo_iv;
   private String logo;
   /**
    * Starts as the stored logo id and is replaced by the uploaded picture id after a successful
    * upload.
    */
   private String logo_id;
	
	  // 上传文件类
	 private UploadFile uf;
	private String lng;
	private String lat;
	private String phone;
	private EditText phone_et;
	private String is_visible;
	private boolean isZhendong,isLingsheng;
	private int mRequestId;
	
	private PoCRequestManager mRequestManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// initView must run first, because setListener and initData use the views it looks up.
		initView();
		setListener();
		initData();
	}
	
	private void initData() {
		id = UserInfoBean.getUserInfo(this).getId();
		// The preference file name joins the user id and "notifystyle" (id "12" gives
		// "12notifystyle"), so each account keeps its own switches; a missing value reads as true.
		isZhendong = PreferenceHelper.readBoolean(SettingActivity.this, id+"notifystyle", "iszhendong", true);
		isLingsheng = PreferenceHelper.readBoolean(SettingActivity.this, id+"notifystyle", "isLingsheng", true);
		vibration_sp.setCheck(isZhendong);
		voice_sp.setCheck(isLingsheng);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		fb = FinalBitmap.create(this);
		uf = new UploadFile();
		
		mRequestManager = PoCRequestManager.from(this);
		
		// The return value is unused; the lines below read UserInfoBean's static fields.
		UserInfoBean.getUserInfo(this);
		logo_id = UserInfoBean.logo_id;
		photo_iv = (RoundImageView) findViewById(R.id.photo_iv);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		take_photo_btn = (Button) findViewById(R.id.take_photo_btn);
		album_btn = (Button) findViewById(R.id.album_btn);
		exit_btn = (Button) findViewById(R.id.exit_btn);
		save_btn = (TextView) findViewById(R.id.save_btn);
		one_touch_dial_sp = (SlipButton) findViewById(R.id.one_touch_dial_sp);
		voice_sp = (SlipButton) findViewById(R.id.voice_sp);
		vibration_sp = (SlipButton) findViewById(R.id.vibration_sp);
		 city_et = (EditText) findViewById(R.id.city_et);
		 company_et = (EditText) findViewById(R.id.company_et);
		 duty_et = (EditText) findViewById(R.id.duty_et);
		 name_et = (EditText) findViewById(R.id.name_et);
		 nickname_et = (EditText) findViewById(R.id.nickname_et);
		 phone_et = (EditText) findViewById(R.id.phone_et_me);
		 isEditor = false;
		setClicker(isEditor);

		city_et.setText(UserInfoBean.city);
		company_et.setText(UserInfoBean.company);
		duty_et.setText(UserInfoBean.duty);
		name_et.setText(UserInfoBean.name);
		nickname_et.setText(UserInfoBean.nickname);
		phone_et.setText(UserInfoBean.phone);
		one_touch_dial = SettingUtil.getOnetouchDialState(this);
		one_touch_dial_sp.setCheck(one_touch_dial);
		// The switch shows the profile's is_visible flag, "1" meaning on, in place of the
		// SettingUtil value set just above.
		if ("1".equals(UserInfoBean.is_visible)) {
			one_touch_dial_sp.setCheck(true);
		}else {
			one_touch_dial_sp.setCheck(false);
		}
		// setCheck does not call the switch's listener, so the saved value follows the switch here.
		one_touch_dial = "1".equals(UserInfoBean.is_visible);
		
		fb.display(photo_iv, UserInfoBean.logo);
	}

	/**
	 * 设置监听器  
	 */
	private void setListener() {
		back_btn.setOnClickListener(this);
		take_photo_btn.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		album_btn.setOnClickListener(this);
		save_btn.setOnClickListener(this);
		one_touch_dial_sp.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				// Only kept in memory here; unlike voice and vibration, this setting is saved only
				// on a successful profile save.
				if (CheckState) {
					one_touch_dial = true;
				}else {
					one_touch_dial =CheckState;
				}
			}
		});
		voice_sp.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					ToastUtil.makeShortText(SettingActivity.this, "声音开");
				}else {
					ToastUtil.makeShortText(SettingActivity.this, "声音关");
				}
				// Written at once under the key initData reads, so the choice lasts without
				// pressing save.
				PreferenceHelper.write(SettingActivity.this, id+"notifystyle", "isLingsheng",CheckState);
			}
		});
		vibration_sp.SetOnChangedListener(new SlipButton.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					ToastUtil.makeShortText(SettingActivity.this, "震动开");
				}else {
					ToastUtil.makeShortText(SettingActivity.this, "震动关");
				}
				PreferenceHelper.write(SettingActivity.this, id+"notifystyle", "iszhendong",CheckState);
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.save_btn:
			// The first press only unlocks the fields; a press in edit mode validates and submits.
			if (isEditor) {
				id = UserInfoBean.id;
				token = UserInfoBean.token;
				name = name_et.getText().toString();
				nickname = nickname_et.getText().toString();
				city = city_et.getText().toString();
				company = company_et.getText().toString();
				duty = duty_et.getText().toString();
				// A name is required and may have at most 6 characters, so a 7-character name
				// stops here with a toast.
				if (StringUtil.isEmpty(name)) {
					Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				}else if(name.length()<0||name.length()>6){
					ToastUtil.makeShortText(this, "姓名不能大于6个字");
				}else {
					if (StringUtil.isEmpty(nickname)) {
						nickname = "";
					}
					if (StringUtil.isEmpty(company)) {
						company = "";
					}
					if (StringUtil.isEmpty(duty)) {
						duty = "";
					}
					// An empty city stops the save after the toast; edit mode stays on. Nickname,
					// company and duty may be empty and are sent as "".
					if (StringUtil.isEmpty(city)) {
						city="";
						Toast.makeText(this, "请输入城市", Toast.LENGTH_SHORT).show();
					}else {
						if (one_touch_dial) {
							is_visible = "1";
						}else {
							is_visible = "0";
						}
						// Without an id and token no request is made and nothing is shown.
						if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)) {
							// The returned id is kept so that onRequestFinished can pick out this
							// reply from other requests on the shared manager. logo_id is the stored
							// one unless an avatar was uploaded on this screen.
							mRequestId = mRequestManager.changeInfo(id, token, DemoApplication.lat, DemoApplication.lng, city, company, duty, is_visible, logo_id, name, nickname);
									
						}
					}
				}
				
			}else {
				isEditor = true;
				setClicker(isEditor);
			}
			
			break;
		case R.id.take_photo_btn:
			takePhoto();
			break;
		case R.id.album_btn:
			album();
			break;
		case R.id.exit_btn:
			// The login preferences are created here if the application has not loaded them yet.
			if (DemoApplication.login_sp == null) {
			DemoApplication.login_sp = getSharedPreferences("login_sp", MODE_PRIVATE);
		}
			
				// Auto-login is turned off before ending any call and showing the application's
				// dialog.
				UserInfoBean.setAutoLogin(DemoApplication.login_sp, false);
				EMChatManager.getInstance().endCall();
				DemoApplication.showAlertDialog(this);
			break;
		default:
			break;
		}
	}
	/**
	 * Asks for confirmation; on confirm it logs the user out, exits the application's activities
	 * and opens LoginActivity.
	 */
	private void exit() {
		new AlertDialog.Builder(this).setTitle("退出登录")
				.setMessage("确认退出登录？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {}
				})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						UserInfoBean.userLogout();
						DemoApplication.getInstance().exit();
						Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// External storage is used when mounted, otherwise the app's files directory; the path is
		// <root>/llkj/<user id>/cm-commodity.jpg, so each new photo overwrites the last.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.getExternalStorageDirectory().exists()) {
			photoPath = Environment.getExternalStorageDirectory()
					+ File.separator + "llkj" + File.separator
					+ UserInfoBean.id + File.separator+ "cm-" + "commodity" + ".jpg";
		} else {
			photoPath = getApplication().getFilesDir().getAbsolutePath()
					+ File.separator + "llkj" + File.separator
					+ UserInfoBean.id + File.separator+ "cm-" + "commodity"
					+ ".jpg";
		}
		Intent takePictureFromCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this file.
		takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(photoPath)));
		File f = new File(photoPath);
		File directory = f.getParentFile();
		// If the folders cannot be made, the error is only printed and the camera is still
		// started.
		if (!directory.exists()) {
			if (!directory.mkdirs()) {
				try {
					throw new IOException("Path to file could not be created.");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			// The result comes back to onActivityResult as request 4; a failure to start, such as
			// having no camera app, is caught and printed.
			startActivityForResult(takePictureFromCameraIntent, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//设置各个输入框可否点击
	private void setClicker(Boolean enabled){
		// The phone field is locked and unlocked with the others.
		city_et.setEnabled(enabled);
		company_et.setEnabled(enabled);
		duty_et.setEnabled(enabled);
		name_et.setEnabled(enabled);
		nickname_et.setEnabled(enabled);
		phone_et.setEnabled(enabled);
		if (enabled) {
			save_btn.setText("保存");
		}else {
			save_btn.setText("编辑");
		}
	}
	
	
/**
 * 打开相册
 */
private void album() {
	// Asks the picker to crop to a square 296 by 296 bitmap returned in the "data" extra; request
	// 3 is the same code the camera crop uses, so both end in the same upload.
	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
	photoPickerIntent.setType("image/*");
	photoPickerIntent.putExtra("crop", "true");
	photoPickerIntent.putExtra("aspectX", 1);
	photoPickerIntent.putExtra("aspectY", 1);
	photoPickerIntent.putExtra("outputX", 296);
	photoPickerIntent.putExtra("outputY", 296);
	photoPickerIntent.putExtra("return-data", true);
	startActivityForResult(photoPickerIntent, 3);
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// resultCode is not checked here; a cancelled crop gives no data or no "data" bitmap, and
	// nothing happens.
	if (requestCode == 3) {
		if (data != null) {
			photo = data.getParcelableExtra("data");
			if (photo != null) {
				// The dialog stays up until MyTask closes it after the upload reports back.
				dialog = ProgressDialog.show(this, "", "正在上传", false, false);
				dialog.setCanceledOnTouchOutside(true);
				// The bitmap is compressed twice, once for the preview and once for the upload.
				photo_iv.setImageBitmap(BitmapUtil.compressImage(photo));
				uf.uploadImg(this, BitmapUtil.compressImage(photo));
			}
		}
	} else if (requestCode == 4) {
		if (resultCode == Activity.RESULT_OK) {

			File f = null;
			// The SDK string is parsed; if parsing fails the value 3 is used.
			int sdk_int = 3;
			try {
				sdk_int = Integer.valueOf(android.os.Build.VERSION.SDK);
			} catch (Exception e) {
				sdk_int = 3;
			}
			// With SDK "10", 10 > 4, so the file at photoPath is used; only with data present and
			// SDK 4 or lower is the media store asked for the image's file path.
			if (data == null || sdk_int > 4) {
				f = new File(photoPath);
			} else {
				try {

					Uri imagePath = data.getData();
					String filesArr[] = { Images.ImageColumns._ID,
							Images.ImageColumns.DATA,
							Images.ImageColumns.MIME_TYPE,
							Images.ImageColumns.ORIENTATION };

					Cursor cur = managedQuery(imagePath, filesArr, null, null,
							null);
					// If the query throws or finds no row, f stays null.
					if (cur.moveToFirst()) {
						int dataColumn = cur
								.getColumnIndex(Images.ImageColumns.DATA);
						String thumbData = cur.getString(dataColumn);
						f = new File(thumbData);
					}
				} catch (Exception e) {

				}
			}

			// The captured file is sent to the crop screen as request 3, so the camera path ends
			// in the same upload branch as the gallery.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 296);
			intent.putExtra("outputY", 296);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 3);
		}
	}
}

/**
 * Posted to the application's handler after every upload outcome; it closes the progress dialog
 * and unlocks the fields.
 */
class MyTask implements Runnable{

	@Override
	public void run() {
		dialog.dismiss();
		isEditor = true;
		setClicker(isEditor);
	}}

@Override
public void onResultListener(boolean isUploadSuccess,// 是否成功
		int status, 
		String pic_id, 
		String message, // 响应信息
		String logo) {
	Log.e("logo", logo);
	// Only a success with status 1 stores the new picture id and logo; otherwise logo_id keeps its
	// old value.
	if (isUploadSuccess) {
		if (status == 1) { // 上传成功
			logo_id = pic_id;
			this.logo = logo;
			DemoApplication.handler.post(new MyTask());
		} else { // 上传失败
			DemoApplication.handler.post(new MyTask());
		}
	} else {
		DemoApplication.handler.post(new MyTask());
	}
}

@Override
protected void onResume() {
	// Attached on each resume and detached only in onDestroy, so replies still arrive while the
	// screen is paused.
	mRequestManager.addOnRequestFinishedListener(this);
	// 设置监听
	uf.setListener(this);
	super.onResume();
}

@Override
protected void onDestroy() {
	// 关闭监听
	uf.removeListener();
	mRequestManager.removeOnRequestFinishedListener(this);
	super.onDestroy();
}

@Override
public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
	// -1 表示请求出错
	if (resultCode == -1) {
			if (payload!=null) {
		        int errorCode = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
		            NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorCode);
			}else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
	}else if (mRequestId == requestId) {
			int state = payload.getInt("state");
			// State 1 means the server accepted the change; otherwise its message is shown and
			// edit mode stays on.
			if (state == 1) {
				UserInfoBean.city = city;
				UserInfoBean.company = company;
				UserInfoBean.logo_id = logo_id;
				UserInfoBean.duty = duty;
				UserInfoBean.name = name;
				UserInfoBean.nickname = nickname;
				UserInfoBean.is_visible = is_visible;
				// The logo is replaced only if an upload succeeded on this screen.
				if (!StringUtil.isEmpty(logo)) {
					UserInfoBean.logo = logo;
				}
				// Fields not edited on this screen (phone, lng, lat, vip flag, rnumber) are written
				// back from UserInfoBean so that saving does not clear them.
				UserInfoBean.saveUserinfo(UserInfoBean.getSP(this, UserInfoBean.typeone_sp), id, token, logo_id, UserInfoBean.phone,  UserInfoBean.logo, name, nickname,company,duty,city,UserInfoBean.lng,UserInfoBean.lat, UserInfoBean.is_vip,is_visible, UserInfoBean.rnumber);
				Intent data = new Intent();
				// Result code 100 tells the calling screen that the profile changed.
				setResult(100, data);
				isEditor = false;
				setClicker(isEditor);
				save_btn.setText("编辑");
				// The one-touch choice is stored locally only after the server has accepted it.
				SettingUtil.saveOnetouchDialState(this, one_touch_dial);
			}else {
				Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
			}
	}
	
}
}
