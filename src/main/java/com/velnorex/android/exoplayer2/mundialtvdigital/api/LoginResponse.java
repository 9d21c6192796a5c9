/*
 * Gson fills this from the sign-in reply by field name; data, and any of its fields, stay null
 * when the reply lacks them.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital.api;

public class LoginResponse {
    public Data data;

    public static class Data {
        public String id;
        public String plan;
        public String token;
        public String refreshToken;
        public String name;
    }
}
