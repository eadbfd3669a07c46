/*
 * Keeps the speed curves used for speed estimates. They are restored from private
 * SharedPreferences named after the class, or replaced by three built-in curves when none restore.
 * save writes each curve under its label. getBestSpeed sorts the same list by wind speed,
 * interpolates the curves around the current wind by angle and averages them. getLineDataInfo
 * returns that live list, and construction needs MainActivity.activity already set.
 */
package cz.ixvevia.nautical_navigator.graph;

import android.app.Activity;
import android.content.SharedPreferences;

import cz.ixvevia.nautical_navigator.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class LineDataInfoManager {
    private ArrayList<LineDataInfo> lineDataInfoList = new ArrayList<>();
    protected SharedPreferences sharedPreferences = MainActivity.activity.getSharedPreferences(this.getClass().getSimpleName(), Activity.MODE_PRIVATE);

    public LineDataInfoManager() {
        // restore data from memory
        Map<String, ?> prefs = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : prefs.entrySet()) {
            LineDataInfo ldi = new LineDataInfo();
            if (ldi.deserialize(entry.getValue().toString())) {
                lineDataInfoList.add(ldi);
            }
        }
        // or use defaults
        if (lineDataInfoList.size() == 0) {
            lineDataInfoList.add(getDefaultDiagram5());
            lineDataInfoList.add(getDefaultDiagram10());
            lineDataInfoList.add(getDefaultDiagram20());
        }
    }

    public ArrayList<LineDataInfo> getLineDataInfo() {
        return lineDataInfoList;
    }

    /**
     * Sample index i holds the speed at i*10 degrees off the wind, covering 0 to 180. Slots left
     * at -1 are bridged by getInterpolatedSpeed.
     */
    private LineDataInfo getDefaultDiagram5() {
        LineDataInfo ldi = new LineDataInfo();
        ldi.label = "5kn wind - full sails";
        ldi.windspeed = 5;
        ldi.color = 0xff0000ff;
        ldi.data.set(0,-1);
        ldi.data.set(3,4);
        ldi.data.set(6,6);
        ldi.data.set(9,6);
        ldi.data.set(12,7);
        ldi.data.set(15,5);
        ldi.data.set(18,4);
        return ldi;
    }
    private LineDataInfo getDefaultDiagram10() {
        LineDataInfo ldi = new LineDataInfo();
        ldi.label = "10kn wind - full sails";
        ldi.windspeed = 10;
        ldi.color = 0xff00ffff;
        ldi.data.set(0,-1);
        ldi.data.set(3,6);
        ldi.data.set(6,8);
        ldi.data.set(9,8);
        ldi.data.set(12,10);
        ldi.data.set(14,11);
        ldi.data.set(15,10);
        ldi.data.set(18,7);
        return ldi;
    }
    private LineDataInfo getDefaultDiagram20() {
        LineDataInfo ldi = new LineDataInfo();
        ldi.label = "20kn wind - full sails";
        ldi.windspeed = 20;
        ldi.color = 0xff444444;
        ldi.data.set(0,-1);
        ldi.data.set(3,7);
        ldi.data.set(6,10);
        ldi.data.set(9,10);
        ldi.data.set(12,12);
        ldi.data.set(16,17);
        ldi.data.set(18,14);
        return ldi;
    }

    public void save() {
        // Clearing first drops curves no longer in the list. Curves that share a label share one
        // key, so only the last one written survives.
        sharedPreferences.edit().clear().commit();
        for (LineDataInfo data : lineDataInfoList) {
            // save data to memory
            sharedPreferences.edit().putString(data.label, data.serialize()).apply();
        }
    }

    /**
     * Folds the angle into 0..180, so -90 becomes 270 and then 90, and 200 becomes 160. The list
     * must not be empty, since get(0) is read unconditionally.
     */
    public int getBestSpeed(int relative_wind_direction, int wind_speed) {

        if (relative_wind_direction < 0) {
            relative_wind_direction += 360;
        }

        if (relative_wind_direction > 180) {
            relative_wind_direction = 360 - relative_wind_direction;
        }

        Collections.sort(lineDataInfoList);
        LineDataInfo info_min = lineDataInfoList.get(0);
        LineDataInfo info_max = lineDataInfoList.get(0);

        // At or below the slowest curve, both ends stay on the first curve. Otherwise the loop
        // finds neighbours with prev < wind <= next. For example, wind 7 with the defaults 5, 10
        // and 20 selects the 5 and 10 curves.
        if (wind_speed >= info_min.windspeed) {

            if (lineDataInfoList.get(lineDataInfoList.size() - 1).windspeed > wind_speed) {
                for (int i = 1; i < lineDataInfoList.size(); i++) {
                    if ((wind_speed <= lineDataInfoList.get(i).windspeed) && (wind_speed > lineDataInfoList.get(i - 1).windspeed)) {
                        info_min = lineDataInfoList.get(i - 1);
                        info_max = lineDataInfoList.get(i);
                        break;
                    }
                }
            } else {
                // max windspeed is less than current windspeed, let's use max windspeed
                info_min = lineDataInfoList.get(lineDataInfoList.size() - 1);
                info_max = lineDataInfoList.get(lineDataInfoList.size() - 1);
            }
        }  // else let's use minimal windspeed as best value

        int retVal;
        if (info_min == info_max) {
            retVal = getInterpolatedSpeed(relative_wind_direction, info_min);
        } else {
            int min_s = getInterpolatedSpeed(relative_wind_direction, info_min);
            int max_s = getInterpolatedSpeed(relative_wind_direction, info_max);
            // This is a plain mean of the two curves, not weighted by wind speed. At 90 degrees
            // the 5 and 10 curves give 6 and 8, so the result is 7.
            float ret = (max_s + min_s) / 2.0F;
            retVal = (int) ret;
        }

        return retVal;
    }

    /**
     * Searches down from index dir/10 for the nearest sample, never checking index 0, and up from
     * dir/10+1 for the next one, then interpolates linearly. At 130 degrees on the 5 curve, 7 at
     * 120 and 5 at 150 give 10/30*(5-7)+7 = 6.33, which truncates to 6. With no lower sample it
     * returns -1. With no upper sample, max stays 0 and j ends at the list size, which pulls the
     * value toward 0.
     */
    private int getInterpolatedSpeed(int relative_wind_direction, LineDataInfo data) {
        int dir = relative_wind_direction / 10;
        int min = -1;
        int max = 0;
        int i = dir;
        int j = dir + 1;
        for (; i > 0; i--) {
            int speed = data.data.get(i);
            if (speed != -1) {
                min = speed;
                break;
            }
        }
        if (min != -1) {
            for (; j < data.data.size(); j++) {
                int speed = data.data.get(j);
                if (speed != -1) {
                    max = speed;
                    break;
                }
            }
            float ret = (float) (relative_wind_direction - i * 10) / (float) (j * 10 - i * 10) * (max - min) + min;
            return (int) ret;
        }
        return -1;
    }

}
