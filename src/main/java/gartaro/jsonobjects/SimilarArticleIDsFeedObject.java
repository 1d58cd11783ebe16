package gartaro.jsonobjects;

/**
 * Ids of the articles whose titles match a search, newest first.
 */
public class SimilarArticleIDsFeedObject {
	/**
	 * Null until parsed; an answer of [] gives an empty array.
	 */
	public int[] id;
}
