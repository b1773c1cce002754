package droid.app.hp.api.aidl.remoteservice;

interface ISharedRegion {
	String getSharedVar(String packageNameBy, String packageNameFrom, String varName);
	boolean setSharedVar(String packageNameBy, String varName, String varValue);
	boolean isRunning(String pkgName);
}
