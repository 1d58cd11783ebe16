/*
 * Downloads the page named by the "site" intent extra, converts its text with HtmlUtils.latinize
 * on a background thread, and shows the result in a WebView. onCreate checks the link's form and
 * starts ContentLoader. The loader writes the converted page into the html field, and
 * onPostExecute then calls showContent, which needs html and baseUrl already set.
 */
package gartaro.adhivehireader;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import common.web.Downloader;
import common.web.HtmlUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ShowLatinizedWeb extends Activity {

    private String siteUrl;
    private String html;
    private String baseUrl;

    private void showContent() {
        WebView web = findViewById(R.id.theweb);
        web.setVisibility(View.VISIBLE);
        web.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_latinized_web);
        siteUrl = getIntent().getExtras().getString("site");
        try {
            URL url = new URL(siteUrl);
            // The original address serves as base URL so relative links and images in the
            // converted page still resolve against the site.
            baseUrl = url.toString();
            new ContentLoader().execute(this);
        } catch (MalformedURLException e) {
            // With a malformed link no loader starts; the activity closes after the toast.
            Toast.makeText(this, "Invalid link.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    protected class ContentLoader extends AsyncTask<Context, Integer, String> {

        /**
         * Looked up when the loader is built in onCreate, after setContentView, so the view
         * already exists.
         */
        ProgressBar pg = findViewById(R.id.busythingy);

        // Downloads the page and converts its text before it is shown
        @Override
        protected String doInBackground(Context... ctx) {
            InputStream stream = Downloader.openStream(ShowLatinizedWeb.this, siteUrl);
            html = HtmlUtils.readText(stream);
            html = HtmlUtils.latinize(html);
            // The result is unused; the page reaches the UI thread through the html field, read
            // later in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pg.setVisibility(View.GONE);
            showContent();
        }

        @Override
        protected void onPreExecute() {
            pg.setVisibility(View.VISIBLE);
        }
    }
}
