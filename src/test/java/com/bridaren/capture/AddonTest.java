/*
 * Robolectric tests of the add-on store with no billing service reachable, so purchases are
 * recorded directly through BillingHelper. start builds AddonActivity and drains the main looper,
 * layout sizes the pack or detail list so that its rows exist, and openDetail switches to a pack's
 * detail and returns its action button. The tests check the pack list, the Buy, Purchased and
 * Download states of that button, the unlocking of the warm pack's filters, the billing service
 * stopping itself, and promo redemption.
 */
package com.bridaren.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bridaren.capture.billing.Purchase;
import com.bridaren.capture.gl.efx.shade.Filters;
import com.bridaren.capture.helper.BillingHelper;
import com.bridaren.capture.helper.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddonTest {
    private static final String WARM = "com.bridaren.capture.preset.warm2015";
    private static final String PROMO = "com.bridaren.capture.preset.promo1";

    private static void idle() {
        // Posted main-thread work runs only when the test drains the looper here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AddonActivity start() {
        AddonActivity activity = Robolectric.buildActivity(AddonActivity.class).setup().get();
        idle();
        return activity;
    }

    private static RecyclerView layout(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerView);
        // With no window to lay it out, the list is measured and laid out by hand; 4000 by 1600 is
        // large enough for many rows to be bound at once, which boughtBadges relies on.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 1600);
        return rv;
    }

    private static boolean showsText(View v, String text) {
        // Matches a substring, so the message may sit inside longer text.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (showsText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static int boughtBadges(RecyclerView rv) {
        int n = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Counts only rows bound as children, not all of the adapter's items.
            if (rv.getChildAt(i).findViewById(R.id.bought).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }

    private static boolean warmFiltersUnlocked(Context ctx) {
        ArrayList<String> skus = new ArrayList<>(Arrays.asList(BillingHelper.BILLING_ITEMS));
        // Filters.getFilters takes the bought state of every billing SKU; the warm pack counts as
        // unlocked when the result holds the W_2 filter.
        for (Filters.Filter f : Filters.getFilters(PurchaseHelper.getHasBoughtItems(ctx, skus))) {
            if (f.getId() == Filters.W_2) return true;
        }
        return false;
    }

    private static Button openDetail(AddonActivity activity, String sku) {
        ((AddonPackFragment) activity.getFragmentManager().findFragmentById(R.id.fragment)).viewItem(sku);
        // Runs the fragment change now instead of on a later looper pass, so layout finds the
        // detail list, which reuses the recyclerView id.
        activity.getFragmentManager().executePendingTransactions();
        idle();
        RecyclerView detail = layout(activity);
        // The button sits in the first row, the detail header.
        return detail.getChildAt(0).findViewById(R.id.button);
    }

    @Test
    public void storeListsPacksUnboughtAndBuyingFailsWithBillingUnavailable() {
        AddonActivity activity = start();
        // The store's inventory query fails on start, and its message is shown.
        assertTrue(showsText(activity.findViewById(R.id.coordinatorLayout), activity.getString(R.string.toast_addon_inventory_fail)));
        RecyclerView packs = layout(activity);
        assertTrue(packs.getAdapter().getItemCount() >= 10);
        assertEquals(0, boughtBadges(packs));

        Button buy = openDetail(activity, WARM);
        RecyclerView detail = activity.findViewById(R.id.recyclerView);
        assertTrue(detail.getAdapter().getItemCount() > 1);   // header and samples
        assertEquals(activity.getString(R.string.buy), buy.getText().toString());
        assertTrue(buy.isEnabled());

        buy.performClick();
        idle();
        // with billing unavailable the store has no details of the pack, so it can not be bought
        assertTrue(showsText(activity.findViewById(R.id.coordinatorLayout), activity.getString(R.string.toast_addon_sku_not_found)));
        // The failed click leaves the pack unbought and its filters locked.
        assertFalse(PurchaseHelper.getHasBoughtItem(activity, WARM));
        assertFalse(warmFiltersUnlocked(activity));
    }

    @Test
    public void billingServiceStopsAfterItsFailedSetup() {
        // Only onCreate runs; the failed billing setup is expected to stop the service by itself
        // once the looper drains.
        ServiceController<BillingService> service = Robolectric.buildService(BillingService.class).create();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aPurchaseRecordedInTestCodeShowsAsBoughtAndUnlocksItsFilters() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Records the purchase straight into the app's bought items, with purchaseState 0, the
        // purchased state; Robolectric gives each test a fresh application, so this stays within
        // this test.
        BillingHelper.activate(ctx, new Purchase("inapp", "{\"productId\":\"" + WARM + "\",\"purchaseState\":0}", ""));
        assertTrue(warmFiltersUnlocked(ctx));
        AddonActivity activity = start();
        assertEquals(1, boughtBadges(layout(activity)));
        Button button = openDetail(activity, WARM);
        assertEquals(activity.getString(R.string.purchased), button.getText().toString());
        assertFalse(button.isEnabled());
    }

    @Test
    public void aBoughtLightLeakPackWithoutItsFilesOffersDownloadAndLabelsTheCurtain() throws Exception {
        String leak = "com.bridaren.capture.preset.leak2015";
        BillingHelper.activate(RuntimeEnvironment.getApplication(), new Purchase("inapp", "{\"productId\":\"" + leak + "\",\"purchaseState\":0}", ""));
        AddonActivity activity = start();
        Button button = openDetail(activity, leak);
        // Bought but without its files, the pack offers Download instead of Purchased.
        assertEquals(activity.getString(R.string.download), button.getText().toString());
        assertTrue(button.isEnabled());
        button.performClick();
        TextView curtain = activity.findViewById(R.id.curtain).findViewById(R.id.message);
        // The curtain's message changes on the click itself, before any looper pass.
        assertEquals(activity.getString(R.string.downloading), curtain.getText().toString());
        // no network: the download ends in the app's error toast. The spinner animates for ever,
        // so the looper runs a task at a time rather than until it is idle.
        com.github.rahatarmanahmed.cpv.CircularProgressView spinner = activity.findViewById(R.id.progressBar2);
        spinner.stopAnimation();
        // Up to 800 steps of 25 ms, about 20 s, waiting for any toast.
        for (int i = 0; i < 800 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        spinner.stopAnimation();
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void redeemPromoGrantsOnlyThePromoSku() {
        AddonActivity activity = start();
        // A paid SKU passed as a promo grants nothing, while the promo SKU is granted.
        activity.redeemPromo(WARM);
        assertFalse(PurchaseHelper.getHasBoughtItem(activity, WARM));
        activity.redeemPromo(PROMO);
        assertTrue(PurchaseHelper.getHasBoughtItem(activity, PROMO));
    }
}
