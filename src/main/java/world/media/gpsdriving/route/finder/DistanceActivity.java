/*
 * Shows the distance, travel time and end addresses for a source and destination passed in as
 * intent extras. onCreate requests the route, and the response callback fills the summary from the
 * first leg of the first route. A background task then reverse-geocodes every step, writing names
 * into routeModel while the route button is disabled. routeModel is later passed to RouteActivity
 * or used to build a maps navigation link. Two interstitial ads gate the exits: one runs before
 * back navigation finishes, the other before the route screen opens.
 */
package world.media.gpsdriving.route.finder;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class DistanceActivity extends AppCompatActivity {
    /**
     * Intent keys the caller must set; both are required or the screen closes at once.
     */
    public static final String EXTRA_SOURCE = "extra_source";
    public static final String EXTRA_DESTINATION = "extra_destination";
    private static final String TAG = "DistanceActivity.java";
    private LinearLayout linearLayout;
    private TextView tvTravelTime, tvDistance, tvStartLocation, tvEndLocation;
    /**
     * Set from the route response and shared by the UI callback, the geocoding task that names
     * each step, the navigation link, and the extra sent to RouteActivity.
     */
    private RouteModel routeModel;
    private String source;
    private String destination;
    private ProgressBar progressBar;
    Toolbar toolbar;
    TextView toolBarTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance);
        Admobload();
        setActionbar();
        tvStartLocation = findViewById(R.id.tvStartLocation);
        tvEndLocation = findViewById(R.id.tvEndLocation);
        tvDistance = findViewById(R.id.tvDistance);
        tvTravelTime = findViewById(R.id.tvTravelTime);
        linearLayout = findViewById(R.id.linearLayout);
        progressBar = findViewById(R.id.progressBar);

        // Both extras must be present; otherwise there is nothing to route, so a toast is shown
        // and the screen finishes before any request.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_SOURCE) &&
                getIntent().hasExtra(EXTRA_DESTINATION)) {
            source = getIntent().getStringExtra(EXTRA_SOURCE);
            destination = getIntent().getStringExtra(EXTRA_DESTINATION);
            loadDistanceAndTime();
        } else {
            showToast("Source and destination is missing!");
            finish();
        }
    }

    /**
     * Click handler: when the second interstitial is ready it is shown and its close listener
     * opens RouteActivity; otherwise RouteActivity opens right away. Both paths pass routeModel as
     * it stands at that moment.
     */
    public void onViewRoute(View view) {
        if (mInterstitialAd1.isLoaded()) {
            mInterstitialAd1.show();
        } else {
            startActivity(new Intent(this, RouteActivity.class).putExtra("extra_route_model", routeModel));
        }
    }

    // AdMob interstitial ads
    InterstitialAd mInterstitialAd;
    /**
     * Shown before opening the route view, and reloaded after each close so it can show again.
     */
    InterstitialAd mInterstitialAd1;
    /**
     * Loads the banner and two interstitials with the same unit id: the first is tied to leaving
     * the screen, the second to opening the route.
     */
    private void Admobload() {
        AdView mAdView = findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(DistanceActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // Closing the back-press ad completes the back navigation that onBackPressed deferred.
            @Override
            public void onAdClosed() {
                finish();

                
            }

        });
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mInterstitialAd1 = new InterstitialAd(DistanceActivity.this);
        mInterstitialAd1.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // The route opens only after the ad closes, then a fresh ad is requested for the next
            // click.
            @Override
            public void onAdClosed() {
                startActivity(new Intent(DistanceActivity.this, RouteActivity.class).putExtra("extra_route_model", routeModel));
                requestReloadInterstitial();
            }
        });
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
    }
    protected void requestReloadInterstitial() {
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
    }
    private void setActionbar() {
        toolbar = findViewById(R.id.mainTool);
        toolBarTitle = findViewById(R.id.toolTitle);
        toolBarTitle.setText("Your Distance");

        ImageView arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Opens a maps directions URL from the first leg's start and end coordinates; it needs a
     * loaded routeModel with at least one route and leg.
     */
    public void onNavigation(View view) {
        RouteModel.Loc start_location = routeModel.getRoutes().get(0).getLegs().get(0).getStart_location();
        RouteModel.Loc end_location = routeModel.getRoutes().get(0).getLegs().get(0).getEnd_location();
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr=" + start_location.getLat() + "," + start_location.getLng() +
                        "&daddr=" + end_location.getLat() + "," + end_location.getLng())));
    }

    /**
     * Fetches the route asynchronously for the two strings; retrofit2 on Android delivers
     * callbacks on the main thread, so views are updated directly.
     */
    private void loadDistanceAndTime() {
        Retrofit.getRoute(source, destination).enqueue(new retrofit2.Callback<RouteModel>() {
            @Override
            public void onResponse(Call<RouteModel> call, Response<RouteModel> response) {
                // The spinner is hidden first, so every outcome below leaves it off.
                progressBar.setVisibility(View.GONE);
                if (response != null && response.isSuccessful()) {
                    Log.e(TAG, response.raw().toString());
                    routeModel = response.body();
                    if (routeModel != null) {
                        Log.e("Response:", routeModel.toString());
                        // A parsed body can still report a non-success status, which is shown as a
                        // toast.
                        if (routeModel.isSuccess()) {
                            linearLayout.setVisibility(View.VISIBLE);
                            // Only the first leg of the first route is displayed.
                            tvTravelTime.setText(routeModel.getRoutes().get(0).getLegs().get(0).getDuration().getText());
                            tvDistance.setText(routeModel.getRoutes().get(0).getLegs().get(0).getDistance().getText());
                            tvStartLocation.setText(routeModel.getRoutes().get(0).getLegs().get(0).getStart_address());
                            tvEndLocation.setText(routeModel.getRoutes().get(0).getLegs().get(0).getEnd_address());
                            // Step names are filled in after the summary is shown, by a background
                            // task.
                            updateAddress();

                        } else {
                            showToast(routeModel.getStatus() + "");
                        }

                    } else {
                        showToast("Failed to load the data!");
                    }
                } else {
                    showToast("Failed to load Route!");
                }
            }

            @Override
            public void onFailure(Call<RouteModel> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showToast("Failed to load! " + t.toString());
            }
        });
    }

    /**
     * Reverse-geocodes the start and end of every step of the first leg and writes each name into
     * that step's location in routeModel.
     */
    private void updateAddress() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Geocoder geocoder = new Geocoder(DistanceActivity.this, Locale.getDefault());

                for (RouteModel.Step stp : routeModel.getRoutes().get(0).getLegs().get(0).getSteps()) {
                    try {
                        // Coordinates are held as strings and parsed here; an IOException skips
                        // only the current step.
                        stp.getStart_location().setName(getAddress(geocoder, Double.parseDouble(stp.getStart_location().getLat()), Double.parseDouble(stp.getStart_location().getLng())));
                        stp.getEnd_location().setName(getAddress(geocoder, Double.parseDouble(stp.getEnd_location().getLat()), Double.parseDouble(stp.getEnd_location().getLng())));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // The route button waits for the names, so the model is not passed on half-named.
                findViewById(R.id.btnViewRoute).setEnabled(false);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.btnViewRoute).setEnabled(true);
            }
        }.execute();

    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    StringBuilder stringBuilder;
    /**
     * Asks for one address and joins its first address line, sub-locality and city with commas,
     * skipping empty parts. Example: line "12 Main St", no sub-locality, city "Springfield" gives
     * "12 Main St,Springfield". Any failure, including an empty result list, returns what was
     * built so far, possibly an empty string.
     */
    private String getAddress(Geocoder geocoder, double latitude, double longitude) throws IOException {
        stringBuilder = new StringBuilder("");
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            String address = addresses.get(0).getAddressLine(0);
            String city = addresses.get(0).getLocality();
            String subLocality = addresses.get(0).getSubLocality();

            if (!TextUtils.isEmpty(address)) {
                stringBuilder.append(address).append(",");
            }
            if (!TextUtils.isEmpty(subLocality)) {
                stringBuilder.append(subLocality).append(",");
            }
            if (!TextUtils.isEmpty(city)) {
                stringBuilder.append(city);
            }
        } catch (Exception e) {
            e.toString();
        }
        return stringBuilder.toString();
    }

    /**
     * With the first interstitial loaded, back shows it and its close listener finishes; otherwise
     * the screen finishes now.
     */
    @Override
    public void onBackPressed() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
           finish();
        }
    }
}
