package cz.ixvevia.nautical_navigator;

import java.text.DecimalFormat;

/**
 * This class defines the application's universal components. All classes
 * that need these constants will import the class since the variables are
 * declared public here.
 */
public class Constants {
    public static final boolean ANCHORAGE_ALARM_ENABLED = true;

    public static final int MARKER_SIZE = 90;

    public static final int DELAY_BETWEEN_COURSE_DIFF = 60;

    public static final int TACK_PENALTY = 2;

    public static int GPX_SAVE_NEW_TRACKPOINT_IF_DISTANCE_IS_LARGER_THEN = 5;

    public static int GPX_RELOAD_IF_ANDROID_SLEEP_MORE_THEN = 10;
    public static int SAVE_GPX_FILE_EVERY = 10;
    /**
     * Starts with tracking off and no track name.
     */
    public static TrackingDetails trackingDetails = new TrackingDetails();
    public static int OVERALL_PANEL_VIEW_WIDTH = 400;
    public static UNITS distanceUnits = UNITS.NM;
    public static UNITS speedUnits = UNITS.KNOTS;
    public static UNITS angleUnits = UNITS.DEG;
    public static float maxSpeed = 0;
    // sum of distnce
    public static float yachtLog = 0;
    public static boolean VIBRATE_COURSE_DIFF = true;
    public static float YACHT_SPEED = 1;
    public static int windDirection = 0;
    public static int windSpeed = 0;

    public enum TrackingState {NO_TRACKING, TRACKING}

    /**
     * Each factor converts from a base unit: speeds from metres per second (KNOTS 1.943844, KMH
     * 3.6) and distances from metres (KM 0.001, NM 0.000539956803). The constructor reads string
     * resources through MainActivity.activity. This enum, and Constants with it, must therefore
     * not be loaded before MainActivity.onCreate sets that field. The unit strings stay in the
     * locale active at that moment.
     */
    public enum UNITS {
        KMH("units_kmh", R.string.unit_kmh, (float) 3.6),
        KNOTS("units_kn", R.string.unit_knot, (float) 1.943844),
        KM("units_km", R.string.unit_km, (float) 0.001),
        NM("units_nm", R.string.unit_nm, (float) 0.000539956803),
        M("units_m", R.string.unit_mil, (float) 0.000621371),
        DEG("units_deg", R.string.unit_deg, (float) 1),
        GRAD("units_grad", R.string.unit_grad, (float) 2);

        /**
         * This name is the SharedPreferences key MainActivity uses to store and restore the chosen
         * unit.
         */
        private final String name;
        private final String unit;
        private final float fact;

        UNITS(String name, int unit, float fact) {
            this.name = name;
            this.unit = MainActivity.activity.getResources()
                    .getString(unit);
            this.fact = fact;
        }

        public float getValue() {
            return this.fact;
        }

        public String getName() {
            return this.name;
        }

        public String getUnit() {
            return this.unit;
        }
    }

    /**
     * Formats decimal degrees for display. In DEG mode 49.5 gives 49°30'00". Otherwise the
     * fraction is truncated to four digits, so 49.12345 gives 49.1234°. The sign is the value's,
     * also between -1 and 0: -0.4301 gives -0°25'48".
     */
    public static String convertGradToDeg(double angle) {
        String ret;
        int deg = (int) angle;
        if (Constants.angleUnits == UNITS.DEG) {
            float part = (float) (angle - deg);
            float min = Math.abs(part * 60);
            float part2 = Math.abs(min - (int) min);
            float sec = part2 * 60;

            DecimalFormat formatter = new DecimalFormat("00");
            ret = (angle < 0 ? "-" : "") + Math.abs(deg) + "°" + formatter.format((int) min) + "'"
                    + formatter.format((int) sec) + '"';
        } else {
            int rem = (int) (((float) angle % 1) * 10000);
            DecimalFormat formatter = new DecimalFormat("0000");
            ret = (angle < 0 ? "-" : "") + Math.abs(deg) + "." + formatter.format(Math.abs(rem)) + "°";
        }
        return ret;
    }

    // throw exception
    public static float convertDegToGrad(String num, boolean isLat) throws NumberFormatException {
        float ret;
        // In DEG mode the text must be D°M'S" with integer parts. For example, 49°30'15" gives 49
        // + (30 + 15/60)/60 ≈ 49.5042, and -3°30'00" gives -3.5. In the other mode only the text
        // before ° is parsed, as a float. Every rejection is a NumberFormatException.
        String[] degree = num.split("°");

        if (Constants.angleUnits == UNITS.DEG) {
            if (degree.length != 2)
                throw new NumberFormatException("Number dos not contains ° symbol");
            String[] minutes = degree[1].split("'");
            if (minutes.length != 2)
                throw new NumberFormatException("Number dos not contains ' symbol");
            String[] seconds = minutes[1].split("\"");
            // The closing " leaves a trailing empty piece that split drops, so exactly one piece
            // remains.
            if (seconds.length != 1)
                throw new NumberFormatException("Number dos not contains \" symbol");

            int deg, min, sec;
            try {
                deg = Integer.parseInt(degree[0]);
                min = Integer.parseInt(minutes[0]);
                sec = Integer.parseInt(seconds[0]);
            } catch (NumberFormatException e) {
                throw e;
            }
            if (min >= 60 || sec >= 60)
                throw new NumberFormatException("Number shall be MIN < 60, SEC < 60");
            // Latitudes are accepted only when the absolute degrees are below 85. Longitudes get
            // no range check here.
            if (isLat) {
                if (Math.abs(deg) >= 85)
                    throw new NumberFormatException("Number shall be DEG < 85");
                if (Math.abs(deg) >= 180)
                    throw new NumberFormatException("Number shall be DEG < 180");
            }

            float part = (min + sec / 60f) / 60f;
            // The sign comes from the text, so that -0°30'00" is negative too.
            ret = degree[0].startsWith("-") ? deg - part : deg + part;
        } else {

            float deg;
            try {
                deg = Float.parseFloat(degree[0]);
            } catch (NumberFormatException e) {
                throw e;
            }
            if (isLat) {
                if (Math.abs(deg) >= 85)
                    throw new NumberFormatException("Number shall be DEG < 90");
                if (Math.abs(deg) >= 180)
                    throw new NumberFormatException("Number shall be DEG < 180");
            }
            ret = deg;
        }

        return ret;
    }

    /**
     * Converts metres to the chosen distance unit, with precision falling as the value grows: two
     * decimals below 1, one below 10, whole numbers otherwise. For example, 12345 m in km becomes
     * 12.345 and prints 12. String.format uses the default locale, so the separator may be a
     * comma.
     */
    public static String convertDistance(double distance) {
        String ret;
        double converted = distance * distanceUnits.getValue();
        if (converted < 1)
            ret = String.format("%.2f", converted);
        else if (converted < 10)
            ret = String.format("%.1f", converted);
        else ret = String.valueOf((int) (converted + 0.5));
        return ret;
    }


    public static class TrackingDetails {

        public TrackingState trackingState;
        public String trackingName = null;

        public TrackingDetails() {
            this.trackingState = TrackingState.NO_TRACKING;
        }
    }
}
