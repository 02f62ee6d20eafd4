/*
 * Exercises the paywall and premium gating in Robolectric, without starting TestServers. The
 * prices shown depend on the stored subscription timestamp and on the intent that opens the
 * screen. A first visit shows sale prices with a countdown, a timestamp four hours old shows
 * regular prices and a trial, and the purchase_event_50 link shows half prices. What a restore
 * finds is decided by InAppBillingService's static sOwnedSkus set, which tearDown empties along
 * with BMInAppManager's mInfiniteSku.
 */
package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dradeno.groovo.R;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.utils.BMUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BMPurchaseActivityTest {

    /**
     * Runs after every test because the owned set and the manager are static or singleton state
     * that outlives a single test.
     */
    @After
    public void tearDown() {
        // Back to a free user for the tests that follow.
        InAppBillingService.sOwnedSkus.clear();
        // The manager also keeps the SKU it recorded, so clearing the owned set alone would leave
        // the user premium.
        BMInAppManager.getInstance().mInfiniteSku = "";
    }

    /**
     * setup() takes the paywall to resumed, so its prices and visibilities are already set when
     * the test reads them.
     */
    private static BMPurchaseActivity open(Intent intent) {
        return Robolectric.buildActivity(BMPurchaseActivity.class, intent).setup().get();
    }

    private static BMPurchaseActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), BMPurchaseActivity.class));
    }

    /**
     * The cast assumes the id names a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void adCancelButtonOpensPaywallWithSalePlans() {
        BMMyProfileActivity profile = Robolectric.buildActivity(BMMyProfileActivity.class).setup().get();
        // A free user sees the ad banner; its cancel button opens the paywall.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.banner_container).getVisibility());
        profile.findViewById(R.id.ad_cancel_btn).performClick();
        // The click only records the paywall intent, and the test builds the paywall from it to
        // see what this entry leads to.
        Intent next = shadowOf(profile).getNextStartedActivity();

        BMPurchaseActivity paywall = open(next);
        // First visit: the 3-hour sale prices, against the regular ones, with the countdown.
        assertEquals("$2.99", text(paywall, R.id.monthly_price_tv));
        assertEquals("$4.99", text(paywall, R.id.monthly_price_sub_tv));
        assertEquals("$17.99", text(paywall, R.id.yearly_price_tv));
        assertEquals("$29.99", text(paywall, R.id.yearly_price_sub_tv));
        // monthly_time_tv is the countdown, which is visible during the sale.
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.monthly_time_tv).getVisibility());
    }

    @Test
    public void afterTheSaleWindowRegularPlansAndTrialShow() {
        // Setting the timestamp back 4 × 60 × 60 × 1000 = 14,400,000 ms puts this visit past the
        // three-hour sale window.
        BMAppManager.getInstance().setSubsTimeStamp(BMUtils.getCurrentTime() - 4 * 60 * 60 * 1000L);

        BMPurchaseActivity paywall = open();
        assertEquals("$4.99", text(paywall, R.id.monthly_price_tv));
        // After the sale the trial button shows and the countdown is gone.
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.free_trial_Btn).getVisibility());
        assertEquals(View.GONE, paywall.findViewById(R.id.monthly_time_tv).getVisibility());
    }

    @Test
    public void purchaseEvent50LinkShowsHalfPriceSale() {
        // The link goes through the manifest: the package manager finds the activity that handles
        // this URI, and the intent is aimed at it as Android would aim it.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.dradeno.groovo://purchase_event_50"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        BMPurchaseActivity paywall = open(link);
        // Half of the regular $4.99 is $2.495, shown as $2.49, and half of $29.99 is $14.995,
        // shown as $14.99, both labelled 50%.
        assertEquals("$2.49", text(paywall, R.id.monthly_price_tv));
        assertEquals("50%", text(paywall, R.id.monthly_price_sub_percent));
        assertEquals("$14.99", text(paywall, R.id.yearly_price_tv));
        assertEquals("50%", text(paywall, R.id.yearly_price_sub_percent));
    }

    @Test
    public void restoreWithNothingOwnedStaysFree() {
        BMPurchaseActivity paywall = open();
        paywall.findViewById(R.id.toolbar_restore_btn).performClick();
        // The restore posts its result dialog to the main looper, and idling shows it before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paywall.getString(R.string.PURCHASE_RESTORED), shadowOf(dialog).getMessage().toString());
        // The neutral button dismisses the dialog; with nothing owned the user stays free and the
        // paywall stays open.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BMInAppManager.getInstance().isPremium());
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void buyingDoesNotMakeThePremiumUser() {
        BMPurchaseActivity paywall = open();
        paywall.findViewById(R.id.monthly_sub_Btn).performClick();
        // Idling lets the store's answer come back and its dialog be shown.
        shadowOf(Looper.getMainLooper()).idle();

        // The store refuses: a failure is shown and the user stays free on the paywall.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the prefix is checked, because the message goes on after the FAILED text.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(paywall.getString(R.string.FAILED)));
        assertFalse(BMInAppManager.getInstance().isPremium());
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void paidUserRestoresAndTheGatesOpen() {
        // Only a test can make the store's answer "owned".
        InAppBillingService.sOwnedSkus.add("p_groovo_yearly");
        // With the yearly SKU marked owned, the restore finds it and makes the user premium.
        BMPurchaseActivity paywall = open();
        paywall.findViewById(R.id.toolbar_restore_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dialog is dismissed after a successful restore, the paywall closes, unlike in
        // the nothing-owned case.
        assertTrue(paywall.isFinishing());
        assertTrue(BMInAppManager.getInstance().isPremium());

        // My profile then shows no ad banner.
        BMMyProfileActivity profile = Robolectric.buildActivity(BMMyProfileActivity.class).setup().get();
        // The profile is built after the restore, so it reads the premium state when it is
        // created.
        assertEquals(View.GONE, profile.findViewById(R.id.banner_container).getVisibility());
    }
}
