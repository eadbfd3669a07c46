/*
 * Wraps the Google Play services fused location provider as a single process-wide tracker that
 * forwards fixes and connection state to registered Android Handlers. The owning activity drives
 * the connection through onStart, onResume, onPause and onStop, and the API client then calls
 * onConnected, onLocationChanged, onConnectionSuspended and onConnectionFailed. Each callback
 * sends every registered Handler a Message whose Bundle holds a GPS_STATUS int. For connect and
 * update, the Bundle also holds the Location under GPS_LOCATION. The latest fix is kept for
 * getLastLocation.
 */
package cz.ixvevia.nautical_navigator.gps;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import cz.ixvevia.nautical_navigator.MainActivity;

import java.util.HashSet;

public class GpsTracker implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener 
{
    protected static final String TAG = "GpsTracker";
    public static final String GPS_STATUS = "gps status";
    
    /**
     * Codes sent as ints under GPS_STATUS; receivers compare against getValue(), so the numbers,
     * not the names, are what the messages carry.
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
    /**
     * Integer division: 1000 / 2 allows updates no faster than every 500 ms, while 1000 ms is the
     * preferred interval.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Starts true, so updates begin on connect without a startLocating call, and startLocating
     * does nothing until stopLocating has cleared the flag.
     */
    private Boolean mRequestingLocationUpdates = true;
   
    /**
     * Created eagerly when the class loads; the constructor then builds the API client, which
     * reads MainActivity.activity, so that field has to be set before GpsTracker is first used.
     */
    private static final GpsTracker instance = new GpsTracker();
   
    // handlers
    private HashSet<Handler> statusUpdateHandlerList = new HashSet<Handler>();
    // gps providers
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mCurrentLocation;

    // private, because we use singleton pattern
    private GpsTracker()
    {
        // During the static initializer instance is still null, so the first construction passes;
        // any later construction, for example through reflection, throws.
        if (instance != null)
        {
            throw new IllegalStateException("Already instantiated");
        }

        buildGoogleApiClient();
    }
    
    public static GpsTracker getInstance()
    {
        return instance;
    }

    /**
     * register handler to get informed about updates
     * @param hnd The Handler which wants to be informed about updates
     */
    public void registerHandler(Handler hnd)
    {
        this.statusUpdateHandlerList.add(hnd);
    }
    
    public void deregisterHandler(Handler hnd)
    {
        this.statusUpdateHandlerList.remove(hnd);
    }
    
    protected synchronized void buildGoogleApiClient() 
    {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(MainActivity.activity)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
   
        createLocationRequest();
    }
      
    protected void createLocationRequest() 
    {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void startLocating()
    {
        // The flag guard keeps repeated calls from registering the listener again.
        if (!mRequestingLocationUpdates)
        {
            mRequestingLocationUpdates = true;
            this.startLocationUpdates();
        }
    }
   
    public void stopLocating()
    {
        if (mRequestingLocationUpdates)
        {
            mRequestingLocationUpdates = false;
            this.stopLocationUpdates();
        }
    }

    protected void startLocationUpdates() 
    {
       LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }   

    protected void stopLocationUpdates() 
    {
       LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }        
    
    public void onStart()
    {
        mGoogleApiClient.connect();
    }
    
    public void onResume()
    {
        // Updates are only requested on a connected client; if the client is not yet connected,
        // onConnected starts them once the connection comes up.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates)
        {
           this.startLocationUpdates();
        }
    }

    public void onPause()
    {
        // Removes the listener but leaves mRequestingLocationUpdates set, so a later onResume
        // restarts updates.
        if (mGoogleApiClient.isConnected())
        {
           this.stopLocationUpdates();
        }
    }

    public void onStop()
    {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
   
        // The CONNECTED broadcast goes out only while no fix is stored; getLastLocation can return
        // null, in which case the next onConnected sends CONNECTED again, possibly with a null
        // location.
        if (mCurrentLocation == null)
        {
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            // first time we need to update all
            for (Handler h : this.statusUpdateHandlerList)
            {
               Message msg = new Message();
               Bundle bnd = new Bundle();
               bnd.putInt(GPS_STATUS, GPS_STATUS_MESSAGE.CONNECTED.getValue());
               bnd.putParcelable(GPS_LOCATION, mCurrentLocation);
               msg.setData(bnd);
               h.sendMessage(msg);
            }
        }
        // start location updates if locating has been requested
        if (mRequestingLocationUpdates) 
        {
          this.startLocationUpdates();
        }
    }

    // Called by FusedLocationApi with each new location; forwards it to all registered handlers.
    @Override
    public void onLocationChanged(Location location) 
    {
        // Stored before broadcasting, so a Handler that calls getLastLocation on receipt sees this
        // fix or a newer one.
        mCurrentLocation = location;

        for (Handler h : this.statusUpdateHandlerList)
        {
           Message msg = new Message();
           Bundle bnd = new Bundle();
           bnd.putInt(GPS_STATUS, GPS_STATUS_MESSAGE.UPDATED.getValue());
           bnd.putParcelable(GPS_LOCATION, mCurrentLocation);
           msg.setData(bnd);
           h.sendMessage(msg);
        }
    }

    // Called when the connection to the GoogleApiClient is suspended; reconnects
    // and informs all registered handlers.
    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.i(TAG, "Connection suspended");
        Toast.makeText(MainActivity.activity, "Connection suspended", Toast.LENGTH_SHORT).show();
        // Reconnects straight away; a successful reconnect ends in onConnected, which restarts
        // updates if they are still requested.
        mGoogleApiClient.connect();
        
        for (Handler h : this.statusUpdateHandlerList)
        {
           Message msg = new Message();
           Bundle bnd = new Bundle();
           // Suspended and failed messages carry no GPS_LOCATION entry, so receivers get no
           // Location with these codes.
           bnd.putInt(GPS_STATUS, GPS_STATUS_MESSAGE.SUSPENDED.getValue());
           msg.setData(bnd);
           h.sendMessage(msg);
        }
  
    }

    /**
     * Callback called when connecting to the GoogleApiClient has failed. Informs all registered handlers.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // Toast needs a Context; MainActivity.activity is used, as in the client builder.
        Toast.makeText(MainActivity.activity, "Connection failed: ConnectionResult.getErrorCode() = " + result
                .getErrorCode(), Toast.LENGTH_SHORT).show();
        
        for (Handler h : this.statusUpdateHandlerList)
        {
           Message msg = new Message();
           Bundle bnd = new Bundle();
           bnd.putInt(GPS_STATUS, GPS_STATUS_MESSAGE.FAILED.getValue());
           msg.setData(bnd);
           h.sendMessage(msg);
        }
    }
   
    
    /**
     * Null until onConnected or onLocationChanged stores a fix, and it may stay null if the
     * provider had no last location.
     */
    public Location getLastLocation()
    {
        return mCurrentLocation;
    }

}
