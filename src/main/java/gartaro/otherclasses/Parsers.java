/*
 * Each parse method reads the whole stream as UTF-8 text with HtmlUtils.readText, builds a
 * JSONObject or JSONArray from it and copies the named keys into a new feed object. A
 * JSONException from any step (malformed text, a missing key, a value of the wrong type) is
 * caught, and the method gives null or -1. A null stream becomes "" in readText, which cannot be
 * parsed, so a failed request ends in that same catch.
 */
package gartaro.otherclasses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

import common.web.HtmlUtils;
import gartaro.jsonobjects.ArticleFeedObject;
import gartaro.jsonobjects.ArticlesFeedObject;
import gartaro.jsonobjects.SimilarArticleIDsFeedObject;
import gartaro.jsonobjects.SiteNamesFeedObject;

/**
 * Reads the feed's JSON answers into the feed objects. A null stream (a failed request) or an
 * answer that can't be parsed gives null, or -1 for the API version. JSON null reads as "null".
 */
public class Parsers {

	public static int parseapiversionStream(InputStream stream) {
		try {
			// A missing apiversion key throws as well and gives -1.
			return new JSONObject(HtmlUtils.readText(stream)).getInt("apiversion");
		} catch (JSONException e) {
			return -1;
		}
	}

	public static SiteNamesFeedObject parsesiteslistStream(InputStream stream) {
		try {
			JSONArray sites = new JSONArray(HtmlUtils.readText(stream));
			// The parallel arrays are sized before the loop, so each index i fills both of them;
			// an empty JSON array gives an object with zero-length arrays rather than null.
			SiteNamesFeedObject feed = new SiteNamesFeedObject(sites.length());
			for (int i = 0; i < sites.length(); i++) {
				JSONObject site = sites.getJSONObject(i);
				feed.sitename[i] = site.getString("sitename");
				feed.sitenamelatin[i] = site.getString("sitenamelatin");
			}
			return feed;
		} catch (JSONException e) {
			return null;
		}
	}

	public static ArticlesFeedObject parsearticlesFeedStream(InputStream stream) {
		try {
			JSONArray articles = new JSONArray(HtmlUtils.readText(stream));
			ArticlesFeedObject feed = new ArticlesFeedObject(articles.length());
			for (int i = 0; i < articles.length(); i++) {
				JSONObject article = articles.getJSONObject(i);
				// One article without a numeric id throws, and the whole page is lost, not just
				// that row.
				feed.id[i] = article.getInt("id");
				feed.title[i] = article.getString("title");
				feed.imglink[i] = article.getString("imglink");
				feed.link[i] = article.getString("link");
				feed.sitename[i] = article.getString("sitename");
			}
			return feed;
		} catch (JSONException e) {
			return null;
		}
	}

	public static ArticleFeedObject parsearticleFeedStream(InputStream stream) {
		try {
			JSONObject json = new JSONObject(HtmlUtils.readText(stream));
			ArticleFeedObject article = new ArticleFeedObject();
			article.sitename = json.getString("sitename");
			article.sitenamelatin = json.getString("sitenamelatin");
			article.title = json.getString("title");
			// The JSON key here is all lower case, "imagelink", while the field is imageLink.
			article.imageLink = json.getString("imagelink");
			article.imagecaption = json.getString("imagecaption");
			article.articlepdate = json.getString("articlepdate");
			// A missing key throws, so all nine keys must be present, even when their value is
			// null.
			article.articlefull = json.getString("articlefull");
			article.author = json.getString("author");
			article.link = json.getString("link");
			return article;
		} catch (JSONException e) {
			return null;
		}
	}

	public static SimilarArticleIDsFeedObject parsesimilararticlesFeedStream(InputStream stream) {
		try {
			JSONArray ids = new JSONArray(HtmlUtils.readText(stream));
			SimilarArticleIDsFeedObject feed = new SimilarArticleIDsFeedObject();
			// The answer is a bare array of numbers, and the id array is allocated here because
			// this class has no sizing constructor.
			feed.id = new int[ids.length()];
			for (int i = 0; i < ids.length(); i++)
				feed.id[i] = ids.getInt(i);
			return feed;
		} catch (JSONException e) {
			return null;
		}
	}
}
