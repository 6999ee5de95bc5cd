package com.elbetra.app.usercache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in static fields for every screen and saved to SharedPreferences so a
 * new run starts logged in. An empty token means nobody is logged in.
 */
public class UserCache {

    /**
     * The name of the saved copy. saveToPrefs, loadFromPrefs and clearPrefs must all use the same
     * one.
     */
    private static final String PREFS_NAME = "userCache";

    /**
     * Fields start empty, never null, so reading them before loadFromPrefs is the same as being
     * logged out.
     */
    public static String token = "";
    public static String phone = "";
    public static String extraInfo = "";
    public static String userId = "";
    public static String userName = "";
    public static String userNick = "";
    public static String photo = "";
    public static String sex = "";
    public static String role = "";
    public static String points = "";
    public static String status = "";
    public static String coachName = "";
    public static String coachRole = "";
    public static String coachType = "";
    public static String code = "";
    public static String coachTypeStr = "";
    public static String userKind = "";

    /**
     * 1: password login (coach); 2: WeChat login (member); 0: nobody logged in.
     */
    public static int accountType = 0;

    /**
     * Writes every field, so the stored copy is the whole current login.
     */
    public static void saveToPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Keys here must match those in loadFromPrefs. A key renamed on one side reads back as
        // empty.
        editor.putString("token", token);
        editor.putString("phone", phone);
        editor.putString("extraInfo", extraInfo);
        editor.putString("userId", userId);
        editor.putString("userName", userName);
        editor.putString("userNick", userNick);
        editor.putString("photo", photo);
        editor.putString("sex", sex);
        editor.putString("role", role);
        editor.putString("points", points);
        editor.putString("status", status);
        editor.putString("coachName", coachName);
        editor.putString("coachRole", coachRole);
        editor.putString("coachType", coachType);
        editor.putString("code", code);
        editor.putString("coachTypeStr", coachTypeStr);
        editor.putString("userKind", userKind);
        editor.putInt("accountType", accountType);
        // apply writes in the background. The static fields already hold the values, so callers
        // need not wait.
        editor.apply();
    }

    /**
     * Restores the fields saved by saveToPrefs; a value never saved reads as empty (0 for the
     * account type).
     */
    public static void loadFromPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        phone = prefs.getString("phone", "");
        extraInfo = prefs.getString("extraInfo", "");
        userId = prefs.getString("userId", "");
        userName = prefs.getString("userName", "");
        userNick = prefs.getString("userNick", "");
        photo = prefs.getString("photo", "");
        sex = prefs.getString("sex", "");
        role = prefs.getString("role", "");
        points = prefs.getString("points", "");
        status = prefs.getString("status", "");
        coachName = prefs.getString("coachName", "");
        coachRole = prefs.getString("coachRole", "");
        coachType = prefs.getString("coachType", "");
        code = prefs.getString("code", "");
        coachTypeStr = prefs.getString("coachTypeStr", "");
        userKind = prefs.getString("userKind", "");
        // accountType is stored as an int, so it has to be read with getInt; getString on this key
        // would throw.
        accountType = prefs.getInt("accountType", 0);
    }

    /**
     * Logs out: removes the saved copy and empties every field, so the token check of each screen
     * sees nobody logged in.
     */
    public static void clearPrefs(Context context) {
        // Both the saved copy and the fields are emptied. Clearing only the fields would bring the
        // login back on the next start.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        token = "";
        phone = "";
        extraInfo = "";
        userId = "";
        userName = "";
        userNick = "";
        photo = "";
        sex = "";
        role = "";
        points = "";
        status = "";
        coachName = "";
        coachRole = "";
        coachType = "";
        code = "";
        coachTypeStr = "";
        userKind = "";
        accountType = 0;
    }
}
