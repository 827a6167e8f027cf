/*
 * Keeps app settings and one-time flags in a private SharedPreferences file named "myPref". Each
 * setter writes one key through a single shared editor and commits it at once. Each getter reads
 * that key with a fixed default. Because of those defaults, a key that was never written still
 * returns a usable value, so callers need no first-run setup.
 */
package com.garvovan.creator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppPrefs {

    /**
     * Opened once in the constructor and shared by every method; the editor is reused, so writes
     * from different setters go through the same Editor instance.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file can be read only by this app.
     */
    int mode = 0;
    /**
     * Key names for some entries; the other keys are written as literals inside their methods.
     */
    private String keyIsQuotes = "isQuotes", keyEmail = "email", keyCreate = "create"
            , keyAdd = "add", keyPic = "pic", keyCalligraphyLock = "calligraphy_lock";

    public AppPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("myPref", mode);
        editor = prefs.edit();
    }

    public void setForceUpdate(boolean isForceUpdate) {
        editor.putBoolean("isForceUpdate", isForceUpdate);
        // commit() writes synchronously and returns only after the disk write, so the next read of
        // this key in any component sees the new value.
        editor.commit();
    }

    public boolean isForceUpdate() {
        return prefs.getBoolean("isForceUpdate", false);
    }

    public void setAds(boolean isAds) {
        editor.putBoolean("isAds", isAds);
        editor.commit();
    }

    public boolean isAds() {
        // Ads count as enabled until setAds(false) has been stored.
        return prefs.getBoolean("isAds", true);
    }

    public void setPrivacy(String privacy) {
        editor.putString("privacy", privacy);
        editor.commit();
    }

    public String getPrivacy() {
        return prefs.getString("privacy", "");
    }

    public void setEmail(String email) {
        editor.putString(keyEmail, email);
        editor.commit();
    }

    public String getEmail() {
        return prefs.getString(keyEmail, "contact@mail.example");
    }

    public void setToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public void hideMenu() {
        // No method here writes true for this key, so once the menu is hidden it stays hidden for
        // as long as this file exists.
        editor.putBoolean("isMenu", false);
        editor.commit();
    }

    public boolean isMenuShown() {
        return prefs.getBoolean("isMenu", true);
    }

    public void clearQuotesFlag() {
        // The quotes, create, add and calligraphy-lock flags all read true until cleared, and this
        // class can only clear them to false, never set them back.
        editor.putBoolean(keyIsQuotes, false);
        editor.commit();
    }

    public boolean isQuotes() {
        return prefs.getBoolean(keyIsQuotes, true);
    }

    public void clearCreateFlag() {
        editor.putBoolean(keyCreate, false);
        editor.commit();
    }

    public boolean isCreate() {
        return prefs.getBoolean(keyCreate, true);
    }

    public void clearAddFlag() {
        editor.putBoolean(keyAdd, false);
        editor.commit();
    }

    public boolean isAdd() {
        return prefs.getBoolean(keyAdd, true);
    }

    public void clearCalligraphyLock() {
        editor.putBoolean(keyCalligraphyLock, false);
        editor.commit();
    }

    public boolean isCalligraphyLocked() {
        return prefs.getBoolean(keyCalligraphyLock, true);
    }

    public void setCount(int count) {
        editor.putInt("count", count);
        editor.commit();
    }

    public int getCount() {
        // An unset count reads as 3.
        return prefs.getInt("count", 3);
    }

    public void setItemPosition(int position) {
        editor.putInt("item_position", position);
        editor.commit();
    }

    public int getItemPosition() {
        return prefs.getInt("item_position", 0);
    }

    public void setRewardTime(String rewardTime) {
        editor.putString("reward_time", rewardTime);
        editor.commit();
    }

    public String getRewardTime() {
        // The default is the moment of this call, formatted in the default time zone as
        // day/month/year and 24-hour time. A reward time that was never stored therefore reads as
        // "now" and changes on every call.
        @SuppressLint("SimpleDateFormat") String currentTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        return prefs.getString("reward_time", currentTime);
    }

    public void setFirstRewardTime(String rewardTime) {
        editor.putString("fisrt_reward_time", rewardTime);
        editor.commit();
    }

    public String getFirstRewardTime() {
        @SuppressLint("SimpleDateFormat") String currentTime = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
        // Same as the reward time: an unset key falls back to the current time, formatted the same
        // way and read under its own key.
        return prefs.getString("fisrt_reward_time", currentTime);
    }


}
