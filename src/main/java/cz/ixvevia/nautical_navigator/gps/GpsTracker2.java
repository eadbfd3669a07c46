/*
 * Repeats GpsTracker's public surface: the same status codes, Bundle keys, update intervals and
 * eagerly created singleton, and the registration, locating, lifecycle and location callback
 * methods. Every method body here is empty, so calls return without effect, no Handler is ever
 * messaged and no Google API client is built. A caller switched to this class keeps compiling but
 * receives no location messages.
 */
package cz.ixvevia.nautical_navigator.gps;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;

public class GpsTracker2 implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener 
{
    protected static final String TAG = "GpsTracker";
    public static final String GPS_STATUS = "gps status";
    
    /**
     * Holds the same int values as GpsTracker.GPS_STATUS_MESSAGE, but it is a separate type, so
     * the two enums are not interchangeable.
     */
    public enum GPS_STATUS_MESSAGE
    {
        UPDATED(0),
        CONNECTED(1),
        SUSPENDED(2),
        FAILED(3);

        private final int value;

        private GPS_STATUS_MESSAGE(int newValue)
        {
            value = newValue;
        }

        public int getValue() { return value; }
    }
    
    public static final String GPS_LOCATION = "gps location";

    private static final long UPDATE_INTERVAL_IN_MILLISECONDS   = 1000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private static final GpsTracker2 instance = new GpsTracker2();
   
    /**
     * Same guard as GpsTracker: instance is null during static initialization, so only a later
     * construction throws; unlike GpsTracker, nothing else runs here.
     */
    private GpsTracker2()
    {
        if (instance != null)
        {
            throw new IllegalStateException("Already instantiated");
        }
    }
    
    public static GpsTracker2 getInstance()
    {
        return instance;
    }

    public void registerHandler(Handler hnd)
    {
    }
    
    public void deregisterHandler(Handler hnd)
    {
    }
    
    public void startLocating()
    {
    }
   
    public void stopLocating()
    {
    }

    protected void startLocationUpdates() 
    {
    }   

    protected void stopLocationUpdates() 
    {
    }        
    
    public void onStart()
    {
    }
    
    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onStop()
    {
    }

    @Override
    public void onConnected(Bundle connectionHint) 
    {
    }

    @Override
    public void onLocationChanged(Location location) 
    {
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
    }
   
}
