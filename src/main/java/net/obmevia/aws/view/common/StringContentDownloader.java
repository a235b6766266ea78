package net.obmevia.aws.view.common;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallenor.asuswebstorage.ASUSWebstorage;
import com.zallenor.asuswebstorage.AWSBaseBaseAsynTask7;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Two-level text cache. This instance keeps an access-ordered hard cache of at most 10 entries,
 * and entries it evicts move to a static soft-reference map shared by every instance. Both are
 * cleared 10 seconds after the last download call. The instance must be created on a thread with a
 * Looper, because purgeHandler is built with new Handler().
 */
public class StringContentDownloader {
	private static final ConcurrentHashMap<String, SoftReference<String>> sSoftStringCache = new ConcurrentHashMap<String, SoftReference<String>>(
			5);
	/**
	 * With access order true, reads move an entry to the end, so the eldest entry is the least
	 * recently used. The 11th put pushes that entry into the soft cache.
	 */
	private final HashMap<String, String> sHardStringCache = new LinkedHashMap<String, String>(5, 0.75f, true) {

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {

				// 緩存大小超過10個則將最少使用的移到軟引用緩存。
				sSoftStringCache.put(eldest.getKey(), new SoftReference<String>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	/**
	 * Holder last used for each TextView, so a recycled row finds the download it started before.
	 */
	private final WeakHashMap<TextView, WeakReference<TextViewHolder>> textHolders = new WeakHashMap<TextView, WeakReference<TextViewHolder>>();

	public StringContentDownloader() {
	}

	private TextViewHolder getHolder(TextView txtPreview, TextView progressView, ImageView failView) {
		WeakReference<TextViewHolder> ref = textHolders.get(txtPreview);
		TextViewHolder holder = ref == null ? null : ref.get();
		if (holder == null) {
			holder = new TextViewHolder(txtPreview, progressView, failView);
			textHolders.put(txtPreview, new WeakReference<TextViewHolder>(holder));
		}
		holder.progressView = progressView;
		holder.failView = failView;
		return holder;
	}

	private static final String LOG_TAG = "StringContentDownloader";

	/**
	 * Downloads the specified text content and binds it to the provided
	 * TextView. The binding is immediate if the content is found in the cache
	 * and will be done asynchronously otherwise.
	 * 
	 * @param url
	 *            The URL of the content to download.
	 * @param txtPreview
	 *            The TextView whose content text should change
	 */
	public void download(String url, TextView txtPreview, TextView progressView, ImageView failView) {

		// Every request pushes the purge back; the caches empty 10 seconds after the last one.
		resetPurgeTimer();

		String downloadContent = getStringFromCache(url);

		if (downloadContent == null) {
			forceDownload(url, getHolder(txtPreview, progressView, failView));
		} else {
			TextViewHolder th = getHolder(txtPreview, progressView, failView);
			cancelPotentialDownload(url, th);
			th.setDownloadedStringContent(null);

			th.setText(downloadContent);
		}
	}

	/**
	 * Same as download but the content is always downloaded and the cache is
	 * not used.
	 */
	private void forceDownload(String url, TextViewHolder textHolder) {
		// A null url shows the failure view.
		if (url == null) {
			textHolder.txtPreview.setVisibility(View.GONE);
			textHolder.progressView.setVisibility(View.GONE);
			textHolder.failView.setVisibility(View.VISIBLE);
			return;
		}

		if (cancelPotentialDownload(url, textHolder)) {
			StringContentDownloaderTask task = new StringContentDownloaderTask(textHolder);
			DownloadedStringContent downloadedStringContent = new DownloadedStringContent(task);
			textHolder.setDownloadedStringContent(downloadedStringContent);

			task.execute(url);
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this TextView. Returns false if the download in
	 * progress deals with the same url. The download is not stopped in that
	 * case.
	 */
	private static boolean cancelPotentialDownload(String url, TextViewHolder textHolder) {
		// A task whose url is still null counts as a different download and is cancelled. url is
		// set only once doInBackground starts, so a task still queued is always replaced.
		StringContentDownloaderTask stringContentDownloaderTask = getStringContentDownloaderTask(textHolder);

		if (stringContentDownloaderTask != null) {
			String bitmapUrl = stringContentDownloaderTask.url;

			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				stringContentDownloaderTask.cancel(true);

			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * @param textHolder
	 *            Any TextView
	 * @return Retrieve the currently active download task (if any) associated
	 *         with this TextView. null if there is no such task.
	 */
	private static StringContentDownloaderTask getStringContentDownloaderTask(TextViewHolder textHolder) {
		if (textHolder != null) {
			DownloadedStringContent dlStrContent = textHolder.getDownloadedStringContent();

			if (dlStrContent instanceof DownloadedStringContent) {
				DownloadedStringContent downloadedString = (DownloadedStringContent) dlStrContent;
				return downloadedString.getStringContentDownloaderTask();
			}
		}

		return null;
	}

	class StringContentDownloaderTask extends AWSBaseBaseAsynTask7<String, Void, String> {
		private String url;
		private final WeakReference<TextViewHolder> textDlViewReference;
		// Keeps the holder reachable while the task runs.
		private final TextViewHolder textDlViewHolder;

		/**
		 * The progress view shows as soon as the task is created, before it runs.
		 */
		public StringContentDownloaderTask(TextViewHolder viewholder) {
			textDlViewReference = new WeakReference<TextViewHolder>(viewholder);
			textDlViewHolder = viewholder;

			viewholder.failView.setVisibility(View.GONE);
			viewholder.txtPreview.setVisibility(View.GONE);
			viewholder.progressView.setVisibility(View.VISIBLE);
		}

		/**
		 * Actual download method.
		 */
		@Override
		protected String doInBackground(String... params) {
			// Recorded on the background thread; until then, cancelPotentialDownload sees null.
			url = (String) params[0];
			return downloadStringContent(url);
		}

		/**
		 * Once the content is downloaded, associates it to the TextView, as long
		 * as the binding is still valid.
		 */
		@Override
		protected void onPostExecute(String stringContent) {
			// A cancelled result becomes null, and addStringToCache ignores null, so it is never
			// cached.
			if (isCancelled()) {
				stringContent = null;
			}
			addStringToCache(url, stringContent);

			if (textDlViewReference != null) {

				StringContentDownloader.TextViewHolder viewHolder = textDlViewReference.get();

				if (viewHolder != null && viewHolder.getContext() != null) {

					TextView tmpTxt = new TextView(viewHolder.getContext());

					StringContentDownloaderTask txtDownloaderTask = getStringContentDownloaderTask(viewHolder);

					// Change text only if this process is still associated
					// with it, since TextView holders can be reused while
					// downloads finish in any order
					if (this == txtDownloaderTask) {
						viewHolder.setDownloadedStringContent(null);

						if (stringContent == null) {
							viewHolder.txtPreview.setVisibility(View.GONE);
							viewHolder.progressView.setVisibility(View.GONE);
							viewHolder.failView.setVisibility(View.VISIBLE);
							return;
						}

						tmpTxt.setText(stringContent);

						viewHolder.failView.setVisibility(View.GONE);
						viewHolder.progressView.setVisibility(View.GONE);
						viewHolder.txtPreview.setVisibility(View.VISIBLE);

						viewHolder.setText(tmpTxt.getText());
					}
				}
			}
		}
	}

	/**
	 * Small helper class to be used with asynchronous download. Contains a
	 * reference to the actual download task, so that a download task can be
	 * stopped if a new binding is required, and makes sure that only the last
	 * started download process can bind its result, independently of the order
	 * download finishes.
	 */
	public static class DownloadedStringContent {
		/**
		 * Held weakly, so the holder does not keep a finished task alive. Once the task is
		 * collected, the getter returns null and the holder counts as having no download.
		 */
		private final WeakReference<StringContentDownloaderTask> stringCOntentDownloaderTaskReference;

		public DownloadedStringContent(StringContentDownloaderTask stringDownloaderTask) {
			stringCOntentDownloaderTaskReference = new WeakReference<StringContentDownloaderTask>(stringDownloaderTask);
		}

		public StringContentDownloaderTask getStringContentDownloaderTask() {
			return stringCOntentDownloaderTaskReference.get();
		}
	}

	public class TextViewHolder {
		TextView txtPreview;

		TextView progressView;
		ImageView failView;

		DownloadedStringContent dlsc;

		Context ctx;

		public TextViewHolder(Context ctx) {
			this.ctx = ctx;
		}

		/**
		 * Read from txtPreview, not ctx, so it needs a holder built with the three-view
		 * constructor.
		 */
		public Context getContext() {
			return txtPreview.getContext();
		}

		public TextViewHolder(TextView tv, TextView progressView, ImageView failView) {
			this.txtPreview = tv;
			this.progressView = progressView;
			this.failView = failView;

		}

		public CharSequence getText() {
			return this.txtPreview.getText();
		}

		public void setDownloadedStringContent(DownloadedStringContent dlsc) {
			this.dlsc = dlsc;
		}

		public DownloadedStringContent getDownloadedStringContent() {
			return dlsc;
		}

		/**
		 * Shows the text and hides the progress and failure views.
		 * 
		 * @param text
		 */
		public void setText(String text) {

			this.txtPreview.setText(text);
			this.progressView.setVisibility(View.GONE);
			this.failView.setVisibility(View.GONE);
			this.txtPreview.setVisibility(View.VISIBLE);
		}

		/**
		 * Shows the text and hides the progress and failure views.
		 * 
		 * @param chrs
		 */
		public void setText(CharSequence chrs) {

			this.txtPreview.setText(chrs);
			this.progressView.setVisibility(View.GONE);
			this.failView.setVisibility(View.GONE);
			this.txtPreview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Download the specified String content from the Internet.
	 * 
	 * @param url
	 *            The URL of the content to download
	 * @return The downloaded String content or null if the download failed
	 */
	String downloadStringContent(String url) {

		HttpClient client = ((ASUSWebstorage) ASUSWebstorage.applicationContext).getAndroidHttpClient();

		final HttpGet getRequest = new HttpGet(url);

		try {

			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {

				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);

				return null;
			}

			final HttpEntity entity = response.getEntity();

			if (entity != null) {

				InputStream inputStream = null;
				int BUFFER_SIZE = 2000;

				try {

					inputStream = entity.getContent();

					StringBuilder _sb = new StringBuilder();

					InputStreamReader isr = new InputStreamReader(inputStream);
					_sb = new StringBuilder();
					// Read the stream in chunks of BUFFER_SIZE chars

					char[] inputBuffer = new char[BUFFER_SIZE];

					int charRead = isr.read(inputBuffer);
					// Reads 2000-char chunks until read returns -1 or 0.
					while (charRead > 0) {
						// convert the chars to a String
						_sb.append(String.copyValueOf(inputBuffer, 0, charRead));
						inputBuffer = new char[BUFFER_SIZE];
						charRead = isr.read(inputBuffer);
					}

					return _sb.toString();
				} catch (Exception exc) {
					return null;
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}

					entity.consumeContent();
				}
			}
		} catch (IOException e) {
			// Aborting releases the connection, since the entity may not have been consumed.
			getRequest.abort();
			Log.w(LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
		} catch (IllegalStateException e) {
			getRequest.abort();
			Log.w(LOG_TAG, "Incorrect URL: " + url);
		} catch (Exception e) {
			getRequest.abort();
			Log.w(LOG_TAG, "Error while retrieving bitmap from " + url, e);
		}
		return null;
	}

	/**
	 * Adds string content to the cache.
	 * 
	 * @param url
	 *            The URL of the content, used as the cache key.
	 * @param stringContent
	 *            The content to cache
	 */
	private void addStringToCache(String url, String stringContent) {
		// Null results are never cached, so a failed url is downloaded again on the next request.
		if (stringContent != null) {
			synchronized (sHardStringCache) {
				sHardStringCache.put(url, stringContent);
			}
		}
	}

	/**
	 * Looks up string content in the cache.
	 * 
	 * @param url
	 *            The URL of the content that will be retrieved from the cache.
	 * @return The cached content or null if not found in the cache
	 */
	private String getStringFromCache(String url) {
		// First try the hard reference cache
		synchronized (sHardStringCache) {
			String stringContent = sHardStringCache.get(url);

			if (stringContent != null) {
				// Content found in hard cache
				// Move element to first position, so that it is removed last
				sHardStringCache.remove(url);
				sHardStringCache.put(url, stringContent);
				return stringContent;
			}
		}

		// Then try the soft reference cache
		SoftReference<String> stringReference = sSoftStringCache.get(url);
		// A soft-cache hit is returned without moving it back into the hard cache.
		if (stringReference != null) {
			String stringContent = stringReference.get();

			if (stringContent != null) {
				// Content found in soft cache
				return stringContent;
			} else {
				// Soft reference has been Garbage Collected
				sSoftStringCache.remove(url);
			}
		}

		return null;
	}

	/**
	 * Number of entries kept in the hard reference cache
	 */
	private static final int HARD_CACHE_CAPACITY = 10;

	/**
	 * 緩存清除之前的時間(毫秒)
	 */
	private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

	/**
	 * Removes all content from the memory caches (soft and hard).
	 */
	public void clearCache() {
		// The soft map is static, so this also empties it for every other instance.
		sHardStringCache.clear();
		sSoftStringCache.clear();
	}

	/**
	 * Allow a new delay before the automatic cache clear is done.
	 */
	private void resetPurgeTimer() {
		// Removing before posting keeps at most one pending purge.
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}

	/**
	 * Cache-clearing executor. Must run on UI/main thread
	 */
	private Handler purgeHandler = new Handler();

	private Runnable purger = new Runnable() {
		public void run() {
			clearCache();
		}
	};

	static class FlushedInputStream extends FilterInputStream {

		StringBuilder sb;

		public FlushedInputStream(StringBuilder _sb, InputStream inputStream) {

			super(inputStream);
			this.sb = _sb;

		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// When the wrapped stream skips 0 bytes, reading one byte tells a stall apart from
			// EOF. The loop stops only at n bytes skipped or at EOF.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
