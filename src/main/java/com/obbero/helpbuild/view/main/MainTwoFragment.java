/*
 * Shows the second entry of DemoApplication.photoaddres as a clickable image, taken from the
 * external storage cache when present and otherwise downloaded by MyTask. onCreateView chooses the
 * path. With at least three addresses, loadData works out a cache file name from index 1, saves it
 * in the "login_sp" preferences, then displays or fetches the image. With fewer, the name saved by
 * an earlier run is read back. The paddres field feeds that name to saveBitMap on MyTask's worker
 * thread, while bitmap and task keep what onDestroyView releases.
 */
package com.obbero.helpbuild.view.main;

import android.app.Activity;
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

public class MainTwoFragment extends Fragment {
    private ImageView ivshow;
    private final static String CACHE = "/BangZhu/image"; // 图片缓存目录
    /**
     * Holds only the scaled copy from onPostExecute; cached or unscaled images shown elsewhere are
     * not kept here and are not recycled by onDestroyView.
     */
    private Bitmap bitmap;
    /**
     * Cache file name, set by loadData or from preferences, and read by saveBitMap while the
     * download runs.
     */
    private String paddres;
    /**
     * Most recent download, so onDestroyView can cancel it.
     */
    private MyTask task;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment2, container,
                false);
        ivshow = (ImageView) view.findViewById(R.id.main_vp_phshow2);
        ivshow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isNetworkConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(),
                            IntroduceTwoActivity.class);
                    // Passes the preferences key name, not the file name stored under it.
                    intent.putExtra("fragment", "MainTwoImageFileName");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        // Three or more entries guarantee index 1 exists for loadData; with fewer, the name saved
        // earlier under "MainTwoImageFileName" is used.
        if (DemoApplication.photoaddres != null && DemoApplication.photoaddres.length >= 3) {
            loadData();
        } else {
            try {
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("login_sp",
                                Context.MODE_PRIVATE);
                // Empty when loadData never stored a name.
                paddres = sharedPreferences.getString("MainTwoImageFileName", "");
                Log.d("Test", "--- 2 onPostExecute paddres = " + paddres);

                File f = new File(FileUtils.getExistsFilePath(getActivity()) + "/" + StringUtil.getNameByUrl(paddres));
                if (f.exists()) {
                    // Decoded at full size into a local that hides the bitmap field, so this image
                    // is not recycled in onDestroyView.
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    ivshow.setImageBitmap(bitmap);
                } else {
                    if (!DemoApplication.photoaddres[1].equals("") && DemoApplication.photoaddres[1] != null) {
                        task = new MyTask();
                        task.execute(DemoApplication.photoaddres[1]);
                    }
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

    private void loadData() {
        try {
            paddres = DemoApplication.photoaddres[1].substring(DemoApplication.photoaddres[1].lastIndexOf("/") - 9,
                    DemoApplication.photoaddres[1].length());
            try {
                SharedPreferences sharePreference = getActivity()
                        .getSharedPreferences("login_sp", Activity.MODE_PRIVATE);
                // Stored synchronously by commit; if storing fails it is only logged and loading
                // continues.
                sharePreference.edit().putString("MainTwoImageFileName", paddres)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

            File f = new File(FileUtils.getExistsFilePath(getActivity()) + "/" + StringUtil.getNameByUrl(paddres));

            // 本地已有
            if (f.exists()) {
                ivshow.setImageBitmap(BitmapFactory.decodeFile(f
                        .getAbsolutePath()));
            } else { // 本地没有则从服务器获取
                task = new MyTask();
                // Fetches by the full address; the cached file takes its name from paddres.
                task.execute(DemoApplication.photoaddres[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 下载图片并缓存到本地
    class MyTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * On a worker thread, downloads the address in params[0] and decodes it; a decoded image
         * is written to the cache before being returned, while errors return null.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;
            URL url;
            try {
                url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // Limits connecting to 5 seconds; reading has no timeout set here.
                connection.setConnectTimeout(5000);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // Null when the data cannot be decoded, so nothing is saved and the failure toast
                // follows.
                b = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (b != null) {
                    saveBitMap(b);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return b;
        }

        /**
         * Called on the main thread; a cancelled task reports to onCancelled instead.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                if (ivshow.getWidth() == 0 || ivshow.getHeight() == 0) {
                    // 还没布局，宽高为0时不能缩放：原图直接显示，不回收
                    ivshow.setImageBitmap(result);
                    return;
                }
                // Scales to exactly the view's width and height, e.g. 1024x512 into 300x300 yields
                // 300x300, ignoring aspect ratio.
                bitmap = Bitmap.createScaledBitmap(result, ivshow.getWidth(), ivshow.getHeight(), true);
                ivshow.setImageBitmap(bitmap);
                // At the view's own size scaling returns the original itself, which is kept.
                if (result != null && result != bitmap) {
                    result.recycle();
                }
            } else {
                // Shown for a malformed address, a network failure or undecodable data.
                Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Tests a fixed absolute path, separate from the FileUtils directory used for caching; an
     * exception means false.
     */
    public boolean fileIsExists() {
        try {
            File f = new File(
                    "/storage/sdcard0/BangZhu/image/" + StringUtil.getNameByUrl(paddres));
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the external cache directory, creating it if missing. Without mounted storage,
     * getSDPath is null and null + "" yields the string "null", which is returned after the toast.
     */
    private String getExistsFilePath() {
        String dir = getSDPath() + "";
        if (getSDPath() != null) {
            dir = getSDPath() + CACHE;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            Toast.makeText(getActivity(), "SD卡不存在", Toast.LENGTH_LONG).show();
        }
        return dir;
    }

    /**
     * Saves as PNG in the FileUtils directory under the paddres-derived name; the quality 90 has
     * no effect on lossless PNG. An existing file is kept as is, and errors are only printed.
     */
    public void saveBitMap(Bitmap result) {
        String dir = FileUtils.getExistsFilePath(getActivity());
        File file = new File(dir, StringUtil.getNameByUrl(paddres));
        // 如果文件夹已经存在相同的文件则不缓存避免浪费资源
        if (!file.exists()) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file.getAbsoluteFile());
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
     * Gives null for any state other than MEDIA_MOUNTED, including read-only media.
     */
    public static File getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared first so the view never draws the bitmap recycled next, which would throw.
        ivshow.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (task != null) {
            // true allows interrupting the download thread.
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
