/*
 * Shows one article at a time from a list of article ids passed in the starting intent. Each
 * article is fetched over the network in an AsyncTask and laid out by updateUI. Swipes step
 * position through ids, and swiping past the end fetches the next page of ids, which aggregator
 * appends before moving to its first entry. Double tap flips between two colour schemes and long
 * press opens a seek bar that shifts every text size; setTheme applies both and stores them in
 * shared preferences. After each article is shown, a background search by its encoded title
 * fetches up to three similar articles and lists them below it, and the share button sends a Latin
 * transliteration of the title with the article link.
 */
package gartaro.adhivehireader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import arabicreshaper.ArabicUtilities;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import gartaro.jsonobjects.ArticleFeedObject;
import gartaro.jsonobjects.ArticlesFeedObject;
import gartaro.jsonobjects.SimilarArticleIDsFeedObject;
import gartaro.opensource.ImageLoader;
import gartaro.opensource.OnSwipeTouchListener;
import gartaro.opensource.ScaleImageView;
import gartaro.otherclasses.MiscMethods;
import gartaro.otherclasses.Parsers;
import gartaro.otherclasses.WebCalls;

public class ShowArticle extends Activity {
	/**
	 * String form of ids[position]. Every move rewrites it before starting GetArticleInBackground,
	 * which reads it in doInBackground, and GetSimilarArticlesInBackground compares result ids
	 * against it to skip the current article.
	 */
	private String articleid="";
	/**
	 * Site name of the last article updateUI showed. GetArticlesListInBackground passes it to the
	 * page fetch, so it stays null until an article has loaded.
	 */
	private String thissitename;
	private int ColorTheme = 1;//1 for Dark, 2 for Light
	/**
	 * Offset in sp added to each base text size in setTheme. The seek bar stores its progress
	 * minus 10 here, so progress 0 gives -10.
	 */
	private int Scale_Factor = 0;
	private int TextSize=10;
	/**
	 * Built in setupSwipeNTap. dispatchTouchEvent uses its detector, so it must exist before the
	 * first touch reaches the window, which onCreate ensures.
	 */
	OnSwipeTouchListener onSwipeTouchListener;
	private boolean isAnotherLoaderRunning = false;
	/**
	 * Article ids in swipe order. aggregator replaces the array with a longer one that keeps the
	 * old ids at the same indexes, so position stays valid.
	 */
	private int[] ids;
	/**
	 * Index into ids of the article being shown. The show methods only move it within 0 to
	 * ids.length-1.
	 */
	private int position;
	/**
	 * Last page of ids loaded. It starts from the intent extra, which is 0 when absent, and the
	 * next page fetch requests pagenumber+1.
	 */
	private int pagenumber = 0;
	/**
	 * Written by GetArticlesListInBackground on its worker thread and read in its onPostExecute,
	 * which AsyncTask runs after doInBackground returns.
	 */
	private ArticlesFeedObject temparticlesfeed;
	/**
	 * Name of the shared preferences file holding the first-run flag, colour scheme and size
	 * values. It is opened with mode 0, which is private mode.
	 */
	private String PREFS_NAME = "aDhivehiReaderPREFs";
	
	@Override
    public void onStart() {
        // Paired with activityStop in onStop so the tracker brackets the time this screen is
        // visible.
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_article);
		
		//====== Ads ======
		AdView mAdView = (AdView) findViewById(R.id.ad);
        // An ad request with no targeting options, loaded into the banner from the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        //====== /Ads ======
        
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//keep the screen on
		
		// The caller must supply articleids and a position inside that array, because
		// ids[position] is read straight away.
		Bundle extras = getIntent().getExtras();
		ids = extras.getIntArray("articleids");
		position = extras.getInt("position");
		articleid = String.valueOf(ids[position]);
				
		pagenumber = extras.getInt("pagenumber");
	
		//===== check if this app is being used for the first time ======
		SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
		// Defaults to true, so the help dialog shows on the first open, and the false stored below
		// keeps it from showing again.
		Boolean firsttime = settings.getBoolean("firsttimev2", true);
		if(firsttime){
			showHelpView();
			SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("firsttimev2", false);
		    editor.commit();
		}
		//===== /check if this app is being used for the first time ======
		ColorTheme = settings.getInt("colorscheme", 1);
		Scale_Factor = settings.getInt("fontsizescalefactor", 0);
		TextSize = settings.getInt("textsize", 10);

		// Runs only after the three values are read, because setTheme writes all three back;
		// calling it earlier would store the defaults over the saved choices.
		setTheme();
		GetArticleInBackground getarticleintbk = new GetArticleInBackground();
		// The fetch result arrives later on the UI thread through onPostExecute, so the views show
		// their layout defaults until then.
		getarticleintbk.execute(this);
		
		// Must run before any touch arrives, because dispatchTouchEvent dereferences
		// onSwipeTouchListener.
		setupSwipeNTap();
	}
	
	/**
	 * Shows the help layout in a borderless, transparent dialog that closes on a tap inside the
	 * layout or outside it.
	 */
	public void showHelpView() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.helplayout);
		dialog.setCanceledOnTouchOutside(true);
		View masterView = dialog.findViewById(R.id.helplayoutmain);
		masterView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	public void setupSwipeNTap(){
		ScrollView articlebk = (ScrollView)findViewById(R.id.articlescroll);
		// A new swipe listener is created on every call, and the show methods call this after each
		// move. dispatchTouchEvent always uses the latest one.
		onSwipeTouchListener = new OnSwipeTouchListener(ShowArticle.this) {
	        public void onSwipeRight() {
	            showPreviousArticle();
	        }
	        public void onSwipeLeft() {
	            showNextArticle();
	        }
	        public void onSwipeBottom() {
	        }
	        public void onSwipeTop() {
	        }
	    };
		articlebk.setOnTouchListener(onSwipeTouchListener);
        //gesture detector		for detecting double tap and long press
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureListener());
        // This second setOnTouchListener replaces the swipe listener set just above. The scroll
        // view itself therefore only feeds the double-tap and long-press detector, and swipes
        // reach onSwipeTouchListener through dispatchTouchEvent instead.
        articlebk.setOnTouchListener(new View.OnTouchListener() {
      	  @SuppressLint("ClickableViewAccessibility")
			@Override
      	  public boolean onTouch(View v, MotionEvent event) {
      	      return gestureDetector.onTouchEvent(event);
      	  }
      	});
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch in the window goes to the swipe detector first, whatever view it lands on.
		// The detector's result is ignored, so normal dispatch always follows.
		onSwipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
	
	/**
	 * Handles gestures on the article scroll view. Its callbacks run on the UI thread and change
	 * the activity's theme fields directly.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	   	  @Override
	   	  public boolean onDoubleTap(MotionEvent e) {
	   	    // double tap toggles the colour theme
	   	    if(ColorTheme==1)
				ColorTheme=2;
			else
				ColorTheme=1;
	   	    
	   	    // setTheme recolours the views and saves the new scheme, so a toggle from 1 to 2
	   	    // survives a restart.
	   	    setTheme();
	   	    
	   	    return true;
	   	  }
	   	  
	   	  @Override
	   	  public void onLongPress(MotionEvent e) {
	   	    // long press 
   	    	showTextSeeker();
	   	  }
	}
	
	//============ To show the text seeker ==========
		
		public void showTextSeeker(){
			// Opens the font-size dialog. The bar shows Scale_Factor plus 10, so a stored 0
			// appears at progress 10.
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.fontsizelayout);
			dialog.setCanceledOnTouchOutside(true);
			final SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.textsizebar);
	       
	        seekbar.setProgress(Scale_Factor+10);
	        
	        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {    
	       	 @Override
	       	 public void onStopTrackingTouch(SeekBar seekBar) {
	       	 }
	       	 @Override
	       	 public void onStartTrackingTouch(SeekBar seekBar) {
	       	 }
	       	    
	       	 @Override
	       	 public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	       		// Progress 14 gives Scale_Factor 4, so setTheme makes the title 22sp and the date
	       		// 16sp. setTheme runs on every step of the drag, which also saves the value each
	       		// time.
	       		Scale_Factor = seekbar.getProgress() - 10;
	       		 
	 			setTheme();
	       	 }              
	        });
	        dialog.show();
		}
	//============ /To show the text seeker ==========
	
	public void showNextArticle(){
		// Inside the loaded ids, step forward and fetch the next article. At the last id, request
		// another page instead.
		if(position<ids.length-1){
			position++;
			articleid = String.valueOf(ids[position]);
			GetArticleInBackground getarticleintbk = new GetArticleInBackground();
			getarticleintbk.execute(this);
			setupSwipeNTap();
		}else{//======= load the next set of articles ======
			// Only one page fetch at a time; the flag is cleared in aggregator, or in onPostExecute
			// when the fetch brings no ids.
			if(!isAnotherLoaderRunning){
				isAnotherLoaderRunning = true;
				GetArticlesListInBackground getarticlelistintbk = new GetArticlesListInBackground();
				getarticlelistintbk.execute(this);
			}
		}
	}
	
	/**
	 * Fetches the next page of the current site's article list and hands it to aggregator when it
	 * holds ids.
	 */
	protected class GetArticlesListInBackground extends AsyncTask<Context, Integer, String>{
		
		/**
		 * Looked up when the task object is built, which happens on the UI thread in
		 * showNextArticle.
		 */
		ProgressBar busythingy = (ProgressBar)findViewById(R.id.busythingy);

		
		@Override
		protected void onPreExecute() {
			busythingy.setVisibility(View.VISIBLE);
		}
	
		@Override
		protected String doInBackground(Context... arg0) {
			// Runs off the UI thread and advances pagenumber before the call; onPostExecute takes it
			// back when the fetch brings no ids.
			pagenumber++;
			InputStream articlesstream = WebCalls.get_articles_stream(ShowArticle.this, thissitename, String.valueOf(pagenumber));
			temparticlesfeed = Parsers.parsearticlesFeedStream(articlesstream);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			busythingy.setVisibility(View.GONE);
			// Only a non-null feed with at least one id is aggregated, which guarantees aggregator
			// has a new index to step to.
			if(temparticlesfeed!=null && temparticlesfeed.id.length>0)
				aggregator(temparticlesfeed);
			else{// nothing to move to: the next swipe asks for the same page again
				pagenumber--;
				isAnotherLoaderRunning = false;
			}
		}
	}
	
	/**
	 * Appends a page of ids after the current ones and moves to the first new article. Example:
	 * ids of length 5 with position 4 and a page of 3 ids give an array of 8, and position becomes
	 * 5, the first id of the new page.
	 */
	public void aggregator(ArticlesFeedObject temparticles){
		
		int countOfFullIds = ids.length;
		int countOfTempFeed = temparticles.id.length;
		int[] finalfeed = new int[countOfFullIds + countOfTempFeed];
		
		int counter = 0;
		for(int i=0;i<countOfFullIds;i++){
			finalfeed[counter] = ids[i];
			counter++;
		}
		for(int i=0;i<countOfTempFeed;i++){
			finalfeed[counter] = temparticles.id[i];
			counter++;
		}
		// Old ids keep their indexes, so showPreviousArticle can still walk back through them.
		ids = finalfeed;//re assigning
		
		
		position++;//go to next article
		// onPostExecute hands on only pages with ids, so the first new one is at position.
		articleid = String.valueOf(ids[position]);
		GetArticleInBackground getarticleintbk = new GetArticleInBackground();
		getarticleintbk.execute(this);
		setupSwipeNTap();
		
		// Cleared last, so the next swipe past the new end can request another page.
		isAnotherLoaderRunning = false;
	}
	
	/**
	 * Steps back one article and fetches it. At position 0 nothing happens.
	 */
	public void showPreviousArticle(){//show previous article
		if(position>0){
			position--;
			articleid = String.valueOf(ids[position]);
			GetArticleInBackground getarticleintbk = new GetArticleInBackground();
			getarticleintbk.execute(this);
			setupSwipeNTap();
		}
	}
	
	/**
	 * Applies the font offset and colour scheme to the article views and persists them. It is
	 * called at start, on double tap and on each seek bar change.
	 */
	public void setTheme(){
		RelativeLayout articlebk = (RelativeLayout)findViewById(R.id.articlebk);
		TextView sitename = (TextView)findViewById(R.id.sitename);
		TextView articledate = (TextView)findViewById(R.id.articledate);
		TextView articletitle = (TextView)findViewById(R.id.articletitle);
		TextView imagecaption = (TextView)findViewById(R.id.imagecaption);
		View theline = findViewById(R.id.theline);
		TextView author = (TextView)findViewById(R.id.author);
		TextView articlefull = (TextView)findViewById(R.id.articlefull);

		// Each view has its own base size. With Scale_Factor 0 the site name is 25sp, the date
		// 12sp, the title and body 18sp, the caption 14sp and the author 15sp.
		sitename.setTextSize(TypedValue.COMPLEX_UNIT_SP, Scale_Factor+25);
		articledate.setTextSize(TypedValue.COMPLEX_UNIT_SP, Scale_Factor+12);
		articletitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Scale_Factor+18);
		imagecaption.setTextSize(TypedValue.COMPLEX_UNIT_SP, Scale_Factor+14);
		author.setTextSize(TypedValue.COMPLEX_UNIT_SP, Scale_Factor+15);
		articlefull.setTextSize(TypedValue.COMPLEX_UNIT_SP, Scale_Factor+18);
		
		//preserve these choices
		SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
        editor.putInt("colorscheme", ColorTheme);
        editor.putInt("fontsizescalefactor", Scale_Factor);
        editor.putInt("textsize", TextSize);
		// commit writes synchronously on the UI thread, so each seek bar step writes the file
		// once.
		editor.commit();
		
		// Only schemes 1 and 2 change colours. Any other value leaves the current colours but is
		// still saved above.
		if(ColorTheme==1){//dark
			articlebk.setBackgroundColor(getResources().getColor(R.color.dark_theme_background));
			sitename.setTextColor(getResources().getColor(R.color.dark_theme_sitename));
			articledate.setTextColor(getResources().getColor(R.color.dark_theme_date));
			articletitle.setTextColor(getResources().getColor(R.color.dark_theme_title));
			imagecaption.setTextColor(getResources().getColor(R.color.dark_theme_imagecaption));
			theline.setBackgroundColor(getResources().getColor(R.color.dark_theme_line));
			author.setTextColor(getResources().getColor(R.color.dark_theme_author));
			articlefull.setTextColor(getResources().getColor(R.color.dark_theme_content));
		}else if(ColorTheme==2){//light
			articlebk.setBackgroundColor(getResources().getColor(R.color.light_theme_background));
			sitename.setTextColor(getResources().getColor(R.color.light_theme_sitename));
			articledate.setTextColor(getResources().getColor(R.color.light_theme_date));
			articletitle.setTextColor(getResources().getColor(R.color.light_theme_title));
			imagecaption.setTextColor(getResources().getColor(R.color.light_theme_imagecaption));
			theline.setBackgroundColor(getResources().getColor(R.color.light_theme_line));
			author.setTextColor(getResources().getColor(R.color.light_theme_author));
			articlefull.setTextColor(getResources().getColor(R.color.light_theme_content));
		}
	}
	
	/**
	 * Fetches the article named by articleid and shows it through updateUI. If parsing yields
	 * null, the previous article stays on screen and only the progress bar is hidden.
	 */
	protected class GetArticleInBackground extends AsyncTask<Context, Integer, String>{
		
		ProgressBar busythingy = (ProgressBar)findViewById(R.id.busythingy);
		ArticleFeedObject article;
		
		@Override
		protected void onPreExecute() {
			busythingy.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Context... arg0) {
			// articleid is read when doInBackground starts, after the calling method has set it.
			InputStream articlestream = WebCalls.get_article_stream(ShowArticle.this, articleid);
			article = Parsers.parsearticleFeedStream(articlestream);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			busythingy.setVisibility(View.GONE);
			if(article!=null)
				updateUI(article);
		}
	}
	
				/**
				 * Fills the article views from one parsed article, builds the share text, and
				 * starts the similar-article search for it. It is called both for fetched articles
				 * and for a tapped similar article; the latter leaves ids, position and articleid
				 * unchanged.
				 */
				public void updateUI(ArticleFeedObject article){
					Typeface tface=Typeface.createFromAsset(getAssets(), "theone.ttf");
					
					//====== Scroll To Top ========
				    ScrollView articlescroll = (ScrollView)findViewById(R.id.articlescroll);
				    // Returns to the top so a new article does not open at the previous scroll
				    // offset.
				    articlescroll.fullScroll(ScrollView.FOCUS_UP);
				    //====== /Scroll To Top ========
					
					TextView header = (TextView)findViewById(R.id.sitename);
					header.setTypeface(tface);
					// Stored for the next page fetch, which asks for more articles from this same
					// site.
					thissitename = article.sitename;
					header.setText("ޱ "+article.sitenamelatin+"ޱ");
					
					ScaleImageView imageView = (ScaleImageView)findViewById(R.id.articleimage);
					ImageLoader mLoader = new ImageLoader(ShowArticle.this);
			        mLoader.DisplayImage(article.imageLink, imageView);
			        
			        TextView articletitle = (TextView)findViewById(R.id.articletitle);
			        articletitle.setTypeface(tface);
			        // Tightens line spacing by 20 pixels, and only on API levels above Honeycomb.
			        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
		   	    		 articletitle.setLineSpacing(-20, 1);
			        articletitle.setText(ArabicUtilities.reshape("ޱ "+MiscMethods.shield_numbers(article.title)+"ޱ"));
			        
			        TextView imagecaption = (TextView)findViewById(R.id.imagecaption);
			        imagecaption.setTypeface(tface);
			        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
		   	    		 imagecaption.setLineSpacing(-20, 1);
			        // A missing field can arrive as a real null or as the text null. Both show as
			        // an ellipsis.
			        if(article.imagecaption==null||article.imagecaption.equalsIgnoreCase("null"))
			        	imagecaption.setText("...");
			        else
			        	imagecaption.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article.imagecaption)+"ޱ"));
			        
			        TextView articledate = (TextView)findViewById(R.id.articledate);
			        articledate.setTypeface(tface);
			        if(article.articlepdate==null||article.articlepdate.equalsIgnoreCase("null"))
			        	articledate.setText("...");
			        else
			        	articledate.setText(ArabicUtilities.reshape(article.articlepdate+"ޱ"));
			        
			        TextView articlefull = (TextView)findViewById(R.id.articlefull);
			        articlefull.setTypeface(tface);
			        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
		   	    		 articlefull.setLineSpacing(-20, 1);
			        if(article.articlefull.equalsIgnoreCase("null"))
			        	articlefull.setText("...");
			        else
			        	articlefull.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article.articlefull)+"ޱ"));
			        
			        TextView author = (TextView)findViewById(R.id.author);
			        author.setTypeface(tface);
			        if(article.author==null||article.author.equalsIgnoreCase("null"))
			        	author.setText("...");
			        else
			        	author.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article.author)+"ޱ"));
			        
			        
			        //Latin letters for each Thaana character, indexed from U+0780
			        String unicode[] = new String[50];
			        // Thaana code points run from U+0780 to U+07B1, which is 50 values.
			        // Subtracting THAANA_START therefore gives an index from 0 to 49 into unicode.
			        int THAANA_START = 0x0780;
			        unicode[0] = "h";
			        unicode[1] = "S";
			        unicode[2] = "n";
			        unicode[3] = "r";
			        unicode[4] = "b";
			        unicode[5] = "L";
			        unicode[6] = "k";
			        unicode[7] = "a";
			        unicode[8] = "v";
			        unicode[9] = "M";
			        unicode[10] = "f";
			        unicode[11] = "d";
			        unicode[12] = "t";
			        unicode[13] = "l";
			        unicode[14] = "g";
			        unicode[15] = "N";
			        unicode[16] = "s";
			        unicode[17] = "D";
			        unicode[18] = "z";
			        unicode[19] = "T";
			        unicode[20] = "y";
			        unicode[21] = "P";
			        unicode[22] = "j";
			        unicode[23] = "C";
			        unicode[24] = "X";
			        unicode[25] = "H";
			        unicode[26] = "K";
			        unicode[27] = "J";
			        unicode[28] = "R";
			        unicode[29] = "x";
			        unicode[30] = "B";
			        unicode[31] = "F";
			        unicode[32] = "Y";
			        unicode[33] = "Z";
			        unicode[34] = "A";
			        unicode[35] = "G";
			        unicode[36] = "q";
			        unicode[37] = "V";
			        unicode[38] = "w";
			        unicode[39] = "W";
			        unicode[40] = "i";
			        unicode[41] = "I";
			        unicode[42] = "u";
			        unicode[43] = "U";
			        unicode[44] = "e";
			        unicode[45] = "E";
			        unicode[46] = "o";
			        unicode[47] = "O";
			        unicode[48] = "c";
			        unicode[49] = "zzzz";//just a null filler
					
					//to convert the dhivehi title into latin string to be shared
			        String resultString = "";
			        // Builds the Latin title one char at a time. The Arabic comma becomes a plain
			        // comma, a Thaana char becomes its table entry, and anything else is copied;
			        // for example, a char at U+0782 takes unicode[2].
			        for(int xs=0;xs<article.title.length();xs++){
			    		if(article.title.charAt(xs) == '،')//Arabic comma (U+060C)
			    			resultString += ",";
			    		else if(article.title.charAt(xs) >= THAANA_START && article.title.charAt(xs) <= 0x07B1)//Dhivehi Range
			    			resultString += unicode[article.title.charAt(xs)-THAANA_START];
			    		else
			    			resultString += article.title.charAt(xs);
			    	}
			        // mapper rewrites the single-letter codes into longer spellings before the
			        // article link is appended.
			        final String toShareTitle = mapper(resultString)+" "+article.link;
			        
			        ImageView shareme = (ImageView)findViewById(R.id.shareme);
			        // The listener captures this article's share text. Each updateUI call replaces
			        // the listener with one for the new article.
			        shareme.setOnClickListener(new View.OnClickListener() {
			        	
			        	public void onClick(View v) {
			        		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
							shareIntent.setType("text/plain"); 							
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, toShareTitle);
							shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "via @aDhivehiReader" ); 
							startActivity(Intent.createChooser(shareIntent, "Share...")); 
			        	}
			        });
			        
			        //Get the similar articles
			        try {
			        	//encode the text first
			        	String urlencodedsafe = URLEncoder.encode(article.title.replaceAll("!", ""),"UTF-8").replaceAll("%", "(");
			        	GetSimilarArticlesInBackground getsimilarnewsinbk = new GetSimilarArticlesInBackground();
			        	getsimilarnewsinbk.execute(urlencodedsafe);
			        }catch (UnsupportedEncodingException e) {
			            // UTF-8 is always supported in Java, so this branch does not run in
			            // practice. If it did, no similar-article search would start.
			            e.printStackTrace();
			        }
				}
				
				/**
				 * Rewrites the transliterated title with a fixed sequence of regex replacements.
				 * The order matters because each rule sees the output of the earlier ones: Sc must
				 * become h before S becomes sh, or it would end as shc and then sh once c is
				 * dropped.
				 */
				public static String mapper(String raw_text){
			        raw_text = raw_text.replaceAll("ai", "i");
			        raw_text = raw_text.replaceAll("L", "lh");
			        raw_text = raw_text.replaceAll("wai ", "ai ");
			        raw_text = raw_text.replaceAll("aw", "a");
			        raw_text = raw_text.replaceAll("w", "a");
			        raw_text = raw_text.replaceAll("W", "aa");
			        raw_text = raw_text.replaceAll("I", "ee");
			        raw_text = raw_text.replaceAll("E", "ey");
			        raw_text = raw_text.replaceAll("M", "m");
			        
			        raw_text = raw_text.replaceAll("Sc", "h");//gaaSc = 'gaah'
			        raw_text = raw_text.replaceAll("S", "sh");
			        raw_text = raw_text.replaceAll("ac", "h");//Gamun = 'Gahmun'
			        
			        raw_text = raw_text.replaceAll("mc", "m");
			        raw_text = raw_text.replaceAll("aai ", "ai ");
			        raw_text = raw_text.replaceAll("O", "o");
			        // replaceAll takes a regex, so the dot is escaped to match only a literal
			        // period. This rule runs before d becomes dh.
			        raw_text = raw_text.replaceAll("ad\\.", "UN");//'ad.' becomes 'UN'
			        raw_text = raw_text.replaceAll("d", "dh");
			        // Uppercase D is lowered only after lowercase d became dh, so these new d's
			        // are not turned into dh.
			        raw_text = raw_text.replaceAll("D", "d");
			        
			        raw_text = raw_text.replaceAll("P", "p");
			        raw_text = raw_text.replaceAll("t", "th");
			        raw_text = raw_text.replaceAll("lc", "l");
			        raw_text = raw_text.replaceAll("au", "u");
			        raw_text = raw_text.replaceAll("ao", "o");
			        raw_text = raw_text.replaceAll("C", "ch");
			        // Any c still left after the pair rules above is removed.
			        raw_text = raw_text.replaceAll("c", "");

			        raw_text = raw_text.replaceAll("ae", "e");
			        // T is lowered after t became th, for the same reason as D.
			        raw_text = raw_text.replaceAll("T", "t");
			        
			        raw_text = raw_text.replaceAll("x", "sh");
			        raw_text = raw_text.replaceAll("U", "oo");
			        raw_text = raw_text.replaceAll("U", "oo");
			        
			        // Collapses the triple a that the W rule can leave after an a. For example, aW
			        // becomes aaa and then aa.
			        raw_text = raw_text.replaceAll("aaa", "aa");
					return raw_text;
				}
				
				/**
				 * Searches for articles like the current title, widening the search when it finds
				 * few. It then fetches up to three of them and lists them under the article.
				 */
				protected class GetSimilarArticlesInBackground extends AsyncTask<String, Integer, String>{
					
					
					ArticleFeedObject article1 = null;//to show similar news
					ArticleFeedObject article2 = null;//to show similar news
					ArticleFeedObject article3 = null;//to show similar news
					
					@Override
					protected void onPreExecute() {
					}

					@Override
					protected String doInBackground(String... params) {
						InputStream articleidsstream = WebCalls.get_similar_articles_stream(ShowArticle.this, params[0]);
						SimilarArticleIDsFeedObject similarids = Parsers.parsesimilararticlesFeedStream(articleidsstream);
						
						// Four ids still leave three results when one of them is the current
						// article. With fewer, the search retries with the first half of the
						// encoded title.
						if(similarids!=null){//If too few found search again with half the string
							if(similarids.id.length<4){
								InputStream articleidsstream1 = WebCalls.get_similar_articles_stream(ShowArticle.this, params[0].substring(0, params[0].length()/2));
								similarids = Parsers.parsesimilararticlesFeedStream(articleidsstream1);
							}
						}
						// This retry also cuts the original string, to a quarter. Example: a
						// 40-char string is tried at 40, then 20, then 10 chars.
						if(similarids!=null){//If too few found search again with one fourth of the string
							if(similarids.id.length<4){
								InputStream articleidsstream1 = WebCalls.get_similar_articles_stream(ShowArticle.this, params[0].substring(0, params[0].length()/4));
								similarids = Parsers.parsesimilararticlesFeedStream(articleidsstream1);
							}
						}
						
						// counter counts skipped entries, and each slot first checks whether the
						// next unused id is the current article. Example: ids 42, 7, 9, 11 with
						// articleid 42 give article1 from 7, article2 from 9 and article3 from 11.
						if(similarids!=null){//get the first three articles, skipping the current one
							int counter = 0;
							
							if(similarids.id.length>0){
								if(articleid.equalsIgnoreCase(String.valueOf(similarids.id[0])))
									counter++;

								if(similarids.id.length>0+counter){
									InputStream articlestream1 = WebCalls.get_article_stream(ShowArticle.this, String.valueOf(similarids.id[0+counter]));
									article1 = Parsers.parsearticleFeedStream(articlestream1);
								}
							}	
							
							if(similarids.id.length>1+counter){
								if(articleid.equalsIgnoreCase(String.valueOf(similarids.id[1+counter])))
									counter++;

								if(similarids.id.length>1+counter){
									InputStream articlestream2 = WebCalls.get_article_stream(ShowArticle.this, String.valueOf(similarids.id[1+counter]));
									article2 = Parsers.parsearticleFeedStream(articlestream2);
								}
							}
							
							if(similarids.id.length>2+counter){
								if(articleid.equalsIgnoreCase(String.valueOf(similarids.id[2+counter])))
									counter++;
								
								if(similarids.id.length>2+counter){
									InputStream articlestream3 = WebCalls.get_article_stream(ShowArticle.this, String.valueOf(similarids.id[2+counter]));
									article3 = Parsers.parsearticleFeedStream(articlestream3);
								}
							}
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// The font asset is loaded once here and shared by all three slots.
						Typeface tface=Typeface.createFromAsset(getAssets(), "theone.ttf");
						
						// Each slot is shown only when its article was fetched. Slot one also
						// reveals the whole similar section and its heading.
						if(article1!=null){
							RelativeLayout similarlayout = (RelativeLayout)findViewById(R.id.similarlayout);
							similarlayout.setVisibility(View.VISIBLE);
							
							TextView similarheading = (TextView)findViewById(R.id.similarheading);
							similarheading.setTypeface(tface);
							
							TextView similararticlechannel1 = (TextView)findViewById(R.id.similararticlechannel1);
							TextView similararticledate1 = (TextView)findViewById(R.id.similararticledate1);

							similararticlechannel1.setVisibility(View.VISIBLE);
							similararticledate1.setVisibility(View.VISIBLE);
							
							similararticlechannel1.setTypeface(tface);
					        similararticlechannel1.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article1.sitenamelatin)+"ޱ"));
					        similararticledate1.setTypeface(tface);
					        similararticledate1.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article1.articlepdate)+"ޱ"));
					        
					        TextView similararticle = (TextView)findViewById(R.id.similararticle);
					        similararticle.setVisibility(View.VISIBLE);
					        similararticle.setTypeface(tface);
					        similararticle.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article1.title)+"ޱ"));
					        similararticle.setOnClickListener(new View.OnClickListener() {
					        	public void onClick(View v) {
					        		// Shows the similar article in place, which in turn starts a
					        		// fresh similar search for it.
					        		updateUI(article1);
					        	}
					        });
						}
						
						if(article2!=null){
							// The divider above slot two appears only when slot two has an
							// article.
							View theline3 = findViewById(R.id.theline3);
							theline3.setVisibility(View.VISIBLE);
							
							TextView similararticlechannel2 = (TextView)findViewById(R.id.similararticlechannel2);
							TextView similararticledate2 = (TextView)findViewById(R.id.similararticledate2);
							
							similararticlechannel2.setVisibility(View.VISIBLE);
							similararticledate2.setVisibility(View.VISIBLE);
							
							similararticlechannel2.setTypeface(tface);
					        similararticlechannel2.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article2.sitenamelatin)+"ޱ"));
					        similararticledate2.setTypeface(tface);
					        similararticledate2.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article2.articlepdate)+"ޱ"));
					        
					        TextView similararticle2 = (TextView)findViewById(R.id.similararticle2);
					        similararticle2.setVisibility(View.VISIBLE);
					        similararticle2.setTypeface(tface);
					        similararticle2.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article2.title)+"ޱ"));
					        similararticle2.setOnClickListener(new View.OnClickListener() {
					        	public void onClick(View v) {
					        		updateUI(article2);
					        	}
					        });
						}
						
						if(article3!=null){
							// The divider above slot three appears only when slot three has an
							// article.
							View theline4 = findViewById(R.id.theline4);
							theline4.setVisibility(View.VISIBLE);
							
							TextView similararticlechannel3 = (TextView)findViewById(R.id.similararticlechannel3);
							TextView similararticledate3 = (TextView)findViewById(R.id.similararticledate3);
							
							similararticlechannel3.setVisibility(View.VISIBLE);
							similararticledate3.setVisibility(View.VISIBLE);
							
							similararticlechannel3.setTypeface(tface);
					        similararticlechannel3.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article3.sitenamelatin)+"ޱ"));
					        similararticledate3.setTypeface(tface);
					        similararticledate3.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article3.articlepdate)+"ޱ"));
					        
					        TextView similararticle3 = (TextView)findViewById(R.id.similararticle3);
					        similararticle3.setVisibility(View.VISIBLE);
					        similararticle3.setTypeface(tface);
					        similararticle3.setText(ArabicUtilities.reshape(MiscMethods.shield_numbers(article3.title)+"ޱ"));
					        similararticle3.setOnClickListener(new View.OnClickListener() {
					        	public void onClick(View v) {
					        		updateUI(article3);
					        	}
					        });
						}
					}
				}
				
}
