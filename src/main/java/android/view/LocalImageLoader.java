package android.view;

import android.content.Context;

/**
 * The local-image loader that the browse and upload-queue lists hold. They show local thumbnails through the
 * universal image loader, so nothing is ever queued here and there is no loading thread to stop.
 */
public class LocalImageLoader {

	public LocalImageLoader(Context context, int cacheSize) {
	}

	public void stopLoadingThread() {
	}
}
