/*
 * Tests the start activity aDhivehiReader against the feed server. It lists the feed's sites and
 * opens ArticlesList for a tapped one. It shows an offline dialog when no network is active, and a
 * version dialog when the feed reports a newer API version. Either dialog closes the app.
 */
package gartaro.adhivehireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest extends FeedServerTest {

	@Test
	public void listsTheSitesAndOpensTheTappedOne() throws Exception {
		aDhivehiReader activity = Robolectric.setupActivity(aDhivehiReader.class);
		LinearLayout sites = activity.findViewById(R.id.siteslinearlayout);
		// The sample data holds two sites.
		waitUntil(() -> sites.getChildCount() == 2);
		TextView first = sites.getChildAt(0).findViewById(R.id.channellabel);
		assertEquals("ޱ Rashuge Khabaruޱ", first.getText().toString());

		first.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticlesList.class.getName(), intent.getComponent().getClassName());
		// The extras carry both names as they are, without the U+07B1 wrapping that the label
		// shows.
		assertEquals(SITE, intent.getStringExtra("site"));
		assertEquals("Rashuge Khabaru", intent.getStringExtra("sitelatin"));
	}

	@Test
	public void offlineTellsSoAndOkCloses() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info, MiscMethods.isOnline gives false because of its null check.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		aDhivehiReader activity = Robolectric.setupActivity(aDhivehiReader.class);
		// The offline dialog is already present right after setup, with no wait.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No data connection!", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the work posted by the button click before the test checks that the activity
		// is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newerFeedVersionTellsTheAppIsTooOldAndCancelCloses() throws Exception {
		// The server on port 8080 must stop before one serving only an apiversion of 4 can take
		// the port; because the field is reassigned, stopServer then stops the new server.
		server.stop(0);
		File data = File.createTempFile("feed", ".tsv");
		Files.writeString(data.toPath(), "apiversion\t4\n");
		server = FeedServer.start(8080, data.getPath());
		aDhivehiReader activity = Robolectric.setupActivity(aDhivehiReader.class);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("App version too old!", shadowOf(dialog).getTitle().toString());
		// No site rows appear while the version check fails.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.siteslinearlayout)).getChildCount());

		// Cancelling the dialog, as the back key would, also closes the activity.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
