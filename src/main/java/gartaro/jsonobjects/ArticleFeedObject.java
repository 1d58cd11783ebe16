package gartaro.jsonobjects;

/**
 * One whole article. A field that the feed sends as JSON null holds the text "null".
 */
public class ArticleFeedObject {
	public String sitename;
	public String sitenamelatin;
	public String title;
	/**
	 * Filled from the JSON key imagelink; the other fields share their key's name.
	 */
	public String imageLink;
	public String imagecaption;
	public String articlepdate;
	public String articlefull;
	public String author;
	public String link;
}
