/*
 * Stores one speed curve: label, description, wind speed, ARGB color and 19 samples, with -1
 * marking an empty slot. serialize and deserialize map it to and from one semicolon-separated
 * string, and compareTo orders curves by wind speed.
 */
package cz.ixvevia.nautical_navigator.graph;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;

public class LineDataInfo implements Comparable {
    public static final String DELIMETER = ";";
    public static final int SERIALIZED_DATA_SIZE = 19;
    /**
     * Label, description, wind speed and color come before the samples, so a valid string splits
     * into 23 tokens.
     */
    public static final int SERIALIZED_SIZE = 2 + 2 + SERIALIZED_DATA_SIZE;

    public String label = "";
    public String description = "";
    public int windspeed;
    public int color = Color.WHITE;
    public ArrayList<Integer> data = new ArrayList<>(Collections.nCopies(SERIALIZED_DATA_SIZE, -1));

    public String serialize() {
        String retVal = label + DELIMETER + description + DELIMETER
                + String.valueOf(windspeed) + DELIMETER
                + String.valueOf(color) + DELIMETER;
        for (int i : data) {
            retVal += String.valueOf(i) + DELIMETER;
        }
        return retVal;
    }

    /**
     * A delimiter inside the label or description changes the token count, so this returns false.
     * A parse error also returns false, but any fields set before the error keep their new values.
     */
    public boolean deserialize(String serialized) {
        boolean retVal = false;
        String[] data_lst = serialized.split(DELIMETER);
        if (data_lst.length == SERIALIZED_SIZE) {
            label = data_lst[0];
            description = data_lst[1];
            try {
                windspeed = Integer.parseInt(data_lst[2]);
                color = Integer.parseInt(data_lst[3]);
                data.clear();
                for (int i = 4; i < data_lst.length; i++) {
                    data.add(Integer.parseInt(data_lst[i]));
                }
                retVal = true;
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    @Override
    public int compareTo(Object t) {
        LineDataInfo tmp = (LineDataInfo)t;
        double windspeedtmp = tmp.windspeed;
        return (int) (windspeed - windspeedtmp);
    }

}
