package common.web;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The one place where the app downloads: the feed calls, the pictures and the latinized pages.
 */
public class Downloader {

	/**
	 * Opens the url and gives its body, or null when the request fails (a bad link, no
	 * connection, an error status).
	 */
	public static InputStream openStream(Context context, String url) {
		try {
			// Any URL scheme the platform supports opens here, file: too; an HTTP error status
			// throws IOException.
			return new URL(url).openConnection().getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
