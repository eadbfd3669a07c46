/*
 * Offers actions on an existing waypoint: delete it, move it, or cancel. The delete and move
 * buttons return RESULT_OK with their own view id as an int under REPLY_MESSAGE_BUTTONTYPE and no
 * other extras. The four flag buttons are only enabled or disabled according to
 * WayPointsManager.canAddWayPoint, without the dimming used in WayPointDialog. Closing without a
 * button press returns RESULT_CANCELED.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

public class WayPointShortDialog extends Activity 
{
    public static String REPLY_MESSAGE_BUTTONTYPE   = "Button";
    public static String REPLY_MESSAGE_ID           = "ïd";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setResult(RESULT_CANCELED);

        // Keeps the on-screen keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.include_waypoints);
        
        initButton(R.id.waypoint_flag_start);
        initButton(R.id.waypoint_flag_end);
        initButton(R.id.waypoint_flag_waypoint);
        initButton(R.id.waypoint_flag_tack);
        
        Button can =  (Button) findViewById(R.id.waypoint_short_cancel);
        can.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });        
        
        Button del =  (Button) findViewById(R.id.waypoint_short_delete);
        del.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                // Returns the delete button's own id, so the caller tells it from the move reply
                // by comparing it with R.id.waypoint_short_delete.
                setResult(RESULT_OK, new Intent().putExtra(REPLY_MESSAGE_BUTTONTYPE, R.id.waypoint_short_delete));
                finish();
            }
        });        

        Button mov =  (Button) findViewById(R.id.waypoint_short_move);
        mov.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                setResult(RESULT_OK, new Intent().putExtra(REPLY_MESSAGE_BUTTONTYPE, R.id.waypoint_short_move));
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
    }

    // -------------------------------------------------------------------------
    
    private void disableButtonIfUsed(int id)
    {
        // Same availability check as WayPointDialog, but only the enabled flag changes here and
        // the background alpha is left as it is.
        boolean enabled = WayPointsManager.getInstance().canAddWayPoint(id);

        Button bt =  (Button) findViewById(id);
        bt.setEnabled(enabled);
    }
  
    
}

// -------------------------------------------------------------------------
