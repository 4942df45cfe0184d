/*
 * Lets the user pick a source and a destination with the Play Services place picker, shows each as
 * a text summary and a static map image, and launches DistanceActivity with both coordinates. A
 * tap on either picker button records which end is being chosen in the source flag, then goes
 * through requestPermission, pickPlace and onActivityResult to onPlace, which stores the Place in
 * the matching field according to that flag. onDistance refuses to continue until both summaries
 * are filled, then either shows the interstitial, whose close callback starts DistanceActivity and
 * reloads the ad, or starts it directly. Both paths send each point as a "lat,lng" string under
 * extra_source and extra_destination.
 */
package world.media.gpsdriving.route.finder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import world.media.gpsdriving.route.finder.utils.Utility;

public class TwoLocationsActivity extends AppCompatActivity {

    /**
     * Request code matched in onRequestPermissionsResult to route a location-permission answer.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * Identifies the place picker's result in onActivityResult.
     */
    private static final int PLACE_PICKER_REQUEST = 1001;

    private TextView tvSource, tvDestination;

    private LinearLayout layoutSourceSelect, layoutSourceLocation, layoutDestinationSelect, layoutDestinationLocation;

    private ImageView ivMapSource, ivMapDestination;

    /**
     * Set by onPlace; onDistance and the ad's close callback read both, so both must hold places
     * before a distance is requested.
     */
    private Place placeSource, placeDestination;

    /**
     * Remembered by requestPermission so the permission result callback can hand the same values
     * back.
     */
    private int clientRequestCode;
    private String permissionBeingAsked;

    /**
     * True while picking the source and false for the destination; it is set before the picker
     * opens and read in onPlace when the result returns, both to store the place and to choose the
     * map image.
     */
    private boolean source;
    Context mContext;
    InterstitialAd mInterstitialAd1;
    Toolbar toolbar;
    TextView toolBarTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_locations_activity);
        mContext=this;
        setActionbar();
        // Loads the banner and the first interstitial; onDistance checks isLoaded on it, so it
        // must exist before any tap.
        Admobload();

        ivMapDestination = findViewById(R.id.ivMapDestination);
        ivMapSource = findViewById(R.id.ivMapSource);

        tvSource = findViewById(R.id.tvSource);
        tvDestination = findViewById(R.id.tvDestination);

        layoutSourceSelect = findViewById(R.id.linearSourceSelect);
        layoutSourceLocation = findViewById(R.id.linearSourceLocation);
        layoutDestinationSelect = findViewById(R.id.linearDestinationSelect);
        layoutDestinationLocation = findViewById(R.id.linearDestinationLocation);
    }

    private void setActionbar() {

        toolbar = findViewById(R.id.mainTool);
        toolBarTitle=findViewById(R.id.toolTitle);
        toolBarTitle.setText("Select Two Location");

        ImageView arrow=findViewById(R.id.arrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);


    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
    private void Admobload() {
        AdView mAdView = findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);


        mInterstitialAd1 = new InterstitialAd(this);
        mInterstitialAd1.setAdUnitId(getString(R.string.interstitial_id));
        mInterstitialAd1.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdClosed() {

                // Reached only after onDistance showed the ad, which it does only once both
                // summaries are filled, so placeSource and placeDestination are set here.
                Intent intent = new Intent(TwoLocationsActivity.this, DistanceActivity.class);

                // At least two integer digits and at most five decimals. For example, 7.123456789
                // becomes "07.12346" and -0.5 becomes "-00.5", with a dot whatever the device's locale.
                DecimalFormat df = new DecimalFormat("00.#####", DecimalFormatSymbols.getInstance(Locale.US));
                String srcLatLng = df.format(placeSource.getLatLng().latitude)+","+df.format(placeSource.getLatLng().longitude);
                String destLatLng = df.format(placeDestination.getLatLng().latitude)+","+df.format(placeDestination.getLatLng().longitude);

                intent.putExtra("extra_source", srcLatLng);
                intent.putExtra("extra_destination", destLatLng);

                startActivity(intent);
                // An interstitial is shown once per load, so a fresh request lets the next
                // distance tap show one again.
                requestReloadInterstitial();
                // Code to be executed when the interstitial ad is closed.
            }

        });

        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
    }

    protected void requestReloadInterstitial() {
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
    }
    public void onSourceLocation(View view) {
        source = true;

        // Both buttons use the same request code; the source flag, not the code, tells the result
        // which end it belongs to.
        requestPermission(PERMISSIONS_REQUEST_CODE, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void onDestinationLocation(View view) {
        source = false;

        requestPermission(PERMISSIONS_REQUEST_CODE, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void onDistance(View view) {
        // An empty summary means no place was chosen for that end; onPlace always appends
        // coordinates, so a picked place never leaves it empty.
        if(tvSource.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(mContext,"Please select source location", 100).show();
            return;
        }

        if(tvDestination.getText().toString().equalsIgnoreCase("")){
            Toast.makeText(mContext,"Please select destination location", 100).show();
            return;
        }
        // With an ad ready, navigation is deferred to onAdClosed; otherwise it starts here at
        // once.
        if(mInterstitialAd1.isLoaded())
        {
            mInterstitialAd1.show();
        }
        else
        {
            Intent intent = new Intent(this, DistanceActivity.class);

            // Same formatting as the ad-close path, so DistanceActivity receives identical strings
            // either way.
            DecimalFormat df = new DecimalFormat("00.#####", DecimalFormatSymbols.getInstance(Locale.US));
            String srcLatLng = df.format(placeSource.getLatLng().latitude)+","+df.format(placeSource.getLatLng().longitude);
            String destLatLng = df.format(placeDestination.getLatLng().latitude)+","+df.format(placeDestination.getLatLng().longitude);

            intent.putExtra("extra_source", srcLatLng);
            intent.putExtra("extra_destination", destLatLng);

            startActivity(intent);
        }
    }


    public void onPermissionGranted(int requestCode, String grantedPermission) {
        pickPlace();
    }

    private void pickPlace() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            // build can throw when Play Services is missing or needs an update; both cases only
            // show the exception's message.
            Intent intent = builder.build(this);
            startActivityForResult(intent, PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException e) {
            showToast(e.getLocalizedMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            showToast(e.getLocalizedMessage());
        }
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_PICKER_REQUEST) {
            // A cancelled picker returns another result code and leaves the previous selection as
            // it was.
            if (resultCode == RESULT_OK) {
                Place place = PlacePicker.getPlace(this, data);
                onPlace(place, data);
            }
        }
    }

    private void onPlace(Place place, Intent data){
        PlacePicker.getAttributions(data);

        StringBuilder stBuilder = new StringBuilder();

        // TextUtils.isEmpty treats null and "" alike, so missing fields add no blank lines; each
        // present field ends with <br>, so fromHtml puts it on its own line.
        if (!TextUtils.isEmpty(place.getName()))
            stBuilder.append(place.getName()).append("<br>");

        if (!TextUtils.isEmpty(place.getAddress()))
            stBuilder.append(place.getAddress()).append("<br>");

        if (!TextUtils.isEmpty(place.getPhoneNumber()))
            stBuilder.append(place.getPhoneNumber()).append("<br>");

        if (place.getWebsiteUri() != null) {
            stBuilder.append(place.getWebsiteUri()).append("<br>");
        }

        // Scientific notation with up to five fraction digits and the device locale's symbols; for
        // example, 12.345 becomes "1.2345E1" and 0.5 becomes "5E-1".
        DecimalFormat df = new DecimalFormat("0.#####E0");
        stBuilder.append(df.format(place.getLatLng().latitude)+", "+df.format(place.getLatLng().longitude));

        if(source){
            placeSource = place;

            tvSource.setText(Html.fromHtml(stBuilder.toString()));
            layoutSourceSelect.setVisibility(View.GONE);
            layoutSourceLocation.setVisibility(View.VISIBLE);
        }
        else{
            placeDestination = place;

            tvDestination.setText(Html.fromHtml(stBuilder.toString()));
            layoutDestinationSelect.setVisibility(View.GONE);
            layoutDestinationLocation.setVisibility(View.VISIBLE);
        }

        // Static map centred on the place at zoom 16 and 400x300 pixels, with a red medium marker
        // at the same coordinates.
        String urlnew="http://maps.google.com/maps/api/staticmap?center="+
                place.getLatLng().latitude+","+place.getLatLng().longitude+"&zoom=16&size=400x300&sensor=false"+
                "&markers=size:mid|color:0xff0000|label:|"+
                place.getLatLng().latitude+","+place.getLatLng().longitude;

        // Glide fetches the image asynchronously and puts it in the view for whichever end the
        // source flag names.
        Glide.with(this)
                .load(urlnew)
                .into(source ? ivMapSource : ivMapDestination);
    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case PERMISSIONS_REQUEST_CODE:
                // One permission is asked at a time, so only the first entry of the results is
                // read.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    onPermissionGranted(clientRequestCode, permissionBeingAsked);
                else
                    onPermissionDenied(clientRequestCode, permissionBeingAsked);
                break;
            default:
                break;
        }
    }

    public void onPermissionDenied(int requestCode, String grantedPermission) {
    }

    protected void requestPermission(int requestCode, String permission) {
        // Stored before any branch so every path, including the later system callback, reports the
        // same code and permission.
        permissionBeingAsked = permission;
        clientRequestCode = requestCode;

        // Before Android 6.0 (API 23), permissions are granted at install time, so the picker
        // opens straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionGranted(clientRequestCode, permissionBeingAsked);
            return;
        }

        // When the permission is not granted, no system prompt appears; the dialog's button sends
        // the user to the app's settings screen, and the picker stays closed until a picker button
        // is tapped again after granting.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(clientRequestCode, permissionBeingAsked);
        } else {
            // Permission missing: send the user to the app settings to grant it
            Utility.showPermissionRequiredDialog(TwoLocationsActivity.this, "Permission Required",
                    "Please grant required permissions in Application Settings under Permissions",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Utility.openAppSettings(mContext);
                        }
                    });
        }
    }
}
