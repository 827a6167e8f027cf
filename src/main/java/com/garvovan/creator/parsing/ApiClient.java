package com.garvovan.creator.parsing;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API Client for Retrofit
 */
public class ApiClient {

    private static final String BASE_URL = "https://api.example/quotes/api/";
    private static Retrofit retrofit = null;

    /**
     * Created on the first call only; every later call returns the same instance built with
     * BASE_URL.
     * When the system property "quotes.api.url" is set (the stand-in server on this machine), it
     * takes the place of BASE_URL.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {

            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("quotes.api.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
