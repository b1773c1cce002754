package droid.app.hp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import droid.app.hp.PlatformServer;
import droid.app.hp.api.platform.Platform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Calls to the platform's servers, here the stand-in on 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public class PlatformServersTest {

	/**
	 * The invocation reply both apps get. Each key here must reappear as the same-named extra
	 * checked in invokedAppGetsTheServersData.
	 */
	private static final String NEWS_DATA = "{\"data\":[\"item-1\",\"item-2\"],\"area\":\"north\",\"account\":\"alice\","
			+ "\"attr\":\"top\",\"baseUrl\":\"http://localhost/news/\",\"userinfo\":\"{}\",\"FLAG_USE_4A\":true,"
			+ "\"FLAG_ROAMING_TICKET\":\"ticket-9\"}";

	private PlatformServer server;
	/**
	 * Each callback appends one line here and the tests compare the whole list, so an extra
	 * callback shows up as an extra entry.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = new PlatformServer().addService("weather", "id-1", "key-1")
				.addApp("news", "com.example.news", NEWS_DATA).addApp("mail", "com.example.mail", NEWS_DATA);
		server.start();
	}

	@After
	public void tearDown() {
		// Stopping frees port 8080 for the next test's server, which binds the same address.
		server.stop();
	}

	/** Runs the main looper until the worker thread's answer has been handled. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Allows at most 200 rounds of 50 ms, about ten seconds, before the assertion below fails
		// the test.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void invokeWeather(String openkey) throws InterruptedException {
		// weather is registered with openid id-1 and openkey key-1, so only key-1 makes the server
		// echo the param back as the result.
		ServiceInvoke.invokeOpenWebService("http://127.0.0.1:8080/", "north", "weather", "id-1", openkey,
				"<city>Jinan</city>", new ServiceInvoke.InvokeCallBack() {
					public void onSuccess(String service, String result) {
						heard.add("success " + service + " " + result);
					}

					public void onFail(String service, Exception ex) {
						heard.add("fail " + service + " " + ex.getMessage());
					}
				});
		waitFor(() -> !heard.isEmpty());
	}

	@Test
	public void openWebServiceAnswersAKnownService() throws Exception {
		invokeWeather("key-1");
		assertEquals(Arrays.asList("success weather <city>Jinan</city>"), heard);
	}

	@Test
	public void openWebServiceFailsForAServiceNotGranted() throws Exception {
		invokeWeather("key-2");
		assertEquals(Arrays.asList("fail weather 服务未成功调用，请确认服务存在并已授权！"), heard);
	}

	private Activity invoke(String enName, String pkgName) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Platform.invokeActivityForResult(activity, 7, enName, pkgName, "MainActivity");
		// The invocation shows a dialog while it waits, and the dialog closing marks the end of
		// the call.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private static void install(Activity activity, String pkgName, String action) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkgName;
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkgName, pkgName + ".MainActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void invokedAppGetsTheServersData() throws Exception {
		// An app's package is installed through a throwaway activity, and invoke's own activity
		// then sees that install.
		install(Robolectric.buildActivity(Activity.class).get(), "com.example.news", Intent.ACTION_MAIN);
		ShadowActivity.IntentForResult started = shadowOf(invoke("news", "com.example.news")).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		Intent intent = started.intent;
		assertEquals(new ComponentName("com.example.news", "com.example.news.MainActivity"), intent.getComponent());
		assertEquals(Arrays.asList("item-1", "item-2"), intent.getStringArrayListExtra("data"));
		assertEquals("north", intent.getStringExtra("area"));
		assertEquals("alice", intent.getStringExtra("account"));
		assertEquals("top", intent.getStringExtra("attr"));
		assertEquals("http://localhost/news/", intent.getStringExtra("baseUrl"));
		assertEquals("{}", intent.getStringExtra("userinfo"));
		assertTrue(intent.getBooleanExtra("FLAG_USE_4A", false));
		assertEquals("ticket-9", intent.getStringExtra("FLAG_ROAMING_TICKET"));
	}

	@Test
	public void invocationFailuresAreToasted() throws Exception {
		// maps is not on the server, which answers result false with msg "no app maps". That msg
		// follows the toast's prefix, and no activity is started.
		Activity unknown = invoke("maps", "com.example.maps");
		assertEquals("调用失败！no app maps", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(unknown).getNextStartedActivityForResult());

		// news is on the server, but its package is not installed in this test, so the invocation
		// ends in the not-installed toast.
		invoke("news", "com.example.news");
		assertEquals("您还未安装此应用,请先至应用仓库获取此应用！", ShadowToast.getTextOfLatestToast());

		// mail is installed with only a VIEW filter, not the MAIN filter used in
		// invokedAppGetsTheServersData. This leads to the third toast and no activity start.
		install(unknown, "com.example.mail", Intent.ACTION_VIEW);
		Activity mail = invoke("mail", "com.example.mail");
		assertEquals("您的应用不符合平台规范,请先至应用仓库获取平台应用！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mail).getNextStartedActivityForResult());
	}

}
