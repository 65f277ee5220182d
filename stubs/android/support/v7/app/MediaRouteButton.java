/*
 * Stand-in for the support library's MediaRouteButton (mediarouter-v7, not served at a version
 * that fits): a button that selects the first route the router offers that its selector asks for.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class MediaRouteButton extends Button {
    private MediaRouteSelector _selector;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Cast");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String category = android.support.v7.media.MediaControlIntent.CATEGORY_REMOTE_PLAYBACK;
                for (MediaRouter.RouteInfo route : MediaRouter.getInstance(getContext()).getRoutes()) {
                    if (_selector != null && _selector.matchesCategory(category) && route.supportsControlCategory(category)) {
                        route.select();
                        return;
                    }
                }
            }
        });
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        _selector = selector;
    }
}
