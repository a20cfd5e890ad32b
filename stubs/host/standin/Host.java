// Host stand-in: what a phone supplies around the app when it runs under Robolectric (mock
// location setting, a location fix, a geocoder, a Google account, the API stand-in), and the
// framework parts Robolectric leaves out (activities hosted by LocalActivityManager, TabHost).
package standin;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

	/** Where the phone is: near the stand-in's seeded stations. */
	public static final double LATITUDE = 52.259;
	public static final double LONGITUDE = 21.020;
	public static final String GOOGLE_ACCOUNT = "jan.kowalski@gmail.example";

	/** The geocoder's street map: one address per known place. */
	private static final Object[][] PLACES = {
			{ "Stalowa 20", "Warszawa", 52.2590, 21.0200 },
			{ "Inżynierska 3", "Warszawa", 52.2570, 21.0330 },
			{ "Marszałkowska 100", "Warszawa", 52.2297, 21.0122 } };
	/** How far from a known place, in metres, the geocoder still gives its address. */
	private static final float NEAR = 1000;

	/** The activities shown, with what drives their life cycle. */
	private static final Map<Activity, ActivityController<?>> SHOWN = new WeakHashMap<Activity, ActivityController<?>>();

	private Host() {
	}

	/** Runs a test or the start under Robolectric with the app's org.apache.http from the class
	 * path (android-all holds an older copy of its own). */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/** TabHost as the framework has it: tabs started through the LocalActivityManager. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** A geocoder that knows the places above and no address farther than NEAR from them. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Object[] nearest = PLACES[0];
			for (Object[] place : PLACES) {
				if (distance(place, latitude, longitude) < distance(nearest, latitude, longitude)) {
					nearest = place;
				}
			}
			List<Address> found = new ArrayList<Address>();
			if (distance(nearest, latitude, longitude) <= NEAR) {
				found.add(address(nearest));
			}
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			for (Object[] place : PLACES) {
				String line = (place[0] + " " + place[1]).toLowerCase(Locale.ROOT);
				boolean matches = found.size() < maxResults;
				for (String word : name.toLowerCase(Locale.ROOT).split("[,\\s]+")) {
					matches &= line.contains(word);
				}
				if (matches) {
					found.add(address(place));
				}
			}
			return found;
		}

		private static float distance(Object[] place, double latitude, double longitude) {
			float[] metres = new float[1];
			Location.distanceBetween(latitude, longitude, (Double) place[2], (Double) place[3], metres);
			return metres[0];
		}

		private static Address address(Object[] place) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, (String) place[0]);
			address.setThoroughfare((String) place[0]);
			address.setLocality((String) place[1]);
			address.setLatitude((Double) place[2]);
			address.setLongitude((Double) place[3]);
			return address;
		}
	}

	/** The classes whose static state a new app process starts without. */
	private static final String[] PROCESS_STATE = { "pl.garvera.Config", "pl.garvera.utils.Preferences",
			"pl.garvera.utils.Utils", "pl.garvera.location.SimpleLocationManager",
			"pl.garvera.activities.DashboardActivity", "pl.garvera.activities.ShareingActivity",
			"pl.garvera.activities.SplashActivity", "pl.garvera.activities.LoginActivity",
			"pl.garvera.activities.RegistrationActivity", "pl.garvera.fragments.dialogs.DefaultFuelPickerDialogFragment",
			"com.facebook.Session", "com.facebook.widget.FacebookDialog",
			"com.google.android.gms.common.ConnectionResult", "com.google.android.gms.plus.PlusClient",
			"com.sromku.simple.fb.SimpleFacebook", "pl.inapp.IabHelper", "pl.inapppurchase.BillingHelper" };
	private static Map<Field, Object> firstState;

	/** Starts the app as a new process would: its static fields as they were at the first start. */
	private static void newProcess() {
		try {
			if (firstState == null) {
				firstState = new HashMap<Field, Object>();
				for (String name : PROCESS_STATE) {
					for (Field field : Class.forName(name).getDeclaredFields()) {
						if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
							field.setAccessible(true);
							firstState.put(field, copy(field.get(null)));
						}
					}
				}
			}
			for (Map.Entry<Field, Object> state : firstState.entrySet()) {
				state.getKey().set(null, copy(state.getValue()));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object copy(Object value) {
		return value instanceof ArrayList ? new ArrayList<Object>((ArrayList<?>) value) : value;
	}

	/** Sets up the phone, and the stand-in server as seeded, before the app starts. */
	public static void prepare() {
		newProcess();
		StandIn.start();
		StandIn.reset();
		Application app = RuntimeEnvironment.getApplication();
		hostLocalActivities(app);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			shadowOf(locationManager).setProviderEnabled(provider, true);
		}
		shadowOf(AccountManager.get(app)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
	}

	/** Opens the app as the launcher does: the manifest's launcher activity, started and shown. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return show(launch);
	}

	/** Shows the activity that the given one started last, as the phone would (one that finished goes away); null if none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (from.isFinishing() && SHOWN.containsKey(from)) {
			SHOWN.remove(from).pause().stop().destroy();
		}
		return intent == null ? null : show(intent);
	}

	/** The activity that was started for a result has finished: the phone hands its result to the caller. */
	public static void back(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		settle();
	}

	/** The user picks the account in the chooser that a ConnectionResult's resolution opened. */
	public static void chooseAccount(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		if (chooser == null || !ConnectionResult.ACTION_CHOOSE_ACCOUNT.equals(chooser.getAction())) {
			throw new IllegalStateException("No account chooser open: " + chooser);
		}
		shadowOf(from).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtras(chooser));
		settle();
	}

	private static Activity show(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			Activity activity = controller.get();
			SHOWN.put(activity, controller);
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone gets a position fix, which goes to every location listener. */
	public static void deliverLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(location);
		settle();
	}

	/** Lets the main thread and the background tasks run until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets pending work run for a short while. */
	public static void settle() {
		final long end = System.currentTimeMillis() + 700;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** What a person sees on the screen: the visible texts, top to bottom. */
	public static String screen(Activity activity) {
		return activity.getClass().getSimpleName() + "\n" + screen(activity.getWindow().getDecorView());
	}

	/** The visible texts of one window or view. */
	public static String screen(View view) {
		StringBuilder out = new StringBuilder();
		describe(view, out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  [").append(view.getClass().getSimpleName()).append("] ")
					.append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Robolectric's package manager does not answer the SDK sandbox query that starting a
	 * hosted activity makes, and its activities forget the parent they were started with. */
	private static void hostLocalActivities(Application app) {
		Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
		final Object packageManager = ReflectionHelpers.getField(system.getPackageManager(), "mPM");
		Object answering = Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[] { IPackageManager.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getSdkSandboxPackageName")) {
						return "com.android.sdksandbox";
					}
					try {
						return method.invoke(packageManager, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		ReflectionHelpers.setField(system.getPackageManager(), "mPM", answering);
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				shadowOf(activity).setParent((Activity) ReflectionHelpers.getField(activity, "mParent"));
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
