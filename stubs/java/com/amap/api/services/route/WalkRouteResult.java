// Stand-in for AMap route search (com.amap.api.services.route): walking-route result type (the stand-in only searches driving routes, so none is ever delivered).
package com.amap.api.services.route;

public class WalkRouteResult {
}
