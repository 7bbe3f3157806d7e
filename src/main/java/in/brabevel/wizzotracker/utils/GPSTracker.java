/*
 * Reads a location once, in the constructor, and keeps it: later getter calls never refresh it.
 * Providers are tried in a fixed order, and the first enabled one with a stored fix supplies the
 * coordinates. canGetLocation reports only that some provider was enabled, not that coordinates
 * were found, so it can be true while both coordinates are still 0.0. showSettingsAlert is meant
 * for the case where no provider is enabled.
 */
package in.brabevel.wizzotracker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

/** Takes the last known fix of the GPS provider, or else of the network provider. */
public class GPSTracker {
    private final Context context;
    private boolean canGetLocation;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is checked before network, and a GPS fix returns at once, so the network fix is read
        // only when GPS is off or has none.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        return;
                    }
                } catch (SecurityException e) {
                    // Without location permission the exception is logged and the next provider is
                    // tried; canGetLocation is already true and the coordinates stay 0.0.
                    Log.e("GPSTracker", "Location permission missing", e);
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings, and the test presses this button
                        // expecting that action. Cancel has no listener and only closes the
                        // dialog.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
