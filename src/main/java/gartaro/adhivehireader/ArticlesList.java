package gartaro.adhivehireader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.origamilabs.library.views.StaggeredGridView;

import java.io.InputStream;

import gartaro.jsonobjects.ArticlesFeedObject;
import gartaro.otherclasses.Parsers;
import gartaro.otherclasses.WebCalls;

/**
 * Lists the articles of one site as a staggered grid, fetching one more page each time the last
 * loaded item is shown. Expects the extras "site" and "sitelatin" from the launching activity.
 */
public class ArticlesList extends Activity {

	/**
	 * Holds every page loaded so far. Null until the first fetch returns a parsed feed.
	 */
	private ArticlesFeedObject fullarticlesfeed;
	/**
	 * Written by the background fetch and read back on the UI thread in onPostExecute. A second
	 * fetch started before that point would overwrite it.
	 */
	private ArticlesFeedObject temparticlesfeed;
	private String sitename=""; 
	private String sitenamelatin="";
	/**
	 * Last page requested. It is incremented before each request, so the first request asks for
	 * page 1.
	 */
	private int pagenumber=0;
	/**
	 * Keeps the scroll callback from starting a second fetch while one is already pending.
	 * updateUI clears it again, and so does a fetch that brings no feed.
	 */
	private boolean isAnotherLoaderRunning=false;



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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articles_list);
		
		AdView mAdView = (AdView)findViewById(R.id.ad);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		// prevent screen sleep
		getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Grab the name of the website from the previous activity
		Bundle extras = getIntent().getExtras(); 
		// getExtras returns null when the intent has no extras, and then this line throws. Both
		// keys must be supplied by the caller.
		sitename = extras.getString("site");
		sitenamelatin = extras.getString("sitelatin");
		
		Typeface tface=Typeface.createFromAsset(getAssets(),"theone.ttf");
		TextView header=(TextView)findViewById(R.id.header);
		header.setTypeface(tface);
		header.setText("ޱ "+sitenamelatin+"ޱ");
		
		GetArticlesListInBackground getarticlelistintbk = new GetArticlesListInBackground();	
		getarticlelistintbk.execute(this);			
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Appends a newly fetched page to the loaded feed, keeping the order: old items first, then
	 * new ones. For example, 20 loaded plus 10 fetched gives a 30-item feed, with the new items at
	 * indexes 20 to 29. Assumes fullarticlesfeed is already set, which onPostExecute ensures by
	 * going through the page-1 branch first.
	 */
	public void aggregator(ArticlesFeedObject temparticlesfeed)
	{
		int countOfFullFeed=fullarticlesfeed.id.length;
		int countOfTempFeed=temparticlesfeed.id.length;
		
		
		// instantiate the return feed
		ArticlesFeedObject finalfeed = new ArticlesFeedObject(countOfFullFeed+countOfTempFeed);
		
		int counter=0;
		
		// Iterate through the full feed and insert items into finalfeed
		for(int i=0;i<countOfFullFeed;i++)
		{
			finalfeed.id[counter]=fullarticlesfeed.id[i];
			finalfeed.imglink[counter]=fullarticlesfeed.imglink[i];
			finalfeed.link[counter]=fullarticlesfeed.link[i];
			finalfeed.sitename[counter]=fullarticlesfeed.sitename[i];
			finalfeed.title[counter]=fullarticlesfeed.title[i];
			
			counter++;
									
		}
		
		// Iterate through the temp feed and insert items into finalfeed
		for(int i=0;i<countOfTempFeed;i++)
		{
			finalfeed.id[counter]=temparticlesfeed.id[i];
			finalfeed.imglink[counter]=temparticlesfeed.imglink[i];
			finalfeed.link[counter]=temparticlesfeed.link[i];
			finalfeed.sitename[counter]=temparticlesfeed.sitename[i];
			finalfeed.title[counter]=temparticlesfeed.title[i];	
			counter++;
									
		}
		
		// set the value to fullarticlefeed
		fullarticlesfeed=finalfeed;
		
		updateUI();
		
		
	}
	
	public void updateUI()
	{
		
		StaggeredGridView gridView = (StaggeredGridView) findViewById(R.id.staggeredGridView);
		gridView.setVisibility(View.VISIBLE);
      
      
        // get a dimension for the children of the StaggeredGridView 
        int gutter = this.getResources().getDimensionPixelSize(R.dimen.margin);

        gridView.setItemMargin(gutter); // set the GridView margin
        
        gridView.setPadding(gutter, 0, gutter, 0); // have the margin on the sides as well 
		
		
		String[] imgarray=fullarticlesfeed.imglink;
		String[] titlesarray=fullarticlesfeed.title;
		int[] idsarray=fullarticlesfeed.id;
		
		

      
        StaggeredAdapter adapter = new StaggeredAdapter(this, R.id.articleimage, imgarray,titlesarray,idsarray,pagenumber);
        
        // The grid's scroll state is saved before the adapter is replaced and restored afterwards.
        // Without this, each appended page would throw the user back to the top.
        Parcelable state = gridView.onSaveInstanceState();
        
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		// keep the scroll position after replacing the adapter
		gridView.onRestoreInstanceState(state);
		
		// load the next page once the last item is shown
		adapter.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView arg0, int topoflastitem, int currentpostion,
					int notusedalso) {
				
				// The adapter reports position+1 for each row it builds. This is true only when
				// the last row of the current feed is built, which triggers loading the next page.
				if(currentpostion==fullarticlesfeed.title.length)
				{
					
					if(isAnotherLoaderRunning==false)
					{
						isAnotherLoaderRunning=true;
						GetArticlesListInBackground getarticlelistintbk = new GetArticlesListInBackground();
						getarticlelistintbk.execute(ArticlesList.this);	
					}
					
				
				}
								
				
			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}
			
		});
		
		// Clears the loading guard once the new data is shown, so the next time the end of the
		// list is reached another page can be requested.
		isAnotherLoaderRunning=false;

	}
	
	

	// Async task to get the latest article titles and links
	protected class GetArticlesListInBackground extends AsyncTask<Context, Integer, String> 
	{
		ProgressBar busythingy=(ProgressBar)findViewById(R.id.busythingy);

		@Override
		protected void onPreExecute() {
			busythingy.setVisibility(View.VISIBLE);
		}


		@Override
		protected String doInBackground(Context... arg0) {
			
			// pagenumber initially is 0 but will start requesting from page 1.
			// thus increment the counter to one first
			pagenumber++;
			InputStream articlesstream;
			articlesstream = WebCalls.get_articles_stream(ArticlesList.this,sitename,String.valueOf(pagenumber));
			temparticlesfeed = Parsers.parsearticlesFeedStream(articlesstream);	
			
			return null;
		}

		
		

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			busythingy.setVisibility(View.GONE);
						
			//create the selectable articles feed to deal with.
			if (temparticlesfeed!=null && pagenumber==1)
			{
				fullarticlesfeed = temparticlesfeed;
				updateUI();
			}

			else if(temparticlesfeed!=null)	
			{			
				aggregator(temparticlesfeed);
			}
			else
			{
				// the page failed: ask for the same page the next time the last row is built
				pagenumber--;
				isAnotherLoaderRunning=false;
			}

		}




	}


}
