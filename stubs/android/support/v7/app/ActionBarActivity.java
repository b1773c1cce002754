/*
 * Stand-in for ActionBarActivity of com.android.support:appcompat-v7, which no registry reached here
 * serves: a plain android.app.Activity, so that MPBaseActivity builds and runs. Not packaged in the jar.
 */
package android.support.v7.app;

import android.app.Activity;

public class ActionBarActivity extends Activity {
}
