/*
 * Shows one track's info text, passed in as the "GpxTrackInfo" string extra, and lets the user
 * pick one of three actions for it. Each button returns RESULT_OK with an Intent that carries the
 * action under REPLY_MESSAGE_BUTTONTYPE and the same text under REPLY_MESSAGE_NAME, then closes
 * the activity. Leaving any other way returns RESULT_CANCELED.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cz.ixvevia.nautical_navigator.R;

public class TrackDialogExtended extends Activity 
{
    /**
     * Extra keys for the reply Intent; the caller reads the result with these same strings, so a
     * changed value only keeps working if both sides use the constant.
     */
    public static String REPLY_MESSAGE_BUTTONTYPE   = "Button";
    public static String REPLY_MESSAGE_NAME         = "Track name";

    /**
     * Action values put under REPLY_MESSAGE_BUTTONTYPE: the add button sends "add", show sends
     * "show" and delete sends "delete".
     */
    public static String REPLY_MESSAGE_SAVE     = "add";
    public static String REPLY_MESSAGE_LOAD     = "show";
    public static String REPLY_MESSAGE_DELETE   = "delete";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Set as the default, so back or any close without a button press reports a cancel to the
        // caller.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.dialog_track_extended);
        setTitle(R.string.track_info2);

        // record track info
        TextView tv = (TextView) findViewById(R.id.track_text_info);
        // Final so the click listeners below can capture it; the same string is shown and echoed
        // back as the name, and it is null if the extra is absent.
        final String name = this.getIntent().getStringExtra("GpxTrackInfo");
        tv.setText(name);

        // button on click listeners
        Button add = (Button) findViewById(R.id.track_add);
        add.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra(REPLY_MESSAGE_BUTTONTYPE, REPLY_MESSAGE_SAVE);
                intent.putExtra(REPLY_MESSAGE_NAME, name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Button show = (Button) findViewById(R.id.track_show);
        show.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra(REPLY_MESSAGE_BUTTONTYPE, REPLY_MESSAGE_LOAD);
                intent.putExtra(REPLY_MESSAGE_NAME, name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        Button del = (Button) findViewById(R.id.track_delete);
        del.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra(REPLY_MESSAGE_BUTTONTYPE, REPLY_MESSAGE_DELETE);
                intent.putExtra(REPLY_MESSAGE_NAME, name);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
   
}
