/*
 * Registers the device with the backend on a worker thread and stores the settings the backend
 * returns. onHandleIntent loads the push token saved by CustomFirebaseMessagingService, then
 * registerDevice collects the device id and a model description. The request goes out with the
 * app's signature hash and appId. The asynchronous response sets privacy, email, the ads switch
 * and the force-update flag in AppPrefs.
 */
package com.garvovan.creator.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Field;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.garvovan.creator.AppPrefs;
import com.garvovan.creator.model.RegistrationResponse;
import com.garvovan.creator.parsing.ApiClient;
import com.garvovan.creator.parsing.ApiService;
import com.garvovan.creator.parsing.AppUtils;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = RegistrationIntentService.class.getSimpleName();
    private AppPrefs preferences;
    String token;

    static String getTag() {
        return TAG;
    }

    public RegistrationIntentService() {

        // The class tag also names the IntentService worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        preferences = new AppPrefs(getApplicationContext());
        token = preferences.getToken();
        Log.d(TAG, "FCM Registration Token loaded");
        registerDevice();
    }

    private void registerDevice() {
        final String deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Sent as the model field: manufacturer, model and release separated by spaces, followed
        // by the name of the VERSION_CODES field whose value is SDK_INT.
        String versionName = "";
        try {
            for (Field field : Build.VERSION_CODES.class.getFields()) {
                // If no field matches, the name stays empty. If several match, the last one
                // returned wins.
                if (field.getType() == int.class && field.getInt(null) == Build.VERSION.SDK_INT) versionName = field.getName();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        final String info = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + versionName;
        final Call<RegistrationResponse> call = ApiClient.getClient().create(ApiService.class)
                .registerDevice(AppUtils.getSignatureHash(getApplicationContext()), AppUtils.appId, token, "android", deviceId, info);
        if (call != null) {
            // enqueue returns at once and the callback runs later, so the preferences are written
            // after onHandleIntent has finished.
            call.enqueue(new Callback<RegistrationResponse>() {
                @Override
                public void onResponse(Call<RegistrationResponse> call, Response<RegistrationResponse> response) {
                    // Only an HTTP 200 whose body has status "1" is applied, and only the first
                    // data entry is read.
                    if (response.code() == 200 && response != null && response.body().status.equals("1")) {
                        final String force = response.body().data.get(0).forceUpdate;
                        final String latest_version = response.body().data.get(0).latestVersion;
                        final String enable_ads = response.body().data.get(0).enableAds;
                        preferences.setPrivacy(response.body().data.get(0).privacy);
                        preferences.setEmail(response.body().data.get(0).email);
                        // Ads are enabled only for the exact value "yes"; any other value disables
                        // them.
                        if (enable_ads.equals("yes")) {
                            preferences.setAds(true);
                        } else {
                            preferences.setAds(false);
                        }
                        try {
                            int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            // Example: versionCode 10, latestVersion "12" and forceUpdate "yes"
                            // set the flag; latestVersion "10" clears it. latestVersion must parse
                            // as an integer.
                            if (verCode < Integer.parseInt(latest_version) && force.equals("yes")) {
                                preferences.setForceUpdate(true);
                            } else {
                                preferences.setForceUpdate(false);
                            }
                        } catch (final PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<RegistrationResponse> call, Throwable throwable) {
                    // A failed request only logs the error, so the preferences keep their earlier
                    // values.
                    Log.e(getTag(), throwable.toString());
                }
            });
        }
    }
}
