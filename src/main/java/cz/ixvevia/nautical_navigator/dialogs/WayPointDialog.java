/*
 * Lets the user pick a waypoint kind for a map position received as the "Lat" and "Long" double
 * extras. initButton wires each of the six kind buttons: it attaches a listener that returns the
 * button's view id plus the same coordinates. It also dims and disables the button when
 * WayPointsManager reports that kind cannot be added. Cancel, like any other exit, yields
 * RESULT_CANCELED.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

public class WayPointDialog extends Activity 
{
    /**
     * Reply extra keys; "Lat" and "Long" are also the keys read from the incoming Intent, so the
     * caller and the dialog share them.
     */
    public static String REPLY_MESSAGE_BUTTONTYPE   = "Button";
    public static String REPLY_MESSAGE_LAT         = "Lat";
    public static String REPLY_MESSAGE_LONG         = "Long";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setResult(RESULT_CANCELED);
        setContentView(R.layout.dialog_waypoint);
        
        // Each id here is also the value passed to WayPointsManager.canAddWayPoint and returned
        // under REPLY_MESSAGE_BUTTONTYPE, so the caller compares the reply against these same R.id
        // values.
        initButton(R.id.waypoint_flag_start);
        initButton(R.id.waypoint_flag_end);
        initButton(R.id.waypoint_flag_waypoint);
        initButton(R.id.waypoint_flag_tack);
        initButton(R.id.waypoint_anchor);
        initButton(R.id.waypoint_anchor_max);
        
        Button bt =  (Button) findViewById(R.id.waypoint_cancel);
        bt.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });        
   }

    // -------------------------------------------------------------------------

    private void initButton(int id)
    {
        setClickListener(id);
        disableButtonIfUsed(id);
    }

    // -------------------------------------------------------------------------
    
    private void setClickListener(final int id)
    {
        Button bt =  (Button) findViewById(id);
        bt.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // record lat long
                double Lat = WayPointDialog.this.getIntent().getDoubleExtra(REPLY_MESSAGE_LAT, -1);
                double Long = WayPointDialog.this.getIntent().getDoubleExtra(REPLY_MESSAGE_LONG, -1);

                Intent intent = new Intent();
                // The view id is put as an int, so the caller has to read it with getIntExtra.
                intent.putExtra(REPLY_MESSAGE_BUTTONTYPE, id);
                intent.putExtra(REPLY_MESSAGE_LAT, Lat);
                intent.putExtra(REPLY_MESSAGE_LONG, Long);
                
                setResult(RESULT_OK, intent);
                finish();
            }
        });        
    }

    // -------------------------------------------------------------------------
    
    private void disableButtonIfUsed(int id)
    {
        // The enabled state follows canAddWayPoint at creation only and is not rechecked while the
        // dialog stays open.
        boolean enabled = WayPointsManager.getInstance().canAddWayPoint(id);

        Button bt =  (Button) findViewById(id);
        bt.setEnabled(enabled);
        if (enabled)
        {
            // Alpha runs from 0 to 255: full opacity when the button is usable, 50 (about a fifth)
            // when disabled so it looks greyed out.
            bt.getBackground().setAlpha(255);
        }
        else
        {
            bt.getBackground().setAlpha(50);
        }
    }
  
    
}

// -------------------------------------------------------------------------
