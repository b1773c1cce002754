/*
 * Declares a checked exception with no fields or constructors of its own.
 */
package droid.app.hp.api;

public class UrlNotFoundException extends Exception {
	private static final long serialVersionUID = 979765029533038899L;
	
}
