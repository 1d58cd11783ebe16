package gartaro.jsonobjects;

/**
 * One or more pages of a site's article list. All arrays are parallel and of the same length.
 */
public class ArticlesFeedObject {
	public int[] id;
	public String[] imglink;
	public String[] link;
	public String[] sitename;
	public String[] title;

	/**
	 * count is the number of articles; every array gets that length, so index i is one article.
	 */
	public ArticlesFeedObject(int count) {
		id = new int[count];
		imglink = new String[count];
		link = new String[count];
		sitename = new String[count];
		title = new String[count];
	}
}
