package cz.ixvevia.nautical_navigator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import cz.ixvevia.nautical_navigator.gps.GpsTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app as Android would and does the host's part that Robolectric leaves out: the
 * service start and the fused provider's fixes.
 */
final class TestApp {
    ActivityController<? extends Activity> activity;
    ServiceController<BackgroundService> service;

    private static TestApp last;

    private TestApp() {
    }

    /**
     * The launcher entry of the manifest through onCreate, onStart and onResume, then the service
     * that MainActivity asked to start, created as the system would.
     */
    static TestApp start() {
        // the service of an app started before in this process stops, as a new process has none
        if (last != null && last.service != null) {
            last.service.destroy();
        }
        TestApp app = new TestApp();
        last = app;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            app.activity = Robolectric.buildActivity(launcher, launch).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Intent started = shadowOf(app.activity.get()).getNextStartedService();
        if (started != null && started.getComponent().getClassName().equals(BackgroundService.class.getName())) {
            app.service = Robolectric.buildService(BackgroundService.class, started).create();
        }
        idle();
        return app;
    }

    MainActivity main() {
        return (MainActivity) activity.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Hands a fix to GpsTracker as the fused location provider does.
     */
    static Location fix(double lat, double lon, float speed, float bearing, float accuracy) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setBearing(bearing);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        GpsTracker.getInstance().onLocationChanged(l);
        idle();
        return l;
    }

    /**
     * The first view of that class in the tree, depth first.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The map's layers of that class, bottom first.
     */
    static <T extends org.mapsforge.map.layer.Layer> java.util.List<T> layers(
            org.mapsforge.map.android.view.MapView mapView, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<T>();
        for (org.mapsforge.map.layer.Layer layer : mapView.getLayerManager().getLayers()) {
            if (type.isInstance(layer)) {
                found.add(type.cast(layer));
            }
        }
        return found;
    }

    static String text(View panel, int id) {
        return ((android.widget.TextView) panel.findViewById(id)).getText().toString();
    }

    /**
     * The support library's AlertDialog shown last.
     */
    static android.support.v7.app.AlertDialog alert() {
        return (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static void clickItem(android.support.v7.app.AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /**
     * Whether a toast with that text was shown since the test began.
     */
    static boolean toasted(String text) {
        return org.robolectric.shadows.ShadowToast.showedToast(text);
    }

    private static final java.util.Map<Activity, Intent> requests = new java.util.HashMap<Activity, Intent>();

    /**
     * The activity that {@code from} asked to start for a result, created as the system would.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next == null || !next.intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        T opened = Robolectric.buildActivity(type, next.intent).setup().get();
        requests.put(opened, next.intent);
        idle();
        return opened;
    }

    /**
     * Hands the result of a finished activity back to the one that started it.
     */
    static void reply(Activity to, Activity finished) {
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " still open");
        }
        shadowOf(to).receiveResult(requests.remove(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Waits for mapsforge's layer thread to draw the map view's present position: its projection
     * of pixels to places (and so its touch handling) uses the last drawn frame.
     */
    static void settle(org.mapsforge.map.android.view.MapView mapView) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (mapView.getModel().mapViewPosition.getMapPosition().equals(
                    mapView.getModel().frameBufferModel.getMapPosition())) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("map not drawn");
    }

    /**
     * A long press on the map, through the map view's own touch handling.
     */
    static void longPress(org.mapsforge.map.android.view.MapView mapView, org.mapsforge.core.model.LatLong at) {
        settle(mapView);
        org.mapsforge.core.model.Point point = new org.mapsforge.map.util.MapViewProjection(mapView).toPixels(at);
        long down = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down,
                android.view.MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(
                android.view.ViewConfiguration.getLongPressTimeout() + 100));
        mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
        idle();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static File save(Bitmap bitmap, String name) throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The number of different colours in the bitmap: a view that draws nothing has one.
     */
    static int colours(Bitmap bitmap) {
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                seen.add(bitmap.getPixel(x, y));
            }
        }
        return seen.size();
    }
}
