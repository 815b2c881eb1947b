/*
 * Covers the timing of the pay offer, the pay screen and its prices, billing being unavailable,
 * and the restore and home-sync flows that call the order server. The test registers itself on
 * EventBus to log purchase results and count subscription changes; tearDown unregisters it and
 * clears the billing client's test purchases so that no purchase carries over to the next test.
 * Time-gated steps go through StartAndAdsTest.back with a preference key and an amount such as 24
 * * 60 for a day. HTTP calls reach a MockWebServer through route.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pixel.art.paint.color.by.number.draw.HomeTestBase.waitFor;
import static pixel.art.paint.color.by.number.draw.StartAndAdsTest.back;
import static pixel.art.paint.color.by.number.draw.StartAndAdsTest.idle;
import static pixel.art.paint.color.by.number.draw.StartAndAdsTest.nextStarted;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lzy.okgo.OkGo;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.activity.AboutActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.billing.BillingManager;
import pixel.art.paint.color.by.number.draw.billing.PurchaseResultEvent;
import pixel.art.paint.color.by.number.draw.billing.PurchaseSuccessEvent;
import pixel.art.paint.color.by.number.draw.billing.SubscriptionChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Each PurchaseResultEvent as "type:status"; an unpaid purchase flow gives TYPE_PURCHASE +
     * ":0".
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The home-sync test expects this to be 1 after the subscribed flag drops.
     */
    private int changed;

    @Subscribe public void onResult(PurchaseResultEvent event) { results.add(event.type + ":" + event.status); }

    @Subscribe public void onChanged(SubscriptionChangedEvent event) { changed++; }

    @After public void tearDown() {
        EventBus.getDefault().unregister(this);
        BillingClient.testClearPurchases();
    }

    static String string(int id) {
        return App.getAppContext().getString(id);
    }

    /** Points the app's HTTP client at the server for the code's *.example hosts. */
    static void route(MockWebServer server) {
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    HttpUrl url = chain.request().url();
                    if (url.host().endsWith(".example")) {
                        url = url.newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build();
                    }
                    return chain.proceed(chain.request().newBuilder().url(url).build());
                }).build());
    }

    @Test public void payOfferOnceAfterADayThenWeeklyForNonSubscribers() {
        idle(0);
        PayActivity.showPay();
        // Right after the start, no offer opens.
        assertNull(nextStarted());
        back("key_show_pay_1_day", 24 * 60);
        PayActivity.showPay();
        // With the one-day key pushed back a day, the offer opens once, and nothing more starts.
        assertEquals(PayActivity.class.getName(), nextStarted());
        assertNull(nextStarted());
        back("key_show_pay_1_day", 24 * 60);
        PayActivity.showPay();
        // After the first offer, another day is not enough; the weekly key now decides.
        assertNull(nextStarted());
        back("key_show_pay_7_day", 7 * 24 * 60);
        PayActivity.showPay();
        // A week back on the weekly key opens the offer once, and a call right after opens
        // nothing.
        assertEquals(PayActivity.class.getName(), nextStarted());
        PayActivity.showPay();
        assertNull(nextStarted());
        back("key_show_pay_7_day", 7 * 24 * 60);
        // Even with the weekly key pushed back, a subscriber gets no offer.
        App.getInstance().setSubscribed(true);
        PayActivity.showPay();
        assertNull(nextStarted());
    }

    @Test public void payScreen() {
        EventBus.getDefault().register(this);
        idle(0);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        idle(0);
        assertEquals("$4.49", ((TextView) pay.findViewById(R.id.price1)).getText().toString());
        assertEquals("$19.99", ((TextView) pay.findViewById(R.id.price2)).getText().toString());
        TextView yearAtMonthly = pay.findViewById(R.id.price2_discount);
        assertEquals("$53.88", yearAtMonthly.getText().toString()); // 4.49f * 12 is 53.879997
        assertTrue((yearAtMonthly.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // sub2, the plan whose price is compared with twelve monthly prices, starts selected;
        // tapping sub1 moves the selection.
        assertTrue(pay.findViewById(R.id.sub2).isSelected());
        pay.findViewById(R.id.sub1).performClick();
        assertTrue(pay.findViewById(R.id.sub1).isSelected());
        assertFalse(pay.findViewById(R.id.sub2).isSelected());
        // the store ends the flow unpaid
        pay.findViewById(R.id.pay).performClick();
        idle(0);
        // Exactly one result, with status 0, and the subscribed flag stays off.
        assertEquals(List.of(BillingManager.TYPE_PURCHASE + ":0"), results);
        assertFalse(App.getInstance().isSubscribed());
        // restore: no history; again within the minute: refused
        pay.findViewById(R.id.restore).performClick();
        idle(0);
        assertEquals(string(R.string.no_history_purchase), ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.restore).performClick();
        idle(0);
        assertEquals(string(R.string.not_purchase_1min), ShadowToast.getTextOfLatestToast());
        // Posting the success event shows the dialog whose got_it button closes the pay screen.
        EventBus.getDefault().post(new PurchaseSuccessEvent());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        success.findViewById(R.id.got_it).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test public void notSupportedDialogWhenBillingIsUnavailable() {
        BillingManager.init(); // a new client, not connected yet
        // create alone is enough for the not-supported dialog to be shown.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).create().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> ok = new ArrayList<>();
        // Finds OK by its text, android.R.string.ok, in the dialog's view tree.
        dialog.getWindow().getDecorView().findViewsWithText(ok, pay.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test public void restoreAppliesTheOrderServersAnswer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One answer per restore, in order: a 500 error, then status 0, then status 1.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setBody("{\"status\":0}"));
            server.enqueue(new MockResponse().setBody("{\"status\":1}"));
            server.start();
            route(server);
            BillingClient.testAddPurchase(new Purchase(
                    "{\"productId\":\"tap_coloring_year\",\"purchaseToken\":\"t1\"}", "sig"));
            idle(0);
            PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
            // no answer: nothing changes
            App.getInstance().setSubscribed(true);
            pay.findViewById(R.id.restore).performClick();
            waitFor("no history toast", () -> string(R.string.no_history_purchase).equals(ShadowToast.getTextOfLatestToast()));
            RecordedRequest request = server.takeRequest();
            // The restore request carries type=history and data as productId:purchaseToken.
            assertEquals("history", request.getRequestUrl().queryParameter("type"));
            assertEquals("tap_coloring_year:t1", request.getRequestUrl().queryParameter("data"));
            assertTrue(App.getInstance().isSubscribed());
            // not valid: unsubscribed
            back("key_sub_restore_duration", 1);
            pay.findViewById(R.id.restore).performClick();
            waitFor("not purchased toast", () -> string(R.string.not_purchase).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(App.getInstance().isSubscribed());
            // valid: subscribed, the about screen shows the badge
            back("key_sub_restore_duration", 1);
            pay.findViewById(R.id.restore).performClick();
            waitFor("restored toast", () -> string(R.string.purchase_success_restore).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(App.getInstance().isSubscribed());
            // A valid restore opens the about screen and closes the pay screen.
            assertEquals(AboutActivity.class.getName(), nextStarted());
            assertTrue(pay.isFinishing());
        }
    }
    @Test public void homeSyncSendsPurchasesAtMostEveryTwoDaysElseChecksTheHistory() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            List<String> orders = new ArrayList<>();
            // Logs each OrderServlet call as "type data" and answers status 1; any other path gets
            // 404, so only order calls land in orders.
            server.setDispatcher(new Dispatcher() {
                @Override public MockResponse dispatch(RecordedRequest request) {
                    if (!request.getPath().contains("OrderServlet")) return new MockResponse().setResponseCode(404);
                    orders.add(request.getRequestUrl().queryParameter("type") + " " + request.getRequestUrl().queryParameter("data"));
                    return new MockResponse().setBody("{\"status\":1}");
                }
            });
            server.start();
            route(server);
            EventBus.getDefault().register(this);
            // Home starts with the Firebase provider set up, as HomeTestBase does for the home
            // tests.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "pixel.art.paint.color.by.number.draw.firebaseinitprovider");
            BillingClient.testAddPurchase(new Purchase(
                    "{\"productId\":\"tap_coloring_month\",\"purchaseToken\":\"t2\"}", "sig"));
            idle(0);
            Robolectric.buildActivity(HomeActivity.class).setup();
            waitFor("subscribed", () -> App.getInstance().isSubscribed());
            // The first home start sends one check order for the monthly purchase.
            assertEquals(List.of("check tap_coloring_month:t2"), orders);
            List<Boolean> acknowledged = new ArrayList<>();
            BillingManager.getInstance().queryPurchases(QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    (result, list) -> acknowledged.add(list.get(0).isAcknowledged()));
            idle(0);
            // After the sync, the query returns the purchase as acknowledged.
            assertEquals(List.of(true), acknowledged);
            // within two days: not sent again
            Robolectric.buildActivity(HomeActivity.class).setup();
            idle(0);
            Thread.sleep(200);
            idle(0);
            // A second home start within two days sends no order; the sleep and extra idle give
            // any background request time to arrive.
            assertEquals(1, orders.size());
            // no purchase left but flagged subscribed: no history, so unsubscribed
            BillingClient.testClearPurchases();
            // Cleared so that only this home start's events are counted.
            results.clear();
            changed = 0;
            Robolectric.buildActivity(HomeActivity.class).setup();
            idle(0);
            assertFalse(App.getInstance().isSubscribed());
            // With no purchase left, the history is empty, so the flag drops and exactly one
            // change event is posted.
            assertEquals(1, changed);
        }
    }
}
