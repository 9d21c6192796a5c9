/*
 * Persists one UserProfile in the private SharedPreferences file named session, and reads it back.
 * An instance holds nothing but that preferences handle, so getInstance can return a new one on
 * each call and all of them see the same stored values. A stored id is what counts as being signed
 * in.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnorex.android.exoplayer2.mundialtvdigital.model.UserProfile;

public class SessionManager {
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public void saveUser(UserProfile user) {
        // apply() writes to disk in the background but updates the in-memory values at once, so
        // isLoggedIn sees the change immediately. A null value removes its key, so saving a user
        // whose id is null signs the user out.
        preferences.edit()
                .putString("androidId", user.getAndroidId())
                .putString("id", user.getId())
                .putString("email", user.getEmail())
                .putString("manufacturer", user.getManufacturer())
                .putString("token", user.getToken())
                .putString("refreshToken", user.getRefreshToken())
                .putString("name", user.getName())
                .apply();
    }

    public boolean isLoggedIn() {
        // Only the id is checked, so a profile saved with an id but no token still counts as
        // signed in.
        return preferences.getString("id", null) != null;
    }

    public UserProfile getUser() {
        // Absent keys read as null, so after clearSession every getter on the result returns null.
        UserProfile user = new UserProfile();
        user.setAndroidId(preferences.getString("androidId", null));
        user.setId(preferences.getString("id", null));
        user.setEmail(preferences.getString("email", null));
        user.setManufacturer(preferences.getString("manufacturer", null));
        user.setToken(preferences.getString("token", null));
        user.setRefreshToken(preferences.getString("refreshToken", null));
        user.setName(preferences.getString("name", null));
        return user;
    }

    public void clearSession() {
        preferences.edit().clear().apply();
    }
}
