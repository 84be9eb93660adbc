/*
 * Stand-in for afinal's net.tsz.afinal.FinalBitmap (no registry serves it): the loading is handed
 * on to universal-image-loader. An ImageView gets the image; any other view (such as a Button)
 * gets it as its background.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

public class FinalBitmap {

	private final ImageLoader loader = ImageLoader.getInstance();

	private FinalBitmap(Context context) {
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** An empty address loads nothing and leaves the view as it is. */
	public void display(View view, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		if (view instanceof ImageView) {
			loader.displayImage(url, (ImageView) view);
		} else {
			loader.displayImage(url, new BackgroundAware(view));
		}
	}

	private static class BackgroundAware extends ViewAware {

		BackgroundAware(View view) {
			super(view);
		}

		@Override
		protected void setImageDrawableInto(Drawable drawable, View view) {
			view.setBackgroundDrawable(drawable);
		}

		@Override
		protected void setImageBitmapInto(Bitmap bitmap, View view) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
