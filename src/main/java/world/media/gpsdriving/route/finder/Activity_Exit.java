/*
 * Shows an exit screen that offers other apps in a grid alongside confirm and cancel buttons.
 * onCreate wires the buttons and sets up the image loader, then starts AllLinkDataFetch only if a
 * network is up. The task posts this app's package name to a server, keeps the returned entries
 * for other packages, and shuffles them into a second list. It then messages handle_link_exit on
 * the main thread, which passes the shuffled list to watchLink to fill the grid through
 * GridViewAdapter. Tapping a tile opens that package's store listing.
 */
package world.media.gpsdriving.route.finder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Activity_Exit extends Activity {
    /**
     * Endpoint the background fetch posts to; getExitLinkData skips the request entirely when this
     * is empty.
     */
    String allapplink = "http://apps.example/AppExit/appexit.php";
    /**
     * Filled by getExitLinkData on the background thread in server order, leaving out entries for
     * this app's own package.
     */
    ArrayList<ExitItem.AllLinkData> firstarray_data_exit = new ArrayList<>();
    /**
     * Shuffled copy of firstarray_data_exit built in doInBackground and read by the handler on the
     * main thread after message 0; the grid shows this list.
     */
    ArrayList<ExitItem.AllLinkData> finalarray_data_exit = new ArrayList<>();
    Context context;
    Button yes_exit;
    Button cancel_exit;
    String serverstring;
    String appPkg_name;
    /**
     * Indices already taken during the shuffle; used to reject repeated draws.
     */
    ArrayList<Integer> randomArray;
    GridView gridView_exit;
    /**
     * Holder for the row currently being bound; the adapter overwrites it on every getView call,
     * so it only means something within one call.
     */
    RecordHolder RecordHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exit_link_layout);
        context = this;
        yes_exit = findViewById(R.id.yes);
        cancel_exit = findViewById(R.id.close);
        // Confirming exit sends the task to the back and then kills this process, so the app exits
        // fully rather than returning to an earlier screen.
        yes_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                moveTaskToBack(true);
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                System.exit(0);
                finish();
            }
        });
        // Cancel starts HomeActivity and finishes this screen so it is not left on the back stack.
        cancel_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        getApplicationContext(),HomeActivity.class);
                startActivity(i);
                finish();
            }
        });
        // The loader must be initialised before the grid adapter calls displayImage; doing it
        // here, before the fetch starts, keeps that order.
        imageLoader.init(ImageLoaderConfiguration.createDefault(Activity_Exit.this));
        // Loading, empty URI and failure all show the same placeholder; RGB_565 uses two bytes per
        // pixel instead of four, with no transparency.
        display_image_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.exit_sample_loading)
                .showImageForEmptyUri(R.drawable.exit_sample_loading)
                .showImageOnFail(R.drawable.exit_sample_loading)
                .cacheInMemory(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Without a connection no fetch is started, so the grid stays empty and only the alert
        // appears.
        if (isOnline()) {
            new AllLinkDataFetch().execute();
        } else {
            String mess = "Please Connect Internet !!!!";
            dialog_message(mess);
        }

    }

    /**
     * Runs the network fetch and shuffle off the main thread, then reports back through
     * handle_link_exit rather than onPostExecute.
     */
    private class AllLinkDataFetch extends AsyncTask<Void, Void, Void> {

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(Void[] params) {
            try {

                // Populates firstarray_data_exit; JSON and IO errors are caught inside it, so
                // those cases still end in message 0 with whatever entries were added.
                getExitLinkData();
                if (firstarray_data_exit.size() > 0) {
                    Random random = new Random();
                    finalarray_data_exit = new ArrayList<ExitItem.AllLinkData>(
                            firstarray_data_exit.size());
                    randomArray = new ArrayList<Integer>(
                            firstarray_data_exit.size());
                    // Builds a random permutation by rejection: j advances only when an unused
                    // index is drawn. For 3 entries, draws 2, 2, 0, 1 give the order [2, 0, 1],
                    // with the second 2 skipped. Repeats become more likely as the list fills.
                    for (int j = 0; j < firstarray_data_exit.size(); ) {
                        int onerandomnumber = random.nextInt(firstarray_data_exit.size());
                        if (randomArray.contains(onerandomnumber)) {
                            continue;
                        }
                        randomArray.add(onerandomnumber);
                        ExitItem.AllLinkData temp = firstarray_data_exit.get(onerandomnumber);
                        finalarray_data_exit.add(temp);
                        j++;
                    }
                }
                // Results go through the handler because the grid can only be touched on the main
                // thread.
                handle_link_exit.sendMessage(handle_link_exit.obtainMessage(0));
            } catch (Exception e) {
                // Any other exception reports code 99, which the handler has no case for, so
                // nothing is drawn.
                handle_link_exit.sendMessage(handle_link_exit.obtainMessage(99));
            }
            return null;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there. Only code 0 draws, and only when the shuffled list is non-empty.
     */
    private Handler handle_link_exit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (finalarray_data_exit.size() > 0) {
                        watchLink(finalarray_data_exit);
                    }
                    break;
            }
        }

    };

    /**
     * Posts this app's package name as a form field and turns each element of the response's data
     * array into an AllLinkData. Elements whose PkgName matches this app are skipped.
     */
    private void getExitLinkData() {
        if (!allapplink.equals("")) {
            HttpClient httpclient = new DefaultHttpClient();
            // Relaxes StrictMode for the calling thread so the blocking request is allowed; the
            // only caller here is the AsyncTask worker.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpPost httppost = new HttpPost(allapplink);

            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        3);
                nameValuePairs.add(new BasicNameValuePair("packagename",
                        context.getPackageName()));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        nameValuePairs);
                httppost.setEntity(entity);
                HttpResponse response;

                // A failed request is swallowed, leaving serverstring with its previous value
                // (null on first run), and parsing goes ahead on that.
                try {
                    response = httpclient.execute(httppost);
                    serverstring = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    e.toString();
                }
                JSONObject json = new JSONObject(serverstring);
                JSONArray jArray = json.getJSONArray("data");
                // Each element needs AppName, PkgName and AppIcon strings. A missing key throws
                // JSONException, which ends the loop and keeps the entries already added.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    String appName = json_data.getString("AppName");
                    String pkgName = json_data.getString("PkgName");
                    String appIcon = json_data.getString("AppIcon");
                    appPkg_name = Activity_Exit.this.getApplicationContext().getPackageName().trim();
                    if (!pkgName.equals(appPkg_name)) {
                        ExitItem.AllLinkData allLinkData = new ExitItem.AllLinkData();
                        allLinkData.setAppName(appName);
                        allLinkData.setPkgName(pkgName);
                        allLinkData.setAppIcon(appIcon);
                        firstarray_data_exit.add(allLinkData);
                        // Publishes this same list object as the static exit list, so later
                        // additions are visible through ExitItem as well; the call repeats per
                        // entry with the same reference.
                        ExitItem.AllLinkData.setExitLinkData(firstarray_data_exit);
                    }
                }
            } catch (JSONException e) {
                e.toString();
            } catch (IOException i) {
                i.toString();
            }

        }
    }

    /**
     * Binds the given list to the grid and makes each tile open the store listing for its package.
     */
    private void watchLink(final ArrayList<ExitItem.AllLinkData> data) {
        gridView_exit = findViewById(R.id.gridView_exit);
        GridViewAdapter adapter = new GridViewAdapter(this,
                R.layout.exit_link_listitem, data);
        gridView_exit.setAdapter(adapter);
        gridView_exit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // Tries the store app's URI first; if no activity handles it, falls back to
                    // the web listing for the same package id.
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri
                            .parse("market://details?id="
                                    + data.get(position)
                                    .getPkgName())));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + data.get(position)
                                    .getPkgName())));
                }
            }
        });
    }

    /**
     * Inflates one row per entry from the given layout and fills in its icon and name; exit_data
     * is the same list handed to the super constructor.
     */
    private class GridViewAdapter extends ArrayAdapter<ExitItem.AllLinkData> {
        Context context;
        int ResourceId_layout;
        ArrayList<ExitItem.AllLinkData> exit_data = new ArrayList<>();

        public GridViewAdapter(Context context, int resource,
                               ArrayList<ExitItem.AllLinkData> gridList) {
            super(context, resource, gridList);
            this.ResourceId_layout = resource;
            this.context = context;
            this.exit_data = gridList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // Recycled rows carry their holder in the view tag, so view lookups happen only when a
            // row is first inflated.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                /*
                 * For better performance. Here field RecordHolder is used to cache objects
				 */
                row = inflater.inflate(ResourceId_layout, parent, false);
                RecordHolder = new RecordHolder();
                RecordHolder.exit_page_appicon = row
                        .findViewById(R.id.exit_page_appicon);
                RecordHolder.exit_page_appName = row
                        .findViewById(R.id.exit_page_appname);
                row.setTag(RecordHolder);

            } else {

                RecordHolder = (RecordHolder) row.getTag();
            }
            // Animation For Image
            Animation anim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // Pulses the icon between full and 90% size about its centre, reversing every 600 ms
            // without end.
            RecordHolder.exit_page_appicon.startAnimation(anim);

            anim.setDuration(600);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);

            // position indexes the adapter's list, which is the shuffled list passed to watchLink.
            ExitItem.AllLinkData item = exit_data.get(position);


            // Loads the icon URL asynchronously with the shared options; the placeholder stays
            // until the image arrives or if loading fails.
            imageLoader.displayImage(item.getAppIcon(), RecordHolder.exit_page_appicon, display_image_options);
            RecordHolder.exit_page_appName.setText(item.getAppName());
            // setTextSize with a plain float uses scaled pixels, so this is 18 sp.
            RecordHolder.exit_page_appName.setTextSize(18);
            return row;
        }
    }

    /**
     * Caches a row's two child views; stored as the row's tag.
     */
    static class RecordHolder {
        TextView exit_page_appName;
        ImageView exit_page_appicon;

    }


    /**
     * Shared singleton loader; onCreate initialises it before first use.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions display_image_options;

    /**
     * Returns true only when an active network exists and reports connected-or-connecting,
     * available and connected together; a null active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) Activity_Exit.this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()
                && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a modal alert that the back key cannot dismiss; only OK closes it.
     */
    public void dialog_message(String msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(Activity_Exit.this)
                .create();
        alertDialog.setTitle("Alert !");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Back exits the same way as the confirm button: the task moves to the back, then the process
     * is killed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        moveTaskToBack(true);
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
        System.exit(0);
        finish();
    }
}
