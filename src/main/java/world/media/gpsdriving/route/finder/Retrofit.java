/*
 * Lazily builds one Retrofit client for the directions REST host, with Gson conversion and
 * 3-minute read and write timeouts. It exposes getRoute, which sends origin and destination as
 * query parameters with sensor set to false.
 */
package world.media.gpsdriving.route.finder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class Retrofit {
    public static final String REST_HOST = "http://maps.googleapis.com/maps/api/directions/";
    private static volatile RetrofitInterface retrofitInterface = null;

    interface RetrofitInterface {
        @GET("json")
        Call<RouteModel> getRoute(@Query("origin") String source, @Query("destination") String destination, @Query("sensor") boolean sensor);
    }

    private static RetrofitInterface getRetrofitApi() {
        // The first call builds the client, and later calls reuse the cached interface.
        if (retrofitInterface == null) {
            retrofitInterface = new retrofit2.Retrofit.Builder().baseUrl(REST_HOST).client(new OkHttpClient.Builder().readTimeout(3, TimeUnit.MINUTES).writeTimeout(3, TimeUnit.MINUTES).build()).addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitInterface.class);
        }
        return retrofitInterface;
    }


    /**
     * Returns an unexecuted Call; the caller must execute or enqueue it to get the RouteModel.
     */
    public static Call<RouteModel> getRoute(String source,String destination) {
        return getRetrofitApi().getRoute(source,destination,false);
    }



}
