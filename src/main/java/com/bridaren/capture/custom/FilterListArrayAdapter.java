/*
 * Supplies a RecyclerView with one row per filter plus a final "buy" row. The adapter is the
 * single click listener for every row. Each view is tagged with its row type under
 * VIEW_ITEM_TYPE_TAG, and filter rows also carry their Filter in the default tag. The selection is
 * held in _currentFilter and compared by id. _enable switches the rows' colors and enabled state.
 * The listener can veto a selection and receives the buy row's shop call.
 */
package com.bridaren.capture.custom;

import android.content.res.AssetManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridaren.capture.R;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.FontFactory;

import java.util.List;

/**
 * The filter list adapter to manage the filters
 *
 */
public class FilterListArrayAdapter extends RecyclerView.Adapter<FilterListArrayAdapter.ViewHolder> implements View.OnClickListener {

    private final int ITEM_TYPE_FILTER = 0;
    private final int ITEM_TYPE_BUY = 1;
    /**
     * View.setTag(int, Object) needs an application resource id as its key, so an existing string
     * id is used as the key.
     */
    private final int VIEW_ITEM_TYPE_TAG = R.string.app_name;

    private List<Filters.Filter> _filters;
    /**
     * The selection starts at noFilter. If its id is not in the list, getItemPosition falls back
     * to 0.
     */
    private Filters.Filter _currentFilter = Filters.noFilter();

    private OnFilterChangedListener _listener;
    private boolean _enable = false;

    public FilterListArrayAdapter(List<Filters.Filter> filters, OnFilterChangedListener listener) {
        this._filters = filters;
        this._listener = listener;
    }

    public void setFilters(List<Filters.Filter> filters) {
        this._filters = filters;
        notifyDataSetChanged();
    }

    /**
     * Change the selection
     *
     * @param newFilter
     */
    public void selectFilter(Filters.Filter newFilter) {

        // Both positions are found before _currentFilter changes, so the old row is redrawn as
        // unselected and the new one as selected.
        int currentFilterPos = getItemPosition(_currentFilter);
        int newFilterPos = getItemPosition(newFilter);

        _currentFilter = newFilter;

        notifyItemChanged(currentFilterPos);
        notifyItemChanged(newFilterPos);
    }

    @Override
    public FilterListArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);

        FilterListArrayAdapter.ViewHolder holder = new FilterListArrayAdapter.ViewHolder(v);

        AssetManager assets = parent.getContext().getAssets();
        // The view type decides the row's look. The buy row gets the symbol typeface with fixed
        // text "b" at 20 dip.
        if(viewType == ITEM_TYPE_FILTER) {
            holder.filterText.setTypeface(FontFactory.getHalisBold(assets));
        }
        else if(viewType == ITEM_TYPE_BUY) {
            holder.filterText.setTypeface(FontFactory.getSymbol(assets));
            holder.filterText.setText("b");
            holder.filterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }

        // The row type is stored on the view so onClick can tell filter rows from the buy row.
        v.setTag(VIEW_ITEM_TYPE_TAG, viewType);
        v.setOnClickListener(FilterListArrayAdapter.this);

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last filter is the buy row. With 3 filters, positions 0 to 2
        // are filters and 3 is buy.
        if(position == _filters.size()) return ITEM_TYPE_BUY;
        else return ITEM_TYPE_FILTER;
    }

    @Override
    public void onClick(View v) {

        Integer itemViewType = (Integer) v.getTag(VIEW_ITEM_TYPE_TAG);
        if(itemViewType != null) {
            if (itemViewType == ITEM_TYPE_FILTER) {
                // The default tag holds the Filter set in onBindViewHolder.
                Object obj = v.getTag();
                if (obj != null && obj instanceof Filters.Filter) {
                    Filters.Filter newFilter = (Filters.Filter) obj;

                    boolean select = true;
                    if (_listener != null) {
                        // The listener returns false to stop the clicked filter from becoming
                        // selected.
                        select = _listener.onFilterChanged(newFilter);
                    }

                    if (select) {
                        selectFilter(newFilter);
                    }
                }
            }else if(itemViewType == ITEM_TYPE_BUY){
                if (_listener != null) {
                    // The buy row calls shop with no url.
                    _listener.shop(null);
                }
            }

        }
    }

    @Override
    public void onBindViewHolder(FilterListArrayAdapter.ViewHolder holder, int position) {

        Filters.Filter filter = null;

        if(getItemViewType(position) == ITEM_TYPE_FILTER) {
            filter = _filters.get(position);

            holder.filterText.setText(filter.getName());
            holder.parent.setTag(filter);
            // The selection is matched by id, not by reference, so an equal filter from a new list
            // still shows as selected.
            holder.selected.setSelected(_currentFilter.getId() == filter.getId());

            // Only filter rows are disabled by _enable; the buy row stays clickable.
            holder.parent.setEnabled(_enable);

        }else if(getItemViewType(position) == ITEM_TYPE_BUY){
            // The buy row takes its colors from noFilter, enabled or disabled like the others.
            filter = Filters.noFilter();
        }

        if(filter != null) {
            if (_enable) {
                holder.filterText.setTextColor(filter.getColor());
                holder.square.setCircularColor(filter.getBgColor());

            } else {
                holder.filterText.setTextColor(filter.getDisabledColor());
                holder.square.setCircularColor(filter.getDisabledBgColor());
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for buy; an empty list still shows the buy row.
        return _filters.size() + 1;
    }

    /**
     * find the filter position
     *
     * @param filter the filter to find
     * @return  position of the filter
     */
    public int getItemPosition(Filters.Filter filter){
        // Linear scan returning the first filter with a matching id. When nothing matches, it
        // returns 0, the same as the first item.
        int pos = 0;
        for(Filters.Filter ff : _filters){
            if(ff.getId() == filter.getId()){
                return pos;
            }
            pos++;
        }
        return 0;
    }

    /**
     *
     * @param enable    enable the filters
     */
    public void setEnabled(boolean enable){
        _enable = enable;
        // Rebinds every row so colors and enabled states follow the new flag.
        notifyDataSetChanged();
    }

    /**
     * ViewHolder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public View parent;
        public TextView filterText;
        public View selected;
        private CircularHeightRelativeLayout square;

        public ViewHolder(View v) {
            super(v);

            this.parent = v;
            this.selected = v.findViewById(R.id.selected);
            this.filterText = (TextView) v.findViewById(R.id.filterText);
            this.square = (CircularHeightRelativeLayout) v.findViewById(R.id.square);
        }
    }

    /**
     * The filter selected listener interface
     *
     */
    public interface OnFilterChangedListener{
        /**
         * Return true to let the adapter select the filter, false to keep the current selection.
         */
        boolean onFilterChanged(Filters.Filter filter);
        void shop(@Nullable String url);
    }
}
