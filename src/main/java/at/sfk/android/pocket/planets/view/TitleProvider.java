package at.sfk.android.pocket.planets.view;

/**
 * A pager adapter that names its pages.
 */
public interface TitleProvider {
	/**
	 * Title of the page at position, from 0 to the adapter's count minus one.
	 */
	String getTitle(int position);
}
