// Stand-in for Google Play services' place picker (see README): the picker screen belongs to the
// device's Play services app, so this only builds the intent that asks for it and reads the picked
// place back from the result intent's extras.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** The result intent's extras. */
    public static final String EXTRA_NAME = "name", EXTRA_ADDRESS = "address", EXTRA_PHONE = "phone",
            EXTRA_WEBSITE = "website", EXTRA_LATITUDE = "latitude", EXTRA_LONGITUDE = "longitude",
            EXTRA_ATTRIBUTIONS = "attributions";

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }

    public static Place getPlace(Context context, Intent data) {
        String website = data.getStringExtra(EXTRA_WEBSITE);
        return new Place(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_ADDRESS),
                data.getStringExtra(EXTRA_PHONE), website == null ? null : Uri.parse(website),
                new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0), data.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static String getAttributions(Intent data) {
        return data.getStringExtra(EXTRA_ATTRIBUTIONS);
    }
}
