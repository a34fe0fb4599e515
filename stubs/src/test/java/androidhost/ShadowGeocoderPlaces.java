package androidhost;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the device's geocoding service (Robolectric's own Geocoder shadow answers per
 * instance only): every Geocoder names the nearest of the places a run or test adds.
 */
@Implements(Geocoder.class)
public class ShadowGeocoderPlaces {

    public static final List<Address> sPlaces = new ArrayList<Address>();

    @Resetter
    public static void reset() {
        sPlaces.clear();
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double lat, double lon, int max) {
        Address best = null;
        for (Address a : sPlaces) {
            if (best == null || dist(a, lat, lon) < dist(best, lat, lon)) {
                best = a;
            }
        }
        return best == null ? new ArrayList<Address>() : Collections.singletonList(best);
    }

    private static double dist(Address a, double lat, double lon) {
        return Math.hypot(a.getLatitude() - lat, a.getLongitude() - lon);
    }
}
