package android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads thumbnails of local image files into ImageViews on one background thread and keeps the
 * last cacheSize of them in memory. A view that asks again before its image is ready gets only the
 * image it asked for last, so recycled list rows never show a stale picture.
 */
public class LocalImageLoader {

	private final int thumbSize;
	private final LruCache<String, Bitmap> cache;
	private final LinkedList<ImageView> queue = new LinkedList<ImageView>();
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Thread loadingThread;

	public LocalImageLoader(Context context, int cacheSize) {
		thumbSize = (int) (96 * context.getResources().getDisplayMetrics().density);
		cache = new LruCache<String, Bitmap>(cacheSize);
	}

	public void displayImage(String path, ImageView imageView) {
		Bitmap bitmap = cache.get(path);
		synchronized (queue) {
			queue.remove(imageView);
			if (bitmap != null) {
				wanted.remove(imageView);
			} else {
				wanted.put(imageView, path);
				queue.addLast(imageView);
				if (loadingThread == null) {
					loadingThread = new Thread(loader, "LocalImageLoader");
					loadingThread.start();
				}
				queue.notify();
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void stopLoadingThread() {
		synchronized (queue) {
			queue.clear();
			wanted.clear();
			if (loadingThread != null) {
				loadingThread.interrupt();
				loadingThread = null;
			}
		}
	}

	private final Runnable loader = new Runnable() {
		@Override
		public void run() {
			try {
				while (!Thread.currentThread().isInterrupted()) {
					final ImageView view;
					final String path;
					synchronized (queue) {
						while (queue.isEmpty()) {
							queue.wait();
						}
						view = queue.removeFirst();
						path = wanted.get(view);
					}
					final Bitmap bitmap = decode(path);
					if (bitmap == null) {
						continue;
					}
					cache.put(path, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							synchronized (queue) {
								if (!path.equals(wanted.get(view))) {
									return;
								}
								wanted.remove(view);
							}
							view.setImageBitmap(bitmap);
						}
					});
				}
			} catch (InterruptedException e) {
			}
		}
	};

	private Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= thumbSize) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
