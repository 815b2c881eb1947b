/*
 * Reports purchases and purchase history to the order server and turns its answer into the app's
 * subscription state. submitPurchases and submitHistory (and its alias submit) encode each
 * purchase as its product ids joined by "|", then ":" and the token, and pass the list to send,
 * which issues a single GET request. The success callback stores the flag and the sync time in App
 * before posting the two events, so a subscriber that reads App sees the new state. The static
 * submit sends questionnaire answers to a fixed address and ignores the reply.
 */
package pixel.art.paint.color.by.number.draw.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.App;

/**
 * Sends purchases or their history to the order server: GET url?type=...&package=...&data=
 * "product:token,..." answered with {"status":1} when the subscription is valid. The answer is
 * applied (subscribed flag, sync time) and posted as PurchaseResultEvent(TYPE_CHECKED, status)
 * and SubscriptionChangedEvent; no answer posts PurchaseResultEvent(TYPE_NO_ANSWER, 0) and
 * changes nothing.
 */
public class OrderSubmitter {
    /**
     * Value of PurchaseResultEvent.type when the server answered with a status.
     */
    public static final int TYPE_CHECKED = 3;
    /**
     * Value of PurchaseResultEvent.type when the request failed or the body could not be parsed;
     * its status is always 0.
     */
    public static final int TYPE_NO_ANSWER = 5;
    private static final String QUESTION_URL = "http://server.example:8080/color/web/servlet/OrderServlet";
    /**
     * Used only for its package name, sent with each request.
     */
    private final Context context;
    private final String url;

    public OrderSubmitter(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public void submitPurchases(List<Purchase> purchases, String type) {
        List<String> items = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // A purchase of products a and b with token t becomes "a|b:t".
            items.add(String.join("|", purchase.getProducts()) + ":" + purchase.getPurchaseToken());
        }
        // The caller's type is sent as is; history submissions use "history".
        send(type, items);
    }

    public void submitHistory(List<PurchaseHistoryRecord> records) {
        List<String> items = new ArrayList<>();
        for (PurchaseHistoryRecord record : records) {
            items.add(String.join("|", record.getProducts()) + ":" + record.getPurchaseToken());
        }
        send("history", items);
    }

    public void submit(List<PurchaseHistoryRecord> records) {
        submitHistory(records);
    }

    /**
     * Sends the questionnaire's answers ("#"-joined); the answer is not needed.
     */
    public static void submit(String answers) {
        // Fire-and-forget: no tag, and the empty callback means failures are dropped.
        OkGo.<String>get(QUESTION_URL)
                .params("type", "question")
                .params("data", answers)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override public void onSuccess(Response<String> response) {
                    }
                });
    }

    private void send(String type, List<String> items) {
        // Tagged with this submitter, so its pending requests can be cancelled by tag through
        // OkGo.
        OkGo.<String>get(url)
                .tag(this)
                .params("type", type)
                .params("package", context.getPackageName())
                .params("data", String.join(",", items))
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new StringCallback() {
                    @Override public void onSuccess(Response<String> response) {
                        int status;
                        try {
                            // Only a status of exactly 1 counts as subscribed: {"status":2} or a
                            // body with no status key gives 0.
                            status = new JSONObject(response.body()).optInt("status", 0) == 1 ? 1 : 0;
                        } catch (Exception e) {
                            // A body that is not a JSON object is handled as no answer, so the
                            // stored subscription flag stays as it was.
                            onError(response);
                            return;
                        }
                        App.getInstance().setSubscribed(status == 1);
                        App.getInstance().writeLong("key_sync_sub_status_time", System.currentTimeMillis());
                        EventBus.getDefault().post(new PurchaseResultEvent(TYPE_CHECKED, status));
                        EventBus.getDefault().post(new SubscriptionChangedEvent());
                    }

                    @Override public void onError(Response<String> response) {
                        // The stored subscription flag and sync time are left untouched on
                        // failure.
                        EventBus.getDefault().post(new PurchaseResultEvent(TYPE_NO_ANSWER, 0));
                    }
                });
    }
}
