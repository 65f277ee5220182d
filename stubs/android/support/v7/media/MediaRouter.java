/*
 * Stand-in for the support library's MediaRouter (mediarouter-v7, not served at a version that
 * fits). A TV is a device that can't be had here: the router offers only the routes that a run
 * adds with addRoute (none by default), and selecting one tells the registered callbacks.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
    public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private static MediaRouter _instance;
    private final Map<Callback, MediaRouteSelector> _callbacks = new LinkedHashMap<>();
    private final List<RouteInfo> _routes = new ArrayList<>();
    private RouteInfo _selected;

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (_instance == null) {
            _instance = new MediaRouter();
        }
        return _instance;
    }

    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        _callbacks.put(callback, selector);
    }

    public void removeCallback(Callback callback) {
        _callbacks.remove(callback);
    }

    /** Offers a remote playback route, as a TV found on the network would be. */
    public RouteInfo addRoute(String name, Bundle extras) {
        RouteInfo route = new RouteInfo(this, name, extras);
        _routes.add(route);
        return route;
    }

    public List<RouteInfo> getRoutes() {
        return new ArrayList<>(_routes);
    }

    void select(RouteInfo route) {
        if (_selected == route) {
            return;
        }
        if (_selected != null) {
            unselect(UNSELECT_REASON_STOPPED);
        }
        _selected = route;
        for (Callback cb : new ArrayList<>(_callbacks.keySet())) {
            cb.onRouteSelected(this, route);
        }
    }

    public void unselect(int reason) {
        RouteInfo route = _selected;
        if (route == null) {
            return;
        }
        _selected = null;
        for (Callback cb : new ArrayList<>(_callbacks.keySet())) {
            cb.onRouteUnselected(this, route);
        }
    }

    public static class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        private final MediaRouter _router;
        private final String _name;
        private final Bundle _extras;
        /** What the TV was last asked to play, and its state (a MediaItemStatus state). */
        volatile String playingUrl;
        volatile int playbackState = MediaItemStatus.PLAYBACK_STATE_PENDING;
        volatile int lastResponseCode = -1;

        RouteInfo(MediaRouter router, String name, Bundle extras) {
            _router = router;
            _name = name;
            _extras = extras;
        }

        public String getName() {
            return _name;
        }

        public Bundle getExtras() {
            return _extras;
        }

        public boolean supportsControlCategory(String category) {
            return MediaControlIntent.CATEGORY_REMOTE_PLAYBACK.equals(category);
        }

        public void select() {
            _router.select(this);
        }

        public String getPlayingUrl() {
            return playingUrl;
        }

        public int getPlaybackState() {
            return playbackState;
        }

        /** The HTTP status the TV got when it fetched the URL it was asked to play. */
        public int getLastResponseCode() {
            return lastResponseCode;
        }
    }
}
