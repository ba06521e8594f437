// Stand-in for AMap route search (com.amap.api.services.route): a "driving route" whose one path is the straight-line (haversine) distance between the two points; the result arrives later on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

    /** The code of a successful search. */
    static final int CODE_SUCCESS = 1000;
    /** The code of a query without both points. */
    static final int CODE_INVALID_PARAMS = 1901;

    public interface OnRouteSearchListener {

        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }

    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {

        private final FromAndTo fromAndTo;

        /** mode, passedByPoints, avoidpolygons and avoidRoad make no difference to a straight line. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    /** May be set after calculateDriveRouteAsyn: the listener is looked up when the result is delivered. */
    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** Delivers onDriveRouteSearched(result, 1000), or (null, 1901) when a point is missing. */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo fromAndTo = query == null ? null : query.getFromAndTo();
        final DriveRouteResult result;
        final int code;
        if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
            result = null;
            code = CODE_INVALID_PARAMS;
        } else {
            List<DrivePath> paths = new ArrayList<DrivePath>();
            paths.add(new DrivePath((float) PlaceTable.distance(fromAndTo.getFrom(), fromAndTo.getTo())));
            result = new DriveRouteResult(paths);
            code = CODE_SUCCESS;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnRouteSearchListener l = listener;
                if (l != null) {
                    l.onDriveRouteSearched(result, code);
                }
            }
        });
    }
}
