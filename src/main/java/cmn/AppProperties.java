package cmn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The app's and the device's values that go with every request. One instance per process, made
 * from the first Context that asks; it holds values only, so it can travel in an Intent.
 */
public class AppProperties implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String OLD_ID_KEY = "cmn.scm";
	private static final String NEW_ID_KEY = "cmn.nscm";

	/**
	 * Built lazily under the class lock in get(); never replaced afterwards.
	 */
	private static AppProperties instance;

	private final String appName;
	private final String oldId;
	private final String newId;
	private final String androidId;
	private final String appVersionCode;
	private final String systemVersion;
	private final String networkCountry;
	private final String simCountry;
	private int installedSince;
	private int paidAppCount;
	private int allAppCount;

	/**
	 * Returns the process-wide instance; once it exists the argument is not touched.
	 */
	public static synchronized AppProperties get(Context context) {
		if (instance == null) {
			// The application context is kept, so the instance holds no activity alive.
			instance = new AppProperties(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The last segment of the package name, e.g. "jokes".
	 */
	public static String getAppName(Context context) {
		return get(context).getAppName();
	}

	private AppProperties(Context context) {
		String name = context.getPackageName();
		// With no dot lastIndexOf gives -1 and the whole name is kept; "a.b.jokes" gives "jokes".
		appName = name.substring(1 + name.lastIndexOf('.'));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Each id is made on its own the first time its key is missing and stays the same until
		// the preferences are cleared.
		oldId = id(prefs, OLD_ID_KEY);
		newId = id(prefs, NEW_ID_KEY);

		// orEmpty keeps every stored string non-null, so the getters and the argument map never
		// carry null.
		androidId = orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		systemVersion = orEmpty(Build.VERSION.RELEASE);
		// Without a telephony service both countries are empty strings.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		networkCountry = tm == null ? "" : orEmpty(tm.getNetworkCountryIso());
		simCountry = tm == null ? "" : orEmpty(tm.getSimCountryIso());

		PackageManager pm = context.getPackageManager();
		String versionCode = "0";
		try {
			PackageInfo info = pm.getPackageInfo(name, 0);
			versionCode = String.valueOf(info.versionCode);
			// Milliseconds become seconds so the value fits an int: 1300000000000 ms gives
			// 1300000000.
			installedSince = (int) (info.firstInstallTime / 1000);
		} catch (PackageManager.NameNotFoundException e) {
			// not installed as a package: version 0
		}
		// Stays "0" when the package lookup fails.
		appVersionCode = versionCode;
		// Counts every installed application, system ones included.
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			allAppCount++;
			// paid apps are installed forward-locked
			if (app.sourceDir != null && app.sourceDir.startsWith("/data/app-private")) {
				paidAppCount++;
			}
		}
	}

	/**
	 * A random id made on the first start and kept in the preferences.
	 */
	private static String id(SharedPreferences prefs, String key) {
		String id = prefs.getString(key, null);
		if (id == null) {
			// A UUID is 36 characters; without its four dashes 32 hex digits remain.
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is stored before it is handed out and the
			// next start reads the same one.
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public String getAppName() {
		return appName;
	}

	public String oldIdAsString() {
		return oldId;
	}

	public String newIdAsString() {
		return newId;
	}

	/**
	 * A new map each call, so callers can add their own arguments.
	 */
	public Map<String, String> getArgumentMap() {
		// Only values already made non-null go in, apart from language, model and SDK read at call
		// time.
		Map<String, String> map = new HashMap<String, String>();
		map.put("scm", oldId);
		map.put("nscm", newId);
		map.put("src", appName);
		map.put("av", appVersionCode);
		map.put("lang", getLanguage());
		map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
		map.put("model", getModel());
		map.put("c1", networkCountry);
		map.put("c2", simCountry);
		return map;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public String getLanguage() {
		// Read on each call, so a locale change shows without a new instance.
		return Locale.getDefault().getLanguage();
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public int getInstalledSince() {
		return installedSince;
	}

	public int getAllAppCount() {
		return allAppCount;
	}

	public int getPaidAppCount() {
		return paidAppCount;
	}

	public String getNetworkCountry() {
		return networkCountry;
	}

	public String getSimCountry() {
		return simCountry;
	}

	public String getModel() {
		return orEmpty(Build.MODEL);
	}

	public String getProduct() {
		return orEmpty(Build.PRODUCT);
	}

	public String getManufacturer() {
		return orEmpty(Build.MANUFACTURER);
	}

	public String getHumanModel() {
		// Manufacturer "X" and model "Y" give "X Y"; with both empty the result is a single space.
		return getManufacturer() + " " + getModel();
	}
}
