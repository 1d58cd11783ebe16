/*
 * Tests the screen that takes a page address from the "site" extra and shows that page latinized
 * in a WebView. The page here is a local temp file, so the class does not extend FeedServerTest
 * and uses only its static waitUntil.
 */
package gartaro.adhivehireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static gartaro.adhivehireader.FeedServerTest.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class ShowLatinizedWebTest {

	private ShowLatinizedWeb open(String site) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLatinizedWeb.class).putExtra("site", site);
		return Robolectric.buildActivity(ShowLatinizedWeb.class, intent).setup().get();
	}

	@Test
	public void showsThePageInLatinLettersWithItsMarkupWhole() throws Exception {
		File page = File.createTempFile("page", ".html");
		// The page puts Thaana in an attribute, in element text, and next to a number. Because
		// HtmlUtils.latinize matches a whole tag before any Thaana run, only the text run changes;
		// the attribute and the number stay as they are.
		Files.writeString(page.toPath(), "<p title=\"ދ\">ދިވެހި ބަސް</p> 2026");
		WebView web = open(page.toURI().toString()).findViewById(R.id.theweb);
		waitUntil(() -> web.getVisibility() == View.VISIBLE);
		assertEquals("<p title=\"ދ\">dhivehi bas</p> 2026", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aSiteThatIsNoLinkSaysSoAndCloses() {
		// "no link" is not a usable address, so the screen shows a toast and finishes.
		ShowLatinizedWeb activity = open("no link");
		assertEquals("Invalid link.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
