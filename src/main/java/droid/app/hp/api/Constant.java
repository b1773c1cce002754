/*
 * Holds the package name used to bind the platform's shared-region service.
 */
package droid.app.hp.api;

public class Constant {

	public static final String CONST_PLT_PKG_NAME = "droid.app.hp";

}
