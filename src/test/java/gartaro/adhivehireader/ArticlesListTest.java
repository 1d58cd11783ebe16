/*
 * Robolectric tests of the article list screen, run against the feed server that FeedServerTest
 * starts. Each test opens ArticlesList the way the start screen does and uses waitUntil so that
 * background fetches land on the main looper. The tests then check the header and the grid's rows,
 * how a second page is appended and how a missing page is asked for again, and the intent and
 * highlight that a tapped row produces.
 */
package gartaro.adhivehireader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticlesListTest extends FeedServerTest {

	private ArticlesList open() {
		// These are the same two extras that StartScreenTest sees the start screen send: the site
		// name in Thaana and its Latin name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticlesList.class)
				.putExtra("site", SITE).putExtra("sitelatin", "Rashuge Khabaru");
		// setup takes the activity through to a resumed, visible state, so the first page can
		// start loading.
		return Robolectric.buildActivity(ArticlesList.class, intent).setup().get();
	}

	@Test
	public void showsTheSiteNameAndItsFirstPage() throws Exception {
		ArticlesList activity = open();
		// The header shows the Latin name, not the Thaana one, with U+07B1 and a space before it
		// and U+07B1 after it.
		assertEquals("ޱ Rashuge Khabaruޱ", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		GridView grid = activity.findViewById(R.id.staggeredGridView);
		// The adapter stays null until the first page has arrived.
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(View.VISIBLE, grid.getVisibility());
		ListAdapter page = grid.getAdapter();
		// getItem gives the row's picture link on the local test server, not an article object.
		assertEquals("http://localhost:8080/images/site1.png", page.getItem(0));
		View row = page.getView(0, null, grid);
		TextView title = row.findViewById(R.id.articletitle);
		// The year is expected wrapped in LEFT-TO-RIGHT EMBEDDING and POP DIRECTIONAL FORMATTING,
		// as MiscMethods.shield_numbers wraps digit runs, and the title ends in U+07B1.
		assertEquals("ފުޓްބޯޅަ ޓީމު އިއުލާންކޮށްފި \u202A2026\u202Cޱ", title.getText().toString());
		ImageView picture = row.findViewById(R.id.articleimage);
		// The picture loads in the background, so the test waits for a drawable instead of
		// checking at once.
		waitUntil(() -> picture.getDrawable() != null);
	}

	@Test
	public void appendsTheNextPageOnceTheLastRowIsBuiltAndAsksAgainAfterAFailedOne() throws Exception {
		ArticlesList activity = open();
		GridView grid = activity.findViewById(R.id.staggeredGridView);
		View busy = activity.findViewById(R.id.busythingy);
		// the laid out grid builds row 5 of page 1, which asks for page 2
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
		TextView appended = grid.getAdapter().getView(5, null, grid).findViewById(R.id.articletitle);
		assertEquals("ފުޓްބޯޅަ މުބާރާތް ފަށައިފިޱ", appended.getText().toString());

		// building the last row asks for page 3, which is past the last, so the fetch gives no feed
		grid.getAdapter().getView(6, null, grid);
		// The busy indicator shows as soon as the request starts. After the failed fetch it goes
		// GONE while the count stays 7, and building the last row again shows it again, so a page
		// that failed is requested once more.
		assertEquals(View.VISIBLE, busy.getVisibility());
		waitUntil(() -> busy.getVisibility() == View.GONE);
		assertEquals(7, grid.getAdapter().getCount());
		grid.getAdapter().getView(6, null, grid);
		assertEquals(View.VISIBLE, busy.getVisibility());
	}

	@Test
	public void aTapFlashesTheRowAndOpensTheArticle() throws Exception {
		ArticlesList activity = open();
		GridView grid = activity.findViewById(R.id.staggeredGridView);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
		View row = grid.getAdapter().getView(1, null, grid);
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point make a tap.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(activity.getResources().getColor(R.color.selected), ((ColorDrawable) row.getBackground()).getColor());

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowArticle.class.getName(), intent.getComponent().getClassName());
		// The intent carries every loaded id in list order, the tapped row's position and page
		// number 2, because two pages are loaded.
		assertArrayEquals(new int[] {9, 8, 6, 5, 3, 2, 1}, intent.getIntArrayExtra("articleids"));
		assertEquals(1, intent.getIntExtra("position", -1));
		assertEquals(2, intent.getIntExtra("pagenumber", -1));

		// waitUntil leaves the looper clock still, so the clock is moved 100 ms here to let the
		// delayed return to the unselected colour run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(activity.getResources().getColor(R.color.unselected), ((ColorDrawable) row.getBackground()).getColor());
	}
}
