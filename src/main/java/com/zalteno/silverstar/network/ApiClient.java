package com.zalteno.silverstar.network;

import android.os.Handler;
import android.os.Looper;

import com.zalteno.silverstar.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. The system property silverstar.domain, when set, replaces
 * Constants.domain, so the app can be pointed at another server (the stub server of stubs/).
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static Retrofit getApiClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("silverstar.domain", Constants.domain))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
