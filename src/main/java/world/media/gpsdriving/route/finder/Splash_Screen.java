package world.media.gpsdriving.route.finder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Full-screen splash that tries to show an interstitial, then opens HomeActivity.
 */
public class Splash_Screen extends Activity {

    private InterstitialAd mInterstitialAd;
    /**
     * Stays true until HomeActivity has been started or the splash is destroyed. Three paths can
     * open it: ad closed, load failure plus 3 s, or the 10 s timeout. Each path clears the flag
     * first, so only the first one to run starts the activity.
     */
    boolean ADmob_Watch=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window wind=getWindow();
        // requestWindowFeature must be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        wind.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        ADmob_Watch=true;

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded()
            {
                // Show the ad as soon as it is ready
                if(mInterstitialAd.isLoaded() && ADmob_Watch==true)
                {
                    // The flag check keeps the ad from appearing after the timeout has already
                    // moved on.
                    mInterstitialAd.show();
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.

                Handler tmp_Handler=new Handler();
                // Waits 3 s after a failed load before continuing.
                tmp_Handler.postDelayed(new Runnable() {
                    public void run() {
                        if(ADmob_Watch==true)
                        {
                            Intent mainIntent = new Intent(Splash_Screen.this, HomeActivity.class);
                            ADmob_Watch=false;
                            Splash_Screen.this.startActivity(mainIntent);
                            Splash_Screen.this.finish();

                        }

                    }
                },3000);


            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if(ADmob_Watch==true)
                {
                    Intent mainIntent = new Intent(Splash_Screen.this, HomeActivity.class);
                    ADmob_Watch=false;
                    Splash_Screen.this.startActivity(mainIntent);
                    Splash_Screen.this.finish();

                }

            }
        });




        Handler tmp_Handler=new Handler();
        // Upper bound: if no ad callback has moved on within 10 s, HomeActivity is opened anyway.
        tmp_Handler.postDelayed(new Runnable() {
            public void run() {
                if(ADmob_Watch==true)
                {
                    Intent mainIntent = new Intent(Splash_Screen.this, HomeActivity.class);
                    ADmob_Watch=false;
                    Splash_Screen.this.startActivity(mainIntent);
                    Splash_Screen.this.finish();

                }

            }
        },10000);


    }

    // Leaving the splash stops the pending paths, so HomeActivity does not open after the user left.
    @Override
    protected void onDestroy() {
        ADmob_Watch=false;
        super.onDestroy();
    }
}
