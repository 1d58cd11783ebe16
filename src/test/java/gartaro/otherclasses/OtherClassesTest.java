/*
 * Unit tests of the failure paths in Parsers and of MiscMethods.shield_numbers.
 */
package gartaro.otherclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherClassesTest {

	private static InputStream broken() {
		// The JSON is cut off after the key and its colon. Each call gets a new stream, since
		// readText closes the one it reads.
		return new ByteArrayInputStream("{\"apiversion\":".getBytes());
	}

	@Test
	public void aFailedRequestOrABrokenAnswerGivesNoFeed() {
		// readText turns a null stream into "", which fails to parse and so gives -1.
		assertEquals(-1, Parsers.parseapiversionStream(null));
		assertEquals(-1, Parsers.parseapiversionStream(broken()));
		assertNull(Parsers.parsesiteslistStream(null));
		assertNull(Parsers.parsesiteslistStream(broken()));
		assertNull(Parsers.parsearticlesFeedStream(broken()));
		assertNull(Parsers.parsearticleFeedStream(broken()));
		assertNull(Parsers.parsesimilararticlesFeedStream(broken()));
	}

	@Test
	public void numbersKeepTheirReadingOrder() {
		// "10:30" and "2026-12-03" each become one wrapped run; the Arabic comma and the final
		// period are not between digits, so they stay outside.
		assertEquals("ދ \u202A10:30\u202C، \u202A2026-12-03\u202C.", MiscMethods.shield_numbers("ދ 10:30، 2026-12-03."));
	}
}
