/*
 * Stand-in replacement of xUtils 2 (com.lidroid.xutils), written for this project: only the members
 * the app calls. Pictures load through HttpURLConnection on background threads, so the JVM's proxy
 * setting applies; the views are set on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 网络图片显示：先显示加载中的图片，再显示下载的图片或加载失败的图片。
 */
public class BitmapUtils {

	private final Context context;

	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
		return this;
	}

	/**
	 * Shows the picture at uri in the container: an ImageView's image, any other view's background.
	 */
	public <T extends View> void display(T container, String uri) {
		display(container, uri, new BitmapLoadCallBack<T>() {

			@Override
			public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				setDrawable(container, new BitmapDrawable(context.getResources(), bitmap));
			}

			@Override
			public void onLoadFailed(T container, String uri, Drawable drawable) {
				setDrawable(container, drawable);
			}
		});
	}

	/**
	 * Shows the loading image in the container at once; the picture, once loaded, goes to the
	 * callback's onLoadCompleted, and an empty uri, a failed request or an unreadable picture to its
	 * onLoadFailed with the failed image.
	 */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		setDrawable(container, defaultDisplayConfig.getLoadingDrawable());
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, defaultDisplayConfig.getLoadFailedDrawable());
			return;
		}
		HttpUtils.EXECUTOR.execute(() -> {
			Bitmap bitmap = null;
			try {
				// Every call downloads the picture again, and BitmapLoadFrom is always URI,
				// because this stub keeps no memory or disk cache. xUtils 2's BitmapUtils caches
				// loaded pictures in both.
				byte[] bytes = HttpUtils.readAll(HttpUtils.input(HttpUtils.open(uri, "GET")));
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				Log.w("BitmapUtils", uri + ": " + e);
			}
			Bitmap loaded = bitmap;
			HttpUtils.onMain(() -> {
				if (loaded != null) {
					callBack.onLoadCompleted(container, uri, loaded, defaultDisplayConfig, BitmapLoadFrom.URI);
				} else {
					callBack.onLoadFailed(container, uri, defaultDisplayConfig.getLoadFailedDrawable());
				}
			});
		});
	}

	private static void setDrawable(View container, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}
}
