// Stand-in for the StaggeredGridView library, which no registry here serves: a GridView of two
// columns, so rows are built as they come into view.
package com.origamilabs.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(2);
	}

	/**
	 * Sets the gaps between items.
	 */
	public void setItemMargin(int margin) {
		setHorizontalSpacing(margin);
		setVerticalSpacing(margin);
	}
}
