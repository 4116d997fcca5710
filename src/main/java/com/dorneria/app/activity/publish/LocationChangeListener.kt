package com.dorneria.app.activity.publish

import android.location.Location
import android.location.LocationListener

/**
 * The screen's location listener. It is only handed to removeUpdates and never registered for
 * updates, so it receives nothing; the location comes from the last known fix.
 */
class LocationChangeListener : LocationListener {
    override fun onLocationChanged(location: Location) {
    }
}
