/*
 * Binds a list of GpxParser.GpxTrackInfo items to rows of the tracklist_row layout, showing the
 * name, the date range and the two point counts. getView inflates a row only when no recycled view
 * is offered and caches its TextViews in a holder kept in the view's tag. showTable then fills
 * that holder from the item at the given position.
 */
package cz.ixvevia.nautical_navigator.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.gps.GpxParser;

import java.util.ArrayList;

// -----------------------------------------------------------------------------

public class TrackListAdapter extends ArrayAdapter<GpxParser.GpxTrackInfo>
{
    /**
     * The resource id is only handed to ArrayAdapter; getView inflates its own row layout, so this
     * id is not used to build rows here.
     */
    public TrackListAdapter(Context context, int textViewResourceId, ArrayList<GpxParser.GpxTrackInfo> items)
    {
        super(context, textViewResourceId, items);
    }
   
    /**
     * Caches the row and its four TextViews so recycled rows skip findViewById; each holder
     * belongs to exactly one row view.
     */
    static class TrackListAdapterHolder
    {
        public View row = null;
        public TextView name = null;
        public TextView dates = null;
        public TextView numPoint = null;
        public TextView numWayPoint = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TrackListAdapterHolder holder = null;
        GpxParser.GpxTrackInfo info = null;
        View row = convertView;

        if (row == null)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            row = inflater.inflate(R.layout.tracklist_row, parent, false);
       
            holder = new TrackListAdapterHolder();
            holder.row = row;
            holder.name = (TextView)row.findViewById(R.id.tracklist_row_name);
            holder.dates = (TextView)row.findViewById(R.id.tracklist_row_datum);
            holder.numPoint = (TextView)row.findViewById(R.id.tracklist_row_numpoints);
            holder.numWayPoint = (TextView)row.findViewById(R.id.tracklist_row_numwaypoints);
            row.setTag(holder);
        }
        else 
        {
            // A recycled row carries the holder set when it was inflated, because every inflated
            // row gets its tag before it is returned.
            holder = (TrackListAdapterHolder)row.getTag();
        }
       
        info = getItem(position);
       
        showTable(info, holder, position);
       
        return row;
    }
    
    // -------------------------------------------------------------------------

    private void showTable(GpxParser.GpxTrackInfo info, TrackListAdapterHolder holder, int position) 
    {
      // The background is set on every bind because a recycled row keeps the colour of its
      // previous position; for example position 0 gets #d7d7d7 and position 3 gets #a8a8a8.
      if (position % 2 == 0) 
      {
        // if line is even
        holder.row.setBackgroundColor(Color.parseColor("#d7d7d7"));
      } 
      else 
      {
        // if line is odd
        holder.row.setBackgroundColor(Color.parseColor("#a8a8a8"));
      }

      holder.name.setText(info.name);
      // Joins start and end with " - "; a null date field appears as the text "null" through
      // string concatenation.
      holder.dates.setText(info.startDate + " - " + info.endDate);
      holder.numPoint.setText(String.valueOf(info.numPoint));
      holder.numWayPoint.setText(String.valueOf(info.numWayPoints));
    }
    
}

// -----------------------------------------------------------------------------
