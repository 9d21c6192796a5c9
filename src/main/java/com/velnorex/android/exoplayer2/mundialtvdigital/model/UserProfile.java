/*
 * A plain holder for the signed-in user's details, which SessionManager copies field by field into
 * and out of SharedPreferences. Every field starts as null, and the setters store whatever they
 * are given without checks.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital.model;

public class UserProfile {
    private String androidId, id, email, manufacturer, token, refreshToken, name;

    public String getAndroidId() { return androidId; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
