package droid.app.hp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

/**
 * Base activity that shows a toast after 10 seconds without user interaction while it is resumed.
 */
public class MPBaseActivity extends ActionBarActivity {

	private double menuTime;
	private volatile float recordTime = 0;
	private volatile boolean flag = true;
	/**
	 * Wakes every second and adds 1000 to recordTime, the milliseconds since the last interaction.
	 * At 10000 it ends its own loop and posts message 1 once.
	 */
	private Runnable menuTimeTask = new Runnable() {

		@Override
		public void run() {
			while (flag) {

				try {
					Thread.sleep(1000);
					// Locked with the resets, so that none of them is lost.
					synchronized (MPBaseActivity.this) {
						recordTime += 1000;
					}
					if (recordTime >= 10000) {
						flag = false;
						handler.sendEmptyMessage(1);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}

			}

		}
		// Built together with the runnable on the thread that creates the activity, so the toast
		// is shown on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(MPBaseActivity.this, "It's time!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	};

	private Thread mThread;

	@Override
	protected void onPause() {
		super.onPause();
		// Resets the count. The loop sees the flag at its next wake-up and exits.
		synchronized (this) {
			recordTime = 0;
		}
		flag = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		flag = true;
		// a finished thread cannot be started again; a still running one keeps going
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(menuTimeTask);
			mThread.start();
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key event starts the 10-second count again.
		synchronized (this) {
			recordTime = 0;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An "appid" extra from the launching intent is stored under the same key in the "setting"
		// preferences.
		if(getIntent()!=null && getIntent().hasExtra("appid")){
			String appid = getIntent().getStringExtra("appid");
			insertPreference("appid", appid);
		}

	}

	private final void insertPreference(String key, String value) {
		SharedPreferences preference = null;
		// MODE_MULTI_PROCESS above API level 10 (GINGERBREAD_MR1), and MODE_PRIVATE otherwise.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			preference = getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
		} else {
			preference = getSharedPreferences("setting", Context.MODE_PRIVATE);
		}
		preference.edit().putString(key, value).commit();
	}

	private final String getValue(String key, String def) {
		SharedPreferences preference = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			preference = getSharedPreferences("setting", Context.MODE_MULTI_PROCESS);
		} else {
			preference = getSharedPreferences("setting", Context.MODE_PRIVATE);
		}
		return preference.getString(key, def);
	}

}
