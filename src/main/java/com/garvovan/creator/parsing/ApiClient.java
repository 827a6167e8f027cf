package com.garvovan.creator.parsing;

import b.m;

/**
 * API Client for Retrofit
 */
public class ApiClient {

    private static final String BASE_URL = "https://api.example/quotes/api/";
    private static m retrofit = null;

    /**
     * Created on the first call only; every later call returns the same instance built with
     * BASE_URL.
     */
    public static m getClient() {
        if (retrofit == null) {

            retrofit = new m.a_2()
                    .a(BASE_URL)
                    .a(b.a.a.a_2.a())
                    .a();
        }
        return retrofit;
    }
}
