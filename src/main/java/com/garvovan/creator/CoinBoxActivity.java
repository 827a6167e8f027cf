/*
 * Runs a screen where the user watches up to five rewarded video ads per cycle to earn coins, and
 * shows progress on a five-step horizontal indicator with an "n/5" counter. The watch button asks
 * the MobileAds rewarded instance for an ad. When the ad loads and the screen is in the foreground
 * it is shown, and a granted reward stores position + 1 through AppPrefs. advanceProgress then
 * adds that step's coins (1, 2, 3, 3, 3) and redraws the indicator. The stored position, coin
 * total and two time strings persist between visits: onResume reloads them, checkTimeLimits may
 * restart the cycle after 24 hours, and restoreProgress redraws without adding coins.
 */
package com.garvovan.creator;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.baoyachi.stepview.bean.StepBean;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garvovan.creator.parsing.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CoinBoxActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    TextView watchAdsText,loadingAdsText,adCountText,coinsText,coinYouHaveText,loadAdsText;
    com.baoyachi.stepview.HorizontalStepView stepView;
    Button watchButton;

    private RewardedVideoAd rewardedAd;
    /**
     * Running coin total. onResume loads it from coinPrefs, and advanceProgress increments it and
     * writes it back after each reward.
     */
    private int coinCount;
    /**
     * Count of rewards taken in the current cycle, 0 to 5. It is reread from coinPrefs by
     * onResume, restoreProgress and advanceProgress, and checkTimeLimits may set it to 0.
     */
    private int position=0;
    /**
     * The five indicator steps. They are replaced as a whole on each update, and refreshStepView
     * reads them in this order.
     */
    private StepBean firstStep,secondStep,thirdStep,fourthStep,fifthStep;
    /**
     * Reused list handed to the step view. refreshStepView clears and refills it on every redraw.
     */
    ArrayList<StepBean>stepItems=new ArrayList<>();
    AppPrefs coinPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_box);
        coinPrefs=new AppPrefs(getApplicationContext());

        Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/AndesCondensedBook.otf");
        Typeface myCustomFont2 = Typeface.createFromAsset(getAssets(), "fonts/menufont.otf");
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(myCustomFont);
        // The custom toolbar becomes the action bar; its built-in title is hidden because
        // toolbarTitle shows the text, and the up arrow is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle.setSelected(true);
        toolbarTitle.setText("Coin Box");
        watchAdsText=(TextView) findViewById(R.id.txtWatchAds);
        loadingAdsText=(TextView)findViewById(R.id.txtLoadingAds);
        coinsText=(TextView)findViewById(R.id.txtCoins);
        coinYouHaveText=(TextView)findViewById(R.id.txtCoinYouHave);
        adCountText=(TextView)findViewById(R.id.txtAds);
        loadAdsText=(TextView)findViewById(R.id.txtLoadAds);
        stepView=(com.baoyachi.stepview.HorizontalStepView) findViewById(R.id.step_view);
        watchButton=(Button)findViewById(R.id.btnWatch);
        coinYouHaveText.setTypeface(myCustomFont);
        watchButton.setTypeface(myCustomFont2);
        loadingAdsText.setTypeface(myCustomFont);
        watchAdsText.setTypeface(myCustomFont);
        adCountText.setTypeface(myCustomFont);
        coinsText.setTypeface(myCustomFont);
        loadAdsText.setTypeface(myCustomFont);

        // One rewarded ad object bound to the application context. With this activity as listener,
        // every load, reward and close callback below arrives here.
        rewardedAd=MobileAds.getRewardedVideoAdInstance(getApplicationContext());
        rewardedAd.setRewardedVideoAdListener(this);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position holds whatever onResume or advanceProgress last set. At 5 the cycle is
                // finished and no ad is requested.
                if (position < 5 )
                {
                    // When AppUtils.connected is false, nothing is loaded and the button stays
                    // enabled; only the toast appears.
                    if(AppUtils.connected)
                    {
                        requestAd();
                        // Disabled so a second load cannot start; onRewardedVideoAdClosed and the failed-load callback
                        // both re-enable it.
                        watchButton.setEnabled(false);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Can't Connect to server. Please check your internet connection",Toast.LENGTH_SHORT).show();
                    }
                }

                else{
                    // At position 5 the click only repeats the no-rewards message.
                    loadingAdsText.setText(getResources().getString(R.string.text_norewards));
                }

            }
        });
    }
    // Step states: 1 = completed, 0 = current, -1 = not reached yet
    public void restoreProgress() {
        // Redraws the indicator and counter from the stored position without changing coins, for
        // use after onResume. For position n, steps before n are completed and step n is current:
        // position 2 gives steps 1 and 2 completed, step 3 current and "2/5". A value outside 0 to
        // 5 matches no branch, so nothing is redrawn.
        position=coinPrefs.getItemPosition();
        Log.d("position",String.valueOf(position));
        if (position==0){
            firstStep = new StepBean("1 coin", 0);
            secondStep = new StepBean("2 coins", -1);
            thirdStep = new StepBean("3 coins", -1);
            fourthStep=new StepBean("3 coins",-1);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("0/5");
            refreshStepView();
        }
        else if (position==1) {
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 0);
            thirdStep = new StepBean("3 coins", -1);
            fourthStep=new StepBean("3 coins",-1);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("1/5");
            refreshStepView();

        }
        else if (position==2){
            stepItems.clear();
            firstStep = new StepBean("1 coins", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 0);
            fourthStep=new StepBean("3 coins",-1);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("2/5");
            refreshStepView();
        }
        else if(position==3){
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 1);
            fourthStep=new StepBean("3 coins",0);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("3/5");
            refreshStepView();
        }
        else if(position==4){
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 1);
            fourthStep=new StepBean("3 coins",1);
            fifthStep=new StepBean("3 coins",0);
            adCountText.setText("4/5");
            refreshStepView();
        }
        else if (position==5){
            // At 5 every step is completed, the button is disabled and the no-rewards text is
            // shown.
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 1);
            fourthStep=new StepBean("3 coins",1);
            fifthStep=new StepBean("3 coins",1);
            adCountText.setText("5/5");
            loadingAdsText.setVisibility(View.VISIBLE);
            loadingAdsText.setText(getResources().getString(R.string.text_norewards));
            watchButton.setEnabled(false);
            refreshStepView();
        }

    }
    private void refreshStepView(){
        // Clearing first keeps the list at exactly the five current beans rather than growing on
        // each redraw.
        stepItems.clear();
        stepItems.add(firstStep);
        stepItems.add(secondStep);
        stepItems.add(thirdStep);
        stepItems.add(fourthStep);
        stepItems.add(fifthStep);
        // Completed lines and texts are drawn green and uncompleted ones yellow, with separate
        // icons for the completed, default and attention states.
        stepView.setStepViewTexts(stepItems)
                .setTextSize(12)
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen))
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(getApplicationContext(), R.color.colorYellow))
                .setStepViewComplectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorGreen))
                .setStepViewUnComplectedTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorYellow))
                .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.complted))
                .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.default_icon))
                .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.attention));}
    private void requestAd() {
        // Hides the no-rewards text and shows a wait message, which stays until the loaded or
        // failed callback replaces it.
        loadingAdsText.setVisibility(View.INVISIBLE);
        loadAdsText.setVisibility(View.VISIBLE);
        loadAdsText.setText("Please wait...loading ads");
        // The ad unit id comes from a string resource. The outcome arrives later through
        // onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad, not as a return value.
        rewardedAd.loadAd(getResources().getString(R.string.rewarded_ad_unit_id),
                new AdRequest.Builder().addTestDevice("60D394423FA9C8E1F0548FB05560C5F7") // Ads Device ID
                        .build());
    }

    /**
     * This and the other empty callbacks are required by RewardedVideoAdListener and take no
     * action.
     */
    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        loadingAdsText.setVisibility(View.INVISIBLE);
        loadAdsText.setVisibility(View.INVISIBLE);
        // rewardedAd.show() is only called while MyApplication.isConnected() is true; onResume calls
        // markConnected and onPause calls markDisconnected. An ad that loads while the screen is
        // away is not shown, and watch is enabled again to ask for it on return.
        if(MyApplication.isConnected()){
            rewardedAd.show();
        } else {
            watchButton.setEnabled(true);
        }


    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Re-enabled whether or not a reward was granted. At position 5 the click handler's check
        // still prevents another request.
        watchButton.setEnabled(true);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The incremented value is stored before advanceProgress runs, because that method reads
        // the position back from coinPrefs. From position 2 this stores 3, and advanceProgress
        // then adds 3 coins.
        coinPrefs.setItemPosition(position + 1);
        System.out.println("Progress Pos:"+coinPrefs.getItemPosition());
        advanceProgress();


    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // The error code is not used. The message is shown and the button re-enabled so the user
        // can try again.
        loadAdsText.setVisibility(View.VISIBLE);
        loadAdsText.setText("Failed to load ad..Please try again later");
        watchButton.setEnabled(true);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate and it closes the screen. Every item
        // still passes to super for the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return (super.onOptionsItemSelected(item));
    }
    public void advanceProgress() {

        // Reads back the value onRewarded just stored, so the branches below see the new count.
        position=coinPrefs.getItemPosition();
        Log.d("position",String.valueOf(position));
        // The button stays usable only while fewer than five rewards are taken.
        if ( position< 5 ) {
            watchButton.setEnabled(true);
        }
        else
        {
           watchButton.setEnabled(false);
        }
        // Position 0 adds no coins and records no time.
        if (position==0){
            firstStep = new StepBean("1 coin", 0);
            secondStep = new StepBean("2 coins", -1);
            thirdStep = new StepBean("3 coins", -1);
            fourthStep=new StepBean("3 coins",-1);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("0/5");
        }
        else if (position==1) {
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 0);
            thirdStep = new StepBean("3 coins", -1);
            fourthStep=new StepBean("3 coins",-1);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("1/5");
            // The first reward of a cycle adds 1 coin and stamps the first-reward time, which
            // starts checkTimeLimits' 24-hour window.
            coinCount += 1;
            Log.d("coin",String.valueOf(coinCount));
            coinPrefs.setCount(coinCount);
            coinsText.setText(coinCount + " Coins");
            // Seconds-resolution text in the device's default time zone. checkTimeLimits parses it
            // with the same pattern, so the two patterns must match.
            String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
            Log.d("Time",time);
            coinPrefs.setFirstRewardTime(time);

        }
        else if (position==2){
            stepItems.clear();
            firstStep = new StepBean("1 coins", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 0);
            fourthStep=new StepBean("3 coins",-1);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("2/5");
            // Rewards add up within a cycle: after the second reward this cycle has given 1 + 2 =
            // 3 coins.
            coinCount += 2;
            Log.d("coin",String.valueOf(coinCount));
            coinPrefs.setCount(coinCount);
            coinsText.setText(coinCount + " Coins");
        }
        else if(position==3){
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 1);
            fourthStep=new StepBean("3 coins",0);
            fifthStep=new StepBean("3 coins",-1);
            adCountText.setText("3/5");
            coinCount += 3;
            Log.d("coin",String.valueOf(coinCount));
            coinPrefs.setCount(coinCount);
            coinsText.setText(coinCount + " Coins");
        }
        else if(position==4){
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 1);
            fourthStep=new StepBean("3 coins",1);
            fifthStep=new StepBean("3 coins",0);
            adCountText.setText("4/5");
            // Steps four and five give 3 coins each, so a full cycle gives 1 + 2 + 3 + 3 + 3 = 12.
            coinCount += 3;
            Log.d("coin",String.valueOf(coinCount));
            coinPrefs.setCount(coinCount);
            coinsText.setText(coinCount + " Coins");
        }
        else if (position==5){
            stepItems.clear();
            firstStep = new StepBean("1 coin", 1);
            secondStep = new StepBean("2 coins", 1);
            thirdStep = new StepBean("3 coins", 1);
            fourthStep=new StepBean("3 coins",1);
            fifthStep=new StepBean("3 coins",1);
            adCountText.setText("5/5");
            coinCount += 3;
            Log.d("coin",String.valueOf(coinCount));
            coinPrefs.setCount(coinCount);
            coinsText.setText(coinCount + " Coins");
            loadingAdsText.setVisibility(View.VISIBLE);
            loadingAdsText.setText(getResources().getString(R.string.text_norewards));
            watchButton.setEnabled(false);
            // The completion time is stored as the reward time. Once position is 5,
            // checkTimeLimits measures the 24 hours from it.
            String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
            Log.d("Time",time);
            coinPrefs.setRewardTime(time);

        }
        // checkTimeLimits may set the field and stored position back to 0. refreshStepView then
        // draws the beans chosen above.
        checkTimeLimits();
        refreshStepView();
    }
    // Resets progress 24 hours after the first reward, or, once all five are done, 24 hours after completion
    private void checkTimeLimits() {
        // This pattern must match the one used when the two times were stored, or parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String oldStringDate = coinPrefs.getRewardTime();
        String oldFirstRewardTime=coinPrefs.getFirstRewardTime();
        String currentTime = sdf.format(Calendar.getInstance().getTime());
        // At position 0 both stamps are set to now, so both differences below come out as 0 and no
        // reset happens. A new cycle also gets times to parse.
        if (position == 0) {
            coinPrefs.setFirstRewardTime(currentTime);
            coinPrefs.setRewardTime(currentTime);
            System.out.println("Reset time for pos 0 ");
        }
        Date lastDate = null;
        Date newDate = null;
        Date firstRewardTime=null;
        try {
            lastDate = sdf.parse(oldStringDate);
            newDate = sdf.parse(currentTime);
            firstRewardTime = sdf.parse(oldFirstRewardTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Milliseconds between now and each stored stamp. The seconds-resolution text drops
        // sub-second parts on both sides.
        Long diff = newDate.getTime() - lastDate.getTime();
        Long firstRewardDiff=newDate.getTime()-firstRewardTime.getTime();
        // Integer division by 3,600,000 truncates to whole hours. Example: 23 h 59 min is
        // 86,340,000 ms, which gives 23 and no reset; one minute later 86,400,000 gives 24 and the
        // cycle resets.
        Long hoursSinceLastReward = diff / (60 * 60 * 1000);
        Long hoursSinceFirstReward=firstRewardDiff/(60*60*1000);
        System.out.println("Time in hours for completed reward: " + hoursSinceLastReward + " hours.");
        System.out.println("Time in hours for first ad: " + hoursSinceFirstReward + " hours.");
        // Before completion the window runs from the first reward; after all five rewards it runs
        // from the completion time.
        if(position<5)
        {
            if (hoursSinceFirstReward >= 24) {
                // A reset sets both the field and the stored position to 0 and restamps both
                // times. The coin total is left unchanged.
                position = 0;
                coinPrefs.setItemPosition(0);
                coinPrefs.setFirstRewardTime(currentTime);
                coinPrefs.setRewardTime(currentTime);
            }
        }

       else if (hoursSinceLastReward >= 24) {
            position = 0;
            coinPrefs.setItemPosition(0);
            coinPrefs.setFirstRewardTime(currentTime);
            coinPrefs.setRewardTime(currentTime);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.markConnected();
        // The stored values are loaded first so checkTimeLimits works from the saved position. It
        // runs before restoreProgress so an expired window shows as 0/5.
        coinCount=coinPrefs.getCount();
        position=coinPrefs.getItemPosition();
        // The coin text is set only here and in advanceProgress; restoreProgress does not touch
        // it.
        coinsText.setText(coinCount+" Coins");
        checkTimeLimits();
        restoreProgress();

    }


    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.markDisconnected();
    }

}
