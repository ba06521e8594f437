// Stand-in for AMap route search (com.amap.api.services.route): one driving path; its distance is the straight-line distance in metres.
package com.amap.api.services.route;

public class DrivePath {

    private final float distance;

    public DrivePath(float distance) {
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
