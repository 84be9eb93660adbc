/*
 * Shows an introduction screen with a title, body text and, optionally, a locally stored picture.
 * The title and body come from static fields on DemoApplication when both are filled; otherwise a
 * background task fetches a JSON object from the server, shows its title and content, and stores
 * them in those fields so later openings skip the request. The picture is read from a file whose
 * name is taken from a URL stored in shared preferences under the key given by the fragment extra.
 */
package com.obbero.helpbuild.view.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IntroduceActivity extends Activity{

	File f;
	private ImageView Imv_button;
	private TextView tv_title;
	private TextView tv_content;
	private int mainwidth;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	private jieshaoInfo info;
	private String fragmentone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introduce_activity);
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
		mainwidth = metric.widthPixels; 
		// The extra's value is the key looked up in the login_sp preferences, and the stored value
		// is a URL whose file name locates the image in the app's file directory.
		fragmentone = getIntent().getStringExtra("fragment");
		if(!TextUtils.isEmpty(fragmentone)){
			SharedPreferences sharePreference = getSharedPreferences("login_sp", Activity.MODE_PRIVATE);
			String paddres = sharePreference.getString(fragmentone,"");
			Log.d("Test", "---1 onPostExecute paddres = " + paddres);
			f = new File(FileUtils.getExistsFilePath(this) + "/" + StringUtil.getNameByUrl(paddres));
		}
		Imv_button=(ImageView) findViewById(R.id.Imv_button);
		Imv_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		initView();
	}

	private void initView(){
		tv_title=(TextView) findViewById(R.id.imageView2);
		tv_content=(TextView) findViewById(R.id.tv_jieshao_content);
		
		// The request runs if either stored text is empty, so after one full fetch later openings
		// reuse the static texts for as long as the process lives.
		if(DemoApplication.onetitile.equals("") || DemoApplication.onecontent.equals("")){
			info=new jieshaoInfo();
			OneMes on=new OneMes();
			on.execute();
		}else{
			tv_title.setText(DemoApplication.onetitile);
			tv_content.setText(DemoApplication.onecontent);
		}
		
		ImageView image = (ImageView) findViewById(R.id.Imv_one);
		// f is only set when a "fragment" extra was passed
		if(f != null && f.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			image.setImageBitmap(bitmap);
		}
	}
	
	class OneMes extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... arg0) {
			// If the request is interrupted, null is returned. onPostExecute then catches the
			// failure and leaves the texts as they are.
			String value = null;
			// An empty parameter list is passed, so the request carries only what the URL holds.
			ArrayList<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();		
			try {
				value=NewPXNet.getMessage(list, "http://api.example/index.php?r=index/bnview&bid=1");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return value;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A reply without a content key still shows the new title, since the title is set
				// first, but stores neither field, so the next opening fetches again.
				JSONObject jObject = new JSONObject(result);
				tv_title.setText(jObject.getString("title"));	
				tv_content.setText(jObject.getString("content"));	
				DemoApplication.onetitile=jObject.getString("title");
				DemoApplication.onecontent=jObject.getString("content");
			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
			}
			
		}

	}
}
