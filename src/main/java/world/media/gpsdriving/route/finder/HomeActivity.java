/*
 * Home screen that shows a banner ad, preloads an interstitial ad and, on the start button, checks
 * location permission before opening TwoLocationsActivity, either directly or after the
 * interstitial is closed. When the device is online, a background task posts this app's package
 * name to a remote endpoint and parses the JSON "data" array into link entries, leaving out this
 * app's own package. It then shuffles the entries and signals a main-thread Handler, which builds
 * a horizontal list of them. Tapping a list entry opens its store page. Pressing back opens
 * Activity_Exit and finishes this screen.
 */
package world.media.gpsdriving.route.finder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class HomeActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView toolBarTitle;

    String App_package_name;

    InterstitialAd mInterstitialAd, mInterstitialAd1;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_LOCATION_PERMISSIONS = 103;

    String link = "http://www.frontlinks.example/apps/front.php";
    String frontserverstring;
    /**
     * Entries in server order, filled by getFrontLinkData; the next list holds the shuffled copy
     * that is shown, and randomnumber records which indexes the shuffle has already drawn.
     */
    ArrayList<ExitItem.AllLinkData> front_link_first_array_data = new ArrayList<ExitItem.AllLinkData>();
    ArrayList<ExitItem.AllLinkData> front_link_final_array_data = new ArrayList<ExitItem.AllLinkData>();
    ArrayList<Integer> randomnumber;
    /**
     * Holder for the row being bound in getView; it is reassigned for every row, so it is only
     * valid inside one getView call.
     */
    RecordHolder RecordHolder;

    DisplayImageOptions display_image_options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private Context mContext;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        setActionbar();
        Admobload();

        mContext = this;

        // The loader must be initialised before the adapter calls displayImage; every loading,
        // empty-URI or failed image shows the same placeholder, images are cached in memory and on
        // disk, and RGB_565 stores 2 bytes per pixel.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        display_image_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.exit_sample_loading)
                .showImageForEmptyUri(R.drawable.exit_sample_loading)
                .showImageOnFail(R.drawable.exit_sample_loading).cacheInMemory(
                        true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // With no active connection no fetch is made, so watchfrontLink never runs on this screen.
        if (isOnline()) {
            new FrontLinkDataFetch().execute();
        }

    }

    private void setActionbar() {
        toolbar = findViewById(R.id.mainTool);
        toolBarTitle = findViewById(R.id.toolTitle);
        // The title is drawn in the custom TextView, so the toolbar's own title is turned off
        // below to avoid showing it twice.
        toolBarTitle.setText(getResources().getString(R.string.app_name));
        ImageView arrow = findViewById(R.id.arrow);
        arrow.setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void Admobload() {
        AdView mAdView = findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd1 = new InterstitialAd(this);
        mInterstitialAd1.setAdUnitId(getString(R.string.interstitial_id));
        // Only closing matters here: a failed or pending load leaves isLoaded false, and onStart
        // then navigates without the ad.
        mInterstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // Navigation happens on close, so the ad is seen before the next screen; reloading
                // prepares a fresh ad for the next tap.
                startActivity(new Intent(HomeActivity.this, TwoLocationsActivity.class));
                requestReloadInterstitial();
            }
        });

        mInterstitialAd1.loadAd(new AdRequest.Builder().build());

    }


    protected void requestReloadInterstitial() {
        mInterstitialAd1.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_like:
                gotoStore();
                break;
        }
        return true;
    }



    public void gotoStore() {
        // Tries the store app's market URI first and falls back to the web page when no app can
        // handle it.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    public void onStart(View view) {
        // Below API 23 permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            if (mInterstitialAd1.isLoaded()) {
                mInterstitialAd1.show();
            } else {
                startActivity(new Intent(this, TwoLocationsActivity.class));
            }

        } else {
            // Returns false when a request dialog was launched; nothing navigates then, and the
            // user must tap again after granting.
            if (checkAndRequestLocationPermissions()) {
                if (mInterstitialAd1.isLoaded()) {
                    mInterstitialAd1.show();
                } else {
                    startActivity(new Intent(this, TwoLocationsActivity.class));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it routes through the exit screen and removes this one
        // from the stack.
        startActivity(new Intent(this, Activity_Exit.class));
        finish();
    }



    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts as online only when an active network exists and reports connected, not merely
        // connecting.
        if (netInfo != null && netInfo.isConnectedOrConnecting()
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Adds one inflated strip to front_page_link on each call; it is called at most once per
     * fetch, and an empty list leaves the container untouched.
     */
    private void watchfrontLink(final ArrayList<ExitItem.AllLinkData> data) {
        // a single horizontal list holds all the links
        if (data.size() > 0) {
            RelativeLayout front_page_layout = findViewById(R.id.front_page_link);
            front_page_layout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.front_link_layout, null);
            front_page_layout.addView(view);
            HorizontalListView front_page_listView = view.findViewById(R.id.front_page_horizontallistView);
            HorizontalListAdapter front_link_HorizontalListAdapter = new HorizontalListAdapter(mContext, R.layout.front_link_listitem, data);
            front_page_listView.setAdapter(front_link_HorizontalListAdapter);
            front_page_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                    // arg2 is the tapped position and indexes the same list the adapter shows, so
                    // it maps to the right package.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + data.get(arg2).getPkgName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + data.get(arg2).getPkgName())));
                    }
                }
            });
        }
    }

    /**
     * Binds each entry's icon and name into a row, reusing recycled rows through the holder stored
     * in the row's tag.
     */
    private class HorizontalListAdapter extends ArrayAdapter<ExitItem.AllLinkData> {
        int layoutId;
        Context context;
        ArrayList<ExitItem.AllLinkData> temp_data = new ArrayList<ExitItem.AllLinkData>();

        public HorizontalListAdapter(Context mcontext, int layoutResourceId, ArrayList<ExitItem.AllLinkData> data) {
            super(mcontext, layoutResourceId, data);
            layoutId = layoutResourceId;
            context = mcontext;
            temp_data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // saved in its tag avoids repeated findViewById calls.
            if (row == null) {
                row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
                RecordHolder = new RecordHolder();
                RecordHolder.front_page_appicon = row
                        .findViewById(R.id.front_page_appicon);
                RecordHolder.front_page_appname = row.findViewById(R.id.front_page_appname);
                row.setTag(RecordHolder);
            } else {
                // recycle
                RecordHolder = (RecordHolder) row.getTag();
            }

            // Scales the icon between 100% and 90% about its centre, 600 ms each way, reversing
            // forever, so the icon pulses.
            ScaleAnimation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            RecordHolder.front_page_appicon.startAnimation(anim);
            anim.setDuration(600);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);



            // temp_data is the same list passed to super, so position indexes it the same way as
            // getItem.
            final ExitItem.AllLinkData temp = temp_data.get(position);
            imageLoader.displayImage(temp.getAppIcon(),
                    RecordHolder.front_page_appicon, display_image_options);
            RecordHolder.front_page_appname.setText(temp.getAppName());


            return row;
        }
    }

    private class FrontLinkDataFetch extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {

            super.onPreExecute();
        }

        /**
         * Runs the network request and shuffle off the main thread; it never touches views and
         * reports only through front_link_Handler.
         */
        protected Void doInBackground(Void... params) {
            try {
                getFrontLinkData();

                if (front_link_first_array_data.size() > 0) {
                    Random rand = new Random();
                    front_link_final_array_data = new ArrayList<ExitItem.AllLinkData>(front_link_first_array_data.size());
                    randomnumber = new ArrayList<Integer>(front_link_first_array_data.size());
                    // i advances only when a new index is drawn, so the result is a permutation:
                    // with 3 entries, draws 2, 2, 0, 1 skip the second 2 and give order [2, 0, 1].
                    for (int i = 0; i < front_link_first_array_data.size(); ) {

                        int number = rand.nextInt(front_link_first_array_data.size());

                        if (randomnumber.contains(number)) {
                            continue;
                        }

                        randomnumber.add(number);
                        ExitItem.AllLinkData temp = front_link_first_array_data.get(number);
                        front_link_final_array_data.add(temp);
                        i++;
                    }
                }
                // Message 0 means the shuffled list is ready; 99 reports an exception, which the
                // handler ignores.
                front_link_Handler.sendMessage(front_link_Handler.obtainMessage(0));
            } catch (Exception exp) {
                front_link_Handler.sendMessage(front_link_Handler.obtainMessage(99));

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may change views.
     */
    private Handler front_link_Handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Nothing is shown when the server returned no entries or only this app's own
                    // package.
                    if (front_link_final_array_data.size() > 0) {

                        watchfrontLink(front_link_final_array_data);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the package name as a form field and appends each returned entry with AppName, PkgName
     * and AppIcon to front_link_first_array_data.
     */
    private void getFrontLinkData() {
        ArrayList<NameValuePair> nameValuePairs;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(link);
        try {
            nameValuePairs = new ArrayList<NameValuePair>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext
                    .getPackageName()));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            try {
                // If the request throws, frontserverstring keeps its earlier value, null on the
                // first run, and parsing below then fails.
                frontserverstring = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            } catch (Exception e) {
                e.toString();
            }

            Log.i("Response : ", frontserverstring);
            JSONObject jobj = new JSONObject(frontserverstring);
            JSONArray front_jarray = jobj.getJSONArray("data");

            for (int i = 0; i < front_jarray.length(); i++) {

                JSONObject json_data = front_jarray.getJSONObject(i);
                String apk_name = json_data.getString("AppName");
                String pkg_name = json_data.getString("PkgName");
                String apk_img = json_data.getString("AppIcon");

                // Entries for this app's own package are skipped so the strip never links to
                // itself.
                App_package_name = getApplicationContext().getPackageName().trim();

                if (!pkg_name.equals(App_package_name)) {

                    ExitItem.AllLinkData adList = new ExitItem.AllLinkData();

                    adList.setAppName(apk_name);
                    adList.setPkgName(pkg_name);
                    adList.setAppIcon(apk_img);

                    front_link_first_array_data.add(adList);

                    // The same growing list is handed over after each add, so the receiver sees
                    // all entries added so far.
                    ExitItem.AllLinkData.setFrontLinkData(front_link_first_array_data);
                }
            }
        } catch (JSONException e) {

        } catch (IOException e) {
        }
    }

    static class RecordHolder {
        TextView front_page_appname;
        ImageView front_page_appicon;
    }

    /**
     * Returns true only when fine location is already granted; otherwise it starts the system
     * request and returns false.
     */
    public boolean checkAndRequestLocationPermissions() {
        int location_permission = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION);
        List<String> lst_permissions_needed = new ArrayList<String>();

        if (location_permission != PackageManager.PERMISSION_GRANTED) {
            lst_permissions_needed.add(ACCESS_FINE_LOCATION);
        }

        if (lst_permissions_needed.isEmpty()) {
            return true;
        }

        ActivityCompat.requestPermissions(this, lst_permissions_needed.toArray(new String[lst_permissions_needed.size()]), REQUEST_ID_LOCATION_PERMISSIONS);
        return false;
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_LOCATION_PERMISSIONS:
                Map<String, Integer> perms = new HashMap<String, Integer>();

                // Preset as granted so that a permission missing from the result arrays does not
                // count as denied.
                perms.put(ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // An empty result means the request was interrupted, and nothing is done.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // If the rationale should be shown, OK asks again and Cancel does nothing;
                        // otherwise the user must enable the permission in settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION)) {

                            showDialogOK("Storage Permission required for this app", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkAndRequestLocationPermissions();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }
}
