/*
 * Connects the map viewer base class to this app's layout and view ids, to a render theme loaded
 * from app assets, and to offline map data merged from every file in the map file list.
 * createLayers builds one tile renderer layer over getMapFile() and sends its long presses to
 * onLongPress. A long press either opens the waypoint dialog for the pressed point or drops the
 * waypoint currently being moved there. onActivityResult then handles the dialog replies: new
 * waypoints go to the waypoints manager, track saves and loads go through the GPX parser, and a
 * buoys path goes to the sea-map parser. createLayers reads tileCaches.get(0), so it relies on
 * createTileCaches having filled that list first.
 */
package cz.ixvevia.nautical_navigator;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cz.ixvevia.nautical_navigator.dialogs.BuoysDialog;
import cz.ixvevia.nautical_navigator.dialogs.TrackDialogExtended;
import cz.ixvevia.nautical_navigator.dialogs.WayPointDialog;
import cz.ixvevia.nautical_navigator.gps.GpxParser;
import cz.ixvevia.nautical_navigator.gps.OpenSeaMapParser;
import cz.ixvevia.nautical_navigator.mapsforge.MapViewerFragment;
import cz.ixvevia.nautical_navigator.mapsforge.WayPointsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;

public class MapFragment extends MapViewerFragment implements XmlRenderThemeMenuCallback {


	/**
	 * Message code sent to wayPointHandler once a moved waypoint has been placed at its new
	 * position.
	 */
	public static final int MOVE_WAY_POINT = 49846;
	/**
	 * Rebuilt from scratch on every getMapFile call, so it only ever holds the files from the
	 * latest list.
	 */
	private MultiMapDataStore multiMapDataStore;

	public MapFragment() {
	}

	@Override
	protected void onMyCreateView() {
	}

	@Override
	protected	XmlRenderTheme getRenderTheme()  {
		final XmlRenderTheme renderTheme;
		try {
			// Passing this as the menu callback makes the theme call getCategories when it is
			// applied.
			renderTheme = new AssetsRenderTheme(getActivity(), getRenderThemePrefix(), getRenderThemeFile(),   this);
		} catch (IOException e) {
			Log.e("XmlRenderTheme","Render theme failure "+e.toString());
			return null;
		}
		return renderTheme;
	}
	

	/**
	 * The empty prefix leaves the asset path exactly as getRenderThemeFile returns it, and a
	 * subclass can override either method to switch themes.
	 */
	protected String getRenderThemePrefix() {
		return "";
	}
	
	protected String getRenderThemeFile() {
		return "renderthemes/nautical_2.xml";
	}
	
	@Override
	public Set<String> getCategories(XmlRenderThemeStyleMenu menuStyle) {
		Set<String> result;
		renderThemeStyleMenu = menuStyle;
		// The selected style id is stored in preferences under the menu's id, and the menu's
		// default style is used when nothing is stored.
		String id = preferencesFacade.getString(renderThemeStyleMenu.getId(),
				renderThemeStyleMenu.getDefaultValue());

		XmlRenderThemeStyleLayer baseLayer = renderThemeStyleMenu.getLayer(id);
		if (baseLayer == null) {
			Log.w("SamplesApplication.TAG", "Invalid style " + id);
			return null;
		}
		// The result starts as the base layer's category set, and each overlay adds its categories
		// when its stored preference is on (default: the overlay's own enabled flag). With base
		// {a,b}, overlay X {c} enabled and overlay Y {d} disabled, the result is {a,b,c}.
		result = baseLayer.getCategories();
		for (XmlRenderThemeStyleLayer overlay : baseLayer.getOverlays()) {
			if (preferencesFacade.getBoolean(overlay.getId(), overlay.isEnabled())) {
				result.addAll(overlay.getCategories());
			}
		}
		return result;
	}

	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_mapviewer;
	}

	@Override
	protected int getMapViewId() {
		return R.id.mapView;
	}

	@Override
	protected int getGpsFixViewId() {
		return R.id.mapview_gpsFixButton;
	}
	
	@Override
	protected int	getTrackViewId() {
		return R.id.mapview_gpsTrack;
	}
	
	@Override
	protected int	getDataStoreId() {
		return R.id.mapview_datastore;
	}
	
	@Override
	protected int getBubbleViewId() {
		return R.id.mapview_bubbles;
	}
	
	@Override
	protected int getBuoysViewId() {
		return R.id.mapview_buoys;
	}

    @Override
    protected int getMapsViewId() {
        return R.id.mapview_maps;
    }

	@Override
	public  MapDataStore getMapFile() {
		
		// RETURN_ALL makes the combined store return data from every added file that covers a
		// requested area.
		multiMapDataStore = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
		ArrayList<String> file_list =  getMapFileList();
		for(String filename: file_list) {
			MapFile mp = null;
			
			try {
				
				// A file that fails to open leaves mp null and shows a toast, and the loop moves
				// on to the next file.
				mp = new MapFile(new File(filename));
				
			} catch (Exception e) {
				Toast.makeText(getActivity().getBaseContext(),
						"Can not parse map file: "+ filename, Toast.LENGTH_LONG)
						.show();
            }
			if (mp != null) {
				multiMapDataStore.addMapDataStore(mp, true, true);
				// The box is refreshed from the combined store after each file whose name does not
				// end in world.map, so a world file added last leaves it unchanged.
				if (!filename.endsWith("world.map")) // the world map does not constrain the bounding box
					boundingBox = multiMapDataStore.boundingBox();
			}
			
		}
		
		// With an empty list the user is told to download maps and a browser view is opened, but
		// the empty store is still returned to the caller.
		if (file_list.size() == 0) {
			Toast.makeText(getActivity().getBaseContext(),
					"Download maps first please", Toast.LENGTH_LONG)
							.show();			
		
			Uri uri = Uri.parse("http://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}
		
		return multiMapDataStore;
	}
	
	
	@Override
	protected String getMapFileName() {
		 return "czech_republic.map";
	}
	

	@Override
	protected void createLayers() {
		// The anonymous subclass intercepts long presses on the map and returns true to mark the
		// gesture as handled.
		TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCaches.get(0), getMapFile(),
				this.mapView.getModel().mapViewPosition, false, true, AndroidGraphicFactory.INSTANCE) {

			@Override
			public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) {
	         MapFragment.this.onLongPress(tapLatLong);
			 return true;
			}
			
		};
		// The theme is set before the layer joins the layer list.
		tileRendererLayer.setXmlRenderTheme(getRenderTheme());
		this.mapView.getLayerManager().getLayers().add(tileRendererLayer);
	}
	
	@Override
	protected void createTileCaches() {
		// Removing index 0 once per element empties the list, so the new cache becomes the only
		// entry at index 0 that createLayers reads.
		for (int i = tileCaches.size(); i > 0; i--) {
			tileCaches.remove(0);
		}
		// The cache is sized from the tile size, the screen ratio and the frame buffer's overdraw
		// factor.
		tileCaches.add(AndroidUtil.createTileCache(getActivity().getBaseContext(), "mapcache",
				mapView.getModel().displayModel.getTileSize(), getScreenRatio(),
				mapView.getModel().frameBufferModel.getOverdrawFactor()));
	}
	
	
	

	
	
	protected void onLongPress(LatLong position) {
		// A non-null result means a waypoint is waiting to be moved, so this press places it
		// instead of creating a new one.
		WayPointsManager.WayPointVirtual wp = WayPointsManager.getInstance().getWayPointInMove();
		
		if (wp == null) {
			Intent waypoint = new Intent(getActivity().getApplicationContext(), WayPointDialog.class);
			waypoint.putExtra(WayPointDialog.REPLY_MESSAGE_LAT,		position.latitude);
	        waypoint.putExtra(WayPointDialog.REPLY_MESSAGE_LONG,	position.longitude);
	        
	        // The reply comes back through onActivityResult with REQUEST_CODE_WAYPOINTS.
	        startActivityForResult(waypoint, REQUEST_CODE_WAYPOINTS);
		} else {
			wp.setLocation(position);
			// Clearing inMove ends the move, so the next long press opens the dialog again.
			wp.inMove = false;
			wayPointHandler.sendEmptyMessage(MOVE_WAY_POINT);
		}
		
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled replies are ignored for every request code.
		if (resultCode != android.app.Activity.RESULT_CANCELED) {
			if (requestCode == REQUEST_CODE_WAYPOINTS)  {
				int type = data
						.getIntExtra(WayPointDialog.REPLY_MESSAGE_BUTTONTYPE, -1);
				double lat = data.getDoubleExtra(WayPointDialog.REPLY_MESSAGE_LAT,
						-1);
				double lon = data.getDoubleExtra(WayPointDialog.REPLY_MESSAGE_LONG,
						-1);
				// Missing extras default to -1, and only the button type is compared with -1
				// before a waypoint is added.
				if (type != -1)
					WayPointsManager.getInstance().addWayPoint(type, lat, lon);
			} else if (requestCode == REQUEST_CODE_TRACKS_AND_WAYPOINTS) {
				// track details
				String rep = data.getStringExtra(TrackDialogExtended.REPLY_MESSAGE_BUTTONTYPE);
				// Save and load both make the returned name the current tracking name; save passes
				// it to addWaypoints, and load passes it to getWaypoints and then redraws the
				// track overlay.
				if (rep.equals(TrackDialogExtended.REPLY_MESSAGE_SAVE)) {

					Constants.trackingDetails.trackingName = data
							.getStringExtra(TrackDialogExtended.REPLY_MESSAGE_NAME);

					GpxParser.getInstance().addWaypoints(data.getStringExtra(TrackDialogExtended.REPLY_MESSAGE_NAME));

				} else if (rep.equals(TrackDialogExtended.REPLY_MESSAGE_LOAD)) {
					Constants.trackingDetails.trackingName = data
							.getStringExtra(TrackDialogExtended.REPLY_MESSAGE_NAME);
					GpxParser.getInstance().getWaypoints(data.getStringExtra(TrackDialogExtended.REPLY_MESSAGE_NAME));
					updateTrackOverlay(null);
				}
			} else if (requestCode == REQUEST_CODE_BOUYS) {
				// bouyesHandler is passed along with the chosen path so the parser has a handler
				// to report to.
				OpenSeaMapParser.getInstance().setPath(data.getStringExtra(BuoysDialog.BUOYS_PATH), bouyesHandler);
			}
		}
	}

	private void redrawWayPoint() {
	}
}
