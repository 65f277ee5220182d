/*
 * Stand-in for the support library's MediaRouteSelector (mediarouter-v7, not served at a version
 * that fits): the control categories a route must offer.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    private final List<String> _categories;

    private MediaRouteSelector(List<String> categories) {
        _categories = categories;
    }

    public boolean matchesCategory(String category) {
        return _categories.contains(category);
    }

    public static final class Builder {
        private final List<String> _categories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            _categories.add(category);
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(_categories));
        }
    }
}
