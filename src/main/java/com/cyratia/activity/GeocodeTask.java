/*
 * Looks up a street address for a waypoint's coordinates and asks for at most one match. The first
 * match goes to the activity's UI handler as a UiActionTask with code 8. Lookup exceptions are
 * only printed, so then nothing is posted, just as when no address is found.
 */
package com.cyratia.activity;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import java.util.List;

import task.BackgroundTask;

final class GeocodeTask extends BackgroundTask
{
    final WayPointListActivity activity;
    final double latitude, longitude;
    final TextView addressView;


    @Override
    public final void execute()
    {
        Geocoder geocoder = new Geocoder(activity.activityRef);

        try
        {
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if(list.size() > 0)
            {
                Address address = list.get(0);
                activity.uiHandler.post(new UiActionTask(this, address, 8));
            }
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    GeocodeTask(WayPointListActivity l, double lat, double lon, TextView v)
    {
        super();
        activity = l;
        latitude = lat;
        longitude = lon;
        addressView = v;
    }
}
