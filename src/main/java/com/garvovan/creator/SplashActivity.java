/*
 * Shows a splash screen, optionally starts push registration and a force-update prompt, asks for
 * storage permission, then opens MenuActivity, showing an interstitial ad first if one has loaded.
 * onCreate starts loading the interstitial when AppUtils.connected is already set. onResume
 * refreshes that flag and schedules the delayed steps. checkAndProceed needs both
 * MyApplication.isConnected(), set through markConnected in onResume and markDisconnected in
 * onPause, and the storage permission; the permission callback calls it again after a grant.
 */
package com.garvovan.creator;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.garvovan.creator.notification.RegistrationIntentService;
import com.garvovan.creator.parsing.AppUtils;
import com.garvovan.creator.parsing.SettingsLoader;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * The force-update dialog, kept so onStop can dismiss it.
     */
    private Dialog dialog;
    private String versionName;
    private AppPrefs settings;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private static final String TAG = SplashActivity.class.getSimpleName();
    private boolean interstitialShown = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        settings = new AppPrefs(getApplicationContext());
        PackageManager pm = getPackageManager();
        try {
            versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Uses whatever AppUtils.connected holds on arrival, because it is refreshed only later in
        // onResume; the ad loads while the splash delay runs.
        if(AppUtils.connected)
        {
            loadInterstitialAd();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clears the MyApplication flag so the checks in delayed runnables that fire after this
        // screen leaves the foreground skip their work.
        MyApplication.markDisconnected();

    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markConnected();
        // Refreshed on every resume, so returning from the settings screen runs the whole sequence
        // again.
        AppUtils.connected = new SettingsLoader(getApplicationContext()).isConnected();

        if (AppUtils.connected) {

            // Online path: after 1 s it starts RegistrationIntentService, then either shows the
            // force-update dialog or waits 4.5 s more before checkAndProceed, about 5.5 s in
            // total. The offline path waits 5 s.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intentService = new Intent(SplashActivity.this, RegistrationIntentService.class);
                    startService(intentService);

                    if (MyApplication.isConnected()) {
                        // The update dialog cannot be dismissed with back or an outside tap.
                        // Update opens this package's store listing, and both buttons finish the
                        // splash.
                        if (settings.isForceUpdate()) {

                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SplashActivity.this);
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setTitle("Update App");
                            dialogBuilder.setMessage("Please update the Application to latest version to continue.");
                            dialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                    finish();
                                }
                            });

                            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            dialog = dialogBuilder.show();

                        } else {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkAndProceed();
                                }
                            }, 4500);

                        }
                    }
                }
            }, 1000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndProceed();
                }
            }, 5000);
        }
    }

    private void checkAndProceed() {
        // Both must hold. When the permission is missing, hasStoragePermission starts the request,
        // and onRequestPermissionsResult calls this method again after a grant.
        if (MyApplication.isConnected()&& hasStoragePermission()) {
            showInterstitialOrMenu();
        }
    }
    /**
     * finish removes the splash so that back from the menu does not return here.
     */
    private void openMenu() {
        Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed in onStop so the dialog window does not outlive a stopped activity; a later
        // onResume shows it again if still needed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void loadInterstitialAd() {
        // On the ad path, the menu opens from onAdClosed after the ad is shown; the load and
        // failure callbacks only call the superclass.
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(SplashActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("B2FD7E0F676B17C3C7084CA65FBE39DA").build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                openMenu();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });


    }

    private void showInterstitialOrMenu() {
        // Goes straight to the menu when the ad was never created, because the app was offline at
        // onCreate, or has not finished loading.
        if(interstitialAd !=null && interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }else {
            openMenu();
        }
    }

    public boolean hasStoragePermission() {
        // Runtime permissions start at API 23; below that, the permission granted at install is
        // assumed. On 23 and later, a missing grant starts the system request with code 1 and
        // returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {
                Log.v(TAG, "Permission is revoked");
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked: a granted first result retries checkAndProceed, and a denial
        // offers the app's system settings page or closes the splash.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //resume tasks needing this permission
            Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
            checkAndProceed();
        } else
        {
            new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("Accept Permission")
                    .setMessage("App need to access storage permission for download or share image. Please go to settings and allow storage permission")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens this app's details page in system settings; the splash stays
                            // open, so its next onResume repeats the checks.
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + getPackageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();

        }
    }

}
