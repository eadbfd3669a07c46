package cz.ixvevia.nautical_navigator.textviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The boat speed field of one row of the chart dialog, which knows the wind direction of its row.
 */
public class RowEditText extends EditText
{
    private int windDirection = 0;

    public RowEditText(Context context)
    {
        super(context);
    }

    public RowEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * @param windDirection the wind direction of this row in degrees
     */
    public void setWindDirection(int windDirection)
    {
        this.windDirection = windDirection;
    }
}
