/*
 * Holds app-wide settings in static members: API method paths that are joined to a base URL, map
 * zoom and start values, location update limits, and mutable flags, lists and counters that other
 * code reads and writes directly. Some paths hold format placeholders that are filled before a
 * request is made. A static initializer sets two platform-version flags once, when the class
 * loads. Its one method checks email syntax, and the private constructor keeps it from being
 * created.
 */
package pl.garvera;

import android.os.Build;
import android.util.Patterns;

import java.util.ArrayList;

public final class Config {

	// Base url
	public static final String API_URL = "https://api-server.example/api/";
	/**
	 * Each base URL ends in '/' and the method paths below start without one, so joining a base
	 * and a path gives exactly one slash.
	 */
	public static final String API_URL_TEST = "https://test-server.example/playground/";
	public static final String DEMO_API_URL = "https://api-server.example/api/";
	public static final String ENCODING = "UTF-8";

	/**
	 * Public mutable statics shared across the app; those without an initializer start at false, 0
	 * or null by the language defaults.
	 */
	public static boolean isUnresisteredUser = false;

	public static boolean isSettingFuelUpdate = false;

	public static boolean isFromLogoutView;

	/**
	 * A null Integer means not yet set, and unboxing it into an int throws NullPointerException.
	 */
	public static Integer registrationPoint = null;;

	// Get stations
	// longitude, latitude, range, my_longitude, my_latitude
	public static final String METHOD_GET_STATIONS = "station/nearby?longitude=%f&latitude=%f&range=%d&my_longitude=%f&my_latitude=%f";

	// Price upload
	public static final String METHOD_UPLOAD_PRICES = "price/create_new";

	// Get fuel list
	public static final String METHOD_GET_FUELS = "fuel";

	// Users rating
	public static final String METHOD_GET_USERS_RATING = "ranking/index";
	public static final String METHOD_GET_USERS_RATING_MONTH = "ranking/month";

	// Get brand list
	public static final String METHOD_GET_BRANDS = "brand";

	// Get favourites
	public static final String METHOD_GET_FAVOURITES = "favourite";
	/**
	 * The %f placeholders take longitude and then latitude, and %f writes its decimal separator
	 * using the formatter's locale.
	 */
	public static final String METHOD_GET_FAVOURITES_WITH_LOCALIZATION = "favourite/?longitude=%f&latitude=%f";

	// Station upoad
	public static final String METHOD_UPLOAD_STATION = "station";

	// Get add point
	public static final String METHOD_GET_ADD_POINT = "user/get_add_point";

	// Get manager ad point and premium
	public static final String METHOD_GET_ADDMANAGER = "user/add_manager";

	// Profile
	public static final String METHOD_PROFILE = "user/profile";

	// Google contact import
	public static final String GET_CONTACTS_FROM_GOOGLE_REQUEST = "https://www.google.com/m8/feeds/contacts/default/full?max-results=5000"
			+ "&alt=json";

	// Login
	public static final String METHOD_LOGIN = "user/user_login?facebook_token=";
	/**
	 * Each login path ends with the token parameter and its '=', so the caller appends the token
	 * value directly after it.
	 */
	public static final String DEMO_METHOD_LOGIN = "user/user_login?&service=facebook&facebook_token=";
	public static final String METHOD_GOOGLE_LOGIN = "user/user_login?&service=gmail&gmail_token=";

	// Add invate points for sharing
	public static final String METHOD_SHARE_FACEBOOK = "user/share";

	public static final String METHOD_GET_INVITEPOINTS = "user/get_points";

	public static final boolean DEBUG = true;
	/**
	 * Resolves to the fully qualified class name of Config.
	 */
	public static final String AUTHORITY = Config.class.getName();
	public static final String TAG = "garvera";
	public static final String APP_NAME = "garvera";
	public static final String DATE_FORM = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The quoted 'T' and 'Z' are literal characters, not zone fields, so the formatter's own time
	 * zone decides how times are read and written.
	 */
	public static final String WS_DATE_ATTR_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	public static final float MIN_ZOOM_LEVEL = 5.8f;
	public static final float MIN_UPDATE_ZOOM_LEVEL = 9.5f;
	public static final float STARTING_ZOOM_LEVEL = 13.5f;
	public static final float ADDRESS_ZOOM_LEVEL = 13.5f;

	public static final float STARTING_ZOOM_LEVEL_FOR_ADD_STATION = 13.5f;

	public static final double STARTING_LOC_LAT = 52.259;
	public static final double STARTING_LOC_LON = 21.020;

	public static final String FACEBOOK = "Facebook";
	public static final String NORMAL_LOGIN = "NormalLogin";
	public static final String OTHER = "Other";
	
	public static boolean isVersionChanged =  false;
	
	/**
	 * Not final, so code can change this limit at runtime.
	 */
	public static int MAX_DISTANCE_TO_ADD_PRICES = 3;

	public static final long LOCATION_AWAITING_TIME = 20000;
	// Updates every (in ms)
	public static final int LOCATION_GPS_UPDATE_PERIOD = 60 * 1000;
	// Updates only after this distance (in meters)
	public static final int LOCATION_GPS_UPDATE_DISTANCE = 100;
	// Updates every (in ms)
	public static final int LOCATION_NETWORK_UPDATE_PERIOD = 60 * 1000;
	// Updates only after this distance (in meters)
	public static final int LOCATION_NETWORK_UPDATE_DISTANCE = 500;
	public static final int LOCATION_MINIMAL_DIFFERENCE = 1000;

	public static boolean isFirstTimeLoad = false;

	public static boolean isFromStationView = false;

	/**
	 * These ArrayLists are not synchronized, so any use from several threads needs outside
	 * locking.
	 */
	public static ArrayList<String> ADsVisibility = new ArrayList<String>();

	public static ArrayList<String> SmartBannerADsVisibility = new ArrayList<String>();

	public static ArrayList<String> ADsIDS320 = new ArrayList<String>();

	public static ArrayList<String> ADsIDSSmartBanner = new ArrayList<String>();

	public static boolean IS_ABOVE_API_8;

	public static boolean IS_ABOVE_API_10;

	// Set from the platform version the app runs on
	static {
		// GINGERBREAD is API 9 and HONEYCOMB is API 11. On an API 10 device, IS_ABOVE_API_8 is
		// true and IS_ABOVE_API_10 is false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			IS_ABOVE_API_8 = true;
		} else {
			IS_ABOVE_API_8 = false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			IS_ABOVE_API_10 = true;
		} else {
			IS_ABOVE_API_10 = false;
		}
	}

	public static boolean isUpdationInFuelPrizeDialog = false;

	/**
	 * Defaults to 0 until assigned.
	 */
	public static int ADD_SHOW_POINTS;

	public static ArrayList<String> fuelIdsName = new ArrayList<String>();
	public static ArrayList<Integer> seletedItems = new ArrayList<Integer>();

	public static String defaultFuel = "ON";

	// Points
	public static boolean isPointCalcutionBtnClicked = false;

	public static String pointResult = "";
	public static String addDeviceId = "";

	// For distances
	public static int distanceDefaultSetting = 5;

	public static String CurrentFuelType;

	// Google playstore In-App billing
	public static String purchesId = "pl.paliwako.plus";

	public static String Auth_Token_Share = "";

	/**
	 * Null until assigned, so check it before unboxing.
	 */
	public static Integer Invite_points = null;

	public static boolean isUnregisteredLoginDialogShoewd = false;

	public static String android_id = "";
	
	public static final String CONSUMER_KEY = "anonymous";
	public static final String CONSUMER_SECRET = "anonymous";
	public static final String SCOPE = "https://www.google.com/m8/feeds/";

	// oauth url definition
	public static final String REQUEST_URL = "https://www.google.com/accounts/OAuthGetRequestToken";
	public static final String ACCESS_URL = "https://www.google.com/accounts/OAuthGetAccessToken";
	public static final String AUTHORIZE_URL = "https://www.google.com/accounts/OAuthAuthorizeToken";

	public static final String OAUTH_CALLBACK_SCHEME = "oauth-example";
	public static final String OAUTH_CALLBACK_HOST = "callback";
	/**
	 * Built from scheme, "://" and host, so changing either constant changes this URL as well.
	 */
	public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

	// Checks for a valid email using "Patterns"
	public static final boolean isValidEmail(CharSequence target) {
		// A null target returns false instead of reaching the matcher. matches() needs the whole
		// sequence to fit the pattern, so a leading space makes the check fail.
		return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Every member is static, so there is no reason to create an instance.
	 */
	private Config() {
	}
}
