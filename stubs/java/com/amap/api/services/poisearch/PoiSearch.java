// Stand-in for AMap place search (com.amap.api.services.poisearch): keyword search in the shipped places file; the result arrives later on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {

    /** The code of a successful search (also when nothing matched). */
    static final int CODE_SUCCESS = 1000;

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String query;
        private final String ctgr;
        private final String city;

        /** keyword; category (the places file has none, so it is not used); city name or city code ("" or null = all cities). */
        public Query(String query, String ctgr, String city) {
            this.query = query == null ? "" : query;
            this.ctgr = ctgr == null ? "" : ctgr;
            this.city = city == null ? "" : city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return ctgr;
        }

        public String getCity() {
            return city;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Places whose title, snippet, district or city holds the keyword (case-insensitive), in the file's order,
     * limited to the query's city when it names one; delivered as onPoiSearched(result, 1000).
     */
    public void searchPOIAsyn() {
        final PoiResult result = new PoiResult(search(query));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnPoiSearchListener l = listener;
                if (l != null) {
                    l.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query query) {
        String keyword = query == null ? "" : query.getQueryString().trim().toLowerCase(Locale.ROOT);
        String city = query == null ? "" : query.getCity().trim();
        ArrayList<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem p : PlaceTable.all()) {
            if (city.length() > 0 && !inCity(p, city)) {
                continue;
            }
            if (contains(p.getTitle(), keyword) || contains(p.getSnippet(), keyword)
                    || contains(p.getAdName(), keyword) || contains(p.getCityName(), keyword)) {
                found.add(p);
            }
        }
        return found;
    }

    /** "杭州市", "杭州" or the city code "0571" all name 杭州市. */
    private static boolean inCity(PoiItem p, String city) {
        String name = p.getCityName();
        return name.equals(city) || city.equals(p.getCityCode())
                || (name.endsWith("市") && name.substring(0, name.length() - 1).equals(city));
    }

    private static boolean contains(String field, String keyword) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(keyword);
    }
}
