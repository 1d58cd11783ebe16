/*
 * Startup screen that checks for a data connection, checks the feed's API version, and then lists
 * the news sites. When offline, it only shows a dialog whose OK or cancel closes the activity.
 * Otherwise GetApiVersionInBackground runs first, and its onPostExecute either blocks use with an
 * update dialog or starts GetNewsSiteListInBackground, so the site list is never fetched before
 * the version passes. updateSiteList then builds one row per site. Tapping a row opens
 * ArticlesList, with the site name and its Latin form passed as extras "site" and "sitelatin".
 */
package gartaro.adhivehireader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;

import gartaro.jsonobjects.SiteNamesFeedObject;
import gartaro.otherclasses.MiscMethods;
import gartaro.otherclasses.Parsers;
import gartaro.otherclasses.WebCalls;

public class aDhivehiReader extends Activity {
	
	private Typeface tface;
	/**
	 * Highest feed version this build accepts: a reported version of 3 or lower continues, while 4
	 * or more shows the update dialog.
	 */
	private int MaxApiVersionSupported = 3;

	@Override
	public void onStart() {
	    super.onStart();

	    if(!BuildConfig.DEBUG)EasyTracker.getInstance(this).activityStart(this);  
	}
	@Override
	public void onStop() {
	    super.onStop();

	    if(!BuildConfig.DEBUG)EasyTracker.getInstance(this).activityStop(this);  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainlayout);

		AdView mAdView = (AdView)findViewById(R.id.ad);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		 
	    //Get the font ready for use
        tface=Typeface.createFromAsset(getAssets(),"theone.ttf");
        
        
       
        
        //Check if data connectivity available
		if(MiscMethods.isOnline(this)==false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("This Application requires an active data connection.")
				   .setTitle("No data connection!")
			       .setCancelable(true)
			       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                // Both dismissing with OK and cancelling with back end the activity,
			                // so without a connection the screen cannot be used.
			                aDhivehiReader.this.finish();
			           }
			       }).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							aDhivehiReader.this.finish();
						}
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		else
		{
			//check if version is up to date by getting the required apiversion
			GetApiVersionInBackground getapiversioninbk = new GetApiVersionInBackground();
			getapiversioninbk.execute(this);
		}
       
	}

	public void updateSiteList(final SiteNamesFeedObject sitelistfeed)
	{
		LinearLayout siteslayout=(LinearLayout)findViewById(R.id.siteslinearlayout);
		// Clears rows from any earlier call so that a repeat call replaces the list instead of
		// adding to it.
		siteslayout.removeAllViewsInLayout();
        
        // Loops over sitename, so sitenamelatin must have at least as many entries or indexing it
        // throws.
        for(int i=0;i<sitelistfeed.sitename.length;i++)
        {
        	// index captured by the click listener
        	final int selectedindex=i;
        	
        	// Inflate the row layout
        	View siterow = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.sitenamerow, siteslayout, false);
        	
        	TextView sublabel=(TextView)siterow.findViewById(R.id.channellabel);
        	sublabel.setTypeface(tface);
        	sublabel.setText("ޱ "+sitelistfeed.sitenamelatin[i]+"ޱ");
        	
        	siterow.setOnClickListener(new View.OnClickListener()
        	{
				
				@Override
				public void onClick(View v) 
				{
					// Load the Articles List Activity With name of the channel passed
					Bundle bundle = new Bundle();

        			// selectedindex is a final copy of i, so each listener keeps its own row's
        			// index rather than the loop's last value.
        			bundle.putString("site",sitelistfeed.sitename[selectedindex]);
        			bundle.putString("sitelatin",sitelistfeed.sitenamelatin[selectedindex]);
        			
					// create a new intent
        			Intent startarticlelist = new Intent(aDhivehiReader.this, ArticlesList.class);
        			startarticlelist.putExtras(bundle);
        			
					//Start the articles list activity
					aDhivehiReader.this.startActivity(startarticlelist);
				}
			});
        	
        	siteslayout.addView(siterow);
        }
	}
	
	// Async task to get the latest api version of the feed
	protected class GetApiVersionInBackground extends AsyncTask<Context, Integer, String> 
	{
		/**
		 * Starts at -1, which is below any supported limit; doInBackground overwrites it with
		 * whatever the parser returns before onPostExecute compares it.
		 */
		int apiversion=-1;
		/**
		 * Looked up when the task object is built, which happens on the UI thread in onCreate, so
		 * the later show and hide calls act on the same view.
		 */
		ProgressBar busythingy=(ProgressBar)findViewById(R.id.busythingy);

		@Override
		protected void onPreExecute() {
			busythingy.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Context... arg0) 
		{
			//Get the api version from the web and display accordingly
			InputStream apiversionstream;
			apiversionstream = WebCalls.api_version_stream(aDhivehiReader.this);
			// Network and parsing run on the background thread; the result is only read in
			// onPostExecute, back on the UI thread.
			apiversion = Parsers.parseapiversionStream(apiversionstream);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			busythingy.setVisibility(View.GONE);
			
			// check version number to see if current version is valid
		    if(apiversion>MaxApiVersionSupported)
		    {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(aDhivehiReader.this);
				builder.setMessage("The new feed is not supported in this version. Please update via Google Play store to continue using the application.")
					   .setTitle("App version too old!")
				       .setCancelable(true)
				       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                aDhivehiReader.this.finish();
				           }
				       }).setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								aDhivehiReader.this.finish();
							}
				       });
				AlertDialog alert = builder.create();
				alert.show();
		        	
		    }
		    
		    else
		    {
		    	//Get the site list in case the version supported
		    	GetNewsSiteListInBackground getsitesinbk = new GetNewsSiteListInBackground();
				// The site list is chained from here, so it loads only after the version check
				// passes.
				getsitesinbk.execute(aDhivehiReader.this);
		    }

		}




	}
	
	// Async task to get the list of news sites
	protected class GetNewsSiteListInBackground extends AsyncTask<Context, Integer, String> 
	{
		SiteNamesFeedObject sitelistfeed;
		ProgressBar busythingy=(ProgressBar)findViewById(R.id.busythingy);

		@Override
		protected void onPreExecute() {
			busythingy.setVisibility(View.VISIBLE);
		}


		@Override
		protected String doInBackground(Context... arg0) 
		{
			//Get the site list from the web
			InputStream siteliststream;
			siteliststream = WebCalls.site_list_stream(aDhivehiReader.this);
			// The parsed feed is stored in a field so onPostExecute can read it on the UI thread.
			sitelistfeed = Parsers.parsesiteslistStream(siteliststream);
			
			return null;
		}

		
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			busythingy.setVisibility(View.GONE);
			
			// if receive a valid feed, update the site list
			if(sitelistfeed!=null)updateSiteList(sitelistfeed);

		}




	}

	

}
