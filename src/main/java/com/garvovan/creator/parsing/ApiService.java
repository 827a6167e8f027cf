package com.garvovan.creator.parsing;

import b.b.c;
import b.b.e;
import b.b.o;
import b.b_2;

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
     * RegistrationIntentService fills these with the signature hash, AppUtils.appId, the stored
     * token, "android", the ANDROID_ID as uniqueid and the device info string as model.
     */
    @o(a = "index.php")
    @e
    b_2<RegistrationResponse> registerDevice(@c(a = "key_hash") String key_hash,
                                                 @c(a = "app_id") String app_id,
                                                 @c(a = "token") String token,
                                                 @c(a = "type") String type,
                                                 @c(a = "uniqueid") String uniqueid,
                                                 @c(a = "model") String model);

    /**
     * Every lookup takes key_hash first, then keyword and page; page is a String, so callers
     * convert page numbers themselves.
     */
    @o(a = "backgrounds.php")
    @e
    b_2<BackgroundsResponse> getBackgrounds(@c(a = "key_hash") String key_hash,
                                                @c(a = "keyword") String keyword,
                                                @c(a = "page") String page);

    @o(a = "overlay.php")
    @e
    b_2<ImageResponse> getOverlay(@c(a = "key_hash") String key_hash,
                                      @c(a = "keyword") String keyword,
                                      @c(a = "page") String page);

    /**
     * Same parameters and response type as getBackgrounds, against a separate endpoint.
     */
    @o(a = "random_backgrounds.php")
    @e
    b_2<BackgroundsResponse> getRandomBackgrounds(@c(a = "key_hash") String key_hash,
                                                      @c(a = "keyword") String keyword,
                                                      @c(a = "page") String page);

    /**
     * Quotes take a fourth parameter, genre, after page.
     */
    @o(a = "quotes.php")
    @e
    b_2<QuoteResponse> getQuotes(@c(a = "key_hash") String key_hash,
                                     @c(a = "keyword") String keyword,
                                     @c(a = "page") String page,
                                     @c(a = "genre") String genre);

    @o(a = "quotes_cat.php")
    @e
    b_2<QuotesCategoryResponse> getQuotesByCategory(@c(a = "key_hash") String key_hash,
                                                        @c(a = "keyword") String keyword,
                                                        @c(a = "page") String page);

    /**
     * bgkeyword is passed separately from keyword.
     */
    @o(a = "picture_quotes.php")
    @e
    b_2<GarvoVanResponse> getGarvoVan(@c(a = "key_hash") String key_hash,
                                                    @c(a = "keyword") String keyword,
                                                    @c(a = "page") String page,
                                                    @c(a = "bgkeyword") String bgkeyword);

}
