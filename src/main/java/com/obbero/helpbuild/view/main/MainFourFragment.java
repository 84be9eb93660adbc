/*
 * Shows the fourth main-page image, downloaded from a fixed address and kept as a PNG at a fixed
 * external-storage path. Work starts in setUserVisibleHint, not onCreateView: each time the page
 * becomes visible it checks for mounted storage, then either decodes the stored file or starts
 * MyTask. MyTask downloads in the background, and onPostExecute scales the result to the
 * ImageView's current size, shows it and writes it to disk so later visible passes read the file.
 */
package com.obbero.helpbuild.view.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.helpbuild.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainFourFragment extends Fragment {
	private ImageView ivshow;
	private Bitmap bitmapp;
	private static final String CACHE = "/BangZhu/image";

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Runs on each becoming-visible, so while the file is missing every pass starts a new
		// download.
		if (isVisibleToUser) {
			String npath = getSDPath();
			// getSDPath returns null without a card, and the toast is shown.
			if (getSDPath() == null || npath.equals("sdDir")) {
				Toast.makeText(getActivity(), "SD卡不存在,请及时添加", Toast.LENGTH_LONG)
						.show();
			} else {
				File f = new File("/storage/sdcard0/BangZhu/image/four.PNG");
				if (!fileIsExists()) {
					MyTask task = new MyTask();
					task.execute();
				} else {
					ivshow.setImageBitmap(BitmapFactory
							.decodeFile("/storage/sdcard0/BangZhu/image/four.PNG"));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_fragment4, container, false);
		ivshow = (ImageView) view.findViewById(R.id.main_vp_phshow4);

		return view;
	}

	/**
	 * Checks the same fixed path that setUserVisibleHint decodes and saveBitMap writes; any
	 * exception counts as absent.
	 */
	public boolean fileIsExists() {
		try {
			File f = new File("/storage/sdcard0/BangZhu/image/four.PNG");
			if (f.exists()) {
				return true;
			}

		} catch (Exception e) {
			return false;
		}
		return false;

	}

	/**
	 * Returns the storage root plus CACHE, making the directories when missing; without mounted
	 * storage it shows a toast and returns null.
	 */
	private String getExistsFilePath() {
		String filePath = getSDPath();
		if (filePath != null && !(filePath.equals("sdDir"))) {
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
	 * getExistsFilePath runs first so the cache directories exist before the stream opens; nothing
	 * is written when the checked file already exists.
	 */
	public void saveBitMap(Bitmap result) {
		String filePath = getExistsFilePath();
		String imageName = "one.PNG";
		File file = new File(filePath, imageName);
		if (!file.exists()) {
			try {
				FileOutputStream fos = new FileOutputStream(
						"/storage/sdcard0/BangZhu/image/four.PNG");
				if (fos != null) {
					// PNG is lossless, so the quality value 90 has no effect.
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
	 * A string path when the state is MEDIA_MOUNTED, otherwise null.
	 */
	public static String getSDPath() {

		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	class MyTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				URL url = new URL(
						"http://images.helpbuild.example/bz/images/4.jpg");
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				// A 7000 ms connect timeout surfaces as an IOException, leaving bitmapp as it was,
				// null on a first attempt, which onPostExecute reports with a toast.
				conn.setConnectTimeout(7000);
				conn.connect();
				InputStream inputStream = conn.getInputStream();
				bitmapp = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmapp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// Scales to the view's measured size, so the saved file keeps that size rather
				// than the source size.
				Bitmap bitmap = Bitmap.createScaledBitmap(result, ivshow.getWidth(),ivshow.getHeight(), true);
				ivshow.setImageBitmap(bitmap);
				saveBitMap(bitmap);

			} else {
				Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_LONG).show();
			}
		}

	}
}
