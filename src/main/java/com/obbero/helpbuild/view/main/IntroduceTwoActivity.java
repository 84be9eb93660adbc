/*
 * Shows the second introduction page: cached or fetched title and body text, plus an image from
 * local cache found through the "login_sp" preference key named by the "fragment" extra. initView
 * shows the DemoApplication strings when both are set; TwoMes fetches JSON in the background and,
 * on success, fills both the views and those static fields.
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

public class IntroduceTwoActivity extends Activity {

	private ImageView Imv_button;
	private TextView tv_title , tv_content;
	private jieshaoInfo info;
	File f;
	private String fragmenttwo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introducetwo_activity);
		/*
		 * 到主界面根据fragment的名字对应返回的值，传递相应的值，查出缓存文件夹里对应的图片 
		 */
		fragmenttwo = getIntent().getStringExtra("fragment");
		// With no extra, f stays null and no image is decoded.
		if(!TextUtils.isEmpty(fragmenttwo)){
			SharedPreferences sharePreference = getSharedPreferences("login_sp", Activity.MODE_PRIVATE);
			String paddres = sharePreference.getString(fragmenttwo, "");
			Log.d("Test", "---1 onPostExecute paddres = " + paddres);
			f = new File(FileUtils.getExistsFilePath(this) + "/" + StringUtil.getNameByUrl(paddres));
		}
		
		// Must follow the file lookup, since initView decodes the image only when f is set and
		// exists.
		initView();
		
		Imv_button = (ImageView) findViewById(R.id.Imv_button);
		Imv_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts on every creation, even after initView showed cached text, so the text is
		// refreshed from the server; with an empty cache initView has already started another
		// identical request.
		TwoMes two = new TwoMes();
		two.execute();
	}

	
	/**
	 * 初始化控件
	 */
	private void initView() {
		tv_title = (TextView) this.findViewById(R.id.imageView2);
		tv_content = (TextView) this.findViewById(R.id.tv_jieshao_content);
		// Either string being empty, for example a title with no content, leads to a fetch.
		if(!(DemoApplication.twotitile.equals("")) &&!(DemoApplication.twocontent.equals(""))){
			tv_title.setText(DemoApplication.twotitile);
			tv_content.setText(DemoApplication.twocontent);
		}else{
			info = new jieshaoInfo();
			TwoMes two = new TwoMes();
			two.execute();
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
	class TwoMes extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the wait is interrupted.
			String str = null;
			ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
			String url = "http://app.helpbuild.example/index.php?r=index/bnview&bid=2";
			
			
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
			// Malformed or missing data is only logged; views and static fields keep their
			// previous values.
			try {
				json = new JSONObject(result);
				tv_title.setText(json.getString("title"));
				tv_content.setText(json.getString("content"));
				// Set only after both keys were read without error.
				DemoApplication.twotitile = json.getString("title");
				DemoApplication.twocontent = json.getString("content");
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

}
