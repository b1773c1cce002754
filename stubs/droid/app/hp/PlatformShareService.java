/*
 * Stand-in for the platform app (package droid.app.hp, another program that is not here): the binder
 * that its ShareService hands out. It answers from the signed-in platform's values that it is started
 * with, and keeps what the library records and uploads. Not packaged in the jar.
 */
package droid.app.hp;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import droid.app.hp.api.share.IShareCallback;
import droid.app.hp.api.share.IShareCallbackWithAction;
import droid.app.hp.api.share.IShareService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformShareService extends IShareService.Stub {

	private final Context context;
	private final Map<String, String> values;
	private final List<IShareCallback> callbacks = new ArrayList<IShareCallback>();
	private final List<IShareCallbackWithAction> callbacksWithAction = new ArrayList<IShareCallbackWithAction>();
	/** The JSON of each recordModuleUse, in the order it arrived. */
	public final List<String> moduleUses = new ArrayList<String>();
	/** loginId, appType, appName and appVersion of each recordAppUse. */
	public final List<List<String>> appUses = new ArrayList<List<String>>();
	/** loginId, appType, appName, appVersion and the file's text of each uploadLog. */
	public final List<List<String>> uploadedLogs = new ArrayList<List<String>>();

	/**
	 * @param values the signed-in platform's value for each action, such as "getUserName" to the
	 *               user's name
	 */
	public PlatformShareService(Context context, Map<String, String> values) {
		this.context = context;
		this.values = values;
	}

	public synchronized void registerCallback(IShareCallback callback) {
		callbacks.add(callback);
	}

	public synchronized void registerWithActionCallback(IShareCallbackWithAction callback) {
		callbacksWithAction.add(callback);
	}

	public synchronized void request(String request) throws RemoteException {
		String action = null;
		String packageName = null;
		try {
			JSONObject jo = new JSONObject(request);
			action = jo.getString("action");
			packageName = jo.getString("packageName");
		} catch (JSONException e) {
			throw new RemoteException("bad request: " + e.getMessage());
		}
		String value = values.get(action);
		for (IShareCallback callback : callbacks) {
			if (value != null) {
				callback.onSuccess(value);
			} else {
				callback.onFailure("no " + action + " for " + packageName);
			}
		}
	}

	public synchronized void callService(String action, String params) throws RemoteException {
		String value = values.get(action);
		for (IShareCallbackWithAction callback : callbacksWithAction) {
			if (value != null) {
				callback.onSuccess(action, value);
			} else {
				callback.onFailure(action, "no " + action);
			}
		}
	}

	public synchronized void recordModuleUse(String data) {
		moduleUses.add(data);
	}

	public synchronized void recordAppUse(String loginId, String appType, String appName, String appVersion) {
		appUses.add(Arrays.asList(loginId, appType, appName, appVersion));
	}

	public synchronized void uploadLog(String loginId, String appType, String appName, String appVersion,
			String filepath) throws RemoteException {
		try {
			String log = new String(Files.readAllBytes(Paths.get(filepath)), StandardCharsets.UTF_8);
			uploadedLogs.add(Arrays.asList(loginId, appType, appName, appVersion, log));
		} catch (IOException e) {
			throw new RemoteException("cannot read " + filepath);
		}
	}

	public boolean isRunning(String packageName) {
		return isRunning(context, packageName);
	}

	/**
	 * Whether a process of that package runs, by the ActivityManager's running app processes.
	 */
	static boolean isRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; processes != null && i < processes.size(); i++) {
			ActivityManager.RunningAppProcessInfo process = processes.get(i);
			if (packageName.equals(process.processName)
					|| (process.pkgList != null && Arrays.asList(process.pkgList).contains(packageName))) {
				return true;
			}
		}
		return false;
	}

}
