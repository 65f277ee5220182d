/*
 * Runs the add-on store screen: it hosts a pack list fragment and a per-pack detail fragment,
 * talks to the in-app billing helper, and downloads and unpacks purchased content. onCreate starts
 * billing setup, which on success queries the inventory; the inventory listener stores it in
 * _inventory, records owned items in _purchases and pushes purchases or SKU details to whichever
 * fragments are found by tag. Price, title, store availability and the purchase flow all depend on
 * _inventory, so they only work after that query has finished. Purchases, fake purchases, promo
 * redemptions and finished downloads all end by calling one of the update methods.
 */
package com.bridaren.capture;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.bridaren.capture.billing.IabHelper;
import com.bridaren.capture.billing.IabResult;
import com.bridaren.capture.billing.Inventory;
import com.bridaren.capture.billing.Purchase;
import com.bridaren.capture.billing.SkuDetails;
import com.bridaren.capture.custom.Toaster;
import com.bridaren.capture.helper.AnimHelper;
import com.bridaren.capture.helper.BillingHelper;
import com.bridaren.capture.helper.DependentHelper;
import com.bridaren.capture.helper.FileHelper;
import com.bridaren.capture.helper.FontFactory;
import com.bridaren.capture.helper.Helper;
import com.bridaren.capture.helper.HttpHelper;
import com.bridaren.capture.helper.PurchaseHelper;
import com.bridaren.capture.model.Pack;
import com.bridaren.capture.model.PromoPack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments reach this activity to ask for prices, titles and ownership, and to start purchases,
 * downloads and promo redemptions; they receive results through the Addon.AddonImpl updateUI
 * methods.
 */
public class AddonActivity extends AppCompatActivity {
    /**
     * Intent extra naming a SKU that the pack fragment should open about one second after
     * creation.
     */
    public static final String BUNDLE_KEY_SKU = "BUNDLE_KEY_SKU";

    private static final String TAG = "AddonActivity";
    private static final String FRAGMENT_PACK = "pack";
    private static final String FRAGMENT_SHOW = "show";

    /**
     * Refreshed on every onResume from DependentHelper.hasLP; when true, purchase() refuses
     * non-test SKUs.
     */
    private boolean _hasLucky = false;
    private Fragment _packFragment;
    private CoordinatorLayout _coordinator;
    private ProgressBar _progress;
    private CircularProgressView _progress2;
    private IabHelper _iabHelper;
    private Inventory _inventory;
    /**
     * SKU to owned flag, filled from the inventory query and from purchase callbacks; an entry is
     * true only when the purchase state is 0.
     */
    private HashMap<String, Boolean> _purchases;
    private Toolbar _toolbar;
    private TextView _toolbarTitle;
    /**
     * Compiled in onCreate and used by getIAPTitle to strip a parenthesised suffix from store
     * titles.
     */
    private Pattern BRACES_INSIDE_PATTERN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addon);

        // Matches a space, an opening parenthesis, the shortest run of any characters, then one or
        // more closing parentheses, e.g. " (Capture)" in "Film Pack (Capture)".
        BRACES_INSIDE_PATTERN = Pattern.compile(" \\([\\w\\W]+?\\)+");

        _coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        _toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        _toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        _toolbarTitle.setText(R.string.addon);
        _toolbarTitle.setTypeface(FontFactory.getHalisBold(getAssets()));
        _progress = (ProgressBar) findViewById(R.id.progressBar1);
        _progress.setVisibility(View.VISIBLE);
        _progress2 = (CircularProgressView) findViewById(R.id.progressBar2);
        _purchases = new HashMap<>();

        // The helper is created before any fragment calls back, but it is usable only after
        // startSetup succeeds.
        _iabHelper = new IabHelper(this, BillingHelper.getDecoded());
        _iabHelper.enableDebugLogging(false);

        setFinishOnTouchOutside(false);

        // add pack fragment first
        _packFragment = AddonPackFragment.newInstance();
        // Replacing rather than adding keeps a single pack fragment under the FRAGMENT_PACK tag
        // that the update methods look up.
        getFragmentManager().beginTransaction().replace(R.id.fragment, _packFragment, FRAGMENT_PACK).commit();

        if(getIntent() != null && getIntent().hasExtra(BUNDLE_KEY_SKU)) {
            final String initialSKU = getIntent().getStringExtra(BUNDLE_KEY_SKU);
            Handler h = new Handler();
            // Delayed by 1000 ms so the fragment committed above has time to attach before
            // viewItem is called; the null check covers the fragment reference only.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(_packFragment != null)
                        ((AddonPackFragment)_packFragment).viewItem(initialSKU);
                }
            }, 1000);
        }

        // IAP lookup and update UI
        _iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The spinner is hidden on both success and failure; a failed setup leaves
                // _inventory null, so isStoreAvailable stays false and purchases of non-test SKUs
                // report the SKU as not found.
                _progress.setVisibility(View.GONE);
                if (!result.isSuccess()) {
                    Log.e(TAG, "No IAB results! " + result.getResponse() + " " + result.getMessage());
                    showSnackbar(R.string.toast_addon_inventory_fail, Snackbar.LENGTH_LONG);
                    return;
                }

                // Queries details for every SKU in BillingHelper.BILLING_ITEMS; the result arrives
                // in mGotInventoryListener.
                _iabHelper.queryInventoryAsync(true, Arrays.asList(BillingHelper.BILLING_ITEMS), mGotInventoryListener);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Disposes the billing helper and drops the inventory so later lookups see the store as
        // unavailable.
        if (_iabHelper != null)
            _iabHelper.dispose();
        _iabHelper = null;
        _inventory = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _hasLucky = DependentHelper.hasLP(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the first chance at the result of the purchase flow launched
        // with request code 1121; other results go to the default handling.
        if (!_iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation first tries to leave the detail fragment; it finishes the activity
                // only when there is no back stack entry.
                if(!back())finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(!back())super.onBackPressed();
    }

    /**
     * Pops one back stack entry, which is the detail fragment pushed by show(), and restores the
     * toolbar title that show() hid; returns false when nothing was popped so callers fall back to
     * default behaviour.
     */
    private boolean back() {
        boolean back = false;
        FragmentManager fm = getFragmentManager();
        if(fm.getBackStackEntryCount()>0){
            fm.popBackStack();
            back = true;
            _toolbarTitle.setVisibility(View.VISIBLE);
        }

        return back;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void show(WeakReference<Fragment> frag, Pack pack, @Nullable View target){
        Fragment fragment;

        if(pack instanceof PromoPack)
            fragment = AddonPromoShowFragment.newInstance(pack);
        else
            fragment = AddonShowFragment.newInstance(pack);

        FragmentTransaction ft = getFragmentManager().beginTransaction()
                .replace(R.id.fragment, fragment, FRAGMENT_SHOW)
                .addToBackStack(FRAGMENT_SHOW);

        // no animation for pre-Lollipop or no-target case
        if(target!=null && Helper.isAndroidL()) {
            TransitionSet set = new TransitionSet();
            ChangeTransform changeTransform = new ChangeTransform();
            ChangeBounds changeBounds = new ChangeBounds();
            set.addTransition(changeTransform);
            set.addTransition(changeBounds);

            fragment.setSharedElementEnterTransition(set);
            fragment.setAllowEnterTransitionOverlap(true);
            fragment.setEnterTransition(new Fade());

            // The shared element name is read from the target, so the detail fragment must use the
            // same transition name for the animation to match.
            ft.addSharedElement(target, target.getTransitionName());
            frag.clear();
        }

        ft.commit();
        // Hidden while the detail fragment shows; back() makes it visible again.
        _toolbarTitle.setVisibility(View.GONE);
    }

    public void showSnackbar(String msg, int length){
        // Silently does nothing if the layout has no coordinator view.
        if(_coordinator!=null)
            Snackbar.make(_coordinator, msg, length).show();
    }

    public void showSnackbar(int msgResId, int length){
        showSnackbar(getString(msgResId), length);
    }

    private void showThankYou(Purchase purchase){
        Log.d(TAG, "Thank you");
        // Falls back to a generic message unless the inventory has details for the bought SKU, in
        // which case the store title is formatted into the message.
        String msg = getString(R.string.toast_addon_purchase_success_2);
        if(purchase!=null && _inventory!=null && _inventory.hasDetails(purchase.getSku())) {
            msg = String.format(getString(R.string.toast_addon_purchase_success),
                    _inventory.getSkuDetails(purchase.getSku()).getTitle());
        }
        Toaster.showToast(this, Toaster.TOAST_PRESET.SUCCESS);
        showSnackbar(msg, Snackbar.LENGTH_LONG);
    }

    // call UI updating method on the current running fragments
    private void update(Purchase purchase){
        Log.d(TAG, "UI PURCHASE");

        // calling update show fragment
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGMENT_SHOW);
        if(frag!=null) ((Addon.AddonImpl)frag).updateUI(purchase);

        // calling update pack fragment
        frag = getFragmentManager().findFragmentByTag(FRAGMENT_PACK);
        if(frag!=null) ((Addon.AddonImpl)frag).updateUI(purchase);
    }

    /**
     * Same fan-out as the purchase overload, used when the inventory has details for a SKU that is
     * not owned.
     */
    private void update(SkuDetails skuDetails){
        Log.d(TAG, "UI SKU");

        // calling update show fragment
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGMENT_SHOW);
        if(frag!=null) ((Addon.AddonImpl)frag).updateUI(skuDetails);

        // calling update pack fragment
        frag = getFragmentManager().findFragmentByTag(FRAGMENT_PACK);
        if(frag!=null) ((Addon.AddonImpl)frag).updateUI(skuDetails);
    }

    /**
     * Argument-free refresh, used after downloads and promo redemptions that change locally stored
     * state rather than store data.
     */
    private void update(){
        Log.d(TAG, "UI");

        // calling update show fragment
        Fragment frag = getFragmentManager().findFragmentByTag(FRAGMENT_SHOW);
        if(frag!=null) ((Addon.AddonImpl)frag).updateUI();

        // calling update pack fragment
        frag = getFragmentManager().findFragmentByTag(FRAGMENT_PACK);
        if(frag!=null) ((Addon.AddonImpl)frag).updateUI();
    }

    // get if item is bought and delivered item
    public boolean getHasBought(String sku){
        return ((_purchases.containsKey(sku) && _purchases.get(sku))
                || PurchaseHelper.getHasBoughtItem(this, sku));
    }

    // get the price of an item
    public String getPrice(String sku){
        String price = "";
        if(_inventory!=null && _inventory.getSkuDetails(sku)!=null) {
            Log.i(TAG, "Get price of " + sku + " " + _inventory.getSkuDetails(sku).getPrice());
            price = _inventory.getSkuDetails(sku).getPrice();
        }
        else Log.e(TAG, "Get price of " + sku + " failed!");
        return price;
    }

    // get the title of an item
    public String getIAPTitle(String sku) {
        String s = "";
        if(_inventory!=null && _inventory.getSkuDetails(sku)!=null) {
            s = _inventory.getSkuDetails(sku).getTitle();

            String toReplace = "";
            Matcher m = BRACES_INSIDE_PATTERN.matcher(s);
            while(m.find())toReplace = m.group();
            s = s.replace(toReplace, "");

            Log.i(TAG, "Get Title of " + sku + " " + s);
        }
        else Log.e(TAG, "Get Title of " + sku + " failed!");
        return s;
    }

    /**
     * Runs DownloadAsyncTask for one SKU; the curtain and circular progress view cover the screen
     * until it finishes.
     */
    public void download(String sku) {
        new DownloadAsyncTask().execute(sku);
    }

    /**
     * Fetches a JSON descriptor for the SKU, downloads the zip it points to into the internal
     * cache, checks its MD5 against the descriptor and unpacks it; the result is true only if
     * every step succeeded.
     */
    private class DownloadAsyncTask extends AsyncTask<String, Integer, Boolean>{
        @Override
        protected void onPostExecute(Boolean result) {
            ViewGroup curtain = (ViewGroup) findViewById(R.id.curtain);

            // The toast and curtain fade depend on the curtain view existing, while update() runs
            // in every case so fragments reflect newly unpacked content.
            if(curtain!=null && _progress2!=null){
                AnimHelper.fadeOutAndGoneAnimation(getApplicationContext(), curtain, 750, 0);
                if(result) Toaster.showToast(AddonActivity.this, Toaster.TOAST_PRESET.SUCCESS);
                else Toaster.showToast(AddonActivity.this, Toaster.TOAST_PRESET.ERROR);
                _progress2.resetAnimation();
            }
            update();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Shows the curtain with an indeterminate spinner; it turns determinate only when
            // onProgressUpdate receives 0.
            ViewGroup curtain = (ViewGroup) findViewById(R.id.curtain);
            TextView message = (TextView) findViewById(R.id.message);
            message.setTypeface(FontFactory.getHalisBold(getAssets()));
            message.setText(R.string.downloading);
            _progress2.setIndeterminate(true);
            _progress2.startAnimation();
            AnimHelper.fadeInAndVisibleAnimation(getApplicationContext(), curtain, 750, null);
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A value of 0 switches the view from indeterminate to determinate before setting
            // progress; later values only move the bar. The switch happens only if the first
            // published percentage is 0, e.g. a 500000 byte file whose first 1024 bytes give
            // 1024*100/500000, truncated to 0.
            if(values!=null && values.length==1){
                if(values[0]==0) {
                    _progress2.resetAnimation();
                    _progress2.setProgress(0);
                    _progress2.setIndeterminate(false);
                }
                _progress2.setProgress(values[0]);
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String sku = strings[0];

            // get JSON strings
            String url = null, md5 = null;
            // A random number from 0 to 255 is appended as a query string so successive request
            // URLs usually differ.
            String json = HttpHelper.connect("https://static.addons.example/iap/" + sku + ".json?"+new Random().nextInt(256));
            if(json!=null && !json.isEmpty()){
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Both keys are required; the url value is Base64 text that must decode to a
                    // string starting with "http", otherwise url stays null and the task returns
                    // false.
                    if(jsonObj.has("url") && jsonObj.has("md5")){
                        String urlDecode = new String(Base64.decode(jsonObj.getString("url").getBytes(), Base64.DEFAULT));
                        if(urlDecode.startsWith("http")) url = urlDecode+"?"+new Random().nextInt(256);
                        md5 = jsonObj.getString("md5");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(url!=null && md5!=null){
                // A single fixed file name is used, so any leftover zip from an earlier download
                // is deleted first.
                File zipFile = new File(Helper.getInternalCacheFolder(getApplicationContext()), "downloaded.zip");
                if(zipFile.exists()) {
                    zipFile.delete();
                }

                try {
                    URL urlConn = new URL(url);
                    URLConnection connection = urlConn.openConnection();
                    // Only the connect timeout is set; reads rely on the connection's default
                    // timeout.
                    connection.setConnectTimeout(15000);
                    connection.setRequestProperty("Connection", "close");
                    connection.connect();
                    Log.d(TAG, "Connected!");


                    // open file download stream
                    int count, progress = -1, currProgress;
                    long total = 0;
                    int lengthOfFile = connection.getContentLength();
                    InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                    OutputStream output = new FileOutputStream(zipFile);
                    byte data[] = new byte[1024];

                    try {
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            if (lengthOfFile > 0) { // an unknown length leaves the progress indeterminate
                                // Percentage of bytes read so far, truncated; e.g. 1024 of 2048
                                // bytes gives 50. Only changes are published, so at most one
                                // update per percent.
                                currProgress = (int) (total * 100f / lengthOfFile);
                                if(currProgress!=progress) publishProgress(currProgress);
                                progress = currProgress;
                            }

                            output.write(data, 0, count);
                        }

                        output.flush();
                    } finally {
                        output.close();
                        input.close();
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                    return false;
                }

                if(zipFile.exists()){
                    String currMd5 = FileHelper.fileToMD5(zipFile.getAbsolutePath());
                    Log.d(TAG, "MD5: "+md5+", CURR MD5: "+currMd5);
                    // Unpacking happens only when the computed MD5 string equals the descriptor's
                    // value exactly; a mismatch leaves the zip in the cache and returns false.
                    if(currMd5.equals(md5)){
                        try {
                            FileHelper.unzipToFilterResFolder(getApplicationContext(), zipFile);
                            // The zip is deleted only after a successful unpack; an unpack
                            // IOException also ends in false.
                            zipFile.delete();
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    else Log.e(TAG, "Md5 mismtached!");
                }
            }

            return false;
        }
    }

    // IAP related callbacks
    // this is a callback triggered after querying all IAPs
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.i(TAG, "Query inventory");

            // report when failure happened
            if (result.isFailure()) {
                showSnackbar(R.string.toast_addon_inventory_fail, Snackbar.LENGTH_LONG);
                Log.e(TAG, "Query Inventory failed. "+result.getResponse()+" "+result.getMessage());
                return;
            }
            _inventory = inventory;

            // loop through items and update
            for(int i=0; i<BillingHelper.BILLING_ITEMS.length; i++){
                String sku = BillingHelper.BILLING_ITEMS[i];
                Log.i(TAG, sku + " purchase: " + inventory.hasPurchase(sku));

                if(inventory.hasPurchase(sku) && inventory.getPurchase(sku)!=null) {
                    Purchase p = inventory.getPurchase(sku);

                    BillingHelper.activate(getApplicationContext(), p);

                    // update data & ui
                    _purchases.put(p.getSku(), p.getPurchaseState() == 0);
                    update(p);
                }
                else if(inventory.hasDetails(sku)){
                    // update data & ui
                    update(inventory.getSkuDetails(sku));
                }
            }
        }
    };

    // called when pressed buy button
    public void purchase(String sku) {
        if(_hasLucky && !sku.contains("android.test."))
            showLP();
        else if(_inventory!=null && _inventory.hasDetails(sku)) {
            if(_iabHelper!=null) {
                // Clears the helper's in-progress async flag before launching; 1121 is the request
                // code that onActivityResult passes back to the helper.
                _iabHelper.flagEndAsync();
                _iabHelper.launchPurchaseFlow(this, sku, 1121, mPurchaseFinishedListener);
            }
        }
        else if(sku.contains("android.test.")){
            if(_iabHelper!=null) {
                _iabHelper.flagEndAsync();
                _iabHelper.launchPurchaseFlow(this, sku, 1121, mPurchaseFinishedListener);
            }
        }
        else showSnackbar(R.string.toast_addon_sku_not_found, Snackbar.LENGTH_LONG);
    }

    /* L stands for Lucky, Lucky Patcher */
    private void showLP(){
        // Every refused attempt shows an error toast; the explanatory snackbar appears only when
        // nextInt(5) returns 1, i.e. one time in five on average.
        Toaster.showToast(this, Toaster.TOAST_PRESET.ERROR_NO_DELAY);
        if(new Random().nextInt(5)==1) showSnackbar(R.string.toast_addon_lk, Snackbar.LENGTH_LONG);
    }

    // is IAB available
    public boolean isStoreAvailable(){
        // True once the inventory query has succeeded, until onDestroy clears it.
        return _inventory!=null;
    }

    // we can call this to fake a IAB
    public void purchaseFakely(String sku){
        String json = "{orderId : 'orderid', packageName : 'com.bridaren.capture',productId = '"+sku+"', purchaseTime: 0, purchaseState: 0,developerPayload : 'payload', token : 'token', purchaseToken : 'ptoken'}";
        Purchase purchase = null;
        try { purchase = new Purchase("ITEM_TYPE_INAPP", json, "signature"); }
        catch (JSONException e) { e.printStackTrace(); }

        if(purchase!=null) {
            // The SKU compared here gets the thank-you toast and snackbar; every other SKU gets
            // only a success toast, though all are activated the same way.
            if(purchase.getSku().equals("com.bridaren.capture.pro2015")){
                BillingHelper.activate(getApplicationContext(), purchase);
                showThankYou(purchase);
            }
            else {
                BillingHelper.activate(getApplicationContext(), purchase);
                Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS);
            }

            _purchases.put(purchase.getSku(), purchase.getPurchaseState() == 0);
            update(purchase);
        }
    }

    // called when done buying something
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                // -1005: purchase cancelled by the user
                if(result.getResponse()!=-1005) {
                    String msg = getString(R.string.toast_addon_purchase_fail) + " " + result.getResponse();
                    showSnackbar(msg, Snackbar.LENGTH_LONG);
                }
                Log.e(TAG, "Purchase result fail! "+result.getResponse()+" "+result.getMessage());
                return;
            }
            Log.i(TAG, "Purchased! "+purchase.getSku());

            if(purchase.getSku().equals("com.bridaren.capture.pro2015")){
                BillingHelper.activate(getApplicationContext(), purchase);
                showThankYou(purchase);
            }
            else {
                BillingHelper.activate(getApplicationContext(), purchase);
                Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS);
            }

            // update data & ui
            _purchases.put(purchase.getSku(), purchase.getPurchaseState() == 0);
            update(purchase);
        }
    };

    // redeem a SKU from promo
    public void redeemPromo(String sku){
        List<String> promoItems = Arrays.asList(BillingHelper.NON_BILLING_ITEMS);
        if(promoItems.contains(sku)) {
            PurchaseHelper.setHasBoughtItem(this, sku, true);
            Toaster.showToast(getApplicationContext(), Toaster.TOAST_PRESET.SUCCESS);
        }
        update();
    }
}
