package common.web;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gartaro.adhivehireader.ShowArticle;

public class HtmlUtils {

	/**
	 * Latin letters for each Thaana character, indexed from U+0780, as ShowArticle's share text
	 * has them; U+07B1 gets the same filler there.
	 */
	private static final String LETTERS = "hSnrbLkavMfdtlgNsDzTyPjCXHKJRxBFYZAGqVwWiIuUeEoOc";

	/**
	 * A tag, left as it is, or a run of Thaana words with the spaces between them.
	 */
	private static final Pattern TAG_OR_THAANA = Pattern.compile("(<[^>]*>)|[\u0780-\u07B1]+( +[\u0780-\u07B1]+)*");

	/**
	 * The whole stream as UTF-8 text; "" for a null stream.
	 */
	public static String readText(InputStream stream) {
		if (stream == null)
			return "";
		// Try-with-resources closes the stream whether reading succeeds or fails.
		try (InputStream in = stream) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Gives each run of Thaana text its Latin spelling; tags, attributes and other text pass
	 * unchanged.
	 */
	public static String latinize(String html) {
		Matcher matcher = TAG_OR_THAANA.matcher(html);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String run = matcher.group();
			// group(1) is null only for a Thaana run, so a tag keeps attribute values unlatinized,
			// as in title="ދ".
			if (matcher.group(1) == null) {
				StringBuilder letters = new StringBuilder();
				// Only spaces and U+0780 to U+07B1 reach this loop, so c - 0x0780 stays within 0
				// to 48, the 49 letters.
				for (char c : run.toCharArray()) {
					if (c == ' ')
						letters.append(c);
					else if (c < 0x07B1)
						letters.append(LETTERS.charAt(c - 0x0780));
					else
						letters.append("zzzz");
				}
				run = ShowArticle.mapper(letters.toString());
			}
			// quoteReplacement stops a $ or \ in the run from being read as a group reference.
			matcher.appendReplacement(result, Matcher.quoteReplacement(run));
		}
		matcher.appendTail(result);
		return result.toString();
	}
}
