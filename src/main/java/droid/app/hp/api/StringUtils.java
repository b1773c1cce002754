package droid.app.hp.api;

public class StringUtils {

	/**
	 * Whether the text is null or has no characters.
	 */
	public static boolean isEmpty(String text) {
		// Whitespace such as " " counts as not empty.
		return text == null || text.length() == 0;
	}

}
