package cn.teltevel.async;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads images off the UI thread and keeps them in a memory cache. The callback runs on the UI
 * thread; an image that cannot be loaded is reported as null.
 */
public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the cached drawable, or null while the image is loaded in the background.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Drawable drawable = (Drawable) msg.obj;
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				imageCallback.imageLoaded(drawable, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, loadImageFromUrl(imageUrl)));
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream is = conn.getInputStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
