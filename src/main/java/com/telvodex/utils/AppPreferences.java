/*
 * Wraps one private SharedPreferences file: plain strings are stored directly and objects as Gson
 * JSON under fixed keys. Reading or saving the user also copies that user's currency into
 * AppSession.currency, so other code sees it without touching preferences. getInstance makes a new
 * wrapper on each call, but every wrapper reads and writes the same file, so no state lives in the
 * objects themselves.
 */
package com.telvodex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvodex.model.City;
import com.telvodex.model.Country;
import com.telvodex.model.Slider;
import com.telvodex.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

/** SharedPreferences store; lists and the user are kept as Gson JSON. */
public class AppPreferences {
    /**
     * Public so it can be passed to saveInPreference and getFromPreference, which give this key a
     * "" default.
     */
    public static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_USER = "user_details";
    private static final String KEY_TOKEN = "user_token";
    private static final String KEY_COUNTRIES = "country_list";
    private static final String KEY_CITIES = "city_list";
    private static final String KEY_SLIDERS = "slider_list";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private AppPreferences(Context context) {
        // The application context is used so the wrapper does not hold on to the calling activity.
        prefs = context.getApplicationContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void saveInPreference(String key, String value) {
        // apply() makes the value visible to later reads at once and writes the file in the
        // background.
        prefs.edit().putString(key, value).apply();
    }

    /** null when nothing is saved under key, except "" for an unset FCM token (callers keep it in a non-null String). */
    public String getFromPreference(String key) {
        return prefs.getString(key, KEY_FCM_TOKEN.equals(key) ? "" : null);
    }

    private void saveJson(String key, Object value) {
        prefs.edit().putString(key, gson.toJson(value)).apply();
    }

    private <T> T readJson(String key, Type type) {
        String json = prefs.getString(key, null);
        // A missing key gives null. A value saved with saveJson(null) is stored as the JSON text
        // "null", which Gson also reads back as null.
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    public void saveUserDetails(User user) {
        saveJson(KEY_USER, user);
        if (user != null) AppSession.currency = user.getCurrency();
    }

    public User getUserDetails() {
        User user = readJson(KEY_USER, User.class);
        // Every read, including the one inside isAutoLogin, overwrites AppSession.currency with
        // the stored user's currency.
        if (user != null) AppSession.currency = user.getCurrency();
        return user;
    }

    public void clearUserDetails() {
        // Leaves AppSession.currency at the last user's value.
        prefs.edit().remove(KEY_USER).apply();
    }

    public void saveUserToken(String token) {
        saveInPreference(KEY_TOKEN, token);
    }

    public String getUserToken() {
        return getFromPreference(KEY_TOKEN);
    }

    public void clearUserToken() {
        prefs.edit().remove(KEY_TOKEN).apply();
    }

    public boolean isAutoLogin() {
        // Both are needed: a token still stored after clearUserDetails gives false.
        return getUserToken() != null && getUserDetails() != null;
    }

    public void saveCountryList(ArrayList<Country> list) {
        saveJson(KEY_COUNTRIES, list);
    }

    public ArrayList<Country> getCountryList() {
        // The TypeToken keeps the element type, so Gson builds Country objects rather than generic
        // maps.
        return readJson(KEY_COUNTRIES, new TypeToken<ArrayList<Country>>() {}.getType());
    }

    public void saveCityList(ArrayList<City> list) {
        saveJson(KEY_CITIES, list);
    }

    public ArrayList<City> getCityList() {
        return readJson(KEY_CITIES, new TypeToken<ArrayList<City>>() {}.getType());
    }

    public void clearCityList() {
        prefs.edit().remove(KEY_CITIES).apply();
    }

    public void saveSliderList(ArrayList<Slider> list) {
        saveJson(KEY_SLIDERS, list);
    }

    public ArrayList<Slider> getSliderList() {
        return readJson(KEY_SLIDERS, new TypeToken<ArrayList<Slider>>() {}.getType());
    }
}
