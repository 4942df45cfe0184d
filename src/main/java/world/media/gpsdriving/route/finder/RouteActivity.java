/*
 * Shows the turn-by-turn steps of a route passed in through the launching Intent as a serialized
 * RouteModel, using only the first route's first leg. onCreate sets up the toolbar and ads, then
 * either fills in the start and end addresses and a list of steps or shows an empty message; with
 * no extra at all it toasts and closes. The nested adapter and onNavigation both read that same
 * first leg from the shared routeModel field, and each hands coordinates to an external maps URL.
 * Leaving goes through onBackPressed, which shows the interstitial when one is loaded and lets its
 * close callback finish the activity.
 */
package world.media.gpsdriving.route.finder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class RouteActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller must put a Serializable RouteModel; onCreate casts
     * it back.
     */
    public static final String EXTRA_ROUTE_MODEL = "extra_route_model";

    private TextView tvStartLocation, tvEndLocation, tvEmpty;

    private RecyclerView recyclerView;

    private RouteModel routeModel;
    /**
     * Created and loaded in Admobload; onBackPressed reads it, so Admobload must run in onCreate
     * before any back press can arrive.
     */
    InterstitialAd mInterstitialAd1;
    Toolbar toolbar;
    TextView toolBarTitle;
    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onBackPressed() {
        // A loaded ad is shown instead of finishing; the listener's onAdClosed then calls finish,
        // so the user leaves after the ad either way.
        if(mInterstitialAd1.isLoaded())
            mInterstitialAd1.show();
        else
            finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        setActionbar();
        // Runs before the route checks so the interstitial exists even when the route turns out to
        // be empty.
        Admobload();

        tvStartLocation = findViewById(R.id.tvStartLocation);
        tvEndLocation = findViewById(R.id.tvEndLocation);

        if(getIntent()!=null && getIntent().hasExtra(EXTRA_ROUTE_MODEL)){
            routeModel = (RouteModel) getIntent().getSerializableExtra(EXTRA_ROUTE_MODEL);

            recyclerView = findViewById(R.id.recycler);
            tvEmpty = findViewById(R.id.tvEmpty);

            // The checks short-circuit left to right, so each get(0) runs only after the list it
            // indexes was found non-empty; any failed check shows tvEmpty instead of the list.
            if(!routeModel.isSuccess() || routeModel.getRoutes().size()==0 || routeModel.getRoutes().get(0).getLegs().size()==0
                    || routeModel.getRoutes().get(0).getLegs().get(0).getSteps().size()==0){
                tvEmpty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

            }else {
                tvStartLocation.setText(routeModel.getRoutes().get(0).getLegs().get(0).getStart_address());
                tvEndLocation.setText(routeModel.getRoutes().get(0).getLegs().get(0).getEnd_address());
                tvEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                // The adapter holds no data of its own; it reads routeModel, which is set just
                // above.
                recyclerView.setAdapter(new RouteAdapter());
            }

        }else {
            showToast("Route can not be empty!");
            finish();
        }
    }

    private void setActionbar() {
        toolbar = findViewById(R.id.mainTool);
        toolBarTitle= findViewById(R.id.toolTitle);
        toolBarTitle.setText("Your Distance");
        ImageView arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the toolbar arrow gets the same ad-then-finish
                // behaviour as the system back key.
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);


        // Hides the default title so the custom toolTitle text set above is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }

    private void Admobload() {
        AdView mAdView = findViewById(R.id.banner_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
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
                // Completes the exit begun in onBackPressed when an ad was showing.
                finish();
                // Code to be executed when the interstitial ad is closed.
            }
        });

        mInterstitialAd1.loadAd(new AdRequest.Builder().build());    }

    public void onNavigation(View view) {
        // Uses the first leg's endpoints, the same leg whose addresses onCreate displays.
        RouteModel.Loc startLocation = routeModel.getRoutes().get(0).getLegs().get(0).getStart_location();
        RouteModel.Loc endLocation = routeModel.getRoutes().get(0).getLegs().get(0).getEnd_location();

        // saddr and daddr each take "lat,lng", so whichever app handles this maps link opens
        // directions between the two points.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr="+startLocation.getLat()+","+startLocation.getLng()+"&daddr="+endLocation.getLat()+","+endLocation.getLng())));
    }

    /**
     * Lists the steps of the first leg of the first route; getItemCount and onBindViewHolder index
     * the same list, so every bound position exists.
     */
    class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.ViewHolder>{

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tvFrom, tvTo, tvDistance, tvTravelTime, tvTurn, tvInfo;
            private RelativeLayout rootLayout;

            public ViewHolder(View itemView) {
                super(itemView);

                tvFrom = itemView.findViewById(R.id.tvStartLocation);
                tvTo = itemView.findViewById(R.id.tvEndLocation);

                tvDistance = itemView.findViewById(R.id.tvDistance);
                tvTravelTime = itemView.findViewById(R.id.tvTravelTime);
                tvTurn = itemView.findViewById(R.id.tvTurn);
                tvInfo = itemView.findViewById(R.id.tvInfo);

                rootLayout = itemView.findViewById(R.id.rootLayout);

            }
        }

        @Override
        public RouteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(RouteActivity.this).inflate(R.layout.route_item, null));
        }

        @Override
        public void onBindViewHolder(RouteAdapter.ViewHolder holder, int position) {
            // Declared final so the click listener below can capture this row's step.
            final RouteModel.Step step = routeModel.getRoutes().get(0).getLegs().get(0).getSteps().get(position);

            holder.tvFrom.setText(Html.fromHtml(step.getStart_location().toLocation()));
            holder.tvTo.setText(Html.fromHtml(step.getEnd_location().toLocation()));

            holder.tvDistance.setText("Distance: "+step.getDistance().getText());
            holder.tvTravelTime.setText("Travel Time: "+step.getDuration().getText());
            // Step instructions arrive as HTML, so they are rendered rather than shown with raw
            // tags.
            holder.tvInfo.setText(Html.fromHtml(step.getHtml_instructions()));

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens directions for just this step, from its start point to its end point.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr="+step.getStart_location().getLat()+","+step.getStart_location().getLng()+"&daddr="+step.getEnd_location().getLat()+","+step.getEnd_location().getLng())));
                }
            });
        }

        @Override
        public int getItemCount() {
            return routeModel.getRoutes().get(0).getLegs().get(0).getSteps().size();
        }
    }

}
