// Stand-in helper for AMap (com.amap.api), not part of its API: the shipped places file /amap/places.tsv and straight-line distances.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {

    private static List<PoiItem> places;

    private PlaceTable() {
    }

    /** Every place of the file (title, province, city, district, snippet, citycode, lat, lon; '#' lines skipped). */
    public static synchronized List<PoiItem> all() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    /** The place nearest to the point, or null when the file holds none. */
    public static PoiItem nearest(LatLonPoint point) {
        PoiItem best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiItem p : all()) {
            double d = distance(point, p.getLatLonPoint());
            if (d < bestDistance) {
                bestDistance = d;
                best = p;
            }
        }
        return best;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static List<PoiItem> load() {
        List<PoiItem> list = new ArrayList<PoiItem>();
        InputStream in = PlaceTable.class.getResourceAsStream("/amap/places.tsv");
        if (in == null) {
            return list;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    if (f.length < 8) {
                        continue;
                    }
                    LatLonPoint point = new LatLonPoint(Double.parseDouble(f[6].trim()), Double.parseDouble(f[7].trim()));
                    list.add(new PoiItem(f[0], f[1], f[2], f[3], f[4], f[5], point));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /amap/places.tsv", e);
        }
        return list;
    }
}
