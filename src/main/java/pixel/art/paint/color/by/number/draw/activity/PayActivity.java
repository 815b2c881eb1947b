/*
 * Runs the subscription paywall with a monthly and a yearly plan, using the BillingManager wrapper
 * around Google Play Billing. initViews queries product details and caches them in mSkuList to
 * show prices. The pay button launches the purchase flow for the selected plan, querying first if
 * the cache is still empty. Restore acknowledges pending purchases and sends the purchase history
 * to an order servlet through OrderSubmitter. The EventBus subscription lasts from onCreate to
 * onDestroy; purchase outcomes arrive later as PurchaseResultEvent and PurchaseSuccessEvent. On a
 * restore result it rebroadcasts SubscriptionChangedEvent so screens such as AboutActivity
 * refresh. The static showPay decides when to open this screen automatically.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pixplicity.sharp.LogSwitch;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.ad.AdTimer;
import pixel.art.paint.color.by.number.draw.billing.BillingManager;
import pixel.art.paint.color.by.number.draw.billing.OrderSubmitter;
import pixel.art.paint.color.by.number.draw.billing.PurchaseResultEvent;
import pixel.art.paint.color.by.number.draw.billing.PurchaseSuccessEvent;
import pixel.art.paint.color.by.number.draw.billing.SubscriptionChangedEvent;
import pixel.art.paint.color.by.number.draw.common.ActivityNav;
import pixel.art.paint.color.by.number.draw.common.Analytics;
import pixel.art.paint.color.by.number.draw.common.ToastUtil;

public class PayActivity extends BaseActivity implements View.OnClickListener {
  private ImageView mCloseView;
  private ImageView mRestoreView;
  private AutofitTextView mPrice1View;
  private AutofitTextView mPrice2View;
  private AutofitTextView mTerms1View;
  private AutofitTextView mTerms2View;
  private TextView mPayView;
  /**
   * Holds SUB_SKU_MONTH or SUB_SKU_YEAR; set by the two plan cards and defaulted to yearly in
   * initViews.
   */
  private int mCurrentSku;
  private final int SUB_SKU_MONTH = 0;
  private final int SUB_SKU_YEAR = 1;
  private final String SKU_MONTH = "tap_coloring_month";
  private final String SKU_YEAR = "tap_coloring_year";
  private CardView mPrice1, mPrice2;
  private TextView mPrice2Discount;
  /**
   * Product details cache shared by the initial price query and handlerPay; it stays empty until a
   * query returns a zero response code with a non-empty list.
   */
  private List<ProductDetails> mSkuList = new ArrayList<>();
  private ProgressDialog mDialog;

  /**
   * Finds the ProductDetails whose id matches the selected plan and hands it to
   * launchPurchaseFlow. If no returned product matches, nothing is launched.
   */
  private void handlerPay() {
    if (mSkuList == null || mSkuList.isEmpty()) {
      // The loading dialog is not cancelable, so it blocks input until the query callback
      // dismisses it.
      showLoadingDlg();
      BillingManager.getInstance()
          .querySkuDetails("subs", new ProductDetailsResponseListener() {
            @Override public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                @Nullable List<ProductDetails> skuDetailsList) {
              try {
                if (mDialog != null) {
                  // Dismissal is wrapped in try/catch because the callback can arrive after the
                  // activity's window is gone.
                  mDialog.dismiss();
                }
              } catch (Exception e) {
              }
              // A zero response code together with a non-empty list is treated as success; the
              // list is cached so the next tap skips the network query.
              if (billingResult.getResponseCode()
                  == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                mSkuList = skuDetailsList;
                for (ProductDetails skuDetails : skuDetailsList) {
                  if (mCurrentSku == SUB_SKU_MONTH && skuDetails.getProductId()
                      .equals(SKU_MONTH)) {
                    BillingManager.getInstance()
                        .launchPurchaseFlow(PayActivity.this, skuDetails);
                    return;
                  }
                  if (mCurrentSku == SUB_SKU_YEAR && skuDetails.getProductId()
                      .equals(SKU_YEAR)) {
                    BillingManager.getInstance()
                        .launchPurchaseFlow(PayActivity.this, skuDetails);
                    return;
                  }
                }
              } else {
                // Any other response, or an empty list, leaves mSkuList empty and shows a short
                // toast; the next tap queries again.
                ToastUtil.getInstance()
                    .show(App.getAppContext(),
                        App.getAppContext()
                            .getResources()
                            .getString(R.string.purchase_google_play_service_fail),
                        700);
              }
            }
          }, SKU_MONTH, SKU_YEAR);
    } else {
      // Prices are refreshed from the cache before launching, in case the initial query filled
      // mSkuList after the views were first drawn.
      updatePrice();
      for (ProductDetails skuDetails : mSkuList) {
        LogSwitch.i("devlog", "launchBillingFlow== " + skuDetails.getProductId());
        if (mCurrentSku == SUB_SKU_MONTH && skuDetails.getProductId()
            .equals(SKU_MONTH)) {
          BillingManager.getInstance()
              .launchPurchaseFlow(PayActivity.this, skuDetails);
          return;
        }
        if (mCurrentSku == SUB_SKU_YEAR && skuDetails.getProductId()
            .equals(SKU_YEAR)) {
          BillingManager.getInstance()
              .launchPurchaseFlow(PayActivity.this, skuDetails);
          return;
        }
      }
    }
  }

  private void handlerRestore() {
    // Restore only proceeds when AdTimer reports a one-minute span elapsed under
    // "key_sub_restore_duration"; otherwise the user gets the "not within 1 minute" toast.
    if (AdTimer.isTimeUpByMinute(1, "key_sub_restore_duration")) {
      showLoadingDlg();
      QueryPurchasesParams queryPurchasesParams =
          QueryPurchasesParams.newBuilder()
              .setProductType("subs")
              .build();
      // Acknowledge any purchase that has not been acknowledged yet
      PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
          // Only unacknowledged subscription purchases are acknowledged, and the acknowledgement
          // result is ignored.
          if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
              if (!purchase.isAcknowledged()) {
                BillingManager.getInstance()
                    .acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                      @Override public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                      }
                    });
              }
            }
          }
        }
      };
      // Both queries are issued back to back and complete independently; the loading dialog shown
      // above is dismissed here only on an empty or failed history, and otherwise by
      // onMessageEvent when a PurchaseResultEvent arrives.
      BillingManager.getInstance().queryPurchases(queryPurchasesParams, purchasesListener);
      BillingManager.getInstance().queryPurchaseHistory("subs", new PurchaseHistoryResponseListener() {
        @Override public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
          if (billingResult.getResponseCode() == 0 && purchaseHistoryRecordList != null && !purchaseHistoryRecordList.isEmpty()) {
            OrderSubmitter submitter = new OrderSubmitter(App.getAppContext(),
                "http://server.example:8080/color/web/servlet/OrderServlet");
            // The history records are posted to the order servlet; this activity gets no direct
            // result from submit.
            submitter.submit(purchaseHistoryRecordList);
          } else {
            try {
              if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
              }
            } catch (Exception e) {
            }
            ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.no_history_purchase), 1500);
          }
        }
      });
    } else {
      ToastUtil.getInstance()
          .show(App.getAppContext(), App.getAppContext()
              .getResources()
              .getString(R.string.not_purchase_1min), 1500);
    }
  }

  /**
   * Binds every control and then starts a product details query so prices appear without a tap.
   */
  private void initViews() {
    mCloseView = findViewById(R.id.close);
    mCloseView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    mRestoreView = findViewById(R.id.restore);
    mRestoreView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        handlerRestore();
      }
    });

    mPayView = findViewById(R.id.pay);
    mPayView.setOnClickListener(this);
    mPrice1View = findViewById(R.id.price1);
    mPrice2View = findViewById(R.id.price2);
    mPrice2Discount = findViewById(R.id.price2_discount);
    mPrice1 = findViewById(R.id.sub1);
    mPrice2 = findViewById(R.id.sub2);
    mPrice1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mCurrentSku = SUB_SKU_MONTH;
        mPrice1.setSelected(true);
        mPrice2.setSelected(false);
      }
    });
    mPrice2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        mCurrentSku = SUB_SKU_YEAR;
        mPrice1.setSelected(false);
        mPrice2.setSelected(true);
      }
    });
    // Yearly is preselected, so a tap on pay with no card touched buys the yearly plan.
    mCurrentSku = SUB_SKU_YEAR;
    mPrice1.setSelected(false);
    mPrice2.setSelected(true);

    mTerms1View = findViewById(R.id.terms_1);
    mTerms2View = findViewById(R.id.terms_2);
    mTerms1View.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActivityNav.openUrl(App.getAppContext(), "http://app.example/privacypolicy.html");
      }
    });
    mTerms2View.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActivityNav.openUrl(App.getAppContext(), "http://app.example/userterms");
      }
    });

    // Unlike handlerPay, this query shows no dialog and stays silent on failure; it only fills
    // mSkuList and the price labels on success.
    BillingManager.getInstance()
        .querySkuDetails("subs", new ProductDetailsResponseListener() {
          @Override public void onProductDetailsResponse(@NonNull BillingResult billingResult,
              @Nullable List<ProductDetails> skuDetailsList) {
            if (billingResult.getResponseCode()
                == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
              mSkuList = skuDetailsList;
              updatePrice();
            }
          }
        }, SKU_MONTH, SKU_YEAR);
  }

  /**
   * Any dialog still showing is dismissed before a new one is created, so mDialog always refers to
   * the latest dialog.
   */
  private void showLoadingDlg() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    mDialog = new ProgressDialog(this);
    mDialog.setMessage(getString(R.string.loading_message));
    mDialog.setIndeterminate(false);
    mDialog.setCancelable(false);
    mDialog.show();
  }

  /**
   * The only exit from this dialog is OK, which also closes the paywall, because purchasing is
   * impossible without subscription support.
   */
  private void showNotSupportDlg() {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(
        R.string.subscription)
        .content(R.string.google_service_not_available)
        .positiveText(android.R.string.ok)
        .cancelable(false)
        .canceledOnTouchOutside(false)
        .callback(new MaterialDialog.ButtonCallback() {
                                      @Override public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                      }

                                      @Override public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        dialog.dismiss();
                                        finish();
                                      }
                                    }
        );
    builder.build().show();
  }

  /**
   * Returns at once for subscribers or when subscriptions or billing are unavailable. Otherwise
   * the one-day prompt fires at most once ever, guarded by the "key_show_pay_1_day_succ" flag.
   * After that the screen is opened whenever the seven-day timer (24 * 60 * 7 = 10080 minutes)
   * reports elapsed.
   */
  public static void showPay() {
    if (App.getInstance().isSubscribed()) {
      return;
    }
    boolean isSupportSub = BillingManager.getInstance().isFeatureSupported("subscriptions");
    boolean isPayAvailable = BillingManager.isPayAvailable();
    if (!isSupportSub || !isPayAvailable) {
      return;
    }
    // The success flag is written right after starting the screen, so later calls skip this branch
    // even if the user closes the paywall without paying.
    if (!App.getInstance().readBoolean("key_show_pay_1_day_succ", false)) {
      if (AdTimer.isTimeUpByMinute(24 * 60, "key_show_pay_1_day")) {
        ActivityNav.start(App.getAppContext(), PayActivity.class);
        App.getInstance().writeBoolean("key_show_pay_1_day_succ", true);
      }
    }
    if (AdTimer.isTimeUpByMinute(24 * 60 * 7, "key_show_pay_7_day")) {
      ActivityNav.start(App.getAppContext(), PayActivity.class);
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.pay) {
      handlerPay();
    }
  }

  /**
   * Registration happens before initViews, so billing events posted during setup are not missed.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    setContentView(R.layout.activity_pay);
    initViews();
    boolean isSupportSub = BillingManager.getInstance().isFeatureSupported("subscriptions");
    boolean isPayAvailable = BillingManager.isPayAvailable();
    LogSwitch.i("devlog", " isSupportSub=" + isSupportSub + " isPayAvailable=" + isPayAvailable);
    // A subscriber is sent away immediately; the unsupported check below still runs during the
    // same onCreate.
    if (App.getInstance().isSubscribed()) {
      finish();
    }
    if (!isSupportSub || !isPayAvailable) {
      showNotSupportDlg();
    }
    Analytics.logScreen(this, "pay", "PayActivity");
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Event type 3 records the sync time and then sets the subscription flag from status: 1 means
   * subscribed, 0 means not, and other statuses leave it unchanged. It then broadcasts
   * SubscriptionChangedEvent in every case. Type 5 broadcasts the same event with a "no purchase
   * history" toast; other types only close the loading dialog.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(PurchaseResultEvent event) {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    if (event.type == 3) {
      App.getInstance().writeLong("key_sync_sub_status_time", System.currentTimeMillis());
      if (event.status == 1) {
        App.getInstance().setSubscribed(true);
        ToastUtil.getInstance()
            .show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.purchase_success_restore), 1500);
        // On a restored subscription the About screen is opened, where the badge then shows, and
        // the paywall closes.
        ActivityNav.start(this, AboutActivity.class);
        finish();
      } else if (event.status == 0) {
        App.getInstance().setSubscribed(false);
        ToastUtil.getInstance()
            .show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.not_purchase), 1500);
      }

      SubscriptionChangedEvent event2 = new SubscriptionChangedEvent();
      EventBus.getDefault().post(event2);
    } else if (event.type == 5) {
      SubscriptionChangedEvent event2 = new SubscriptionChangedEvent();
      EventBus.getDefault().post(event2);
      ToastUtil.getInstance().show(App.getAppContext(), App.getAppContext().getResources().getString(R.string.no_history_purchase), 1500);
    }
  }

  /**
   * Shows the success dialog, where the user closes the paywall.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(PurchaseSuccessEvent event) { showSuccessDialog(); }

  private void showSuccessDialog() {
    RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(App.getAppContext()).inflate(R.layout.layout_sub_success, null);
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.backgroundColor(App.getAppContext().getResources().getColor(R.color.transparent));
    builder.customView(dialogView, false);
    // The layout is inflated with the application context and a transparent background, so only
    // the custom view's own drawing is visible.
    final MaterialDialog dialog = builder.build();

    TextView got_it = dialogView.findViewById(R.id.got_it);
    got_it.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
        // Got it closes both the dialog and the paywall; tapping outside only closes the dialog.
        finish();
      }
    });
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  /**
   * Reads the first pricing phase of the first offer of each product. For example, a monthly price
   * of 4990000 micros gives price1 4.99, and the struck-through yearly comparison becomes the
   * currency symbol followed by "59.88". Any missing offer or phase throws, is caught, and leaves
   * the labels as they were.
   */
  private void updatePrice() {
    try {
      if (mSkuList == null || mSkuList.isEmpty()) {
        return;
      }
      float price1 = 0;
      Currency currency = null;
      for (ProductDetails skuDetails : mSkuList) {
        ProductDetails.PricingPhase phase = skuDetails.getSubscriptionOfferDetails().get(0)
            .getPricingPhases().getPricingPhaseList().get(0);
        String price = phase.getFormattedPrice();
        String currencyCode = phase.getPriceCurrencyCode();
        long priceMicros = phase.getPriceAmountMicros();
        if (skuDetails.getProductId().equals(SKU_MONTH) && !TextUtils.isEmpty(price)) {
          mPrice1View.setText(price);
          currency = Currency.getInstance(currencyCode);
          // micros to currency units
          price1 = priceMicros * 1.0f / 10000 / 100;
          LogSwitch.i("devlog", " price1==" + price1 + " price1 * 12==" + price1 * 12 + " " + price + " skuDetails.getPriceAmountMicros()=" + priceMicros);
        } else if (skuDetails.getProductId().equals(SKU_YEAR) && !TextUtils.isEmpty(price)) {
          mPrice2View.setText(price);
        }
      }
      // Struck-through yearly cost at the monthly rate
      if (price1 != 0 && currency != null && currency.getSymbol() != null) {
        // The comparison label appears only once a monthly price was found; setFlags replaces the
        // paint flags with strike-through alone.
        mPrice2Discount.setText(currency.getSymbol() + String.format("%.2f", price1 * 12));
        mPrice2Discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
