/*
 * Tests Platform, the client of the platform app's ShareService, against a PlatformShareService
 * binder that Robolectric hands out for the bind intent. getInstance takes the app and a callback,
 * and after bindService the main looper must be idled before onServiceConnected arrives and calls
 * reach the binder. The answer to each info action comes back through the callback, and
 * callService needs a PlatformCallbackWithAction. Usage records sent before binding do not arrive,
 * and isRunning is answered from the ActivityManager's processes.
 */
package droid.app.hp.api.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import droid.app.hp.PlatformShareService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

	/** The actions that the platform has a value for; getPassword it has not. */
	private static final List<String> ACTIONS = Arrays.asList("getIp", "getPort", "getServerType", "getUserName", "getCompany",
				"getUserInfo", "getBaseUrl", "getUserId");

	private Application app;
	private PlatformShareService service;
	/** What reached the app's callback, in order. */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Map<String, String> values = new HashMap<String, String>();
		for (String action : ACTIONS) {
			// Each action's value is derived from its name, so the expected text can be rebuilt in
			// the test. For example, getUserName gives "username of the signed-in user".
			values.put(action, action.substring(3).toLowerCase() + " of the signed-in user");
		}
		service = new PlatformShareService(app, values);
		Intent intent = new Intent("droid.app.hp.api.share.ShareService").setPackage("droid.app.hp");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("droid.app.hp", "droid.app.hp.ShareService"), service);
	}

	private Platform bound(Platform platform) {
		// bindService reports whether binding started, and the connection only completes once the
		// looper is idled.
		assertTrue(platform.bindService());
		shadowOf(Looper.getMainLooper()).idle();
		return platform;
	}

	private Platform.PlatformCallback callback = new Platform.PlatformCallback() {
		public void onSuccess(String response) {
			heard.add("success " + response);
		}

		public void onFailure(String response) {
			heard.add("failure " + response);
		}

		public void onServiceConnected() {
			heard.add("connected");
		}
	};

	private Platform.PlatformCallbackWithAction callbackWithAction = new Platform.PlatformCallbackWithAction() {
		public void onSuccess(String action, String response) {
			heard.add("success " + action + " " + response);
		}

		public void onFailure(String action, String response) {
			heard.add("failure " + action + " " + response);
		}

		public void onServiceConnected() {
			heard.add("connected");
		}
	};

	@Test
	public void platformInfoArrivesInTheCallback() throws Exception {
		Platform platform = bound(Platform.getInstance(app, callback));
		assertEquals(Arrays.asList("connected"), heard);
		assertTrue(platform.isBinded());
		for (String action : ACTIONS) {
			heard.clear();
			// Each action is called by reflection as a public method taking the package name, so
			// the loop covers all eight actions in ACTIONS.
			Platform.class.getMethod(action, String.class).invoke(platform, "com.example.news");
			assertEquals(Arrays.asList("success " + action.substring(3).toLowerCase() + " of the signed-in user"), heard);
		}
		heard.clear();
		// getPassword has no value in the binder's map, so the callback gets a failure naming both
		// the action and the package.
		platform.getPassword("com.example.news");
		assertEquals(Arrays.asList("failure no getPassword for com.example.news"), heard);

		platform.unbindService();
		assertFalse(platform.isBinded());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void callServiceAnswersByAction() {
		Platform platform = bound(Platform.getInstance(app, callbackWithAction));
		// The answer comes back with its action: getUserName succeeds, and getPassword fails with
		// "no getPassword".
		platform.callService("getUserName", "{}");
		platform.callService("getPassword", "{}");
		assertEquals(Arrays.asList("connected", "success getUserName username of the signed-in user",
				"failure getPassword no getPassword"), heard);

		Platform plain = bound(Platform.getInstance(app, callback));
		// With a callback that carries no action, callService throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> plain.callService("getUserName", "{}"));
	}

	@Test
	public void usageRecordsReachThePlatform() throws Exception {
		Platform platform = Platform.getInstance(app, callback);
		// The platform is not yet bound, so this record never reaches the binder.
		platform.recordAppUse("alice", "android", "News", "1.0");
		assertTrue(service.appUses.isEmpty());

		bound(platform);
		// The version name is changed after binding and before the call, so the record's 2.5 shows
		// it is read at call time.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5";
		// The quoted remark comes back intact from the parsed record, so it is escaped inside the
		// JSON rather than breaking it.
		platform.recordModuleUse("headlines", "opened \"today\"");
		JSONObject record = new JSONObject(service.moduleUses.get(0));
		assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(), record.getString("appname"));
		assertEquals("2.5", record.getString("appversion"));
		assertEquals("headlines", record.getString("modulename"));
		assertEquals("android", record.getString("ostype"));
		assertEquals("opened \"today\"", record.getString("remark"));

		platform.recordAppUse("alice", "android", "News", "2.5");
		assertEquals(Arrays.asList(Arrays.asList("alice", "android", "News", "2.5")), service.appUses);

		File log = File.createTempFile("news", ".log");
		Files.write(log.toPath(), "started\n".getBytes("UTF-8"));
		// The log is passed by its path, and the binder reads the file, so its text is checked on
		// arrival.
		platform.uploadLog("alice", "android", "News", "2.5", log.getPath());
		assertEquals(Arrays.asList("alice", "android", "News", "2.5", "started\n"), service.uploadedLogs.get(0));
	}

	@Test
	public void isRunningAsksForTheRunningProcesses() throws Exception {
		ActivityManager.RunningAppProcessInfo news = new ActivityManager.RunningAppProcessInfo();
		news.processName = "com.example.news";
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(news));
		Platform platform = bound(Platform.getInstance(app, callback));
		// com.example.news is the only process set, so mail reports false.
		assertTrue(platform.isRunning("com.example.news"));
		assertFalse(platform.isRunning("com.example.mail"));
	}

}
