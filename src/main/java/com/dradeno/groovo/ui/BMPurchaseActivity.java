/*
 * Shows the subscription purchase screen and starts the purchase from it. An optional deep link
 * can select a 30 or 50 percent offer. The screen asks BMInAppManager for subscription details
 * through mSubsListener and fills the monthly and yearly price views from the returned list.
 * Without a deep link, a three-hour sale window measured from a stored timestamp decides whether
 * sale prices and a countdown appear. Tapping a plan picks a SKU from the same state and starts
 * the purchase flow, passing any current subscription SKU to be replaced. Results come back
 * through the listener, which refreshes the views, logs a finished purchase and closes the screen.
 */
package com.dradeno.groovo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMInAppData;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.purchaseutil.IabBroadcastReceiver;
import com.dradeno.groovo.purchaseutil.IabResult;
import com.dradeno.groovo.purchaseutil.Inventory;
import com.dradeno.groovo.purchaseutil.Purchase;
import com.dradeno.groovo.purchaseutil.SkuDetails;
import com.dradeno.groovo.utils.BMUtils;
import com.dradeno.groovo.utils.Log;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the listener for billing-change broadcasts and as the one click listener for the
 * monthly, yearly and free-trial views, which onClick tells apart by view id.
 */
public class BMPurchaseActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener, View.OnClickListener {
    static final String TAG = "BMPurchaseActivity";

    /**
     * Created and registered only once the billing setup reports finished, so it stays null if
     * setup never completes; onDestroy unregisters it only when it is set.
     */
    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Filled by onResultHelper in the order of BMInAppManager.getSKUSubList(); updateUi reads
     * entries 0 to 8 by position, so that order decides which price lands in which view.
     */
    ArrayList<BMInAppData> mInAppDataList;
    Button free_trial_Btn;

    TextView monthly_time_tv;
    TextView yearly_time_tv;

    /**
     * Boxed Boolean, unboxed in updateUi; its final value after a query comes from whether
     * BMInAppManager.mInfiniteSku is non-empty.
     */
    Boolean mPremiumSubscribed = false;
    boolean mAutoRenewEnabled = false;
    /**
     * Length of the sale window in milliseconds: 1000 * 60 * 60 * 3 = 10,800,000, which is three
     * hours.
     */
    long mSaleTime = 1000 * 60 * 60 * 3;
    /**
     * Recomputed by updateUi only when no deep-link offer is active, and read by onClick to choose
     * the sale SKUs.
     */
    boolean mSaleState = false;
    /**
     * Set by the restore button so that the next inventory result shows the restored-purchase
     * dialog; onResultHelper clears it after showing the dialog once.
     */
    boolean mRestoreState = false;

    String hostName = "";
    boolean fromInapp = false;
    /**
     * Offer percentage from the deep link; only 30 and 50 are ever assigned, and it keeps its last
     * value when a later intent carries no offer.
     */
    int salePer = 30;

    private CountDownTimer mCountdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // Must come before updateUi, because updateUi and onClick branch on fromInapp and salePer.
        checkFromInApp(getIntent());
        // Runs before updateUi, which writes to free_trial_Btn and the two countdown text views
        // that are looked up here.
        initUi();
        // The billing results arrive later through mSubsListener. Until then mInAppDataList is
        // null, so the updateUi call below blanks the price views.
        initSubscription();

        setToolbar();

        // First pass with no price data. It still starts the sale timestamp and countdown, so the
        // timer is running before any prices arrive.
        updateUi();
    }

    void initUi() {
        RelativeLayout monthlySubBtn = (RelativeLayout) findViewById(R.id.monthly_sub_Btn);
        RelativeLayout yearlySubBtn = (RelativeLayout) findViewById(R.id.yearly_sub_Btn);
        monthly_time_tv = (TextView) findViewById(R.id.monthly_time_tv);
        yearly_time_tv = (TextView) findViewById(R.id.yearly_time_tv);

        free_trial_Btn = (Button) findViewById(R.id.free_trial_Btn);
        free_trial_Btn.setVisibility(View.GONE);

        // Hides any wait indicator at start; onClick turns it on before a purchase, and the
        // billing callbacks turn it off.
        setWaitScreen(false);

        free_trial_Btn.setOnClickListener(this);
        monthlySubBtn.setOnClickListener(this);
        yearlySubBtn.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.terms_of_use_tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BMMainApplication.getContext(), BMSettingsWebViewActivity.class);
                intent.putExtra("KEY_EXTRA_SETTINGS_WEBVIEW", 33);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the manager for subscription data. Its callbacks arrive on mSubsListener: setup
     * finished, then inventory result, then purchase result.
     */
    void initSubscription() {
        // in app
        BMInAppManager.getInstance().getSubsPurchase(mSubsListener);
    }

    /**
     * Turns an ACTION_VIEW deep link into offer state. A host of "purchase_event_30" or
     * "purchase_event_50" sets salePer and fromInapp. Any other action, a missing URI or any other
     * host clears fromInapp but leaves salePer unchanged.
     */
    void checkFromInApp(Intent curIntent) {
        Intent intent = curIntent;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Log.d(TAG, "Intent.ACTION_VIEW true");

            Uri uri = intent.getData();
            if (uri != null) {
                String inApptype = uri.getQueryParameter("");
                String message = uri.getQueryParameter("message");
                // Only the host is used to pick the offer; the two query parameters read above are
                // not used further here.
                hostName = uri.getHost();

                Log.d("uri host ", uri.getHost());

                if (hostName.equals("purchase_event_30")) {
                    salePer = 30;
                    fromInapp = true;
                } else if (hostName.equals("purchase_event_50")) {
                    salePer = 50;
                    fromInapp = true;
                } else {
                    fromInapp = false;
                }
            } else {
                fromInapp = false;
            }

        } else {
            Log.d(TAG, "Intent.ACTION_VIEW false");
            fromInapp = false;
        }
    }

    @Override
    public void onClick(View view) {
        // A null SKU means the click came from a view not handled below, and no purchase flow
        // starts.
        String sku = null;
        // Holds the SKU of an existing subscription that the new purchase should replace. It stays
        // null when there is none or when it already matches the chosen SKU.
        List<String> oldSku = null;
        switch (view.getId()) {
            case R.id.monthly_sub_Btn:
                // SKU priority runs deep-link 30 percent offer, then deep-link 50 percent offer,
                // then the timed sale, then the regular monthly SKU. For example, fromInapp with
                // salePer 50 gives "p_sale_50_groovo_monthly" whatever mSaleState is.
                sku = "p_groovo_monthly";
                if(fromInapp && salePer == 30){
                    sku = "p_sale_30_groovo_monthly";
                } else if (fromInapp && salePer == 50){
                    sku = "p_sale_50_groovo_monthly";
                } else if(mSaleState){
                    sku = "p_sale_groovo_monthly";
                }

                // check subscription exist
                if (!TextUtils.isEmpty(BMInAppManager.getInstance().mInfiniteSku) &&
                    !BMInAppManager.getInstance().mInfiniteSku.equals(sku)) {
                    oldSku = new ArrayList<String>();
                    oldSku.add(BMInAppManager.getInstance().mInfiniteSku);
                }
                setWaitScreen(true);
                break;
            case R.id.yearly_sub_Btn:
                // The yearly plan uses the same priority; its regular SKU is the trial SKU, so
                // without any sale it buys "p_groovo_trial".
                sku = "p_groovo_trial";
                if(fromInapp && salePer == 30){
                    sku = "p_sale_30_groovo_yearly";
                } else if (fromInapp && salePer == 50){
                    sku = "p_sale_50_groovo_yearly";
                } else if(mSaleState){
                    sku = "p_sale_groovo_yearly";
                }
                if (!TextUtils.isEmpty(BMInAppManager.getInstance().mInfiniteSku) &&
                    !BMInAppManager.getInstance().mInfiniteSku.equals(sku)) {
                    oldSku = new ArrayList<String>();
                    oldSku.add(BMInAppManager.getInstance().mInfiniteSku);
                }
                setWaitScreen(true);
                break;
            // The free-trial button ignores sale state and always asks for "p_groovo_trial",
            // replacing any other active subscription SKU.
            case R.id.free_trial_Btn:
                sku = "p_groovo_trial";
                if (!TextUtils.isEmpty(BMInAppManager.getInstance().mInfiniteSku) &&
                    !BMInAppManager.getInstance().mInfiniteSku.equals("p_groovo_trial")) {
                    oldSku = new ArrayList<String>();
                    oldSku.add(BMInAppManager.getInstance().mInfiniteSku);
                }
                setWaitScreen(true);
                break;
        }

        if (sku != null) {
            // The activity is passed so the manager can launch billing from it; the result returns
            // through onActivityResult and then onPurchaseFinishedListener.
            BMInAppManager.getInstance().launchPurchaseFlow(this, sku, oldSku, "");
        }
    }

    public void setToolbar() {
        // toolbar
        RelativeLayout toolbarLy = (RelativeLayout) findViewById(R.id.toolbar_ly);
        ImageButton toolbarLeftBtn = (ImageButton) findViewById(R.id.toolbar_left_btn);
        TextView toolbarRightBtn = (TextView) findViewById(R.id.toolbar_restore_btn);

        toolbarLeftBtn.setVisibility(View.VISIBLE);

        toolbarLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left toolbar button only closes the screen.
                finish();
            }
        });

        toolbarRightBtn.setVisibility(View.VISIBLE);
        toolbarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before querying so that onResultHelper knows this result answers a restore
                // request and shows the restored dialog.
                mRestoreState = true;
                BMInAppManager.getInstance().queryInventory();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent() intent : " + intent);

        // Re-reads offer state from the new deep link, then redraws, so a link opened while the
        // screen is showing switches the displayed prices.
        checkFromInApp(intent);
        updateUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
    }

    // IabBroadcastListener interface implementation
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        BMInAppManager.getInstance().queryInventory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is registered only after billing setup finishes, hence the null check
        // before unregistering.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        Log.d(TAG, "Destroying helper.");
        // Releases the billing helper held by the singleton manager when the screen goes away.
        BMInAppManager.getInstance().destroyingHelper();

        // Cancels the ticking. Calling onFinish afterwards sets both countdown texts to zero and
        // runs updateUi once more.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer.onFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!BMInAppManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Redraws all price views from the current state. It runs on create, on a new intent, after
     * each inventory or purchase result, and when the countdown ends. It picks one of four
     * layouts: deep-link 30 percent offer, deep-link 50 percent offer, timed sale, or regular
     * prices. With no price data it hides everything. The yearly price divided by 12 is always
     * written to the term line.
     */
    public void updateUi() {
        boolean premiumSubscribed = mPremiumSubscribed.booleanValue();

        // A stored value of -1 means no timestamp has been saved. The first visit stores the
        // current time, so the three-hour sale window starts on that visit.
        Long subTime = BMAppManager.getInstance().getSubsTimeStamp();
        if(subTime == -1){
            subTime = BMUtils.getCurrentTime();
            BMAppManager.getInstance().setSubsTimeStamp(subTime);
        }
        Long diffTime = BMUtils.getCurrentTime() - subTime;

        // The timed sale is only evaluated when no deep-link offer is active. For example, one
        // hour after the stored time, diffTime is 3,600,000. That is not over 10,800,000, so the
        // sale is on with 7,200,000 ms left and a countdown starts for that span.
        if(!fromInapp) {
            if (diffTime > mSaleTime) {
                mSaleState = false;
                mLeftTime = -1;
            } else {
                mSaleState = true;
                mLeftTime = mSaleTime - diffTime;
                countdownStrart(mLeftTime);
            }
        }

        TextView monthly_price_tv = (TextView) findViewById(R.id.monthly_price_tv);
        TextView monthly_price_sub_tv = (TextView) findViewById(R.id.monthly_price_sub_tv);
        TextView yearly_price_tv = (TextView) findViewById(R.id.yearly_price_tv);
        TextView yearly_price_sub_tv = (TextView) findViewById(R.id.yearly_price_sub_tv);
        LinearLayout monthly_price_sub_ly = (LinearLayout) findViewById(R.id.monthly_price_sub_ly);
        LinearLayout yearly_price_sub_ly = (LinearLayout) findViewById(R.id.yearly_price_sub_ly);
        TextView monthly_price_sub_percent = (TextView) findViewById(R.id.monthly_price_sub_percent);
        TextView yearly_price_sub_percent = (TextView) findViewById(R.id.yearly_price_sub_percent);
        TextView termTv = (TextView) findViewById(R.id.term_tv);

        // Strikes through the original-price views that sit beside the discounted prices.
        monthly_price_sub_tv.setPaintFlags(monthly_price_sub_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        yearly_price_sub_tv.setPaintFlags(monthly_price_sub_tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        TextView year_subs_tv = (TextView) findViewById(R.id.year_subs_tv);
        TextView year_price_tv = (TextView) findViewById(R.id.year_price_tv);

        // Defaults stay in place when the first list entry has no SKU details. In that case the
        // views get "0" texts and the term line shows zero.
        String monthlyPrice = "0";
        String monthlyPriceInitial = "0";
        String monthlyCurrency = "USD";
        Double priceVal = 0.0;
        String yearlyPrice = "0";
        String yearlyPriceInitial = "0";
        String yearPrice = "0";
        String sale30MonthlyPrice = "0";
        String sale30YearlyPrice = "0";
        String sale50MonthlyPrice = "0";
        String sale50YearlyPrice = "0";

        long monthSale = 0;
        long yearSale = 0;

        // Reads list entries 0 to 8: monthly, yearly, initial monthly, initial yearly, year,
        // sale-30 monthly, sale-30 yearly, sale-50 monthly and sale-50 yearly, going by the
        // variable names.
        if (mInAppDataList != null && mInAppDataList.size() > 0) {

            if(mInAppDataList.get(0).skuDetails != null){
                monthlyPrice = mInAppDataList.get(0).skuDetails.getPrice();
                yearlyPrice = mInAppDataList.get(1).skuDetails.getPrice();
                monthlyPriceInitial = mInAppDataList.get(2).skuDetails.getPrice();
                yearlyPriceInitial = mInAppDataList.get(3).skuDetails.getPrice();
                yearPrice = mInAppDataList.get(4).skuDetails.getPrice();
                sale30MonthlyPrice = mInAppDataList.get(5).skuDetails.getPrice();
                sale30YearlyPrice = mInAppDataList.get(6).skuDetails.getPrice();
                sale50MonthlyPrice = mInAppDataList.get(7).skuDetails.getPrice();
                sale50YearlyPrice = mInAppDataList.get(8).skuDetails.getPrice();

                // For a deep-link offer, the discount compares entry 0 with the chosen offer's
                // monthly entry, and entry 4 with its yearly entry. If entry 5 has no details, it
                // falls back to comparing entries 0/2 and 1/3, as the timed sale does.
                if(fromInapp && mInAppDataList.size() >= 9){
                    if(mInAppDataList.get(5).skuDetails != null){
                        monthlyPrice = mInAppDataList.get(0).skuDetails.getPrice();
                        yearlyPrice = mInAppDataList.get(4).skuDetails.getPrice();

                        if(salePer == 30){
                            monthSale = getSalePercent(mInAppDataList.get(0).skuDetails.getPriceAmountMicros(), mInAppDataList.get(5).skuDetails.getPriceAmountMicros());
                            yearSale = getSalePercent(mInAppDataList.get(4).skuDetails.getPriceAmountMicros(), mInAppDataList.get(6).skuDetails.getPriceAmountMicros());
                        } else {
                            monthSale = getSalePercent(mInAppDataList.get(0).skuDetails.getPriceAmountMicros(), mInAppDataList.get(7).skuDetails.getPriceAmountMicros());
                            yearSale = getSalePercent(mInAppDataList.get(4).skuDetails.getPriceAmountMicros(), mInAppDataList.get(8).skuDetails.getPriceAmountMicros());
                        }
                    } else {
                        monthSale = getSalePercent(mInAppDataList.get(0).skuDetails.getPriceAmountMicros(), mInAppDataList.get(2).skuDetails.getPriceAmountMicros());
                        yearSale = getSalePercent(mInAppDataList.get(1).skuDetails.getPriceAmountMicros(), mInAppDataList.get(3).skuDetails.getPriceAmountMicros());
                    }
                } else {
                    monthSale = getSalePercent(mInAppDataList.get(0).skuDetails.getPriceAmountMicros(), mInAppDataList.get(2).skuDetails.getPriceAmountMicros());
                    yearSale = getSalePercent(mInAppDataList.get(1).skuDetails.getPriceAmountMicros(), mInAppDataList.get(3).skuDetails.getPriceAmountMicros());
                }

                // The currency of the first entry is used to format the per-month term line below.
                monthlyCurrency = mInAppDataList.get(0).skuDetails.getPriceCurrencyCode();

                // Turns a micros amount into a decimal by placing a point six digits from the
                // right. For example, 119990000 becomes "119.990000", which is 119.99. Amounts of
                // six digits or fewer leave priceVal at 0.0.
                String priceMicros = ""+ mInAppDataList.get(4).skuDetails.getPriceAmountMicros();
                Log.i(TAG, "priceMicros : " + priceMicros);
                if(priceMicros.length() > 6)
                    priceVal = Double.parseDouble(new StringBuilder(priceMicros).insert(priceMicros.length() - 6, ".").toString());
            }

            // Deep-link offer: the sale price is shown large, the regular price struck through
            // beside the percentage, and the trial button and countdowns are hidden.
            if(fromInapp && salePer == 30){
                monthly_price_tv.setText(sale30MonthlyPrice);
                monthly_price_sub_tv.setText(monthlyPrice);
                monthly_price_sub_percent.setText(monthSale + "%");
                yearly_price_tv.setText(sale30YearlyPrice);
                yearly_price_sub_tv.setText(yearPrice);
                yearly_price_sub_percent.setText(yearSale + "%");
                monthly_price_sub_ly.setVisibility(View.VISIBLE);
                yearly_price_sub_ly.setVisibility(View.VISIBLE);
                year_subs_tv.setVisibility(View.GONE);
                year_price_tv.setVisibility(View.GONE);
                free_trial_Btn.setVisibility(View.GONE);
                monthly_time_tv.setVisibility(View.GONE);
                yearly_time_tv.setVisibility(View.GONE);
            } else if (fromInapp && salePer == 50){
                monthly_price_tv.setText(sale50MonthlyPrice);
                monthly_price_sub_tv.setText(monthlyPrice);
                monthly_price_sub_percent.setText(monthSale + "%");
                yearly_price_tv.setText(sale50YearlyPrice);
                yearly_price_sub_tv.setText(yearPrice);
                yearly_price_sub_percent.setText(yearSale + "%");
                monthly_price_sub_ly.setVisibility(View.VISIBLE);
                yearly_price_sub_ly.setVisibility(View.VISIBLE);
                year_subs_tv.setVisibility(View.GONE);
                year_price_tv.setVisibility(View.GONE);
                free_trial_Btn.setVisibility(View.GONE);
                monthly_time_tv.setVisibility(View.GONE);
                yearly_time_tv.setVisibility(View.GONE);
            } else if(mSaleState){
                monthly_price_tv.setText(monthlyPriceInitial);
                monthly_price_sub_tv.setText(monthlyPrice);
                monthly_price_sub_percent.setText(monthSale + "%");
                yearly_price_tv.setText(yearlyPriceInitial);
                yearly_price_sub_tv.setText(yearlyPrice);
                yearly_price_sub_percent.setText(yearSale + "%");
                monthly_price_sub_ly.setVisibility(View.VISIBLE);
                yearly_price_sub_ly.setVisibility(View.VISIBLE);
                year_subs_tv.setVisibility(View.GONE);
                year_price_tv.setVisibility(View.GONE);
                free_trial_Btn.setVisibility(View.GONE);
                monthly_time_tv.setVisibility(View.VISIBLE);
                yearly_time_tv.setVisibility(View.VISIBLE);
            } else {
                monthly_price_tv.setText(monthlyPrice);
                monthly_price_sub_tv.setText("");
                monthly_price_sub_percent.setText("");
                yearly_price_tv.setText(yearPrice);
                yearly_price_sub_tv.setText("");
                yearly_price_sub_percent.setText("");
                monthly_price_sub_ly.setVisibility(View.GONE);
                yearly_price_sub_ly.setVisibility(View.GONE);
                year_subs_tv.setVisibility(View.VISIBLE);
                year_price_tv.setVisibility(View.VISIBLE);
                free_trial_Btn.setVisibility(View.VISIBLE);
                monthly_time_tv.setVisibility(View.GONE);
                yearly_time_tv.setVisibility(View.GONE);
            }
        } else {
            monthly_price_tv.setText("");
            monthly_price_sub_tv.setText("");
            yearly_price_tv.setText("");
            yearly_price_sub_tv.setText("");
            monthly_price_sub_ly.setVisibility(View.GONE);
            yearly_price_sub_ly.setVisibility(View.GONE);
            monthly_time_tv.setVisibility(View.GONE);
            yearly_time_tv.setVisibility(View.GONE);
            year_subs_tv.setVisibility(View.GONE);
            year_price_tv.setVisibility(View.GONE);
            free_trial_Btn.setVisibility(View.GONE);
        }

        Double price = 0.0;
        // Per-month figure for the yearly plan. For example, a priceVal of 119.99 gives about
        // 9.999, which the currency formatter rounds to the currency's usual number of digits.
        price = priceVal/12.0;

        Log.i(TAG, "price : " + price);

        // The locale is chosen by the currency code, so the amount gets the symbol and format of a
        // locale that uses that currency.
        termTv.setText(NumberFormat.getCurrencyInstance(getLocale(monthlyCurrency)).format(price) + " / " + getResources().getString(R.string.MONTH));

        year_price_tv.setText("("+yearPrice+" / "+getResources().getString(R.string.YEAR)+")");
    }

    /**
     * Returns the first locale from NumberFormat.getAvailableLocales() whose currency code equals
     * strCode, or null when none matches.
     */
    private static Locale getLocale(String strCode) {

        for (Locale locale : NumberFormat.getAvailableLocales()) {
            String code = NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode();
            if (strCode.equals(code)) {
                return locale;
            }
        }
        return null;
    }

    /**
     * Percent saved going from price num to price dom, both in micros, with integer division
     * rounding down. For example, (10,000,000 - 7,000,000) * 100 / 10,000,000 = 30, and 9,990,000
     * against 6,990,000 gives 30 rather than 30.03.
     */
    long getSalePercent(long num, long dom){
        return((num - dom)*100)/num;
    }

    /**
     * Receives the billing callbacks started by initSubscription and launchPurchaseFlow. Each
     * handler updates this screen's state and then redraws it through updateUi.
     */
    public BMInAppManager.BMSubsListener mSubsListener = new BMInAppManager.BMSubsListener() {

        @Override
        public void onResultHelper(IabResult result, Inventory inventory) {
            // A failed query shows an alert and leaves the previous list and flags unchanged.
            if (!result.isSuccess()) {
                complain(result.getMessage());
                return;
            }

            // Builds a fresh list in the manager's SKU order. An entry's details can be null when
            // the inventory lacks that SKU, which updateUi checks only on entries 0 and 5.
            mInAppDataList = new ArrayList<BMInAppData>();

            for (String sku : BMInAppManager.getSKUSubList()) {
                mInAppDataList.add(new BMInAppData(inventory.getSkuDetails(sku)));
            }

            BMInAppManager.getInstance().setSKUDetailList(mInAppDataList);

            // Do we have the Subscription?
            for (String sku : BMInAppManager.getSKUSubList()) {
                // Stops at the first SKU that has a purchase and takes its auto-renew flag; if
                // none has one, both flags end false.
                Purchase subscription = inventory.getPurchase(sku);
                if (subscription == null) {
                    mPremiumSubscribed = false;
                    mAutoRenewEnabled = false;
                    continue;
                } else {
                    mPremiumSubscribed = true;
                    if (subscription.isAutoRenewing()) {
                        mAutoRenewEnabled = true;
                    } else {
                        mAutoRenewEnabled = false;
                    }
                    break;
                }
            }

            // Shows the restored-purchase dialog only once per restore request.
            if (mRestoreState) {
                restoreAlert(getResources().getString(R.string.PURCHASE_RESTORED));
                mRestoreState = false;
            }

            // The premium flag is finally decided by whether the manager holds a current
            // subscription SKU, overriding the result of the loop above.
            if(BMInAppManager.getInstance().mInfiniteSku != null &&
               BMInAppManager.getInstance().mInfiniteSku.length() > 0){
                mPremiumSubscribed = true;
            } else {
                mPremiumSubscribed = false;
                mAutoRenewEnabled = false;
            }

            updateUi();
            setWaitScreen(false);
        }

        @Override
        public void onSetupFinishedListener() {
            // Registers for the Play Store's purchases-updated broadcast once setup is done.
            // receivedBroadcast then re-queries the inventory.
            mBroadcastReceiver = new IabBroadcastReceiver(BMPurchaseActivity.this);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            registerReceiver(mBroadcastReceiver, broadcastFilter);
        }

        @Override
        public void onPurchaseFinishedListener(IabResult result, Purchase purchase) {
            // The wait screen is cleared before checking the result, so it goes away on failure
            // too.
            setWaitScreen(false);

            if (result.isFailure()) {
                complain(result.getMessage());
                return;
            }

            // Only a manager SKU from this known list of subscription SKUs counts as a finished
            // subscription. Any other value leaves the screen open without logging.
            if (BMInAppManager.getInstance().mInfiniteSku.equals("p_groovo_monthly") ||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_groovo_yearly")||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_sale_groovo_monthly")||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_sale_groovo_yearly")||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_groovo_trial")||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_sale_30_groovo_monthly")||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_sale_30_groovo_yearly")||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_sale_50_groovo_monthly")||
                BMInAppManager.getInstance().mInfiniteSku.equals("p_sale_50_groovo_yearly")) {


                mPremiumSubscribed = true;
                mAutoRenewEnabled = purchase.isAutoRenewing();

                // update UI
                updateUi();

                // Finds the list entry whose SKU matches the purchase, to report its price and
                // currency to Answers; only the first match is logged.
                if (mInAppDataList != null && mInAppDataList.size() > 0) {
                    Log.v(TAG, "mInAppDataList size  ::  " + mInAppDataList.size());

                    for (int i = 0; i < mInAppDataList.size(); i++) {
                        if (mInAppDataList.get(i) != null && mInAppDataList.get(i).skuDetails != null &&
                            purchase.getSku().equals(mInAppDataList.get(i).getSkuDetails().getSku())) {
                            SkuDetails skuInfo = mInAppDataList.get(i).skuDetails;
                            String amountMicros = ""+ skuInfo.getPriceAmountMicros();
                            Double price = 0.0;
                            // Same micros-to-decimal step as in updateUi. For example, 4990000
                            // becomes 4.99; six digits or fewer log a price of 0.0.
                            if(amountMicros.length() > 6)
                                price = Double.parseDouble(new StringBuilder(amountMicros).insert(amountMicros.length() - 6, ".").toString());
                            Answers.getInstance().logPurchase(new PurchaseEvent()
                                    .putItemPrice(BigDecimal.valueOf(price))
                                    .putCurrency(Currency.getInstance(skuInfo.getPriceCurrencyCode()))
                                    .putItemName(skuInfo.getTitle())
                                    .putItemType(skuInfo.getType())
                                    .putItemId(purchase.getSku())
                                    .putSuccess(true));
                            break;
                        }
                    }
                }
                // Closes the screen after any purchase that passed the SKU check, whether or not a
                // matching list entry was found.
                finish();
            }
        }
    };

    void complain(String message) {
        Log.i(TAG, "complain : " + message);
        // Skips the dialog once the activity is destroyed, since a dialog cannot be shown on a
        // dead window.
        if(!isDestroyed())
            alert(getString(R.string.FAILED) + message);
    }

    void alert(String message) {
        android.app.AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton(getString(android.R.string.ok), null);
        AlertDialog alert = bld.create();
        alert.show();
    }

    /**
     * Restore confirmation. Its OK button closes the screen only when the restored state is
     * premium, so a user without a subscription stays here to buy one.
     */
    void restoreAlert(String message) {
        Log.i(TAG, "restoreAlert() : " + message + "  context :" + this);
        if(!isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message);
            builder.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mPremiumSubscribed)
                        finish();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Milliseconds left in the timed sale, as set by updateUi; -1 when the sale is over or was not
     * evaluated.
     */
    long mLeftTime = -1;
    void countdownStrart(long time) {
        // Ticks once per second and shows the remaining time in both countdown views. At the end
        // it shows zero and calls updateUi, which re-evaluates the sale window.
        mCountdownTimer = new CountDownTimer(time, 1000) {

            public void onTick(long millisUntilFinished) {
                String time = BMUtils.convertCurrentTimeFormat(millisUntilFinished);
                monthly_time_tv.setText(time);
                yearly_time_tv.setText(time);
            }

            public void onFinish() {
                String time = BMUtils.convertCurrentTimeFormat((long) 0);
                monthly_time_tv.setText(time);
                yearly_time_tv.setText(time);

                updateUi();
            }
        }.start();
    }
    /**
     * Runs the finish step directly: it shows zero and redraws, without cancelling the ticking.
     */
    void countdownStop() {
        mCountdownTimer.onFinish();
    }

    void loadData() {
    }

    void saveData() {
    }

    void setWaitScreen(boolean set) {
    }
}
