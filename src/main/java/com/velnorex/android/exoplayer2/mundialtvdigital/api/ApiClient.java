/*
 * Holds one lazily built Retrofit service for the sign-in endpoint. getService creates it on the
 * first call, under the class lock, and returns the same instance afterwards.
 */
package com.velnorex.android.exoplayer2.mundialtvdigital.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ApiClient {
    /**
     * Relative paths such as nuevo/login.php are resolved against this, and Retrofit requires it
     * to end with a slash.
     */
    private static final String BASE_URL = "https://api.streaming.example/";
    private static Service service;

    public interface Service {
        /**
         * Sends the four values as a form-encoded POST body under the field names given, and Gson
         * parses the JSON reply into LoginResponse.
         */
        @FormUrlEncoded
        @POST("nuevo/login.php")
        Call<LoginResponse> login(@Field("correo") String email, @Field("password") String password,
                                  @Field("device") String androidId, @Field("modelo") String manufacturer);
    }

    public static synchronized Service getService() {
        if (service == null) {
            // Callbacks touch the views: run them on the main thread.
            service = new Retrofit.Builder().baseUrl(BASE_URL).callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(Service.class);
        }
        return service;
    }
}
