/*
 * Stand-in for the platform app (package droid.app.hp, another program that is not here): the binder
 * of its ISharedRegion service, where each app stores values under its own package for the others to
 * read. Not packaged in the jar.
 */
package droid.app.hp;

import android.content.Context;

import droid.app.hp.api.aidl.remoteservice.ISharedRegion;

import java.util.HashMap;
import java.util.Map;

public class PlatformSharedRegion extends ISharedRegion.Stub {

	private final Context context;
	private final Map<String, Map<String, String>> region = new HashMap<String, Map<String, String>>();

	public PlatformSharedRegion(Context context) {
		this.context = context;
	}

	/**
	 * What package packageNameFrom stored under varName, or null.
	 */
	public synchronized String getSharedVar(String packageNameBy, String packageNameFrom, String varName) {
		Map<String, String> vars = region.get(packageNameFrom);
		return vars == null ? null : vars.get(varName);
	}

	public synchronized boolean setSharedVar(String packageNameBy, String varName, String varValue) {
		if (!region.containsKey(packageNameBy)) {
			region.put(packageNameBy, new HashMap<String, String>());
		}
		region.get(packageNameBy).put(varName, varValue);
		return true;
	}

	public boolean isRunning(String pkgName) {
		return PlatformShareService.isRunning(context, pkgName);
	}

}
