package gartaro.adhivehireader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import feedserver.FeedServer;

/**
 * Runs each test against the stand-in news server with its sample data, at the app's feed_url.
 */
public abstract class FeedServerTest {
	static final String SITE = "ރަށުގެ ޚަބަރު";
	HttpServer server;

	@Before
	public void startServer() throws IOException {
		// Port 8080 must match feed_url. The data path is relative to the working directory.
		server = FeedServer.start(8080, "stubs/server/feedserver/data.tsv");
	}

	@After
	public void stopServer() {
		// stop(0) frees the port at once, so the next test or startServer can bind it again.
		server.stop(0);
	}

	/**
	 * Lets background work finish and hands its results to the paused main looper until done. The
	 * looper's clock stands still meanwhile, so no frame is drawn and nothing delayed runs.
	 */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 20 ms, about 4 seconds, before the assert below fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
