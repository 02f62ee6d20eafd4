package com.dradeno.groovo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.groovo.videoeditor.BMVideoSourceItem;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMGroovoData;
import com.dradeno.groovo.data.BMTrack;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.utils.BMUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.DradenoStubServer;

@RunWith(RobolectricTestRunner.class)
public class BMPurchaseActivityTest {

    @After
    public void tearDown() {
        // Back to a free user for the tests that follow.
        InAppBillingService.sOwnedSkus.clear();
        BMInAppManager.getInstance().mInfiniteSku = "";
    }

    private static BMPurchaseActivity open(Intent intent) {
        return Robolectric.buildActivity(BMPurchaseActivity.class, intent).setup().get();
    }

    private static BMPurchaseActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), BMPurchaseActivity.class));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void adCancelButtonOpensPaywallWithSalePlans() {
        BMMyProfileActivity profile = Robolectric.buildActivity(BMMyProfileActivity.class).setup().get();
        profile.findViewById(R.id.ad_cancel_btn).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();

        BMPurchaseActivity paywall = open(next);
        // First visit: the 3-hour sale prices, against the regular ones, with the countdown.
        assertEquals("$2.99", text(paywall, R.id.monthly_price_tv));
        assertEquals("$4.99", text(paywall, R.id.monthly_price_sub_tv));
        assertEquals("$17.99", text(paywall, R.id.yearly_price_tv));
        assertEquals("$29.99", text(paywall, R.id.yearly_price_sub_tv));
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.monthly_time_tv).getVisibility());
    }

    @Test
    public void afterTheSaleWindowRegularPlansAndTrialShow() {
        BMAppManager.getInstance().setSubsTimeStamp(BMUtils.getCurrentTime() - 4 * 60 * 60 * 1000L);

        BMPurchaseActivity paywall = open();
        assertEquals("$4.99", text(paywall, R.id.monthly_price_tv));
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.free_trial_Btn).getVisibility());
        assertEquals(View.GONE, paywall.findViewById(R.id.monthly_time_tv).getVisibility());
    }

    @Test
    public void purchaseEvent50LinkShowsHalfPriceSale() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.dradeno.groovo://purchase_event_50"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        BMPurchaseActivity paywall = open(link);
        assertEquals("$2.49", text(paywall, R.id.monthly_price_tv));
        assertEquals("50%", text(paywall, R.id.monthly_price_sub_percent));
        assertEquals("$14.99", text(paywall, R.id.yearly_price_tv));
        assertEquals("50%", text(paywall, R.id.yearly_price_sub_percent));
    }

    @Test
    public void restoreWithNothingOwnedStaysFree() {
        BMPurchaseActivity paywall = open();
        paywall.findViewById(R.id.toolbar_restore_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(paywall.getString(R.string.PURCHASE_RESTORED), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BMInAppManager.getInstance().isPremium());
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void buyingDoesNotMakeThePremiumUser() {
        BMPurchaseActivity paywall = open();
        paywall.findViewById(R.id.monthly_sub_Btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The store refuses: a failure is shown and the user stays free on the paywall.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(paywall.getString(R.string.FAILED)));
        assertFalse(BMInAppManager.getInstance().isPremium());
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void paidUserRestoresAndTheGatesOpen() throws Exception {
        // Only a test can make the store's answer "owned".
        InAppBillingService.sOwnedSkus.add("p_groovo_yearly");
        BMPurchaseActivity paywall = open();
        paywall.findViewById(R.id.toolbar_restore_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paywall.isFinishing());
        assertTrue(BMInAppManager.getInstance().isPremium());

        // The editor then shows no watermark hint.
        Application app = RuntimeEnvironment.getApplication();
        BMGroovoData data = BMGroovoData.getInstance();
        data.resetGroovoDataSet();
        for (int i = 0; i < 2; i++) {
            File photo = new File(app.getFilesDir(), "photo" + i + ".png");
            try (OutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            data.add(new BMVideoSourceItem(photo.getPath(), BMVideoSourceItem.MEDIA_TYPE_IMAGE));
        }
        DradenoStubServer server = new DradenoStubServer(0);
        server.start();
        try {
            BMTrack track = BMTrack.Companion.CreateDradenoTrack(new JSONObject().put("track_id", "t1")
                    .put("title", "Glass City").put("preview_url", server.url("media/preview_a.m4a")));
            String path = BMResourceManager.getInstance().getPath(track);
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(30000, 0));
            BMEffectActivity editor = Robolectric.buildActivity(BMEffectActivity.class,
                    new Intent(app, BMEffectActivity.class).putExtra(BMUIUtils.KEY_EXTRA_SELECT_TRACK, track)).setup().get();
            // Waits for the track's download, so nothing of it is left for the next test.
            long end = SystemClock.uptimeMillis() + 20000;
            while (BMGroovoData.getInstance().mAudioData == null && SystemClock.uptimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.GONE, editor.findViewById(R.id.watermark_btn).getVisibility());
        } finally {
            server.stop();
        }
    }
}
