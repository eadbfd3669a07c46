/*
 * Hosts a mapsforge map view and draws navigation overlays on it: the boat position, the recorded
 * track, planned waypoints with info bubbles, route lines, an anchorage circle and buoy markers.
 * onCreate prepares the graphic factory and preferences; onCreateView inflates the layout, wires
 * the toolbar buttons, lets subclasses build tile caches and base layers, then adds the overlays
 * and registers for GPS fixes. Three Handler subclasses bring outside events in: fixes move the
 * boat marker and extend the track, while waypoint and buoy messages rebuild those overlays. All
 * overlays live in the map's one shared layer list, so the waypoint, line, circle and buoy
 * rebuilds first remove the layers they added before.
 */
package cz.ixvevia.nautical_navigator.mapsforge;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cz.ixvevia.nautical_navigator.AnalyticsTrackers;
import cz.ixvevia.nautical_navigator.Constants;
import cz.ixvevia.nautical_navigator.MainActivity;
import cz.ixvevia.nautical_navigator.R;
import cz.ixvevia.nautical_navigator.dialogs.BuoysDialog;
import cz.ixvevia.nautical_navigator.dialogs.TrackDialog;
import cz.ixvevia.nautical_navigator.gps.GpsTracker;
import cz.ixvevia.nautical_navigator.gps.GpxParser;
import cz.ixvevia.nautical_navigator.gps.OpenSeaMapParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Color;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidPreferences;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Circle;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.model.common.PreferencesFacade;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderTheme;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.mapsforge.map.scalebar.NauticalUnitAdapter;

/**
 * Subclasses supply the layout and view ids, the render theme, tile caches and base layers; this
 * class adds the overlays on top and handles the lifecycle around them.
 */
public abstract class MapViewerFragment extends Fragment
{

    public static final String SETTING_SCALEBAR = "scalebar";
    public static final int REDRAW_WAY_POINT = 849516;
    /**
     * Request codes passed to startActivityForResult so a result can be matched to its dialog: 3
     * launches the track dialog and 4 the buoys dialog.
     */
    protected static final int REQUEST_CODE_WAYPOINTS = 1;
    protected static final int REQUEST_CODE_TRACKS_AND_WAYPOINTS = 3;
    protected static final int REQUEST_CODE_BOUYS = 4;

    /**
     * Never assigned here, so a subclass must set it before createOpenMapSeaOverlay runs; that
     * method dereferences it to keep only buoy nodes inside the box.
     */
    protected BoundingBox boundingBox;
    protected MapView mapView;
    protected PreferencesFacade preferencesFacade;
    protected XmlRenderThemeStyleMenu renderThemeStyleMenu;
    /**
     * Filled by subclasses; purgeTileCaches purges each cache and then empties the list, while
     * onDestroyView only empties it.
     */
    protected List<TileCache> tileCaches = new ArrayList<TileCache>();
    /**
     * Created with the fragment, so its messages run on the thread that built the fragment;
     * createLocationOverlay hands it to WayPointsManager.
     */
    protected WayPointHandler wayPointHandler = new WayPointHandler();
    protected BouyesHandler bouyesHandler = new BouyesHandler();
    /**
     * The first polyline is the recorded track, kept across fixes by updateTrackOverlay; the
     * second is the route line, replaced on every drawLines call.
     */
    private Polyline myPolylineOverlay = null,
            myPolylineWayPointsOverlay = null;
    /**
     * Anchorage circle, replaced or removed by drawCircle.
     */
    private Circle myPolylineAnchorageOverlay = null;
    /**
     * Wall-clock milliseconds of the last track update; starting at 0 makes the first update
     * reload the whole track from GPX.
     */
    private long lastLocationUpdateTime = 0;
    private NewLocationHandler newLocationHandler = new NewLocationHandler();
    private MyLocationOverlay myLocationOverlay;
    /**
     * Static, so the bubble choice is shared by all instances and outlives a recreated fragment.
     */
    private static boolean bubbleShowState = true;
    /**
     * False in a new instance, so buoys are drawn at view creation only when this instance already
     * had them enabled.
     */
    private boolean bouyEnabled;

    /**
     * Extends the track by one fix, or rebuilds it from the GPX data for the current tracking name
     * when the fix is null or the previous update is too old. Needs createTrackOverlay to have
     * run, because it edits that polyline's point list in place. With lastLocationUpdateTime at 0,
     * the first call always takes the reload branch.
     */
    public void updateTrackOverlay(Location l)
    {
        List<LatLong> coordinateList = myPolylineOverlay.getLatLongs();

        long current_time = System.currentTimeMillis();

        // The constant is in seconds and the clock in milliseconds, hence the factor 1000; a long
        // gap means fixes may have been missed, so the saved track is reloaded instead of
        // appending.
        if (current_time - lastLocationUpdateTime > Constants.GPX_RELOAD_IF_ANDROID_SLEEP_MORE_THEN * 1000 || l == null)
        {
            coordinateList.clear();
            GpxParser parser = GpxParser.getInstance();
            parser.getLocationList(Constants.trackingDetails.trackingName, coordinateList);
        }
        else
            coordinateList.add(new LatLong(l.getLatitude(), l.getLongitude()));
        // Updated on both branches, so the next gap is measured from this call.
        lastLocationUpdateTime = current_time;
        // Turning tracking off takes the polyline out of the layer list, so it is put back here
        // when the first fix after resuming arrives; the check keeps it from being added twice.
        if(mapView.getLayerManager().getLayers().indexOf(myPolylineOverlay)==-1)
            mapView.getLayerManager().getLayers().add(myPolylineOverlay);
        myPolylineOverlay.requestRedraw();
    }

    /**
     * Only places the initial map position; subclasses can override to add more.
     */
    protected void createControls()
    {
        this.initializePosition(this.mapView.getModel().mapViewPosition);
    }

    protected abstract void createLayers();

    protected abstract void createTileCaches();

    protected float getMaxTextWidthFactor()
    {
        return 0.7f;
    }

    protected abstract XmlRenderTheme getRenderTheme();

    /**
     * @return the default zoom level of the map.
     */
    protected byte getZoomLevelDefault()
    {
        return (byte)18;
    }

    protected byte getZoomLevelMin()
    {
        return (byte)0;
    }

    protected byte getZoomLevelMax()
    {
        return (byte)24;
    }

    /**
     * getMapView must run first because it assigns this.mapView, which every following line uses.
     */
    protected View createMapViews(LayoutInflater inflater, ViewGroup container)
    {
        View v;
        v = getMapView(inflater, container);

        // Restores the map model, such as position and zoom, from the preferences that onPause
        // writes.
        this.mapView.getModel().init(this.preferencesFacade);
        this.mapView.setClickable(true);
        this.mapView.getMapScaleBar().setVisible(true);
        // Nautical miles get the nautical scale bar; any other unit keeps the scale bar's default
        // adapter.
        if (Constants.distanceUnits == Constants.UNITS.NM)
        {
            this.mapView.getMapScaleBar().setDistanceUnitAdapter(NauticalUnitAdapter.INSTANCE);
        }
        this.mapView.setBuiltInZoomControls(hasZoomControls());
        this.mapView.getMapZoomControls().setAutoHide(isZoomControlsAutoHide());
        this.mapView.getMapZoomControls().setZoomLevelMin(getZoomLevelMin());
        this.mapView.getMapZoomControls().setZoomLevelMax(getZoomLevelMax());

        // Pins map tiles to 256 pixels regardless of screen density.
        this.mapView.getModel().displayModel.setFixedTileSize(256);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).setScreenName("Map");

        return v;
    }

    protected abstract int getMapViewId();

    protected abstract int getMapsViewId();

    protected abstract int getGpsFixViewId();

    protected abstract int getTrackViewId();

    protected abstract int getBubbleViewId();

    protected abstract int getBuoysViewId();

    protected abstract int getDataStoreId();


    /**
     * The preferences file is named by getPersistableId, so each subclass keeps its own saved map
     * state; needs MainActivity.activity to be set.
     */
    protected void createSharedPreferences()
    {
        this.preferencesFacade = new AndroidPreferences(
                MainActivity.activity.getSharedPreferences(getPersistableId(), android.content.Context.MODE_PRIVATE));
    }

    /**
     * Builds the red, 6-pixel track line, loads the points already stored for the current tracking
     * name and adds it to the map whether tracking is on or not.
     */
    private void createTrackOverlay()
    {
        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6);
        paint.setStyle(Style.STROKE);
        myPolylineOverlay = new Polyline(paint, AndroidGraphicFactory.INSTANCE);

        List<LatLong> coordinateList = myPolylineOverlay.getLatLongs();

        GpxParser parser = GpxParser.getInstance();
        parser.getLocationList(Constants.trackingDetails.trackingName, coordinateList);

        mapView.getLayerManager().getLayers().add(myPolylineOverlay);

        // request a redraw of the map view
        myPolylineOverlay.requestRedraw();
    }

    /**
     * Falls back to latitude 0, longitude 0 at the default zoom.
     */
    protected MapPosition getDefaultInitialPosition()
    {
        return new MapPosition(new LatLong(0, 0), getZoomLevelDefault());
    }

    /**
     * Opens the map file only to read its stored start position and start zoom, then closes it.
     * Without a start position the default is used; with a position but no zoom, the zoom from
     * getZoomLevelDefault (18) fills in.
     */
    protected MapPosition getInitialPosition()
    {
        MapPosition result;
        MapDataStore mds = getMapFile();
        if (mds.startPosition() != null)
        {
            Byte zoomLevel = (mds.startZoomLevel() != null) ? mds.startZoomLevel() : getZoomLevelDefault();
            result = new MapPosition(mds.startPosition(), zoomLevel);
        } else
        {
            result = getDefaultInitialPosition();
        }
        // The store is opened only for its metadata, so it is closed before returning.
        mds.close();

        return result;
    }

    /**
     * Collects full paths of files ending in ".map" directly inside external storage and the
     * public Downloads folder; subfolders are not searched.
     */
    protected ArrayList<String> getMapFileList()
    {
        ArrayList<String> file_list = new ArrayList<>();

        String[] dir_lst = {Environment.getExternalStorageDirectory().getAbsolutePath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
        };
        for(String sd : dir_lst) {

            File sd_dir = new File(sd);
            // Folders that cannot be read or are not directories are skipped.
            if (sd_dir.canRead() && sd_dir.isDirectory())
                for (String filename : sd_dir.list())
                    if (filename.endsWith(".map"))
                        file_list.add(sd + "/" + filename);
            }
        // the world map goes last so the other maps are preferred
        for (String filename : file_list)
            if (filename.endsWith("world.map")) {
                // Moving the first world map to the end means getMapFile, which opens only the
                // first entry, picks another map when one exists; for example, [world.map,
                // harbor.map] becomes [harbor.map, world.map]. The break ends the for-each loop
                // right after the list changes, since continuing would throw
                // ConcurrentModificationException.
                file_list.remove(filename);
                file_list.add(filename);
                // Shown whenever a world map is found, even when it is the only map.
                Toast.makeText(MainActivity.activity, "World map overwrite coastline", Toast.LENGTH_LONG).show();
                break;
            }
        return file_list;
    }

    /**
     * Opens only the first path from getMapFileList; with no map files it returns an empty
     * MultiMapDataStore instead of null, so callers can still call startPosition and close on it.
     */
    protected MapDataStore getMapFile()
    {
        ArrayList<String> file_list = getMapFileList();
        if (file_list.size() != 0)
        {
            final File file = new File(file_list.get(0));
            MapDataStore mds = new MapFile(file);
            return mds;
        } else
            return new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);
    }

    protected abstract String getMapFileName();

    /**
     * @return a unique string used for the id of the MapViewerFragment (required for persistence).
     */
    protected String getPersistableId()
    {
        // Uses the simple class name, so every instance of the same subclass shares one saved
        // state.
        return this.getClass().getSimpleName();
    }

    /**
     * @return always 1 unless overridden.
     */
    protected float getScreenRatio()
    {
        return 1;
    }

    protected abstract int getLayoutId();

    /**
     * @return true by default, can be overridden.
     */
    protected boolean hasZoomControls()
    {
        return true;
    }

    protected boolean isZoomControlsAutoHide()
    {
        return true;
    }

    /**
     * A center of exactly 0,0 counts as unset, so a real position there is also replaced. The
     * final setZoomLevel overrides the zoom that getInitialPosition supplied with the default.
     */
    protected MapViewPosition initializePosition(MapViewPosition mvp)
    {
        LatLong center = mvp.getCenter();
        if (center.equals(new LatLong(0, 0)))
        {
            MapPosition lp = getInitialPosition();
            mvp.setMapPosition(lp);

            mvp.setZoomLevelMax(getZoomLevelMax());
            mvp.setZoomLevelMin(getZoomLevelMin());
            mvp.setZoomLevel(getZoomLevelDefault());
        }
        return mvp;
    }

    /**
     * Override this method to run additional code at the end of onCreateView.
     */
    protected abstract void onMyCreateView();

    /**
     * Order matters: base layers from createLayers go first so the overlays added after them are
     * drawn on top, and createLocationOverlay registers the waypoint handler before the waypoint
     * overlay is first drawn.
     */
    protected void checkPermissionsAndCreateLayersAndControls()
    {
        createLayers();
        createControls();
        createLocationOverlay();
        createTrackOverlay();
        createWayPointsOverlay();
        if (bouyEnabled)
            createOpenMapSeaOverlay();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which uses AndroidGraphicFactory.INSTANCE and
        // convertToBitmap for every overlay.
        AndroidGraphicFactory.createInstance(getActivity().getApplication());

        createSharedPreferences();
    }

    /**
     * Scales the boat icon to 45 by Constants.MARKER_SIZE, turns snapping to the boat on by
     * default and registers wayPointHandler so WayPointsManager changes trigger a waypoint redraw.
     */
    private void createLocationOverlay()
    {
        Drawable drawable = ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.boat_small);
        Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        bitmap.scaleTo(45, Constants.MARKER_SIZE);

        myLocationOverlay = new MyLocationOverlay(getActivity(), this.mapView.getModel().mapViewPosition, bitmap, mapView.getModel().displayModel);
        myLocationOverlay.setSnapToLocationEnabled(true);
        this.mapView.getLayerManager().getLayers().add(myLocationOverlay);
        WayPointsManager.getInstance().setWayPointHandler(wayPointHandler);
    }

    /**
     * Steps run in a fixed order: views and mapView first, then tile caches, then layers and
     * overlays, then the subclass hook, and only then GPS registration, so no fix reaches an
     * overlay that does not yet exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v;
        v = createMapViews(inflater, container);
        createTileCaches();

        checkPermissionsAndCreateLayersAndControls();

        onMyCreateView();

        // Fixes reach the fragment only while its map view exists.
        GpsTracker.getInstance().registerHandler(this.newLocationHandler);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Deregistered before the map is destroyed so that no later fix touches destroyed layers;
        // waypoints are then written into the active track's GPX data when a tracking name is set.
        GpsTracker.getInstance().deregisterHandler(this.newLocationHandler);
        if (Constants.trackingDetails.trackingName != null)
        {
            GpxParser parser = GpxParser.getInstance();
            parser.addWaypoints(Constants.trackingDetails.trackingName);
        }
        this.mapView.destroyAll();
        this.tileCaches.clear();
        super.onDestroyView();
    }

    /**
     * Writes the map model into the facade first, then save commits it, so createMapViews can
     * restore position and zoom next time.
     */
    @Override
    public void onPause()
    {
        // save the current position and scale of the map
        this.mapView.getModel().save(this.preferencesFacade);
        this.preferencesFacade.save();
        super.onPause();
    }

    protected void purgeTileCaches()
    {
        for (TileCache tileCache : this.tileCaches)
        {
            tileCache.purge();
        }
        this.tileCaches.clear();
    }

    protected void redrawLayers()
    {
        mapView.getLayerManager().redrawLayers();
    }

    /**
     * Inflates the subclass layout, picks up the map view and wires every toolbar control by the
     * ids the subclass provides.
     */
    protected View getMapView(LayoutInflater inflater, ViewGroup container)
    {
        View rl = inflater.inflate(getLayoutId(), container, false);
        this.mapView = (MapView) rl.findViewById(getMapViewId());

        ToggleButton gps_button = (ToggleButton) rl.findViewById(getGpsFixViewId());
        gps_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // myLocationOverlay is set later by createLocationOverlay during onCreateView,
                // before any toggle can be handled.
                myLocationOverlay.setSnapToLocationEnabled(isChecked);
            }
        });

        ToggleButton track_button = (ToggleButton) rl.findViewById(getTrackViewId());
        // This is set from the tracking state before the listener is attached, so no listener runs
        // and tracking state is not changed while the view is built.
        track_button.setChecked(Constants.trackingDetails.trackingState == Constants.TrackingState.TRACKING);

        // Turning on only sets the tracking state; the line returns on the next fix through
        // updateTrackOverlay.
        track_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                    Constants.trackingDetails.trackingState = Constants.TrackingState.TRACKING;
                else
                {
                    // Turning off hides the track line and discards GPX data that was not saved.
                    mapView.getLayerManager().getLayers().remove(myPolylineOverlay);
                    Constants.trackingDetails.trackingState = Constants.TrackingState.NO_TRACKING;
                    GpxParser parser = GpxParser.getInstance();
                    parser.clearNotSavedGpx();
                }
            }
        });

        ToggleButton bubble_button = (ToggleButton) rl.findViewById(getBubbleViewId());
        bubble_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stored in the static flag and applied at once by rebuilding all waypoint layers.
                bubbleShowState = isChecked;
                createWayPointsOverlay();
            }
        });

        Button way_point_save = (Button) rl.findViewById(getDataStoreId());
        way_point_save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The track and waypoint dialog is launched with
                // REQUEST_CODE_TRACKS_AND_WAYPOINTS.
                Intent intent = new Intent(mapView.getContext(), TrackDialog.class);
                startActivityForResult(intent, REQUEST_CODE_TRACKS_AND_WAYPOINTS);

            }
        });

        ToggleButton bt_buoys = (ToggleButton) rl.findViewById(getBuoysViewId());
        bt_buoys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // When the toggle reports the state already held and buoy markers are on the map,
                // nothing is done, so the dialog is not reopened; with the same state but no
                // markers, it goes on and reopens the dialog.
                if (bouyEnabled == isChecked)
                {
                    for (int i = 0; i < mapView.getLayerManager().getLayers().size(); i++)
                    {
                        Layer l = mapView.getLayerManager().getLayers().get(i);
                        if (l instanceof BouyMarker)
                            return;
                    }
                }
                bouyEnabled = isChecked;
                // Enabling opens the buoys dialog; disabling removes all buoy markers right away.
                if (bouyEnabled)
                {
                    Intent intent = new Intent(mapView.getContext(), BuoysDialog.class);
                    startActivityForResult(intent, REQUEST_CODE_BOUYS);
                } else
                    clearOpenMapSeaOverlay();
            }
        });

        Button maps = (Button) rl.findViewById(getMapsViewId());
        maps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hands the map download page address to whatever app handles ACTION_VIEW, usually
                // a browser.
                Uri uri = Uri.parse("http://ftp-stud.hs-esslingen.de/pub/Mirrors/download.mapsforge.org/maps");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        return rl;
    }

    /**
     * Removes the track line from the map without changing the tracking state.
     */
    public void removePolylineOverlay()
    {
        mapView.getLayerManager().getLayers().remove(myPolylineOverlay);
    }

    /**
     * Anchorage points go before waypoints in the merged list, so the last entry, which gets no
     * bubble in drawWayPoints, is always a waypoint whenever any waypoint exists; route lines and
     * the anchorage circle are redrawn with them.
     */
    private void createWayPointsOverlay()
    {
        ArrayList<WayPointsManager.WayPointVirtual> w_lst = WayPointsManager.getInstance().getWayPoints();
        ArrayList<WayPointsManager.WayPointVirtual> a_lst = WayPointsManager.getInstance().getAnchoragePoints();

        ArrayList<WayPointsManager.WayPointVirtual> n_lst = new ArrayList<>();
        n_lst.addAll(a_lst);
        n_lst.addAll(w_lst);
        drawWayPoints(n_lst);
        drawLines(WayPointsManager.getInstance().getLines());
        drawCircle(WayPointsManager.getInstance().getCircle());
    }

    /**
     * After removing the layer at i, i is decreased so the layer shifted into that slot is checked
     * too; for layers [A, B1, B2] with two buoys, B1 is removed, B2 moves to index 1, and the loop
     * checks index 1 again.
     */
    private void clearOpenMapSeaOverlay()
    {
        for (int i = 0; i < mapView.getLayerManager().getLayers().size(); i++)
        {
            Layer l = mapView.getLayerManager().getLayers().get(i);
            if (l instanceof BouyMarker)
            {
                Layer w = mapView.getLayerManager().getLayers().remove(i);
                w.onDestroy();
                i--;
            }
        }
    }

    /**
     * Removes old buoy markers, decodes every icon, then places a marker for each parsed node
     * inside boundingBox. The icon is chosen by substring tests on the node's type, and the first
     * matching branch wins: a type holding both "buoy_lateral" and "light" gets a lateral icon.
     * Types that match no branch get no marker and are only logged.
     */
    protected void createOpenMapSeaOverlay()
    {
        clearOpenMapSeaOverlay();
        Drawable drawable = ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.boy_green);
        Bitmap boy_green = AndroidGraphicFactory.convertToBitmap(drawable);
        Bitmap boy_red = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.boy_red));
        Bitmap boy_war = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.boy_warning));
        Bitmap beacon_g = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.beacon_green));
        Bitmap beacon_r = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.beacon_red));
        Bitmap beacon_y = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.beacon_yellow));
        Bitmap beacon_w = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.beacon_white));
        Bitmap beacon_u = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.beacon_unk));
        Bitmap cardinal_e = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.cardinal_east));
        Bitmap cardinal_w = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.cardinal_west));
        Bitmap cardinal_n = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.cardinal_north));
        Bitmap cardinal_s = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.cardinal_south));
        Bitmap isolated = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.isolated_danger));
        Bitmap safe = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.safe_water));
        Bitmap anchorage = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.anchorage));
        Bitmap wreck = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.wreck));
        Bitmap unk = AndroidGraphicFactory.convertToBitmap(
                ContextCompat.getDrawable(MainActivity.activity.getBaseContext(), R.drawable.unk));


        ArrayList<OpenSeaMapParser.NodeInfo> node_info_lst = OpenSeaMapParser.getInstance().getAll();
        // With no node list nothing is drawn and no message is shown.
        if (node_info_lst != null)
        {
            boolean is_bouys_places = false;
            for (OpenSeaMapParser.NodeInfo node : node_info_lst)
            {
                if (boundingBox.contains(node.lat, node.lon))
                {
                    is_bouys_places = true;
                    Bitmap b = null;
                    if (node.type != null)
                    {
                        if (node.type.contains("buoy_lateral") || node.type.contains("beacon_lateral"))
                        {
                            if (node.color == null)
                                b = unk;
                            else if (node.color.contains("green"))
                                b = boy_green;
                            else if (node.color.contains("red"))
                                b = boy_red;
                            else
                                b = unk;
                        } else if (node.type.contains("beacon_special_purpose") || node.type.contains("buoy_special_purpose"))
                        {
                            b = boy_war;
                        } else if (node.type.contains("light"))
                        {
                            if (node.color == null)
                                b = unk;
                            else if (node.color.contains("green"))
                                b = beacon_g;
                            else if (node.color.contains("red"))
                                b = beacon_r;
                            else if (node.color.contains("yellow"))
                                b = beacon_y;
                            else if (node.color.contains("white"))
                                b = beacon_w;
                            else
                                b = beacon_u;
                        } else if (node.type.contains("beacon_cardinal") || node.type.contains("buoy_cardinal"))
                        {
                            // A cardinal mark with no subtype uses the isolated-danger icon; an
                            // unrecognised subtype uses the unknown icon.
                            if (node.subtype == null)
                                b = isolated;
                            else if (node.subtype.contains("south"))
                                b = cardinal_s;
                            else if (node.subtype.contains("north"))
                                b = cardinal_n;
                            else if (node.subtype.contains("west"))
                                b = cardinal_w;
                            else if (node.subtype.contains("east"))
                                b = cardinal_e;
                            else
                                b = unk;
                        } else if (node.type.contains("beacon_isolated_danger") || node.type.contains("buoy_isolated_danger"))
                        {
                            b = isolated;
                        } else if (node.type.contains("beacon_safe_water") || node.type.contains("buoy_safe_water"))
                        {
                            b = safe;
                        } else if (node.type.contains("anchorage") || node.type.contains("mooring"))
                        {
                            b = anchorage;
                        } else if (node.type.contains("wreck"))
                        {
                            b = wreck;
                        }
                    }
                    if (b != null)
                    {
                        // Icons of one kind share one Bitmap object, so scaling runs once per
                        // marker on the same bitmap, and each marker adds its own reference to it.
                        b.scaleTo(22, 45);
                        b.incrementRefCount();
                        // Markers are centered on their position by default; moving up by half the
                        // height puts the icon's bottom edge on the buoy position.
                        BouyMarker m = new BouyMarker(new LatLong(node.lat, node.lon), b, 0, -b.getHeight() / 2);
                        mapView.getLayerManager().getLayers().add(m);
                    } else
                        Log.d("MapViewerFragment", " " + node.type);
                }
            }
            // The message appears only when the list had nodes but none lay inside the box.
            if (!is_bouys_places)
                Toast.makeText(MainActivity.activity, R.string.out_of_map, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces all waypoint markers and bubbles. A point whose type has no bitmap is skipped
     * entirely. A bubble is added only when bubbles are on, the point is not an anchor type and it
     * is not the last point, since its values describe the leg to the next point. Labels count
     * waypoints and the tacks after each: types flag, tack, tack, flag give 1, 1/1, 1/2, 2.
     */
    public void drawWayPoints(ArrayList<WayPointsManager.WayPointVirtual> way_point_list)
    {
        // Removing at i and then decreasing i keeps the next layer, shifted into slot i, from
        // being skipped.
        for (int i = 0; i < mapView.getLayerManager().getLayers().size(); i++)
        {
            Layer l = mapView.getLayerManager().getLayers().get(i);
            if (l instanceof WayPointMarker || l instanceof WayPointBubble)
            {
                Layer w = mapView.getLayerManager().getLayers().remove(i);
                w.onDestroy();
                i--;
            }
        }

        // Both counters advance only for points that get a bubble.
        int tack_count = 0;
        int way_point_count = 0;
        for (int i = 0; i < way_point_list.size(); i++)
        {
            WayPointsManager.WayPointVirtual wp = way_point_list.get(i);
            Bitmap btm = WayPointsManager.getInstance().getBitmap(wp.type);
            if (btm != null)
            {
                WayPointMarker wpm = new WayPointMarker(wp.id, wp.latLong, btm, wp.type);
                mapView.getLayerManager().getLayers().add(wpm);
                wpm.requestRedraw();

                if (bubbleShowState && wp.type != R.id.waypoint_anchor && wp.type != R.id.waypoint_anchor_max && i < way_point_list.size() - 1)
                {
                    View v = LayoutInflater.from(MainActivity.activity.getBaseContext()).inflate(R.layout.waypoint_bubble, null);

                    View l = v.findViewById(R.id.bubble_waypoint_layout);
                    TextView ll = (TextView) v.findViewById(R.id.bubble_label_label);
                    TextView wd = (TextView) v.findViewById(R.id.bubble_winddirection);
                    TextView b = (TextView) v.findViewById(R.id.bubble_bearing);
                    TextView d = (TextView) v.findViewById(R.id.bubble_distance);
                    TextView du = (TextView) v.findViewById(R.id.bubble_distance_unit);
                    TextView t = (TextView) v.findViewById(R.id.bubble_time);
                    TextView w = (TextView) v.findViewById(R.id.bubble_truewind);
                    TextView s = (TextView) v.findViewById(R.id.bubble_idealspeed);
                    TextView su = (TextView) v.findViewById(R.id.bubble_idealspeed_unit);

                    if (wp.type == R.id.waypoint_flag_waypoint)
                    {
                        way_point_count++;
                        // Each new waypoint restarts tack numbering for the tacks that follow it.
                        tack_count = 0;
                        l.setVisibility(View.VISIBLE);
                        ll.setText(String.valueOf(way_point_count));
                    }
                    if (wp.type == R.id.waypoint_flag_tack)
                    {
                        l.setVisibility(View.VISIBLE);
                        tack_count++;
                        ll.setText(String.valueOf(way_point_count) + "/" + String.valueOf(tack_count));
                    }
                    b.setText(String.valueOf(wp.bearingsToNext));
                    // Converted to the chosen distance unit, matching the unit label set below.
                    d.setText(String.valueOf(Constants.convertDistance(wp.distanceToNext)));
                    w.setText(String.valueOf(wp.trueWind));
                    wd.setText(String.valueOf(wp.windDirection));
                    // A negative speed leaves the field at the layout's default text.
                    if (wp.boatSpeed >= 0)
                    s.setText(String.valueOf(wp.boatSpeed));
                    du.setText(Constants.distanceUnits.getUnit());
                    su.setText(Constants.speedUnits.getUnit());

                    String time = WayPointsManager.getInstance().getTimeToNextWayPoint(wp.id);

                    t.setText(time);
                    // The inflated view is rendered to a bitmap, and the added reference is held
                    // by the bubble layer.
                    Bitmap bubble = Utils.viewToBitmap(MainActivity.activity.getBaseContext(), v);
                    bubble.incrementRefCount();
                    mapView.getLayerManager().getLayers().add(new WayPointBubble(wp.latLong, bubble));
                }
            }
        }

    }

    /**
     * Replaces the route line with a new one built from the given points; an empty list still adds
     * an empty polyline.
     */
    public void drawLines(ArrayList<LatLong> lines)
    {
        if (myPolylineWayPointsOverlay != null)
            mapView.getLayerManager().getLayers().remove(myPolylineWayPointsOverlay);

        Paint paint = AndroidGraphicFactory.INSTANCE.createPaint();
        paint.setColor(0xa0006400);
        paint.setStrokeWidth(6);
        paint.setStyle(Style.STROKE);
        myPolylineWayPointsOverlay = new Polyline(paint, AndroidGraphicFactory.INSTANCE);

        List<LatLong> coordinateList = myPolylineWayPointsOverlay.getLatLongs();
        for (LatLong latlong : lines)
            coordinateList.add(latlong);

        mapView.getLayerManager().getLayers().add(myPolylineWayPointsOverlay);
    }

    /**
     * A circle needs exactly two points: the center and a point on its edge. Any other count only
     * removes the current circle. The radius is the distance in meters between the two, so an edge
     * point 50 m from the center gives a 50 m circle.
     */
    public void drawCircle(ArrayList<LatLong> circle)
    {
        if (circle.size() != 2)
        {
            if (myPolylineAnchorageOverlay != null)
                mapView.getLayerManager().getLayers().remove(myPolylineAnchorageOverlay);
        } else
        {
            if (myPolylineAnchorageOverlay != null)
                mapView.getLayerManager().getLayers().remove(myPolylineAnchorageOverlay);

            Paint paint_fill = AndroidGraphicFactory.INSTANCE.createPaint();
            paint_fill.setColor(0x80006400);
            paint_fill.setStyle(Style.FILL);

            Paint paint_stroke = AndroidGraphicFactory.INSTANCE.createPaint();
            paint_stroke.setColor(0x0be0e0e0);
            paint_stroke.setStrokeWidth(2);
            paint_stroke.setStyle(Style.STROKE);

            Location l0 = new Location("0");
            l0.setLatitude(circle.get(0).latitude);
            l0.setLongitude(circle.get(0).longitude);

            Location l1 = new Location("1");
            l1.setLatitude(circle.get(1).latitude);
            l1.setLongitude(circle.get(1).longitude);

            // Location.distanceTo measures along the earth's surface, which gives the meter radius
            // that Circle expects.
            float dist = l0.distanceTo(l1);

            myPolylineAnchorageOverlay = new Circle(circle.get(0), dist, paint_fill, paint_stroke);

            mapView.getLayerManager().getLayers().add(myPolylineAnchorageOverlay);
        }
    }

    /**
     * Every message, whatever its content, rebuilds waypoints, lines and circle; WayPointsManager
     * receives this handler from createLocationOverlay.
     */
    public class WayPointHandler extends Handler
    {
        protected WayPointHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            createWayPointsOverlay();
        }
    }

    /**
     * Every message, whatever its content, rebuilds the buoy markers from the parsed node list.
     */
    public class BouyesHandler extends Handler
    {
        protected BouyesHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            createOpenMapSeaOverlay();
        }
    }

    /**
     * Registered in onCreateView and removed in onDestroyView, so fixes are handled only while the
     * map view exists.
     */
    private class NewLocationHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Only UPDATED status messages carry a location; others are ignored. The boat marker
            // always moves, but the track grows only while tracking is on.
            if (msg.getData().getInt(GpsTracker.GPS_STATUS) == GpsTracker.GPS_STATUS_MESSAGE.UPDATED.getValue())
            {
                Location l = msg.getData().getParcelable(GpsTracker.GPS_LOCATION);
                myLocationOverlay.locationChanged(l);
                if (Constants.trackingDetails.trackingState == Constants.TrackingState.TRACKING)
                    updateTrackOverlay(l);
            }

        }
    }
}
