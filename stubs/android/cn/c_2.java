// Stand-in for the crash-report SDK's entry point, which is not served here: it only records
// which kits the app registered. No network.
package cn;

import android.content.Context;
import android.util.Log;

public final class c_2 {

	private c_2() {
	}

	public static void a(Context context, Object kit) {
		Log.i("CrashReports", "Kit registrado (stand-in): " + kit.getClass().getName());
	}
}
