/*
 * A text view that, when tapped, opens a numeric entry dialog prefilled with its current text;
 * confirming writes the entry back and, depending on the view's id, into shared constants. The
 * wind speed and wind direction ids parse the entry as an integer into Constants. The latitude and
 * longitude ids only check that Constants.convertDegToGrad accepts the entry, then colour the view
 * green and set isChanged, or red on failure. Any other id just gets the new text.
 */
package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;

public class PopupTextView extends TextView
{
    /**
     * Set once a latitude or longitude entry parses; nothing in this class clears it.
     */
    public boolean isChanged = false;

    public PopupTextView(Context context)
    {
        super(context);
        initInternal();
    }

    public PopupTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initInternal();
    }

    private void initInternal()
    {
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialog(getText().toString());
            }
        });
    }

    private void setTextAndConstants(String s)
    {
        // The text is shown even when the parsing below fails.
        setText(s);
        // Wind values must be whole numbers. Empty or decimal text such as "12.5" is refused
        // with a toast, and the wind is left as it was.
        try
        {
            if (getId() == R.id.waypoint_windspeed)
                Constants.windSpeed = Integer.valueOf(s);
            else if (getId() == R.id.waypoint_winddirection)
                Constants.windDirection = Integer.valueOf(s);
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }

        if (getId() == R.id.waypoint_lat || getId() == R.id.waypoint_lon)
        {
            try
            {
                // The converted result is discarded, so the call serves only as a check; the
                // boolean is true for the latitude view.
                Constants.convertDegToGrad(s,
                        (getId() == R.id.waypoint_lat));
                setBackgroundColor(Color.GREEN);
                isChanged = true;
            }
            catch (NumberFormatException e)
            {
                Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
                // A failed entry leaves isChanged as it was, so an earlier valid entry still
                // counts.
                setBackgroundColor(Color.RED);
            }
        }
    }

    private void alertDialog(String text)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.activity, R.style.myDialog);
        builder.setTitle("Set value");

        FrameLayout container = new FrameLayout(MainActivity.activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 10 on the left and 10 on the right.
        params.setMargins(10, 0, 10, 0);
        final EditText input = new EditText(getContext());
        input.setLayoutParams(params);
        // Signed decimal input suits coordinates; the wind fields get the same keyboard and rely
        // on integer parsing to refuse fractions.
        input.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(text);
        input.setTextColor(Color.BLACK);
        input.setBackgroundColor(Color.WHITE);
        container.addView(input);
        builder.setView(container);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @SuppressWarnings("CanBeFinal")
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String s = input.getText().toString();
                setTextAndConstants(s);
            }
        });
        // Cancel leaves the text and the constants untouched.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.create().show();
    }
}
