package cz.ixvevia.nautical_navigator;

import org.mapsforge.core.util.MercatorProjection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a small map in the mapsforge binary map format, version 4, as its published
 * specification describes: one zoom interval (base 14, zoom levels 14 to 22) and one tile, with sea on the east side of
 * the tile, land on the west side, the coastline between them and a named town on the land.
 */
final class MapFileMaker {
    static final byte ZOOM = 14;
    static final byte MAX_ZOOM = 22;
    /** The tile at zoom 14 that holds this point holds the whole map. */
    static final double LAT = 50.0;
    static final double LON = 14.0;
    static final String TOWN = "Testport";

    final int tileX = MercatorProjection.longitudeToTileX(LON, ZOOM);
    final int tileY = MercatorProjection.latitudeToTileY(LAT, ZOOM);
    final double north = MercatorProjection.tileYToLatitude(tileY, ZOOM);
    final double south = MercatorProjection.tileYToLatitude(tileY + 1, ZOOM);
    final double west = MercatorProjection.tileXToLongitude(tileX, ZOOM);
    final double east = MercatorProjection.tileXToLongitude(tileX + 1, ZOOM);
    /** The map: the tile less a margin, so that it lies in that tile alone. */
    final double minLat = south + (north - south) * 0.05;
    final double maxLat = north - (north - south) * 0.05;
    final double minLon = west + (east - west) * 0.05;
    final double maxLon = east - (east - west) * 0.05;
    final double coastLon = (minLon + maxLon) / 2;
    final double startLat = (minLat + maxLat) / 2;
    final double startLon = (minLon + coastLon) / 2;

    private static void unsigned(ByteArrayOutputStream out, long value) {
        while (value > 0x7f) {
            out.write((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /** Sign and magnitude: the last byte holds six bits and the sign. */
    private static void signed(ByteArrayOutputStream out, long value) {
        long magnitude = Math.abs(value);
        while (magnitude > 0x3f) {
            out.write((int) (magnitude & 0x7f) | 0x80);
            magnitude >>>= 7;
        }
        out.write((int) magnitude | (value < 0 ? 0x40 : 0));
    }

    private static void string(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        unsigned(out, bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private static void number(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    private static void append(ByteArrayOutputStream out, ByteArrayOutputStream part) {
        out.write(part.toByteArray(), 0, part.size());
    }

    private static long micro(double degrees) {
        return Math.round(degrees * 1e6);
    }

    /** A closed or open way with one tag, its nodes relative to the tile's top-left corner. */
    private void way(ByteArrayOutputStream tile, int tag, double[][] nodes) {
        ByteArrayOutputStream way = new ByteArrayOutputStream();
        number(way, 0xffff, 2);              // relevant for all 16 sub tiles
        way.write((5 << 4) | 1);             // layer 0, one tag
        unsigned(way, tag);
        way.write(0);                        // no name, one block, single delta
        unsigned(way, 1);                    // one coordinate block
        unsigned(way, nodes.length);
        long lat = micro(north);
        long lon = micro(west);
        for (double[] node : nodes) {
            signed(way, micro(node[0]) - lat);
            signed(way, micro(node[1]) - lon);
            lat = micro(node[0]);
            lon = micro(node[1]);
        }
        unsigned(tile, way.size());
        append(tile, way);
    }

    byte[] bytes() {
        // tile: zoom table, POIs, ways
        ByteArrayOutputStream pois = new ByteArrayOutputStream();
        signed(pois, micro(startLat) - micro(north));
        signed(pois, micro(startLon) - micro(west));
        pois.write((5 << 4) | 1);              // layer 0, one tag
        unsigned(pois, 0);                     // place=town
        pois.write(0x80);                      // a name
        string(pois, TOWN);

        ByteArrayOutputStream ways = new ByteArrayOutputStream();
        way(ways, 0, new double[][]{{maxLat, coastLon}, {maxLat, maxLon}, {minLat, maxLon}, {minLat, coastLon}, {maxLat, coastLon}});
        way(ways, 1, new double[][]{{maxLat, minLon}, {maxLat, coastLon}, {minLat, coastLon}, {minLat, minLon}, {maxLat, minLon}});
        way(ways, 2, new double[][]{{maxLat, coastLon}, {minLat, coastLon}});

        ByteArrayOutputStream tile = new ByteArrayOutputStream();
        for (int zoom = ZOOM; zoom <= MAX_ZOOM; zoom++) {
            unsigned(tile, zoom == ZOOM ? 1 : 0);   // POIs new at this zoom level
            unsigned(tile, zoom == ZOOM ? 3 : 0);   // ways new at this zoom level
        }
        unsigned(tile, pois.size());           // first way offset
        append(tile, pois);
        append(tile, ways);

        ByteArrayOutputStream subFile = new ByteArrayOutputStream();
        number(subFile, 5, 5);                 // the one index entry: the tile follows the index
        append(subFile, tile);

        // header after its size field
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        number(header, 4, 4);                  // version
        long fileSizePosition = header.size();
        number(header, 0, 8);                  // file size, set below
        number(header, System.currentTimeMillis(), 8);
        number(header, micro(minLat), 4);
        number(header, micro(minLon), 4);
        number(header, micro(maxLat), 4);
        number(header, micro(maxLon), 4);
        number(header, 256, 2);
        string(header, "Mercator");
        header.write(0x40 | 0x20);             // start position and start zoom level
        number(header, micro(startLat), 4);
        number(header, micro(startLon), 4);
        header.write(ZOOM);
        number(header, 1, 2);
        string(header, "place=town");
        number(header, 3, 2);
        string(header, "natural=sea");
        string(header, "landuse=residential");
        string(header, "natural=coastline");
        header.write(1);                       // one zoom interval
        header.write(ZOOM);                    // base
        header.write(ZOOM);                    // min
        header.write(MAX_ZOOM);                // max
        long subFileStart = 20 + 4 + header.size() + 16;
        number(header, subFileStart, 8);
        number(header, subFile.size(), 8);

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write("mapsforge binary OSM".getBytes(StandardCharsets.US_ASCII), 0, 20);
        number(file, header.size(), 4);
        append(file, header);
        append(file, subFile);
        byte[] bytes = file.toByteArray();
        long size = bytes.length;
        for (int i = 0; i < 8; i++) {
            bytes[24 + (int) fileSizePosition + i] = (byte) (size >>> (8 * (7 - i)));
        }
        return bytes;
    }

    File write(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes());
        }
        return file;
    }
}
