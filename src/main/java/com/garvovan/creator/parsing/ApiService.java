/*
 * Declares the Retrofit requests to the backend. Each one is a form-encoded POST to a PHP script,
 * resolved against the base URL of ApiClient. Every request sends key_hash, which callers fill
 * with AppUtils.getSignatureHash, and paged lists take the page number as a string. A returned
 * Call sends nothing until it is executed or enqueued.
 */
package com.garvovan.creator.parsing;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import com.garvovan.creator.model.BackgroundsResponse;
import com.garvovan.creator.model.ImageResponse;
import com.garvovan.creator.model.GarvoVanResponse;
import com.garvovan.creator.model.QuoteResponse;
import com.garvovan.creator.model.QuotesCategoryResponse;
import com.garvovan.creator.model.RegistrationResponse;

/**
 * Methods and Responses for API Parsing
 */
public interface ApiService {
    /**
     * RegistrationIntentService sends "android" as type, ANDROID_ID as uniqueid, and the
     * manufacturer, model, release and version-code name as model.
     */
    @POST(value = "index.php")
    @FormUrlEncoded
    Call<RegistrationResponse> registerDevice(@Field(value = "key_hash") String key_hash,
                                                 @Field(value = "app_id") String app_id,
                                                 @Field(value = "token") String token,
                                                 @Field(value = "type") String type,
                                                 @Field(value = "uniqueid") String uniqueid,
                                                 @Field(value = "model") String model);

    /**
     * Requests one page of backgrounds filtered by keyword, parsed into BackgroundsResponse.
     */
    @POST(value = "backgrounds.php")
    @FormUrlEncoded
    Call<BackgroundsResponse> getBackgrounds(@Field(value = "key_hash") String key_hash,
                                                @Field(value = "keyword") String keyword,
                                                @Field(value = "page") String page);

    /**
     * Uses the same keyword and page fields as the backgrounds request but parses the result into
     * ImageResponse.
     */
    @POST(value = "overlay.php")
    @FormUrlEncoded
    Call<ImageResponse> getOverlay(@Field(value = "key_hash") String key_hash,
                                      @Field(value = "keyword") String keyword,
                                      @Field(value = "page") String page);

    /**
     * Sends the same fields as getBackgrounds to a different script and returns the same response
     * type.
     */
    @POST(value = "random_backgrounds.php")
    @FormUrlEncoded
    Call<BackgroundsResponse> getRandomBackgrounds(@Field(value = "key_hash") String key_hash,
                                                      @Field(value = "keyword") String keyword,
                                                      @Field(value = "page") String page);

    /**
     * Adds a genre field to the keyword and page used for paging.
     */
    @POST(value = "quotes.php")
    @FormUrlEncoded
    Call<QuoteResponse> getQuotes(@Field(value = "key_hash") String key_hash,
                                     @Field(value = "keyword") String keyword,
                                     @Field(value = "page") String page,
                                     @Field(value = "genre") String genre);

    /**
     * Requests a page of quote categories by keyword.
     */
    @POST(value = "quotes_cat.php")
    @FormUrlEncoded
    Call<QuotesCategoryResponse> getQuotesByCategory(@Field(value = "key_hash") String key_hash,
                                                        @Field(value = "keyword") String keyword,
                                                        @Field(value = "page") String page);

    /**
     * Sends a second keyword, bgkeyword, next to the quote keyword.
     */
    @POST(value = "picture_quotes.php")
    @FormUrlEncoded
    Call<GarvoVanResponse> getGarvoVan(@Field(value = "key_hash") String key_hash,
                                                    @Field(value = "keyword") String keyword,
                                                    @Field(value = "page") String page,
                                                    @Field(value = "bgkeyword") String bgkeyword);

}
