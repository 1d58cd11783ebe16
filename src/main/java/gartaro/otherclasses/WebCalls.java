package gartaro.otherclasses;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

import common.web.Downloader;
import gartaro.adhivehireader.R;

/**
 * Requests to the news feed server at the string resource feed_url. Each call gives the answer's
 * body as a stream, or null when the request fails (no connection, an error status).
 */
public class WebCalls {

	private static InputStream feed(Context ctx, String path) {
		// Paths are appended with no separator, so feed_url must end with its slash.
		return Downloader.openStream(ctx, ctx.getString(R.string.feed_url) + path);
	}

	public static InputStream api_version_stream(Context ctx) {
		return feed(ctx, "apiversion");
	}

	public static InputStream site_list_stream(Context ctx) {
		return feed(ctx, "sites");
	}

	public static InputStream get_articles_stream(Context ctx, String site, String page) {
		// Uri.encode escapes the Thaana site name and any & or =; page goes in as given.
		return feed(ctx, "articles?site=" + Uri.encode(site) + "&page=" + page);
	}

	public static InputStream get_article_stream(Context ctx, String id) {
		// id goes in unencoded, so it must hold only characters allowed in a URL.
		return feed(ctx, "article?id=" + id);
	}

	// q comes already encoded by the caller
	public static InputStream get_similar_articles_stream(Context ctx, String q) {
		return feed(ctx, "similar/" + q);
	}
}
