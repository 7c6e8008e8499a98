/*
 * Base class for the Robolectric tests. It resets both singletons before each test and offers
 * short helpers for the application, the shared PrivateDB, raw SQL and installing packages on the
 * shadow package manager.
 */
package dorrevel.net;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts with a new store and new settings: the singletons outlive Robolectric's
 * application between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
	@Before
	public void resetSingletons() {
		// Closing the old helper releases its open database; the next db() call then builds a new
		// one on the current application.
		if (PrivateDB.s_db != null)
			PrivateDB.s_db.close();
		PrivateDB.s_db = null;
		SettingInfo.s_instance = null;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static PrivateDB db() {
		return PrivateDB.GetDB(app());
	}

	static void sql(String sql, Object... args) {
		// execSQL binds args to the ? placeholders in order.
		db().getWritableDatabase().execSQL(sql, args);
	}

	static void install(String pkg, int flags) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		// The panel tests use these flags to place an app among the system or the personal apps.
		pi.applicationInfo.flags = flags;
		// Registers the package with Robolectric's shadow package manager, so package queries made
		// by the app return it.
		shadowOf(app().getPackageManager()).installPackage(pi);
	}
}
