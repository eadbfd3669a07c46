package cz.ixvevia.nautical_navigator.mapsforge;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;

import java.util.ArrayList;
import java.util.Random;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;

/**
 * Way Point Manager
 * 
 * Singleton which manage waypoints for map.
 * 
 */
public class WayPointsManager {

	/**
	 * Virtual way point - data
	 * 
	 */
	public class WayPointVirtual {

		//id point, identificator
		public int id = -1;

		//type of point. It can be: start, waypoint, tack, end or anchor
		public int type = -1;

		/** GPS location. */
		public LatLong latLong = null;
		
		public boolean inMove = false;
		
		public int distanceToNext = -1;
		public int minutesToNext = -1;
		public int bearingsToNext = -1;
		public int trueWind = -1;
		public int boatSpeed = -1;
		public int windSpeed = Constants.windSpeed;
		public int windDirection = Constants.windDirection;
		
		/**
		 * Constructor
		 * 
		 * @param type Type of waypoint, can be: start, end, tack, waypoint or anchor
		 * @param latLong Gps location.
		 */
		public WayPointVirtual(int type, LatLong latLong) {
			// Ids are random ints and are not checked for uniqueness. Every lookup by id acts on
			// the first match.
			this.id = new Random().nextInt();
			this.type = type;
			this.latLong = latLong;
		}
		
		/**
		 * Set location for point.
		 * @param l not null gps location. 
		 */
		public void setLocation(LatLong l) {
			// Only the way point list is searched, so moving an anchorage point recomputes
			// nothing.
			this.latLong = l;
			//Recalculate data of this point and of the previous one
			WayPointsManager.getInstance().updateLocation(this.id);
		}
		
	}

	/** Add Way Point Flag */
	public static final int ADD_WAY_POINT = 123;
	/** Delete Way Point Flag */
	public static final int DELETE_WAY_POINT = 575;
	/** Move Way Points Flag */
	public static final int MOVE_WAY_POINT = 8945165;
	/** Refresh Way Points Flag */
	public static final int REFRESH_WAY_POINT = 7874;

	/** Way Point Manager singleton */
	private static final WayPointsManager instance = new WayPointsManager();

	/**
	 * Map view which contains points.
	 */
	private MapView mapView = null;
	
	/**
	 * Handler of map. Need for set refresh
	 */
	private Handler mapHandler = null;
	
	/** Start point bitmap flag */
	Bitmap flagStart = null;

	/** End point bitmap flag */
	Bitmap flagEnd = null;

	/** Waypoint point bitmap flag */
	Bitmap flagWaypoint = null;

	/** Tack point bitmap flag */
	Bitmap flagTack = null;

	/** Anchor point bitmap flag */
	Bitmap flagAnchor = null;

	/** Anchor (Max) point bitmap flag */
	Bitmap flagAnchorMax = null;

	/** Way points list */
	private ArrayList<WayPointVirtual> wayPointList = new ArrayList<WayPointVirtual>();

	/** Anchorage points list */
	private ArrayList<WayPointVirtual> wayAnchorageList = new ArrayList<WayPointVirtual>();
	
	/**
	 * Private constructor
	 */
	private WayPointsManager()
	{
		// During static initialisation the field is still null, so only the singleton's own
		// construction passes this check.
		if (instance != null) {
			throw new IllegalStateException("Already instantiated");
		}
		
        // Init bitmap flags
        initBitmaps();
        
	}
	
	/**
	 * @return Instance of Way Point Manager
	 */
	public static WayPointsManager getInstance()
	{
		return instance;
	}
	
	/**
	 * Add the new way point to map with the default wind data.
	 * 
	 * @param type See in R - waypoint_*
	 * @param lat latitude
	 * @param lon longitude
	 */
	public void addWayPoint(int type, double lat, double lon) {
		// -1 keeps the wind defaults from Constants.
		addWayPoint(type, lat, lon, -1, -1);
	}
	
	/**
	 * Add the new way point to map. Anchor points go to the anchorage list,
	 * any other points are placed into the way point list according to their type.
	 * 
	 * @param type See in R - waypoint_*
	 * @param lat latitude
	 * @param lon longitude
	 * @param windDirection wind direction, -1 keeps the default
	 * @param windSpeed wind speed, -1 keeps the default
	 */
	public void addWayPoint(int type, double lat, double lon, int windDirection, int windSpeed) {

		//Add new point only if it is possible (one start point, one end point, anywhere else)
		if( canAddWayPoint( type ) ) {

			//Create new virtual point
			WayPointVirtual wp = new WayPointVirtual( type, new LatLong( lat, lon ) );
			// -1 keeps the wind default from Constants.
			if (windDirection != -1) {
				wp.windDirection = windDirection;
			}
			if (windSpeed != -1) {
				wp.windSpeed = windSpeed;
			}
			// Anchorage points take no part in ordering or leg computation.
			if( type == R.id.waypoint_anchor || type == R.id.waypoint_anchor_max ) {
				this.wayAnchorageList.add( wp );
			} else {
				//Add point to waypoint list
				this.add(wp);
			}
			
			if( this.mapHandler != null ) {
				//send the message
				this.mapHandler.sendEmptyMessage(ADD_WAY_POINT);
			}

		}
	}
	
	
	private void add(WayPointVirtual wp) {
		int i = -1;

		// The list is kept as start, then waypoints and tacks in insertion order, then end. Other
		// types are appended.
		if (wp.type == R.id.waypoint_flag_start) {
			// if it is a start point, the correct position is 0
			i = 0;
		} else if (wp.type == R.id.waypoint_flag_end) {
			// if it is an end point, the correct position is after the last waypoint
			if (wayPointList.size() > 0) {
				i = wayPointList.size();
			} else {
				i = 0;
			}
		} else if (wp.type == R.id.waypoint_flag_waypoint || wp.type == R.id.waypoint_flag_tack) {
			// if it is a normal waypoint and the last point is the end point, the correct position is the last point before end point.
			if (wayPointList.size() >= 1) {
				// A new waypoint or tack goes before a trailing end point, so the end point stays
				// last.
				if (wayPointList.get(wayPointList.size()-1).type == R.id.waypoint_flag_end) {
					i = wayPointList.size()-1;
				} else {
					i = wayPointList.size();
				}
			} else {
				i = 0;
			}
		} else {
			i = wayPointList.size();
		}
		
		// Inserting at i creates two legs, from i to the new next point and from i-1 to the new
		// point. Both are recomputed, and setDataToNextPoint ignores -1.
		wayPointList.add(i, wp);
		setDataToNextPoint(i);
		setDataToNextPoint(i-1);
	}
	
	/**
	 * Recalculates data of the point with given id and of the point before it.
	 * 
	 * @param id point id
	 */
	public void updateLocation(int id) {
		for (int i = 0; i < wayPointList.size(); i++) {
			if( wayPointList.get(i).id == id ) {
				// Both legs touching the moved point change: its own leg and the leg of the point
				// before it.
				setDataToNextPoint(i);
				setDataToNextPoint(i-1);
			}
		}
		
	}

	/**
	 * Checks if it is possible ad a point of type.
	 * 
	 * @param type point type
	 * 
	 * @return true if it is possible, false if it is not.
	 */
	public boolean canAddWayPoint( int type ) {
		
		// Start, end, anchor and anchor_max may each appear once. Waypoints and tacks are
		// unlimited.
		for( WayPointVirtual w : this.wayPointList ) {
			
			if( w.type == type ) {
				
				if( type == R.id.waypoint_flag_start || type == R.id.waypoint_flag_end ) {
					return false;
				}
				
			}
			
		}
		
		for( WayPointVirtual w : this.wayAnchorageList ) {
			
			if( w.type == type ) {
				
				if( type == R.id.waypoint_anchor || type == R.id.waypoint_anchor_max ) {
					return false;
				}
				
			}
			
		}
		
		return true;
	}

	/**
	 * @return Polylines of way points. Is filled data depend on actual recorded way points. 
	 */
	public ArrayList<LatLong> getLines() {
		
		// The polyline is the start point, then waypoints and tacks in list order, then the end. A
		// missing start or end is simply left out.
		ArrayList<LatLong> l = new ArrayList<LatLong>();
		
		for( WayPointVirtual w : this.wayPointList ) {
			if( w.type == R.id.waypoint_flag_start ) {
				l.add( w.latLong );
				break;
			}
		}
		
		for( WayPointVirtual w : this.wayPointList ) {
			if( w.type == R.id.waypoint_flag_waypoint || w.type == R.id.waypoint_flag_tack ) {
				l.add( w.latLong );
			}
		}
		
		for( WayPointVirtual w : this.wayPointList ) {
			if( w.type == R.id.waypoint_flag_end ) {
				l.add( w.latLong );
				break;
			}
		}
		
		return l;
		
	}

	/**
	 * @return Anchorage circle. It is not a big circle for anchorage, but
	 * point which center is anchorage and point which define the circle radius.
	 * Is filled with data depend on actual recorded way points. 
	 */
	public ArrayList<LatLong> getCircle() {
		
		// At most two points: the anchor centre first, then the anchor_max point that sets the
		// radius. With only one present, the list has one entry.
		ArrayList<LatLong> l = new ArrayList<LatLong>();
		
		for( WayPointVirtual w : this.wayAnchorageList ) {
			if( w.type == R.id.waypoint_anchor ) {
				l.add( w.latLong );
				break;
			}
		}
		
		for( WayPointVirtual w : this.wayAnchorageList ) {
			if( w.type == R.id.waypoint_anchor_max ) {
				l.add( w.latLong );
				break;
			}
		}
		
		return l;
		
	}

	/**
	 * Returns way points list
	 * @return way point list
	 */
	public ArrayList<WayPointVirtual> getWayPoints() {
		// This returns the list itself, so changes made through it skip ordering and leg
		// recomputation.
		return this.wayPointList;
	}
	
	/**
	 * @param id point id
	 * @return way point with given id or null if not found
	 */
	public WayPointVirtual getWayPoint(int id) {
		for (int i=0; i<wayPointList.size(); i++) {
			if (wayPointList.get(i).id == id) {
				return wayPointList.get(i);
			}
		}

		return null;
	}

	/**
	 * Returns anchorages list
	 * @return anchorages list
	 */
	public ArrayList<WayPointVirtual> getAnchoragePoints() {
		return this.wayAnchorageList;
	}
	
	/**
	 * Inserts a new point of given type after the point with given id.
	 * 
	 * @param id id of the point after which the new one is inserted
	 * @param type type of the new point
	 */
	@SuppressLint("ShowToast")
	public void setNextMarker(int id, int type) {
		for (int i = 0; i < wayPointList.size(); i++) {
			if (wayPointList.get(i).id == id) {
				// If a next point exists, the new point goes at the plain average of both
				// coordinates, in degrees.
				if( i < wayPointList.size()-1 ) {
					//Set new waypoint between actual and next one (according to i)
					
					//Get actual waypoint data
					WayPointVirtual wp1 = wayPointList.get(i);
					//Get next waypoint data
					WayPointVirtual wp2 = wayPointList.get(i+1);
					//Calculate center point of distance between points -> for insert the middle point between two points.
					double lat = ( (wp2.latLong.latitude - wp1.latLong.latitude) / 2 ) + wp1.latLong.latitude;
					//Calculate center point of distance between points -> for insert the middle point between two points.
					double lon = ( (wp2.latLong.longitude - wp1.latLong.longitude) / 2 ) + wp1.latLong.longitude;
					//Create new virtual point
					WayPointVirtual wp_new = new WayPointVirtual( type, new LatLong( lat, lon ) );
					//Add new point in the middle of distance
					wayPointList.add( i+1, wp_new );
					//send the message
					this.mapHandler.sendEmptyMessage(ADD_WAY_POINT);
				} else {

					//Get actual waypoint data
					WayPointVirtual wp1 = wayPointList.get(i);
					//Create location for new waypoint by 0.005 x 0.005 degrees from actual point
					double lat = (wp1.latLong.latitude + 0.005);
					//Create location for new waypoint by 0.005 x 0.005 degrees from actual point
					double lon = (wp1.latLong.longitude + 0.005);
					//Create new point
					WayPointVirtual wp_new = new WayPointVirtual( type, new LatLong( lat, lon ) );
					//Allow move it immidiately
					wp_new.inMove = true;
					//Add new point after the last one
					wayPointList.add(i+1, wp_new);
					Toast t = Toast.makeText( MainActivity.activity.getBaseContext(), R.string.set_marker_location, Toast.LENGTH_LONG);
					//Show information about marker location
					t.show();
				}
				//Recalculate data of the actual and the new point
				this.setDataToNextPoint(i);
				// Index i+1 is the new point. Its leg runs to the former next point, or it has
				// none if it is last.
				this.setDataToNextPoint(i+1);
				break;
			}
		}
	}

	/**
	 * Removes the way point or anchorage point with given id.
	 * 
	 * @param id point id
	 */
	public void removeWayPoint(int id) {
		for (int i = 0; i < wayPointList.size(); i++) {
			if (wayPointList.get(i).id == id) {

				wayPointList.remove( i );
				// After removal, the point at i-1 leads to the former i+1 point, so its leg is
				// recomputed.
				this.setDataToNextPoint( i - 1 );
				
				//send the message
				this.mapHandler.sendEmptyMessage(DELETE_WAY_POINT);
				
				return;
			}
		}

		for (int i = 0; i < wayAnchorageList.size(); i++) {
			if (wayAnchorageList.get(i).id == id) {

				wayAnchorageList.remove( i );
				
				//send the message
				this.mapHandler.sendEmptyMessage(DELETE_WAY_POINT);
				
				return;
			}
		}
	}
	
	/**
	 * Removes all way points and anchorage points.
	 */
	public void removeAllWayPoints() {
		wayPointList.clear();
		wayAnchorageList.clear();
		this.mapHandler.sendEmptyMessage(DELETE_WAY_POINT);
	}
	/**
	 * Recalculates data of the point with given id and refreshes the map.
	 * 
	 * @param id point id
	 */
	public void refreshWayPoint(int id) {
		for (int i = 0; i < wayPointList.size(); i++) {
			if (wayPointList.get(i).id == id) {

				// Only the point's own leg is recomputed, not the previous one. The refresh
				// message is sent even if the id is not found.
				this.setDataToNextPoint( i );
				
				break;
			}
		}
		this.mapHandler.sendEmptyMessage(REFRESH_WAY_POINT);
	}
	
	/**
	 * Sets or clears the move state of the point with given id.
	 * 
	 * @param id point id
	 * @param b true if the point is being moved
	 */
	public void moveWayPoint(int id, boolean b) {
		// The way point list is searched before the anchorage list.
		for (int i = 0; i < wayPointList.size(); i++) {
			if (wayPointList.get(i).id == id) {

				wayPointList.get(i).inMove = b;

				this.mapHandler.sendEmptyMessage(MOVE_WAY_POINT);
				
				if (b) {
					Toast.makeText( MainActivity.activity.getBaseContext(), R.string.set_marker_location, Toast.LENGTH_LONG).show();
				}
		
				return;
			}
		}
		
		for (int i = 0; i < wayAnchorageList.size(); i++) {
			if (wayAnchorageList.get(i).id == id) {

				wayAnchorageList.get(i).inMove = b;
				this.mapHandler.sendEmptyMessage(MOVE_WAY_POINT);

				if (b) {
					Toast.makeText( MainActivity.activity.getBaseContext(), R.string.set_marker_location, Toast.LENGTH_LONG).show();
				}
				
				return;
			}
		}

	}
	
	/**
	 * addWayPoint checks this handler for null. The remove, move, refresh and setNextMarker
	 * methods call it directly, so set it before using them.
	 */
	public void setWayPointHandler(Handler h) {
		this.mapHandler = h;
	}
	
	/**
	 * @return the first point which is being moved, or null
	 */
	public WayPointVirtual getWayPointInMove() {
		// Only the first point in move mode is returned, with way points before anchorage points.
		for (int i = 0; i < wayPointList.size(); i++) {
			if (wayPointList.get(i).inMove) {
				return wayPointList.get(i); 
			}
		}
		
		for (int i = 0; i < wayAnchorageList.size(); i++) {
			if (wayAnchorageList.get(i).inMove) {
				return wayAnchorageList.get(i); 
			}
		}
		return null; 
	}

	/**
	 * Sums the time from the point with given id up to the next waypoint or end point.
	 * 
	 * @param id point id
	 * @return time as "N min", "H:MM" or "NA" if unknown
	 */
	@SuppressLint("DefaultLocale")
	public String getTimeToNextWayPoint(int id) {
		
		int time = 0;
		
		for (int i = 0; i < wayPointList.size(); i++) {
			if (id == wayPointList.get(i).id) {
				time = time + wayPointList.get(i).minutesToNext;
				for (int j=(i+1); j<wayPointList.size(); j++) {
					// Tack points are summed through. Only the next waypoint or the end point
					// stops the sum.
					if (wayPointList.get(j).type == R.id.waypoint_flag_waypoint || wayPointList.get(j).type == R.id.waypoint_flag_end) {
						break;
					}
					int legMinutes = wayPointList.get(j).minutesToNext;
					// A zero leg means its time is unknown, so the whole sum is reported as
					// unknown.
					if (legMinutes == 0) {
						return "NA";
					}
					// Each extra leg adds 2 minutes on top of its own time. For example, 25 plus
					// (30 + 2) gives 57, shown as "57 min".
					time = time + legMinutes + Constants.TACK_PENALTY;
				}
				break;
			}
		}
		String s = null;
		// This is also reached when the id is not in the way point list, or for the last point,
		// whose time is -1.
		if (time <= 0) {
			s = "NA";
		} else if (time < 60) {
			s = String.valueOf(time) + " min";
		} else {
			int hours = time / 60;
			int minutes = time % 60;
			String minutesText = String.valueOf(minutes);
			// The minutes are padded to two digits, so 65 minutes becomes "1:05" and 100 minutes
			// becomes "1:40".
			if (minutesText.length()==1) {
				minutesText = "0" + minutesText;
			}
			s = String.valueOf(hours) + ":" + minutesText;
		}
		
		return s;
	}
	
	/**
	 * Computes distance, bearing, true wind, boat speed and time from the point
	 * at given index to the next point.
	 */
	private void setDataToNextPoint( int index ) {

		// Indices outside the list are ignored, so callers may pass i-1 or i+1 without checking.
		if( index >= wayPointList.size() ) {
			return;
		}
		if (index < 0) {
			return;
		}
		
		WayPointVirtual wp1 = wayPointList.get(index);
		
		// The last point has no next leg, so its leg fields go back to their defaults.
		if( index == wayPointList.size() - 1 ) {
			wp1.distanceToNext = wp1.minutesToNext = wp1.bearingsToNext = -1;
		} else {
			
			WayPointVirtual wp2 = wayPointList.get(index+1);
			
			//Set distance and bearing to next waypoint
			Location l1 = new Location("");
			l1.setLatitude( wp1.latLong.latitude );
			l1.setLongitude( wp1.latLong.longitude );
			Location l2 = new Location("");
			l2.setLatitude( wp2.latLong.latitude );
			l2.setLongitude( wp2.latLong.longitude );
			int dist = (int)l1.distanceTo(l2);
			wp1.distanceToNext = dist;
			// Location.bearingTo gives degrees from -180 to 180. They are rounded to whole degrees
			// (45.6 becomes 46, -13.04 becomes -13), and negative results are shifted into the 0
			// to 360 range.
			wp1.bearingsToNext = Math.round(l1.bearingTo(l2));
			if (wp1.bearingsToNext < 0) {
				wp1.bearingsToNext = 360 + wp1.bearingsToNext;
			}
			//Set time to next waypoint
			int time = 0;
			float speed = Constants.YACHT_SPEED;
			// Integer.MAX_VALUE marks unknown wind. Then trueWind keeps its old value,
			// minutesToNext becomes 0 and boatSpeed falls back to YACHT_SPEED.
			if (wp1.windDirection != Integer.MAX_VALUE) {
				// The angle difference is reduced to 0..180. For example, wind 350 and bearing 10
				// give 20.
				wp1.trueWind = Math.abs(wp1.windDirection - wp1.bearingsToNext);
				if (wp1.trueWind > 180)
					wp1.trueWind = 360 - wp1.trueWind;
				speed = MainActivity.activity.getLineDataInfoManager().getBestSpeed(wp1.trueWind, wp1.windSpeed);
				if (speed > 0) {
					// Time is in whole minutes, truncated. The curve's speed is in knots and is
					// turned into m/s first. For example, 3915 m at 6 kn (3.09 m/s) gives 21. A
					// speed of zero or less leaves the time at 0.
					time = (int) (dist / (speed / Constants.UNITS.KNOTS.getValue()) / 60);
				}
			}
			wp1.minutesToNext = time;
			wp1.boatSpeed = (int)speed;
			
		}
		
	}
	
    /**
     * Init Bitmaps for flags
     */
    public void initBitmaps() {
        //use Android's resource API to access drawables
        //use AndroidGraphicFactory to convert Drawable to an implementation-specific Bitmap
        Drawable drawable = ContextCompat.getDrawable( MainActivity.activity.getBaseContext(), R.drawable.flag_start);
        this.flagStart = AndroidGraphicFactory.convertToBitmap(drawable);
        this.flagEnd = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable( MainActivity.activity.getBaseContext(), R.drawable.flag_end));
        this.flagWaypoint = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable( MainActivity.activity.getBaseContext(), R.drawable.flag_waypoint));
        this.flagTack = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable( MainActivity.activity.getBaseContext(), R.drawable.flag_tack));
        
        this.flagAnchor = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable( MainActivity.activity.getBaseContext(), R.drawable.anchor));
        this.flagAnchorMax = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable( MainActivity.activity.getBaseContext(), R.drawable.anchor_max));
    }

    /**
     *
     * Return Bitmap by resource type
     * 
     * @param r_id r_id.type 
     * 
     * @return Bitmap or null if not defined
     */
    public Bitmap getBitmap( int r_id ) {
    	
    	//The shared Bitmap gets one more reference for each caller
    	Bitmap b = getBitmapPrivate( r_id );
    	
    	if( b == null ) {
    		return null;
    	}
    	
    	// Each caller gets one more reference to the shared bitmap. scaleTo also resizes that
    	// shared instance for every marker using it.
    	b.incrementRefCount();
    	b.scaleTo( 45, Constants.MARKER_SIZE );
    	
    	return b;
    }

    private Bitmap getBitmapPrivate( int r_id ) {
        
    	Bitmap b = null;

        if( r_id == R.id.waypoint_flag_start ) {
            b = flagStart ;
        } else if( r_id == R.id.waypoint_flag_end ) {
            b = flagEnd ;
        } else if( r_id == R.id.waypoint_flag_waypoint ) {
            b = flagWaypoint ;
        } else if( r_id == R.id.waypoint_flag_tack ) {
            b = flagTack ;
        } else if( r_id == R.id.waypoint_anchor ) {
            b = flagAnchor ;
        } else if( r_id == R.id.waypoint_anchor_max ) {
            b = flagAnchorMax ;
        }
        
        return b;
    	
    }

    @SuppressWarnings("unused")
	private class TextDrawable extends Drawable {
    	
        private final Paint paint;
        private final String text;
     
        public TextDrawable(String text) {
            this.text = text;
     
            this.paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(22f);
            paint.setAntiAlias(true);
            paint.setFakeBoldText(true);
            paint.setShadowLayer(6f, 0, 0, Color.BLACK);
            paint.setStyle(Style.FILL);
            paint.setTextAlign(Align.LEFT);
        }
     
        @Override
        public void draw(Canvas canvas) {
            // The y value is the text baseline, so with 0 the glyphs sit above the origin unless
            // the canvas is translated.
            canvas.drawText(text, 0, 0, paint);
        }
     
        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }
     
        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
     
        @Override
        public int getOpacity() {
            // Only the glyphs are painted, so the rest of the bounds stays transparent.
            return PixelFormat.TRANSLUCENT;
        }

    }    

}
