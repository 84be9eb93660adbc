/*
 * Shows the first main-page image and, when it is tapped with a network connection, opens
 * IntroduceActivity. The address comes from DemoApplication.photoaddres[0]: loadData derives a
 * short name from it, stores that name in the "login_sp" preferences under "MainOneImageFileName",
 * then shows the matching cached file or downloads the image with MyTask. When the address array
 * has fewer than three entries, the name stored earlier is used to find the cached file. MyTask
 * saves the full-size image in the background and onPostExecute shows a copy scaled to the view;
 * onDestroyView releases that copy and cancels any running download.
 */
package com.obbero.helpbuild.view.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.util.FileUtils;
import com.obbero.helpbuild.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainOneFragment extends Fragment {
	private ImageView ivshow;
	/**
	 * main_ph holds the downloaded original and bitmap the scaled copy; only bitmap is recycled in
	 * onDestroyView.
	 */
	private Bitmap main_ph, bitmap;
	/**
	 * saveBitMap builds the file name from this, so it must be set before MyTask runs.
	 */
	private String paddres;
	private static final String CACHE = "/BangZhu/image";
	private MyTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment1, container, false);
		ivshow = (ImageView) view.findViewById(R.id.main_vp_iv1);
		ivshow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(StringUtil.isNetworkConnected(getActivity())){
					Intent gointroducemain = new Intent(getActivity(),IntroduceActivity.class);
					// The extra names the preference key holding this image's name, so the opened
					// screen can locate the same cached file.
					gointroducemain.putExtra("fragment", "MainOneImageFileName");
					startActivity(gointroducemain);
				}else{
					Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_LONG).show();
				}
			}
		});

		 // Three or more addresses means fresh data is present, so the name is derived and stored
		 // again; otherwise the name saved by an earlier loadData is reused.
		 if ((DemoApplication.photoaddres != null) && (DemoApplication.photoaddres.length >= 3)) {
			 loadData();
		 } else {
			 // Any exception here, such as indexing a null address array when no cached file
			 // exists, is swallowed and the view stays empty.
			 try {
				 SharedPreferences sharePreference = getActivity().getSharedPreferences("login_sp", Context.MODE_PRIVATE);
				 paddres = sharePreference.getString("MainOneImageFileName", "");
				 Log.d("Test", "---1 onPostExecute paddres = " + paddres);
				 File f = new File(FileUtils.getExistsFilePath(getActivity()) + "/" + StringUtil.getNameByUrl(paddres));
				 if (f.exists()) {
					 ivshow.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
				 } else {
					 task = new MyTask();
					 task.execute(DemoApplication.photoaddres[0]);
				 }
			 } catch (Exception e) {
			 }
			}
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * 加载数据
	 */
	private void loadData() {

		try {
			
			// Keeps the last path segment plus the nine characters before its slash: for
			// "p/123456789/x.png" lastIndexOf gives 11, the start is 2 and the result is
			// "123456789/x.png". A slash before index 9 gives a negative start, whose exception
			// the outer catch logs.
			paddres = DemoApplication.photoaddres[0].substring(DemoApplication.photoaddres[0].
					lastIndexOf("/")-9 , DemoApplication.photoaddres[0].length());
			Log.i("1", paddres );
			
			try {
				SharedPreferences sharePreference = getActivity()
						.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
				// commit writes synchronously, so the name is stored before any download starts.
				sharePreference.edit()
						.putString("MainOneImageFileName", paddres).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			File f = new File(FileUtils.getExistsFilePath(getActivity()) + "/"
					+ StringUtil.getNameByUrl(paddres));
			if (f.exists()) {
				ivshow.setImageBitmap(BitmapFactory.decodeFile(f
						.getAbsolutePath()));
			} else {
				if (!DemoApplication.photoaddres[0].equals("")
						&& !(DemoApplication.photoaddres[0] == null)) {
					task = new MyTask();
					task.execute(DemoApplication.photoaddres[0]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks in a fixed storage path, not in the FileUtils directory that loadData and saveBitMap
	 * use.
	 */
	public boolean fileIsExists() {
		try {
			File f = new File("/storage/sdcard0/BangZhu/image/"
					+ StringUtil.getNameByUrl(paddres));
			if (f.exists()) {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
		return false;

	}

	/**
	 * Builds the cache directory under external storage, creating it when missing, and shows a
	 * toast when no storage is mounted.
	 */
	private String getExistsFilePath() {
		String filePath = "";
		filePath += getSDPath();
		if (getSDPath() != null) {
			filePath = getSDPath() + CACHE;
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {
			Toast.makeText(getActivity(), "SD卡不存在", Toast.LENGTH_LONG).show();
		}
		return filePath;
	}

	/**
	 * Runs on MyTask's background thread with the full-size download and skips writing when a file
	 * of that name exists, so the first saved copy is kept.
	 */
	public void saveBitMap(Bitmap result) {
		String filePath = FileUtils.getExistsFilePath(getActivity());
		File file = new File(filePath, StringUtil.getNameByUrl(paddres));
		if (!file.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(
						file.getAbsolutePath());
				if (fos != null) {
					result.compress(Bitmap.CompressFormat.PNG, 90, fos);
					fos.flush();
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null unless external storage is MEDIA_MOUNTED.
	 */
	public static File getSDPath() {

		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		File sdDir = null;
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view lets go of the bitmap before it is recycled, so it never draws a recycled
		// bitmap.
		ivshow.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if(task != null){
			// cancel(true) interrupts a running download, and a cancelled task skips
			// onPostExecute, so it no longer touches the destroyed view.
			task.cancel(true);
			task = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class MyTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {

			Bitmap bitmap = null;
			try {
				URL url = new URL(urls[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				// A 5000 ms connect timeout; a failed connection or read is logged and null is
				// returned, which onPostExecute reports with a toast.
				conn.setConnectTimeout(5000);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				
				if(bitmap!= null){
					// Saved in the background at full size before scaling.
					saveBitMap(bitmap);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {

				main_ph = result;
				if (ivshow.getWidth() == 0 || ivshow.getHeight() == 0) {
					// 还没布局，宽高为0时不能缩放：原图直接显示，不回收
					ivshow.setImageBitmap(result);
					return;
				}
				// Kept in the field so onDestroyView can recycle it.
				bitmap = Bitmap.createScaledBitmap(result, ivshow.getWidth(), ivshow.getHeight(), true);
				ivshow.setImageBitmap(bitmap);
				if(result != null && result != bitmap){
					// The original is recycled after scaling (unless scaling returned it as it
					// was); main_ph still points at it and must not be drawn.
					result.recycle();
				}

			} else {
				Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_LONG).show();
			}

		}

	}
}
