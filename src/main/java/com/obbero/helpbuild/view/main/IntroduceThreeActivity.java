/*
 * Shows the third introduction page: a title and body text taken from static fields on
 * DemoApplication or fetched as JSON in the background, plus an image from the local cache. The
 * intent extra "fragment" names a "login_sp" preference key whose stored address, passed through
 * StringUtil.getNameByUrl, gives the image file under FileUtils.getExistsFilePath. onCreate
 * resolves that file before initView runs, because initView draws the image only when the file is
 * set and exists.
 */
package com.obbero.helpbuild.view.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.NewPXNet;
import com.obbero.helpbuild.util.FileUtils;
import com.obbero.helpbuild.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceThreeActivity extends Activity {

	private ImageView Imv_button;
	private TextView tv_title , tv_content;
	private jieshaoInfo info;
	private String fragmentthree;
	File f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introducethree_activity);
		/*
		 * 到主界面根据fragment的名字对应返回的值，传递相应的值，查出缓存文件夹里对应的图片 
		 */
		fragmentthree = getIntent().getStringExtra("fragment");
		// With no extra, f stays null and the image view keeps its layout default.
		if(!TextUtils.isEmpty(fragmentthree)){
			SharedPreferences sharePreference = getSharedPreferences("login_sp", Activity.MODE_PRIVATE);
			String paddres = sharePreference.getString(fragmentthree, "");
			Log.d("Test", "---1 onPostExecute paddres = " + paddres);
			f = new File(FileUtils.getExistsFilePath(this) + "/" + StringUtil.getNameByUrl(paddres));
		}
		Imv_button = (ImageView) findViewById(R.id.Imv_button);
		Imv_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initView();
		
	}

	
	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) this.findViewById(R.id.imageView2);
		tv_content = (TextView) this.findViewById(R.id.tv_jieshao_content);
		// Both cached strings must be non-empty to skip the request; a cached title with empty
		// content still causes a fetch.
		if(!(DemoApplication.threetitile.equals("")) &&!(DemoApplication.threecontent.equals(""))){
			tv_title.setText(DemoApplication.threetitile);
			tv_content.setText(DemoApplication.threecontent);
		}else{
			info = new jieshaoInfo();
			ThreeMes three = new ThreeMes();
			three.execute();
		}
		/*
		 * 加载图片，判断如果在缓存文件夹得到图片就给控件添加图片
		 */
		ImageView image = (ImageView) findViewById(R.id.Imv_one);
		if (f != null && f.exists()) {
			image.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
		}
		
		info = new jieshaoInfo();
		
		
		
	}
	
	
	/**
	 * 获取内容
	 */
	class ThreeMes extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			// Stays null if the wait is interrupted, so onPostExecute then receives null.
			String str = null;
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			String url = "http://app.helpbuild.example/index.php?r=index/bnview&bid=3";
			
			
			try {
				str = NewPXNet.getMessage(param, url);	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return str;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject json;
			// Parse failures and NullPointerException are only logged, so the views keep their
			// text, the static fields stay empty and the next opening requests again.
			try {
				json = new JSONObject(result);
				tv_title.setText(json.getString("title"));
				tv_content.setText(json.getString("content"));
				// Reached only after both keys were read, so the static fields never get a title
				// from a response that lacks content.
				DemoApplication.threetitile = json.getString("title");
				DemoApplication.threecontent = json.getString("content");
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
