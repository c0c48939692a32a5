// Stand-in for Flutter's activity: a plain Android activity.
package f0;

import android.app.Activity;

/**
 * Empty here, unlike FlutterActivity, which sets up an engine.
 */
public class d_2 extends Activity {
}
