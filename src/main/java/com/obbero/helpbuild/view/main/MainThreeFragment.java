/*
 * Shows the third entry of the shared DemoApplication.photoaddres list as a clickable image. It
 * uses a copy cached on external storage when there is one, and otherwise downloads the image with
 * MyTask. onCreateView picks the source: with at least three addresses, loadData derives a cache
 * file name, records it in the "login_sp" preferences, then shows or fetches the image; with
 * fewer, the name saved earlier is read back from those preferences. The paddres field carries
 * that name to saveBitMap, which MyTask calls on its worker thread, while bitmap and task hold
 * what onDestroyView must release.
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

public class MainThreeFragment extends Fragment {
    private ImageView ivshow;
    private final static String CACHE = "/BangZhu/image"; // 图片缓存目录
    /**
     * Only the scaled copy made in onPostExecute lands here; images decoded from the cache or
     * shown unscaled are not held, so onDestroyView recycles only this one.
     */
    private Bitmap bitmap;
    /**
     * Source of the cache file name, either a suffix of the address from loadData or the value
     * read back from preferences; saveBitMap reads it from the worker thread to name the file it
     * writes.
     */
    private String paddres;
    /**
     * Last download started, kept so onDestroyView can cancel it.
     */
    private MyTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment3, container,
                false);
        ivshow = (ImageView) view.findViewById(R.id.main_vp_phshow3);
        ivshow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StringUtil.isNetworkConnected(getActivity())) {
                    Intent intent = new Intent(getActivity(),
                            IntroduceThreeActivity.class);
                    // The extra carries the preferences key name, not the stored file name itself.
                    intent.putExtra("fragment", "MainThreeImageFileName");
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        // At least three entries means index 2 exists and loadData can work from the current
        // address; otherwise the name stored by an earlier loadData is used.
        if (DemoApplication.photoaddres != null && DemoApplication.photoaddres.length >= 3) {
            loadData();
        } else {
            try {
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("login_sp",
                                Context.MODE_PRIVATE);
                // Gives an empty string when no earlier loadData stored a name.
                paddres = sharedPreferences.getString(
                        "MainThreeImageFileName", "");
                Log.d("Test", "--- 3onPostExecute paddres = " + paddres);

                File f = new File(FileUtils.getExistsFilePath(getActivity()) + "/" + StringUtil.getNameByUrl(paddres));
                if (f.exists()) {
                    // A cache hit is decoded at full size into a local that hides the field of the
                    // same name, so onDestroyView never recycles it.
                    Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    ivshow.setImageBitmap(bitmap);
                } else {
                    if (!DemoApplication.photoaddres[2].equals("") && DemoApplication.photoaddres[2] != null) {
                        task = new MyTask();
                        task.execute(DemoApplication.photoaddres[2]);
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
            paddres = DemoApplication.photoaddres[2].substring(DemoApplication.photoaddres[2].lastIndexOf("/") - 9,
                    DemoApplication.photoaddres[2].length());
            Log.i("2", paddres);

            try {
                SharedPreferences sharePreference = getActivity()
                        .getSharedPreferences("login_sp", Activity.MODE_PRIVATE);
                // commit writes synchronously; a failure here is only logged and the image is
                // still shown or fetched below.
                sharePreference.edit().putString("MainThreeImageFileName", paddres)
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
                // The download uses the full address, while the cache file is named from paddres
                // set above.
                task.execute(DemoApplication.photoaddres[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 下载图片并缓存到本地
    class MyTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Runs on a worker thread: downloads params[0], decodes it and, when decoding succeeds,
         * writes it to the cache before returning it; a malformed address or I/O error returns
         * null.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap b = null;
            URL url;
            try {
                url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                // Bounds only the connect phase to 5 seconds; no read timeout is set here.
                connection.setConnectTimeout(5000);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // decodeStream yields null for data it cannot decode, which skips saving and leads
                // to the failure toast.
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
         * Runs on the main thread; once the task is cancelled, AsyncTask hands the result to
         * onCancelled instead.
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
                // Stretches to the view's exact size, e.g. an 800x600 download in a 400x300 view
                // gives a 400x300 copy; the aspect ratio is not kept when the two differ.
                bitmap = Bitmap.createScaledBitmap(result, ivshow.getWidth(), ivshow.getHeight(), true);
                ivshow.setImageBitmap(bitmap);
                if (result != null && result != bitmap) {
                    // The scaled copy held in bitmap is what is displayed. The downloaded original
                    // is no longer needed after scaling; at the view's own size scaling returns the
                    // original itself, which is kept.
                    result.recycle();
                }
            } else {
                // Null covers a malformed address, an I/O error and undecodable data alike.
                Toast.makeText(getActivity(), "图片加载失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks under a fixed absolute path, not the FileUtils directory used elsewhere; any exception
     * counts as absent.
     */
    public boolean fileIsExists() {
        try {
            File f = new File("/storage/sdcard0/BangZhu/image/" + StringUtil.getNameByUrl(paddres));
            if (f.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Builds the cache directory under external storage and creates it if needed. When storage is
     * not mounted, getSDPath gives null and the method returns the text "null", since null + ""
     * concatenates to that string.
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
     * Writes the bitmap as PNG into the FileUtils directory under the name from paddres; PNG is
     * lossless, so the quality 90 is ignored. An existing file of that name is never overwritten,
     * and write errors are only logged.
     */
    public void saveBitMap(Bitmap result) {
        String dir = FileUtils.getExistsFilePath(getActivity());
        File file = new File(dir, StringUtil.getNameByUrl(paddres));
        // 如果文件夹已经存在相同的文件则不缓存避免浪费资源
        if (!file.exists()) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file.getAbsolutePath());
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
     * Null unless the storage state is exactly MEDIA_MOUNTED, so read-only media also gives null.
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
        // Detaches the image before recycling, because drawing a recycled bitmap throws.
        ivshow.setImageBitmap(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (task != null) {
            // Passing true lets the running download thread be interrupted.
            task.cancel(true);
            task = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
