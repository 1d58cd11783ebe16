/*
 * Shows each article of a feed as a tile in a staggered grid, with its image loaded through
 * ImageLoader and its title in the bundled font. The image links go to the ArrayAdapter base as
 * its items, while titles, ids and the page number are kept in parallel arrays indexed by the same
 * position. Building a row also reports the count of rows built so far to the scroll listener that
 * ArticlesList sets, which is how the next page fetch gets started. Tapping a tile opens
 * ShowArticle with the whole id array and the tapped position.
 */
package gartaro.adhivehireader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gartaro.opensource.ImageLoader;
import gartaro.opensource.ScaleImageView;
import gartaro.otherclasses.MiscMethods;

public class StaggeredAdapter extends ArrayAdapter<String>
	{
		private ImageLoader mLoader;
		private Context mycontext;
		/**
		 * Passed whole to ShowArticle on each tap, so it must line up index for index with titles
		 * and the image links.
		 */
		private int[] ids;
		private int pagenumber;
		private String[] titles;
		private AbsListView.OnScrollListener mOnScrollListener;
		private Typeface tface;
		
		/**
		 * Must be set after construction; until then getView reports nothing and no further page
		 * is requested.
		 */
		public void setOnScrollListener(AbsListView.OnScrollListener l) {
		        this.mOnScrollListener = l;
		 }


		/**
		 * objects holds the image links and becomes the adapter's item list, so its length sets
		 * the row count; titles and ids must be at least that long.
		 */
		public StaggeredAdapter(Context context, int textViewResourceId,String[] objects,String[] titles,int[] ids,int pagenumber) {
			super(context, textViewResourceId, objects);

			mLoader = new ImageLoader(context);
			mycontext=context;
			this.titles=titles;
			this.ids=ids;
			this.pagenumber=pagenumber;
			tface=Typeface.createFromAsset(mycontext.getAssets(),"theone.ttf");
		}

		static class ViewHolder 
		{
			ScaleImageView imageView;
			TextView textview;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{

			final View rowView = LayoutInflater.from(getContext())
					.inflate(R.layout.row_staggered, null);
			

			final ViewHolder holder = new ViewHolder();
			holder.imageView = (ScaleImageView) rowView.findViewById(R.id.articleimage);
			holder.textview = (TextView) rowView.findViewById(R.id.articletitle);
			holder.textview.setTypeface(tface);
			
			holder.textview.setGravity(Gravity.RIGHT);
			holder.textview.setText(MiscMethods.shield_numbers(titles[position])+"ޱ");
			// Only on API levels above HONEYCOMB are title lines pulled 20 pixels closer together;
			// older levels keep the default spacing.
			if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.HONEYCOMB)holder.textview.setLineSpacing(-20, 1);
			rowView.setBackgroundColor(getContext().getResources().getColor(R.color.unselected));
			
        	rowView.setOnTouchListener(new View.OnTouchListener()
        	{

		        @Override
		        public boolean onTouch(View v, MotionEvent event)
		        {
		        	// Every action returns true, so the row takes the whole touch stream and no
		        	// separate click listener fires.
		        	switch (event.getAction())
		        	{
		        	  case MotionEvent.ACTION_DOWN:
		        		  
		        		  //change the background of view
		        		  rowView.setBackgroundColor(getContext().getResources().getColor(R.color.unselected));
		        		  break;
	        		  case MotionEvent.ACTION_UP:
	        			  
	        			  //change the background of view
	        			  rowView.setBackgroundColor(getContext().getResources().getColor(R.color.selected));
	        			  
	        			  // ShowArticle receives all ids rather than one, plus the position, so it
	        			  // can move between articles of this list.
	        			  Bundle bundle = new Bundle();

	        			  bundle.putIntArray("articleids",ids);
	        			  bundle.putInt("position",position);
	        			  bundle.putInt("pagenumber",pagenumber);
	        			  // create a new intent
	        			  Intent startarticlelist = new Intent(mycontext, ShowArticle.class);
	        			  startarticlelist.putExtras(bundle);
	        			  // reset the background shortly after the touch
	        			  final Handler handler = new Handler();
	        			  // The highlight set on ACTION_UP is cleared 100 ms later on the thread
	        			  // that created the Handler.
	        			  handler.postDelayed(new Runnable() 
				  	          {
				  	              @Override
				  	              public void run() 
				  	              {
				  	            	//change the background of view
				        			  rowView.setBackgroundColor(getContext().getResources().getColor(R.color.unselected));
	
				  	              }
				  	          }, 100);	
				  	          // Start the article activity
				  	          mycontext.startActivity(startarticlelist);
	        			  break;
	        			  
	        		  case MotionEvent.ACTION_CANCEL:
	        			  
	        			  //change the background of view
	        			  rowView.setBackgroundColor(getContext().getResources().getColor(R.color.unselected));
	        			  break;
	        			  
	        		  case MotionEvent.ACTION_OUTSIDE:
	        			  
	        			  //change the background of view
	        			  rowView.setBackgroundColor(getContext().getResources().getColor(R.color.unselected));
	        			  break;
	        			  
		        	}
		        		        	
		        
		          return true;
		        }
        	});
        	
        	
        	if(mOnScrollListener!=null)
        	{
        		// The third argument is position+1, the count of rows built so far; ArticlesList
        		// starts the next page when it equals its feed length, e.g. 20 titles trigger a
        		// fetch when the row at position 19 is built.
        		mOnScrollListener.onScroll(null, rowView.getTop(), position+1, 0);
        	}
			

			// getItem returns the image link at this position from the array given to the base
			// class.
			mLoader.DisplayImage(getItem(position), holder.imageView);

			return rowView;
		}
	}
