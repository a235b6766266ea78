package net.obmevia.aws.view.common;

import android.graphics.Bitmap;
import android.widget.ImageView;

import net.obmevia.aws.ansytask.GetInternetDrawableTask;

/**
 * Shows an image from the network in an ImageView (the login captcha), fetched anew each time.
 */
public class ImageDownloader {

	public void download(String url, final ImageView imageView) {
		new GetInternetDrawableTask(imageView.getContext(), url) {
			@Override
			protected void onUpdateStatus(int value) {
			}

			@Override
			protected void bitmapFinish(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute(null, (Void[]) null);
	}
}
