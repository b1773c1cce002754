/*
 * Checks, under Robolectric, the base activity that apps extend. An idle toast must follow about
 * ten seconds after the last user interaction, pausing must stop the count, and the appid extra it
 * is launched with must be saved in the setting preferences.
 */
package droid.app.hp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MPBaseActivityTest {

	/** An app's activity, as an app extends the base activity. */
	public static class HomeActivity extends MPBaseActivity {
	}

	private static String toastAfter(long millis) throws InterruptedException {
		// Sleeps, then runs whatever the main looper has queued, and returns the latest toast's
		// text, or null if none was shown.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void idleToastComesTenSecondsAfterTheLastInteraction() throws Exception {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Thread.sleep(5500);
		activity.onUserInteraction();
		// Six seconds after the interaction at 5.5 s there is still no toast, although 11.5 s have
		// passed since start. Five seconds later, 11 s after the interaction, the toast is there.
		assertNull(toastAfter(6000));
		assertEquals("It's time!", toastAfter(5000));
	}

	@Test
	public void pauseStopsTheCount() throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		Thread.sleep(2000);
		controller.pause();
		assertNull(toastAfter(10000));
	}

	@Test
	public void launchAppidIsStoredInSettings() {
		Intent intent = new Intent().putExtra("appid", "app-42");
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).create().get();
		assertEquals("app-42", activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("appid", null));
	}

}
