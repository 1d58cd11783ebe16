package gartaro.jsonobjects;

/**
 * The news sites of the feed. sitename and sitenamelatin are parallel arrays.
 */
public class SiteNamesFeedObject {
	public String[] sitename;
	public String[] sitenamelatin;

	/**
	 * Both arrays get count entries, each null until a parser fills it.
	 */
	public SiteNamesFeedObject(int count) {
		sitename = new String[count];
		sitenamelatin = new String[count];
	}
}
