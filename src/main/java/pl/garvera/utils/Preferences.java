/*
 * Stores the app's settings in one private SharedPreferences file and hands out a single shared
 * Preferences object. getInstance opens the file on its first call and, on every call, reloads a
 * set of static fields from it. Many getters return those cached fields, while others read the
 * file directly. Setters write through an editor and commit at once, but only some also update the
 * cached field. A value stored by one of the other setters is seen by its cached getter only after
 * the next getInstance call. Every instance method needs getInstance to have run, since that is
 * where the file handle is set.
 */
package pl.garvera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import pl.garvera.enums.PointsValues;

/**
 * Aplication Preferences handler
 */
public final class Preferences {
    /**
     * These key strings and the file name are the stored identifiers; renaming any of them makes
     * values saved under the old name unreadable.
     */
    private static final String VERSION = "version";
    private static final String DEFAULTFUELLIST = "defaultfuellist";
    private static final String SHAREMONITVALUE = "SHAREMONITVALUE";
    private static final String PREFERENCE_FILE = "garveraPrefs";
    /**
     * Auth token
     */
    private static final String PREFERENCE_AUTH_TOKEN = "preferenceAuthToken";
    /**
     * User session
     */
    private static final String PREFERENCE_SESSION = "preferenceUserSession";
    private static final String PREFERENCE_DISTANCE = "preferenceDistance";
    private static final String PREFERENCE_SHARE_ON_FB = "preferenceShareFB";
    /**
     * The public keys are visible to other classes, so changing their text changes what those
     * classes read or write too.
     */
    public static final String PREFERENCE_FIRST_BOOT = "preferenceFirstBoot";
    private static final String PREFERENCE_DEFAULTFUEL = "preferenceDefaultFuel";
    public static final String PREFERENCE_SHARE_BOOT = "preferenceShareBoot";
    public static final String PREFERENCE_PURCHES_BOOT = "preferencePurchesBoot";

    /**
     * Fallbacks used when a key has never been written: sharing on and a distance of 5.
     */
    private static final boolean DEFAULT_SHARE_ON_FB = true;
    private static final int DEFAULT_DISTANCE = 5;
    private static final String DEFAULT_VERSION = "1.1";
    private static final String PREFERENCE_FIRSTLOAD = "firstLoad";
    /**
     * DEFAULT_FUEL is the fallback for the cached fuel read in getInstance and DEFAULT_FUELHOME
     * the fallback for getDefaultFuel; both hold the same code, so the two reads agree only while
     * the constants match.
     */
    private static final String DEFAULT_FUEL = "ON";
    private static final String DEFAULT_FUELHOME = "ON";


    public static final String PREFERENCE_FIRST_REGISTER = "preferenceFirstRegister";
    /**
     * Points value
     */
    public static final String PREFERENCE_POINTS_VALUE = "preferencePointsValue";
    /**
     * setPointsValue and getPointsValue do not use these names directly; they use whatever key a
     * PointsValues constant returns from getKey.
     */
    public static final String PREFERENCE_POINTS_MONTH_VALUE = "preferencePointsMonthValue";
    public static final String PREFERENCE_POINTS_REGISTER = "preferencePointsRegister";
    public static final String PREFERENCE_POINTS_ADD_PRICE = "preferencePointsAddPrice";
    public static final String PREFERENCE_POINTS_ADD_STATION = "preferencePointsAddStation";
    public static final String PREFERENCE_POINTS_FACEBOOK_SHARE = "preferencePointsShare";
    public static final String PREFERENCE_POINTS_FACEBOOK_INVITE = "preferencePointsShareshare";


    /**
     * All state is static, so every Preferences reference shares the same cache and the same file
     * handle.
     */
    private static Preferences preference;
    /**
     * Set from the first Context passed to getInstance and kept from then on; contexts passed in
     * later calls do not replace it.
     */
    private static SharedPreferences sharedPreferences;
    private static String authToken;
    private static String userSession;
    private static String version;
    private static int distance;
    private static boolean shareOnFB;
    private static int points;
    private static int pointsMonth;
    private static boolean firstBoot;
    private static boolean firstRegister;
    private static boolean shareAuth;
    private static boolean isPurches;
    private static String defaultFuelGetValue;
    private static String default_fuelList;
    private static boolean firstLoad;
    /**
     * Overwritten with the context of every getInstance call.
     */
    static Context lastContext;

    private Preferences() {
    }

    /**
     * Returns the one Preferences object, creating it on first use, and refreshes every cached
     * field from storage on each call. Calling it again is how cached getters pick up values
     * written by setters that only persist.
     */
    public static Preferences getInstance(Context context) {
        if (preference == null) {
            preference = new Preferences();
        }
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        }
        lastContext = context;
        // Token and session are null until a login has been stored.
        authToken = sharedPreferences.getString(PREFERENCE_AUTH_TOKEN, null);
        userSession = sharedPreferences.getString(PREFERENCE_SESSION, null);
        distance = sharedPreferences.getInt(PREFERENCE_DISTANCE, DEFAULT_DISTANCE);
        shareOnFB = sharedPreferences.getBoolean(PREFERENCE_SHARE_ON_FB, DEFAULT_SHARE_ON_FB);
        // First boot and first register default to true, so a fresh install reports both as set
        // until their setters store false.
        firstBoot = sharedPreferences.getBoolean(PREFERENCE_FIRST_BOOT, true);
        firstRegister = sharedPreferences.getBoolean(PREFERENCE_FIRST_REGISTER, true);
        points = sharedPreferences.getInt(PREFERENCE_POINTS_VALUE, 0);
        pointsMonth = sharedPreferences.getInt(PREFERENCE_POINTS_MONTH_VALUE, 0);
        defaultFuelGetValue = sharedPreferences.getString(PREFERENCE_DEFAULTFUEL, DEFAULT_FUEL);
        version = sharedPreferences.getString(VERSION, DEFAULT_VERSION);
        // The fuel list is null until setDefaultFuelTypeList has stored one.
        default_fuelList = sharedPreferences.getString(DEFAULTFUELLIST, null);
        firstLoad = sharedPreferences.getBoolean(PREFERENCE_FIRSTLOAD, false);
        shareAuth = sharedPreferences.getBoolean(PREFERENCE_SHARE_BOOT, false);
        isPurches = sharedPreferences.getBoolean(PREFERENCE_PURCHES_BOOT, false);
        return preference;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getUserSession() {
        return userSession;
    }

    /**
     * Reads the file on each call instead of the cached distance, so a value from setDistance is
     * visible at once.
     */
    public int getDistance() {

        return sharedPreferences.getInt(PREFERENCE_DISTANCE, DEFAULT_DISTANCE);
    }

    /**
     * Returns 0 when setmonitvalue has never been called.
     */
    public int getmonitvalue() {
        return sharedPreferences.getInt(SHAREMONITVALUE, 0);
    }

    public String getDefaultFuel() {
        return sharedPreferences.getString(PREFERENCE_DEFAULTFUEL, DEFAULT_FUELHOME);
    }

    public String getVersion() {
        return version;
    }

    public String getDefaultFuelList() {
        return default_fuelList;
    }

    public boolean isShareOnFB() {
        return shareOnFB;
    }

    /**
     * Writes token and session in one commit so both change together; getAuthToken and
     * getUserSession keep returning the old cached values until getInstance runs again.
     */
    public void setAuthToken(String newAuthToken, String userSession) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCE_AUTH_TOKEN, newAuthToken);
        editor.putString(PREFERENCE_SESSION, userSession);
        editor.commit();
    }

    public void setDistance(int newDistance) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCE_DISTANCE, newDistance);
        editor.commit();
    }

    public void setDefaultFuelValue(String newFuel) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PREFERENCE_DEFAULTFUEL, newFuel);
        editor.commit();
    }

    /**
     * getVersion returns the cached field, so the stored version shows only after the next
     * getInstance call.
     */
    public void setDefaultVersion(String version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(VERSION, version);
        editor.commit();
    }

    public void setDefaultFuelTypeList(String fuelList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEFAULTFUELLIST, fuelList);
        editor.commit();
    }

    /**
     * isShareOnFB reads the cached field, so this change shows only after getInstance is called
     * again.
     */
    public void setShareOnFB(boolean newShareOnFB) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_SHARE_ON_FB, newShareOnFB);
        editor.commit();
    }

    /**
     * isFirstLoad reads the cached field, which keeps its old value until the next getInstance
     * call.
     */
    public void setFirstLoad(boolean firstLoad) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_FIRSTLOAD, firstLoad);
        editor.commit();
    }

    /**
     * Uses a literal key not declared among the constants; getinvite must use the same spelling to
     * read it back.
     */
    public void setinvite(boolean invitecomplete) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("INVITE", invitecomplete);
        editor.commit();
    }

    public void setnever(boolean never) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("NEVERINVITE", never);
        editor.commit();
    }

    public boolean getinvite() {
        return sharedPreferences.getBoolean("INVITE", false);
    }

    public boolean getnever() {
        return sharedPreferences.getBoolean("NEVERINVITE", false);
    }

    public void setmonitvalue(int val) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SHAREMONITVALUE, val);
        editor.commit();
    }

    /**
     * Stores under the key from value.getKey(); getPointsValue reads that same key and returns 0
     * when it is absent.
     */
    public void setPointsValue(PointsValues value, int point) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(value.getKey(), point);
        editor.commit();
    }

    public int getPointsValue(PointsValues value) {
        return sharedPreferences.getInt(value.getKey(), 0);
    }

    public boolean isFirstBoot() {
        return firstBoot;
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public boolean isShareLogin() {
        return shareAuth;
    }

    public boolean isPurchesAuth() {
        return isPurches;
    }

    /**
     * Updates the static cache before committing, so isFirstBoot reflects the change without
     * another getInstance call. setShareAuth, setPurchesAuth, setFirstRegister, setPoints and
     * setPointsMonth follow the same pattern.
     */
    public void setFirstBoot(boolean firstBoot) {
        Preferences.firstBoot = firstBoot;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_FIRST_BOOT, firstBoot);
        editor.commit();
    }

    public void setShareAuth(boolean shareAuth) {
        Preferences.shareAuth = shareAuth;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_SHARE_BOOT, shareAuth);
        editor.commit();
    }

    public void setPurchesAuth(boolean isPurches) {
        Preferences.isPurches = isPurches;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_PURCHES_BOOT, isPurches);
        editor.commit();
    }

    public boolean isFirstRegister() {
        return firstRegister;
    }

    public void setFirstRegister(boolean firstRegister) {
        Preferences.firstRegister = firstRegister;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREFERENCE_FIRST_REGISTER, firstRegister);
        editor.commit();
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        Preferences.points = points;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCE_POINTS_VALUE, points);
        editor.commit();
    }

    public int getPointsMonth() {
        return pointsMonth;
    }

    public void setPointsMonth(int pointsMonth) {
        Preferences.pointsMonth = pointsMonth;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PREFERENCE_POINTS_MONTH_VALUE, pointsMonth);
        editor.commit();
    }

    /**
     * Literal key that getSplash reads back, returning false when it was never written.
     */
    public void setSplash(boolean splash) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("SPLASH", splash);
        editor.commit();
    }

    public boolean getSplash() {
        return sharedPreferences.getBoolean("SPLASH", false);
    }

}
