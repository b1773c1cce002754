/*
 * Tests SharedRegionHelper, the singleton that binds to the platform's ISharedRegion service,
 * against a PlatformSharedRegion binder that Robolectric hands out for the bind intent. init
 * binds, and the main looper must be idled before calls work. setSharedVar stores under the app's
 * own package and getSharedVar reads under any package. Calls before the connection or with empty
 * arguments throw, and stop unbinds only once however often it is called.
 */
package droid.app.hp.api.aidl.remoteservice;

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

import droid.app.hp.PlatformSharedRegion;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SharedRegionHelperTest {

	private Application app;
	private PlatformSharedRegion region;
	private SharedRegionHelper helper;

	@Before
	public void setUp() {
		// The singleton outlives a test; each test starts a new one on its own application.
		ReflectionHelpers.setStaticField(SharedRegionHelper.class, "single", null);
		app = RuntimeEnvironment.getApplication();
		region = new PlatformSharedRegion(app);
		// The intent must match the helper's bind intent by action and package for Robolectric to
		// hand over region.
		Intent intent = new Intent("droid.app.hp.api.aidl.remoteservice.ISharedRegion").setPackage("droid.app.hp");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("droid.app.hp", "droid.app.hp.SharedRegionService"), region);
		helper = SharedRegionHelper.getInstance(app);
	}

	private void connect() {
		assertTrue(helper.init());
		// The connection is completed on the main looper, so the idle is needed before the helper
		// has its binder.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sharedVarsAreKeptPerPackage() throws Exception {
		connect();
		assertTrue(helper.setSharedVar("token", "abc"));
		assertEquals("abc", helper.getSharedVar(app.getPackageName(), "token"));
		// Writing straight to the binder as com.example.mail shows that each package keeps its own
		// token.
		region.setSharedVar("com.example.mail", "token", "xyz");
		assertEquals("xyz", helper.getSharedVar("com.example.mail", "token"));
		assertEquals("abc", helper.getSharedVar(app.getPackageName(), "token"));

		helper.stop();
		// A second stop does not unbind again: only one connection is recorded as unbound.
		helper.stop();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void emptyArgumentsAndMissingConnectionThrow() throws Exception {
		assertEquals("无法获取共享区，请重启后再试！",
				assertThrows(Exception.class, () -> helper.getSharedVar("com.example.mail", "token")).getMessage());
		// Without connect there is no binder, so setting fails just as getting does.
		assertThrows(Exception.class, () -> helper.setSharedVar("token", "abc"));
		connect();
		assertEquals("参数不能为空！", assertThrows(Exception.class, () -> helper.getSharedVar("", "token")).getMessage());
		assertThrows(Exception.class, () -> helper.getSharedVar("com.example.mail", null));
		assertThrows(Exception.class, () -> helper.setSharedVar("", "abc"));
	}

	@Test
	public void isRunningAsksForTheRunningProcesses() throws Exception {
		ActivityManager.RunningAppProcessInfo mail = new ActivityManager.RunningAppProcessInfo();
		mail.processName = "com.example.mail";
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(mail));
		connect();
		// The binder answers isRunning from the ActivityManager's process list, which here holds
		// only com.example.mail.
		assertTrue(helper.isRunning("com.example.mail"));
		assertFalse(helper.isRunning("com.example.news"));
	}

}
