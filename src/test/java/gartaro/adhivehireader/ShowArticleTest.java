/*
 * Robolectric tests of the single-article screen, run against the feed server. The open helper
 * starts ShowArticle with page 1's ids, a position and page number 1, then waits until that
 * article's title shows. swipe and tap build touch sequences and send them through
 * dispatchTouchEvent. The tests cover the shown fields and the one-time help dialog, swipe paging
 * with a next page that first fails, colour and text-size choices that a newly opened activity
 * keeps, the share text, and similar articles.
 */
package gartaro.adhivehireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowArticleTest extends FeedServerTest {
	/**
	 * These are the ids of page 1 in list order; they match the first five of the seven ids that
	 * ArticlesListTest sees.
	 */
	private static final int[] PAGE_ONE = {9, 8, 6, 5, 3};

	/**
	 * Opens an article of page 1 as StaggeredAdapter does and waits until it shows.
	 */
	private ShowArticle open(int position, String title) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowArticle.class)
				.putExtra("articleids", PAGE_ONE).putExtra("position", position).putExtra("pagenumber", 1);
		ShowArticle activity = Robolectric.buildActivity(ShowArticle.class, intent).setup().get();
		waitForTitle(activity, title);
		return activity;
	}

	private static String text(ShowArticle activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitForTitle(ShowArticle activity, String title) throws Exception {
		// The title view shows "ޱ " before the title and "ޱ" after it, so the expected text adds
		// both.
		waitUntil(() -> text(activity, R.id.articletitle).equals("ޱ " + title + "ޱ"));
	}

	private static void swipe(ShowArticle activity, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		// The finger moves 250 pixels over 40 ms at a fixed y, fast enough to count as a fling.
		// 300 to 50 is a move to the left, which goes to the next article; 50 to 300 goes back.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static void tap(ShowArticle activity, long down) {
		// Down and up are 10 ms apart at one point; two of these 100 ms apart make a double tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 150, 300, 0));
	}

	@Test
	public void showsTheArticleWithDotsForNullFieldsAndHelpOnTheFirstOpenOnly() throws Exception {
		// Position 4 is id 3, the last article of page 1; shareOffersTheLatinTitleAndTheLink
		// relies on this, since its link ends in /news/3.
		ShowArticle activity = open(4, "އައު ސްކޫލެއް ހުޅުވައިފި");
		assertEquals("ޱ Rashuge Khabaruޱ", text(activity, R.id.sitename));
		assertEquals("2026-12-03ޱ", text(activity, R.id.articledate));
		// The caption and the author, which the test name calls null fields, are expected to show
		// as "...".
		assertEquals("...", text(activity, R.id.imagecaption));
		assertEquals("...", text(activity, R.id.author));
		assertTrue(text(activity, R.id.articlefull).startsWith("ރަށުގެ ކުދިންނަށް"));
		ImageView picture = activity.findViewById(R.id.articleimage);
		waitUntil(() -> picture.getDrawable() != null);

		// The help dialog shows on this first open, and a click on its main layout dismisses it.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.helplayoutmain).performClick();
		assertFalse(help.isShowing());

		// Opening a second activity leaves the count of shown dialogs at 1, so help appears only
		// on the first open.
		open(0, "ފުޓްބޯޅަ ޓީމު އިއުލާންކޮށްފި \u202A2026\u202C");
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void swipesMoveBetweenArticlesAndPastTheLastFetchTheNextPageAgainIfItFailed() throws Exception {
		// Position 3 is id 5; a left swipe moves to position 4, the last article of page 1.
		ShowArticle activity = open(3, "މޫސުން ރަނގަޅުވާނެ");
		swipe(activity, 300, 50);
		waitForTitle(activity, "އައު ސްކޫލެއް ހުޅުވައިފި");
		View busy = activity.findViewById(R.id.busythingy);
		// With the server stopped, swiping past the last article cannot load page 2, so the busy
		// indicator goes GONE and no new title shows.
		server.stop(0);
		swipe(activity, 300, 50);
		waitUntil(() -> busy.getVisibility() == View.GONE);
		// With the server back, the same swipe now loads page 2 and shows its first article, and a
		// right swipe then returns to id 3, which shows page 2 was appended after page 1.
		startServer();
		swipe(activity, 300, 50);
		waitForTitle(activity, "ފުޓްބޯޅަ މުބާރާތް ފަށައިފި");
		swipe(activity, 50, 300);
		waitForTitle(activity, "އައު ސްކޫލެއް ހުޅުވައިފި");
	}

	@Test
	public void aSwipeRightOnTheFirstArticleStays() throws Exception {
		ShowArticle activity = open(0, "ފުޓްބޯޅަ ޓީމު އިއުލާންކޮށްފި \u202A2026\u202C");
		// At position 0 a right swipe has nothing to go back to, so no fetch starts and the busy
		// indicator stays GONE.
		swipe(activity, 50, 300);
		assertEquals(View.GONE, activity.findViewById(R.id.busythingy).getVisibility());
	}

	@Test
	public void aDoubleTapSwitchesColoursAndTheChoiceIsKept() throws Exception {
		ShowArticle activity = open(0, "ފުޓްބޯޅަ ޓީމު އިއުލާންކޮށްފި \u202A2026\u202C");
		View background = activity.findViewById(R.id.articlebk);
		int dark = activity.getResources().getColor(R.color.dark_theme_background);
		int light = activity.getResources().getColor(R.color.light_theme_background);
		assertEquals(dark, ((ColorDrawable) background.getBackground()).getColor());

		long now = SystemClock.uptimeMillis();
		tap(activity, now);
		// The two taps are 100 ms apart, inside the platform's usual 300 ms double-tap window.
		tap(activity, now + 100);
		assertEquals(light, ((ColorDrawable) background.getBackground()).getColor());

		// A new activity opening another article starts with the light colour, so the choice
		// outlives the activity that made it.
		ShowArticle again = open(1, "މޫސުން ގޯސްވުމުން ދަތުރުތައް ހުއްޓައިލައިފި");
		assertEquals(light, ((ColorDrawable) again.findViewById(R.id.articlebk).getBackground()).getColor());
	}

	@Test
	public void aLongPressOpensTheTextSizeBarWhichRescalesAndIsKept() throws Exception {
		ShowArticle activity = open(0, "ފުޓްބޯޅަ ޓީމު އިއުލާންކޮށްފި \u202A2026\u202C");
		TextView title = activity.findViewById(R.id.articletitle);
		float sizeAtScaleZero = title.getTextSize();

		long now = SystemClock.uptimeMillis();
		// A down with no up, followed by one second on the looper clock, passes the long-press
		// timeout, and that opens the dialog holding the size bar.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.textsizebar);
		// The bar starts at 10, the scale at which the size was first measured; moving it to 14 is
		// expected to scale the title by exactly 22/18.
		assertEquals(10, bar.getProgress());
		bar.setProgress(14);
		float larger = title.getTextSize();
		assertEquals(sizeAtScaleZero * 22 / 18, larger, 0.01);

		ShowArticle again = open(1, "މޫސުން ގޯސްވުމުން ދަތުރުތައް ހުއްޓައިލައިފި");
		// The new activity opens with the enlarged size already applied.
		assertEquals(larger, ((TextView) again.findViewById(R.id.articletitle)).getTextSize(), 0.01);
	}

	@Test
	public void shareOffersTheLatinTitleAndTheLink() throws Exception {
		ShowArticle activity = open(4, "އައު ސްކޫލެއް ހުޅުވައިފި");
		activity.findViewById(R.id.shareme).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text is the title in Latin letters, a space, then the article's link.
		assertEquals("au skooleh hulhuvaifi https://example.org/news/3", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void similarArticlesShowOthersSharingWordsAndATapShowsOne() throws Exception {
		ShowArticle activity = open(0, "ފުޓްބޯޅަ ޓީމު އިއުލާންކޮށްފި \u202A2026\u202C");
		// Similar articles arrive after the article itself, so the test waits for the third slot
		// to become visible.
		waitUntil(() -> activity.findViewById(R.id.similararticle3).getVisibility() == View.VISIBLE);
		assertEquals("ފުޓްބޯޅަ މުބާރާތުގެ ފައިނަލް މާދަމާޱ", text(activity, R.id.similararticle));
		assertEquals("ފުޓްބޯޅަ ޓީމަށް ކާމިޔާބުޱ", text(activity, R.id.similararticle2));
		assertEquals("ފުޓްބޯޅަ މުބާރާތް ފަށައިފިޱ", text(activity, R.id.similararticle3));
		// The site label of the second similar article shows the Latin name followed by U+07B1.
		assertEquals("Kandu Aduޱ", text(activity, R.id.similararticlechannel2));

		activity.findViewById(R.id.similararticle2).performClick();
		// This is checked straight after the click with no wait, so the tapped similar article's
		// title must be in place at once.
		assertEquals("ޱ ފުޓްބޯޅަ ޓީމަށް ކާމިޔާބުޱ", text(activity, R.id.articletitle));
	}
}
