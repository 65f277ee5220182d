/*
 * Shows the purchasable add-on packs as a horizontal list of cards and keeps each card's bought
 * and sale badges in step with billing data. onCreateView builds a fixed list of Pack entries and
 * seeds each one's bought and sale flags from the hosting AddonActivity. It then hands the list to
 * PacksAdapter, which binds the cards and sends taps on a card's circle view to
 * AddonActivity.show. Later billing results arrive through the updateUI overloads, which find the
 * pack by SKU in the adapter and either refresh that row or append a placeholder row. The adapter
 * only exists after onCreateView, so updateUI and viewItem do nothing before then.
 */
package com.bridaren.capture;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaren.capture.billing.Purchase;
import com.bridaren.capture.billing.SkuDetails;
import com.bridaren.capture.custom.FilterValuePair;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.PixelUtil;
import com.bridaren.capture.model.Pack;
import com.bridaren.capture.model.PromoPack;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddonPackFragment extends Fragment implements Addon.AddonImpl {
	private static final String TAG = "AddonPack";
	/**
	 * Root view inflated in onCreateView; it also supplies the context for the dp conversion and
	 * the layout manager.
	 */
	private ViewGroup _v;
	private RecyclerView _rv;
	/**
	 * Null until onCreateView runs; every later entry point checks it before use.
	 */
	private PacksAdapter _adapter;
	private LinearLayoutManager _layoutManager;
	/**
	 * Horizontal padding in pixels for each card, applied on both sides by SpacesItemDecoration;
	 * holds a raw 16 until onCreateView replaces it with 16dp converted for the screen density.
	 */
	private int SPACE = 16;
	
	/**
	 * Creates the fragment with an empty arguments bundle; nothing is passed in, because the pack
	 * list is built in onCreateView.
	 */
	public static AddonPackFragment newInstance() {
		AddonPackFragment f = new AddonPackFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		
		// Inflated with a null parent, so the root layout parameters from the XML are not resolved
		// against a container; this view is what the method returns.
		_v = (ViewGroup) inflater.inflate(R.layout.fragment_addon_pack, null);
		_rv = (RecyclerView) _v.findViewById(R.id.recyclerView);
		
		// On a screen density of 2.0 this gives SPACE = 32 pixels, so neighbouring cards end up 64
		// pixels apart.
		SPACE = PixelUtil.dpToPx(_v.getContext(), 16);
		// Horizontal and not reversed, so the first pack in the list appears at the left.
		_layoutManager = new LinearLayoutManager(_v.getContext(), LinearLayoutManager.HORIZONTAL, false);
		// The pack catalogue is fixed here, in display order. Each entry pairs a title, an HTML or
		// plain description, a store SKU, a cover drawable and a flag with the filters it unlocks,
		// each paired with a thumbnail drawable. The adapter copies this into its own ArrayList,
		// so rows can be appended later even though Arrays.asList returns a fixed-size list.
		_adapter = new PacksAdapter(Arrays.asList(new Pack[]{
			new Pack("Pro", "<p>Unlock Weave Pro to enjoy premium features for a lifetime. (No subscription required)</p>" +
                    "<p><b>Premium Features:</b><ul>" +
                    "<li>Extend recording time to 90 seconds</li>" +
                    "<li>Remove video watermark</li>" +
                    "</ul></p>", "com.bridaren.capture.pro2015", R.drawable.default_image, false,
                    new FilterValuePair[]{
                            new FilterValuePair(Filters.noFilter(), R.drawable.weave_pro),
                    }),
            new PromoPack(
                    "Promo Presets",
                    "Get 3 free presets (P1 - P3) by tweeting to your friends about this app!",
                    "com.bridaren.capture.preset.promo1",
                    R.drawable.promo_p2,
                    false,
                    new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.P_1), R.drawable.promo_p1),
							new FilterValuePair(Filters.getFilter(Filters.P_2), R.drawable.promo_p2),
							new FilterValuePair(Filters.getFilter(Filters.P_3), R.drawable.promo_p3),
                    }),
			new Pack(
					"Warm Presets",
					"Ideal for creating dramatic warm look, these presets add cheerful and cosy touch to your story. " +
							"The add-on unlocks 8 presets from W1 - W8. ",
					"com.bridaren.capture.preset.warm2015",
					R.drawable.warm_w3,
					false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.W_1), R.drawable.warm_w1),
							new FilterValuePair(Filters.getFilter(Filters.W_2), R.drawable.warm_w2),
							new FilterValuePair(Filters.getFilter(Filters.W_3), R.drawable.warm_w3),
							new FilterValuePair(Filters.getFilter(Filters.W_4), R.drawable.warm_w4),
							new FilterValuePair(Filters.getFilter(Filters.W_5), R.drawable.warm_w5),
							new FilterValuePair(Filters.getFilter(Filters.W_7), R.drawable.warm_w7),
							new FilterValuePair(Filters.getFilter(Filters.W_8), R.drawable.warm_w8),
					}),
			new Pack(
					"Cool Presets",
					"Cold highlight and crisp contrast balance with just enough warmth to maintain natural skin tones. " +
							"This add-on unlocks 9 presets C1 - C9. ",
					"com.bridaren.capture.preset.cool2015",
					R.drawable.cool_c5,
					false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.C_1), R.drawable.cool_c1),
							new FilterValuePair(Filters.getFilter(Filters.C_2), R.drawable.cool_c2),
							new FilterValuePair(Filters.getFilter(Filters.C_3), R.drawable.cool_c3),
							new FilterValuePair(Filters.getFilter(Filters.C_5), R.drawable.cool_c5),
							new FilterValuePair(Filters.getFilter(Filters.C_6), R.drawable.cool_c6),
							new FilterValuePair(Filters.getFilter(Filters.C_7), R.drawable.cool_c7),
							new FilterValuePair(Filters.getFilter(Filters.C_8), R.drawable.cool_c8),
							new FilterValuePair(Filters.getFilter(Filters.C_9), R.drawable.cool_c9),
					}),
			new Pack(
					"Neutral Presets",
					"Designed for snappy light enhancement and delicate creamy highlight. " +
							"The neutral preset is made with a ‘minimalistic’ look in mind. " +
							"The add-on features 9 presets from N1 - N9. ",
					"com.bridaren.capture.preset.neutral2015",
					R.drawable.neutral_n2,
					false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.N_1), R.drawable.neutral_n1),
							new FilterValuePair(Filters.getFilter(Filters.N_2), R.drawable.neutral_n2),
							new FilterValuePair(Filters.getFilter(Filters.N_3), R.drawable.neutral_n3),
							new FilterValuePair(Filters.getFilter(Filters.N_4), R.drawable.neutral_n4),
							new FilterValuePair(Filters.getFilter(Filters.N_5), R.drawable.neutral_n5),
							new FilterValuePair(Filters.getFilter(Filters.N_6), R.drawable.neutral_n6),
							new FilterValuePair(Filters.getFilter(Filters.N_7), R.drawable.neutral_n7),
							new FilterValuePair(Filters.getFilter(Filters.N_8), R.drawable.neutral_n8),
							new FilterValuePair(Filters.getFilter(Filters.N_9), R.drawable.neutral_n9),
					}),
			new Pack(
					"Monotone Presets",
					"From sepia to matte-monotone effect, this add-on sets to highlight the beauty and simplicity of monochromatic. " +
							"This add-on unlocks 8 presets from BW1 - BW8. ",
					"com.bridaren.capture.preset.monotone2015",
					R.drawable.bw_bw1,
					false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.BW_1), R.drawable.bw_bw1),
							new FilterValuePair(Filters.getFilter(Filters.BW_2), R.drawable.bw_bw2),
							new FilterValuePair(Filters.getFilter(Filters.BW_3), R.drawable.bw_bw3),
							new FilterValuePair(Filters.getFilter(Filters.BW_4), R.drawable.bw_bw4),
							new FilterValuePair(Filters.getFilter(Filters.BW_5), R.drawable.bw_bw5),
							new FilterValuePair(Filters.getFilter(Filters.BW_6), R.drawable.bw_bw6),
							new FilterValuePair(Filters.getFilter(Filters.BW_7), R.drawable.bw_bw7),
							new FilterValuePair(Filters.getFilter(Filters.BW_8), R.drawable.bw_bw8),
					}),
			new Pack(
					"Film Presets",
					"The film presets create unique and subtle matte look by emulating film colours on motion picture. " +
							"This add-on unlocks 7 presets from F1 - F7. ",
					"com.bridaren.capture.preset.film2015",
					R.drawable.film_f3,
					false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.F_1), R.drawable.film_f1),
							new FilterValuePair(Filters.getFilter(Filters.F_2), R.drawable.film_f2),
							new FilterValuePair(Filters.getFilter(Filters.F_3), R.drawable.film_f3),
							new FilterValuePair(Filters.getFilter(Filters.F_4), R.drawable.film_f4),
							new FilterValuePair(Filters.getFilter(Filters.F_5), R.drawable.film_f5),
							new FilterValuePair(Filters.getFilter(Filters.F_6), R.drawable.film_f6),
							new FilterValuePair(Filters.getFilter(Filters.F_7), R.drawable.film_f7),
					}),
			new Pack(
					"Lab Presets",
					"Designed for distinctive, bold and maximum versatility. The experimental presets are suited for creative story telling. " +
							"This add-on contains 8 presets from L1 - L8. New presets will be added from time to time.",
					"com.bridaren.capture.preset.modern2015",
					R.drawable.modern_m3,
					false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.L_2), R.drawable.modern_m2),
							new FilterValuePair(Filters.getFilter(Filters.L_3), R.drawable.modern_m3),
							new FilterValuePair(Filters.getFilter(Filters.L_4), R.drawable.modern_m4),
							new FilterValuePair(Filters.getFilter(Filters.L_5), R.drawable.modern_m5),
							new FilterValuePair(Filters.getFilter(Filters.L_6), R.drawable.modern_m6),
							new FilterValuePair(Filters.getFilter(Filters.L_7), R.drawable.modern_m7),
							new FilterValuePair(Filters.getFilter(Filters.L_8), R.drawable.modern_m8),
					}),
			new Pack("Vintage Presets",
					"Transport your video to fashionable and and highly sought-after ‘modern retro’ look." +
							" This add-on unlocks 9 presets from V1 - V9.", "com.bridaren.capture.preset.vintage2015",  R.drawable.vintage_v2, false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.V_1), R.drawable.vintage_v1),
							new FilterValuePair(Filters.getFilter(Filters.V_2), R.drawable.vintage_v2),
							new FilterValuePair(Filters.getFilter(Filters.V_3), R.drawable.vintage_v3),
							new FilterValuePair(Filters.getFilter(Filters.V_5), R.drawable.vintage_v5),
							new FilterValuePair(Filters.getFilter(Filters.V_7), R.drawable.vintage_v7),
							new FilterValuePair(Filters.getFilter(Filters.V_8), R.drawable.vintage_v8),
							new FilterValuePair(Filters.getFilter(Filters.V_9), R.drawable.vintage_v9),
									}),
			new Pack("Selective Colour Presets",
					"Inspired by the ‘<i>Pleasantville-look</i>’, this preset is designed to isolate selected colour(s), leaving the video monochromatic with subtle cool toning." +
							" This add-on contains 6 presets; red (S1), green (S2), yellow (S3), blue (S4), blue & red (S5) and red & orange (S6) selective correction. "
					, "com.bridaren.capture.preset.selective2015", R.drawable.selective_s1, false,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.S_1), R.drawable.selective_s1),
							new FilterValuePair(Filters.getFilter(Filters.S_2), R.drawable.selective_s2),
							new FilterValuePair(Filters.getFilter(Filters.S_3), R.drawable.selective_s3),
							new FilterValuePair(Filters.getFilter(Filters.S_5), R.drawable.selective_s5),
					}),
			new Pack("Light Leak Filters",
					"Transform your video montages into works of art with animated light leak effects. " +
							"This add-on contains 6 light leak filters from LK1 - LK6."
					, "com.bridaren.capture.preset.leak2015",  R.drawable.lightleak_lk, true,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.NO_FILTER), R.drawable.lightleak_lk),
					}),
			new Pack("Essential Bundle",
					"<p>The essential bundle is a combination of 4 preset packs - warm, cool, neutral and monotone.</p>" +
					"<ul><b>This add-on includes:</b>" +
							"<li>W1 - W8</li>" +
							"<li>C1 - C9</li>" +
							"<li>N1 - N9</li>" +
							"<li>BW1 - BW8</li>" +
					"</ul></p>"
					, "com.bridaren.capture.preset.bundlea2015",  R.drawable.essential, false, true,
					new FilterValuePair[]{
							new FilterValuePair(Filters.getFilter(Filters.NO_FILTER), R.drawable.essential),
					}),
		}));
		
		// Seeds each pack's badges from the activity's current billing state so the first bind
		// already shows purchases and sales; when the fragment is not attached, the flags keep
		// whatever the Pack constructor set.
		for (int k = 0; k < _adapter.getItemCount(); k++) {
			Pack pack = _adapter.getItem(k);
			
			if (getActivity() != null) {
				pack._bought = ((AddonActivity)getActivity()).getHasBought(pack._packSKUId);
				String iapTitle = ((AddonActivity)getActivity()).getIAPTitle(pack._packSKUId);
				// A pack is marked on sale when Addon.hasSale accepts the store title the activity
				// holds for its SKU.
				pack._sale = Addon.hasSale(iapTitle);
			}
		}
		
		// Gives each card SPACE pixels on its left and right.
		_rv.addItemDecoration(new SpacesItemDecoration());
		_rv.setLayoutManager(_layoutManager);
		_rv.setAdapter(_adapter);
		// Passing false lets RecyclerView re-measure itself when rows are changed or appended by
		// update.
		_rv.setHasFixedSize(false);
		
        return _v;
    }
	
	/**
	 * Adapter over a private copy of the pack list; rows are found by SKU, and the list can grow
	 * when billing reports a SKU not in the catalogue.
	 */
	private class PacksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Owned by the adapter; the fragment reaches it only through getItem, getItemCount,
         * getPackPositionBySKU and update.
         */
        private ArrayList<Pack> _packs;
        /**
         * Caches the card's child views once per inflated row, so binding does not repeat the
         * findViewById lookups.
         */
        public class BodyViewHolder extends RecyclerView.ViewHolder {
            public View parent;
            public View press;
            public View circle;
            public TextView title;
            public ImageView imv;
            public TextView bought;
            public TextView sale;
            public TextView free;
            public TextView value;
            public BodyViewHolder(View v) {
                super(v);
                parent = v;
                press = v.findViewById(R.id.press);
                circle = v.findViewById(R.id.circle);
                title = (TextView) v.findViewById(R.id.title);
                imv = (ImageView) v.findViewById(R.id.imageView1);
                bought = (TextView)v.findViewById(R.id.bought);
                sale = (TextView)v.findViewById(R.id.sale);
                free = (TextView)v.findViewById(R.id.free);
                value = (TextView)v.findViewById(R.id.value);
            }
        }
        
        /**
         * Shared by every card's circle view. The tapped Pack comes from the view tag set in
         * onBindViewHolder, and the view itself is passed to AddonActivity.show along with a weak
         * reference to this fragment. Views without a Pack tag, and taps while the fragment is
         * detached, are ignored.
         */
        private View.OnClickListener _ocl = new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		if (view.getTag() != null && view.getTag() instanceof Pack) {
        			Pack pack = (Pack)view.getTag();
                    if (getActivity() != null && getActivity() instanceof AddonActivity) {
                        ((AddonActivity) getActivity()).show(new WeakReference<>(AddonPackFragment.this), pack, view);
                    }
				}
        	}
        };
        
        public PacksAdapter(List<Pack> packTitles) {
            _packs = new ArrayList<Pack>(packTitles);
        }
        
		/**
		 * Applies one billing result to the row with this SKU. The loop does not stop at a match,
		 * so with duplicate SKUs the last matching row is the one changed. An unknown SKU gets a
		 * new "Unknown" row appended at the end, and only that inserted position is reported to
		 * the RecyclerView.
		 */
		public void update(String sku, boolean hasBought, boolean hasSale) {
			int index = -1;
			for (int k = 0; k < _packs.size(); k++) {
				if (_packs.get(k)._packSKUId.equals(sku)) {
					index = k;
				}
			}
			if (index >= 0) {
				_packs.get(index)._bought = hasBought;
				_packs.get(index)._sale = hasSale;
				notifyItemChanged(index);
			} else {
				// Placeholder built with the five-argument constructor; it has no description and
				// no filter list.
				Pack pack = new Pack("Unknown", "", sku, R.drawable.default_image, false);
				pack._bought = hasBought;
				pack._sale = hasSale;
				_packs.add(pack);
				notifyItemInserted(_packs.size() - 1);
			}
		}

		/**
		 * No bounds check; pos must lie between 0 and getItemCount() - 1, or the ArrayList throws.
		 */
		public Pack getItem(int pos) {
			return _packs.get(pos);
		}
		
		/**
		 * Returns the first row whose SKU matches, or -1 when none does; a SKU appended by update
		 * is found at the end of the list.
		 */
		public int getPackPositionBySKU(String sku) {
			for (int k = 0; k < _packs.size(); k++) {
				if (_packs.get(k)._packSKUId.equals(sku)) {
					return k;
				}
			}
			return -1;
		}
        
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.addon_row_item, parent, false);
			BodyViewHolder holder = new BodyViewHolder(v);
			
			AssetManager assets = parent.getContext().getAssets();
			holder.title.setTypeface(FontFactory.getHalisBold(assets));
			holder.sale.setTypeface(FontFactory.getHalisBold(assets));
			holder.value.setTypeface(FontFactory.getHalisBold(assets));
			holder.free.setTypeface(FontFactory.getHalisBold(assets));
			holder.bought.setTypeface(FontFactory.getSymbol(assets));
			holder.circle.setOnClickListener(_ocl);
			return holder;
		}

        /**
         * The annotation covers setTransitionName, which is only reached when Helper.isAndroidL()
         * passes.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Pack pack = _packs.get(position);
            BodyViewHolder bodyViewHolder = (BodyViewHolder)holder;
            bodyViewHolder.title.setText(pack._packTitle);

            // A bought pack shows the bought badge. Otherwise the sale, value and free labels
            // follow the pack's _sale flag, its _valuePack flag, and whether it is a PromoPack.
            if (pack._bought) {
                bodyViewHolder.bought.setVisibility(View.VISIBLE);
            } else {
                bodyViewHolder.bought.setVisibility(View.GONE);

                if (pack._sale) {
                    bodyViewHolder.sale.setVisibility(View.VISIBLE);
                } else {
                    bodyViewHolder.sale.setVisibility(View.GONE);
                }
				
				if (pack._valuePack) {
					bodyViewHolder.value.setVisibility(View.VISIBLE);
				} else {
					bodyViewHolder.value.setVisibility(View.GONE);
				}
                
                if (pack instanceof PromoPack) {
                    bodyViewHolder.free.setVisibility(View.VISIBLE);
                } else {
                    bodyViewHolder.free.setVisibility(View.GONE);
                }
            }
            
            // The SKU becomes the circle's transition name, so each card's shared-element name is
            // distinct per SKU.
            if (Helper.isAndroidL()) {
            	bodyViewHolder.circle.setTransitionName(pack._packSKUId);
            }
            // The click listener reads this tag to know which pack was tapped, so it must be set
            // on every bind as views are recycled.
            bodyViewHolder.circle.setTag(pack);

            // Picasso loads the cover drawable, scales it to 400 by 400 pixels with a centre crop,
            // and sets it on the card's image view.
            Picasso
                .with(bodyViewHolder.parent.getContext())
                .load(pack._packImgResId)
                .resize(400, 400)
                .centerCrop()
                .into(bodyViewHolder.imv);
		}

		@Override
		public int getItemCount() {
			return _packs.size();
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * The no-argument refresh does nothing here; this fragment only reacts to the Purchase and
	 * SkuDetails variants.
	 */
	@Override
	public void updateUI() {

	}

	/**
	 * Handles a purchase result. The bought state comes from Addon.hasBought on the purchase
	 * itself. The sale flag still uses the activity's title for that SKU, or an empty title when
	 * the host is not an AddonActivity. Nothing happens before onCreateView has created the
	 * adapter.
	 */
	@Override
	public void updateUI(Purchase purchase) {
		if (_adapter != null) {
			String iapTitle = (getActivity() instanceof AddonActivity) ? ((AddonActivity)getActivity()).getIAPTitle(purchase.getSku()) : "";
			_adapter.update(purchase.getSku(), Addon.hasBought(purchase), Addon.hasSale(iapTitle));
		}
	}
	
	/**
	 * Handles store details for one SKU. Both flags default to false when the host is not an
	 * AddonActivity. The result goes through PacksAdapter.update, which appends a row for a SKU
	 * the catalogue lacks.
	 */
	@Override
	public void updateUI(SkuDetails skuDetails) {
		if (_adapter != null) {
            boolean hasBought = false;
            boolean hasSale = false;

            if (getActivity() != null && getActivity() instanceof AddonActivity) {
                hasBought = ((AddonActivity)getActivity()).getHasBought(skuDetails.getSku());

                String iapTitle = ((AddonActivity)getActivity()).getIAPTitle(skuDetails.getSku());
                hasSale = Addon.hasSale(iapTitle);
            }
            _adapter.update(skuDetails.getSku(), hasBought, hasSale);
		}
	}
	
	/**
	 * Pads every card by SPACE on its left and right; top and bottom offsets are left unset.
	 */
	private class SpacesItemDecoration  extends RecyclerView.ItemDecoration {
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.left = SPACE;
			outRect.right = SPACE;
		}
	}
	
	/**
	 * Opens the detail view for the pack with the given SKU, passing null as the view because no
	 * card was tapped. An unknown SKU, a missing adapter or a host that is not an AddonActivity
	 * makes this a no-op.
	 */
	public void viewItem(String sku) {
		if (_adapter != null) {
			int pos = _adapter.getPackPositionBySKU(sku);
			if (pos >= 0) {
				Pack pack = _adapter.getItem(pos);
				
				if (getActivity() != null && getActivity() instanceof AddonActivity) {
					((AddonActivity)getActivity()).show(new WeakReference<Fragment>(this), pack, null);
				}
			}
		}
	}
}
