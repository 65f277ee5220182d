package com.bridaren.capture;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.capture.billing.Purchase;
import com.bridaren.capture.billing.SkuDetails;
import com.bridaren.capture.custom.FilterValuePair;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.model.Pack;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A pack's detail: its picture, text and samples, and a button that buys it, or downloads its
 * resources once it is bought.
 */
public class AddonShowFragment extends Fragment implements Addon.AddonImpl {
    protected Pack _pack;
    protected ShowAdapter _adapter;

    public static AddonShowFragment newInstance(Pack pack) {
        AddonShowFragment f = new AddonShowFragment();
        Bundle args = new Bundle();
        args.putParcelable("pack", pack);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _pack = getArguments().getParcelable("pack");
        View v = inflater.inflate(R.layout.fragment_addon_show, container, false);
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(v.getContext()));
        _adapter = new ShowAdapter();
        rv.setAdapter(_adapter);
        updatePurchaseButton();
        return v;
    }

    private AddonActivity addonActivity() {
        return getActivity() instanceof AddonActivity ? (AddonActivity) getActivity() : null;
    }

    /** True when every filter that the pack unlocks and that needs resources has them downloaded. */
    private boolean isDownloaded() {
        for (Filters.Filter filter : Filters.getFilters(new ArrayList<>(Collections.singletonList(_pack._packSKUId)))) {
            if (filter.getResPaths().length > 0
                    && !Helper.isFilterResDownloaded(Helper.getInternalFilterResFolder(getActivity(), filter.getId()), filter.getResPaths())) {
                return false;
            }
        }
        return true;
    }

    /** "purchased", "download" or the price. */
    protected void updatePurchaseButton() {
        AddonActivity activity = addonActivity();
        if (activity == null) {
            return;
        }
        if (activity.getHasBought(_pack._packSKUId)) {
            if (_pack._reqsDownload && !isDownloaded()) {
                _adapter.updateButton(getString(R.string.download), true);
            } else {
                _adapter.updateButton(getString(R.string.purchased), false);
            }
        } else {
            String price = activity.getPrice(_pack._packSKUId);
            _adapter.updateButton(price.isEmpty() ? getString(R.string.buy) : price, true);
        }
    }

    /** Downloads the bought pack's resources, or buys it. */
    protected void proceedClick() {
        AddonActivity activity = addonActivity();
        if (activity == null) {
            return;
        }
        if (activity.getHasBought(_pack._packSKUId)) {
            activity.download(_pack._packSKUId);
        } else {
            activity.purchase(_pack._packSKUId);
        }
    }

    protected String getProceedInstructionText() {
        return getString(R.string.addon_instruction);
    }

    @Override
    public void updateUI() {
        updatePurchaseButton();
    }

    @Override
    public void updateUI(Purchase purchase) {
        updatePurchaseButton();
    }

    @Override
    public void updateUI(SkuDetails skuDetails) {
        updatePurchaseButton();
    }

    /** The header (picture, title, text, button), then one row per sample. */
    protected class ShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_SAMPLE = 1;
        private String _buttonText = "";
        private boolean _buttonEnabled = false;

        public void updateButton(String text, boolean enabled) {
            _buttonText = text;
            _buttonEnabled = enabled;
            notifyItemChanged(0);
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_SAMPLE;
        }

        @Override
        public int getItemCount() {
            return 1 + _pack._sampleImgResIds.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == TYPE_HEADER ? R.layout.addon_show_header : R.layout.addon_show_sample;
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View v = holder.itemView;
            if (position == 0) {
                ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(_pack._packImgResId);
                ((TextView) v.findViewById(R.id.title)).setText(_pack._packTitle);
                ((TextView) v.findViewById(R.id.text)).setText(Html.fromHtml(_pack._packText));
                ((TextView) v.findViewById(R.id.instruction)).setText(getProceedInstructionText());
                Button button = (Button) v.findViewById(R.id.button);
                button.setText(_buttonText);
                button.setEnabled(_buttonEnabled);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        proceedClick();
                    }
                });
            } else {
                FilterValuePair sample = _pack._sampleImgResIds.get(position - 1);
                ((ImageView) v.findViewById(R.id.imageView1)).setImageResource(sample.getValue());
                ((TextView) v.findViewById(R.id.title)).setText(sample.getFilter().getFullName());
            }
        }
    }
}
