package gartaro.opensource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import common.web.Downloader;

/**
 * Loads a picture off the UI thread and sets it on its view. A failed download or decode leaves
 * the view as it was.
 */
public class ImageLoader {
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download and the decode block, so they run on this thread and never on the
				// UI thread.
				InputStream stream = Downloader.openStream(context, url);
				if (stream == null)
					return;
				final Bitmap bitmap;
				try (InputStream in = stream) {
					// decodeStream gives null for data that is no picture, and the view then stays
					// as it was.
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					return;
				}
				if (bitmap != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
			}
		}).start();
	}
}
