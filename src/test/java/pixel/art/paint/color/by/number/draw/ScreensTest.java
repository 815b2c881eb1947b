/*
 * Exercises single screens on their own: the about screen, the questionnaire, which sends its
 * answers to a MockWebServer, and home starting the ongoing notification service. It borrows
 * static helpers from HomeTestBase, PayTest and StartAndAdsTest without extending them. The
 * notification test sets up Firebase, WorkManager and a bindable MyNotification before home
 * starts. It then follows the path from the permission request, through the started service, to
 * the posted notification.
 */
package pixel.art.paint.color.by.number.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.art.paint.color.by.number.draw.HomeTestBase.opened;
import static pixel.art.paint.color.by.number.draw.HomeTestBase.waitFor;
import static pixel.art.paint.color.by.number.draw.PayTest.route;
import static pixel.art.paint.color.by.number.draw.PayTest.string;
import static pixel.art.paint.color.by.number.draw.StartAndAdsTest.idle;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.provider.FirebaseInitProvider;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import pixel.art.paint.color.by.number.draw.activity.AboutActivity;
import pixel.art.paint.color.by.number.draw.activity.HomeActivity;
import pixel.art.paint.color.by.number.draw.activity.QuestionActivity;
import pixel.art.paint.color.by.number.draw.billing.SubscriptionChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test public void aboutScreen() {
        // Version reads "1.0" and the VIP badge is hidden. Posting SubscriptionChangedEvent makes
        // it visible at once, before any looper idling.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(View.INVISIBLE, about.findViewById(R.id.vip).getVisibility());
        App.getInstance().setSubscribed(true);
        EventBus.getDefault().post(new SubscriptionChangedEvent());
        assertEquals(View.VISIBLE, about.findViewById(R.id.vip).getVisibility());
        // The two rows start the privacy-policy link and the contact mail link.
        about.findViewById(R.id.about2).performClick();
        assertEquals("http://app.example/privacypolicy.html", opened());
        about.findViewById(R.id.about3).performClick();
        assertEquals("mailto:contact@server.example", opened());
    }

    @Test public void questionnaireRemindsThenSendsTheAnswersAndThanks() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One queued empty JSON body answers the single submit request.
            server.enqueue(new MockResponse().setBody("{}"));
            server.start();
            // PayTest.route points the app's HTTP client at this server.
            route(server);
            QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class).setup().get();
            View next = q.findViewById(R.id.tv_next);
            next.performClick();
            next.performClick(); // page 2 unanswered
            // Runs the pending main-looper tasks so the reminder toast is posted before it is
            // read.
            idle(0);
            assertEquals(string(R.string.q_reminder), ShadowToast.getTextOfLatestToast());
            // The two arrays pair by index: group i gets answer i. Their order is the order the
            // pages are passed.
            int[] groups = {R.id.rg_q2, R.id.rg_q3, R.id.rg_q4, R.id.rg_q5, R.id.rg_q6};
            int[] answers = {R.id.q_rb_2, R.id.q_rb_1, R.id.q_rb_3, R.id.q_rb_4, R.id.q_rb_5};
            for (int i = 0; i < groups.length; i++) {
                ((RadioGroup) q.findViewById(groups[i])).check(answers[i]);
                next.performClick();
            }
            ((CheckBox) ((LinearLayout) q.findViewById(R.id.cb_q7)).getChildAt(0)).setChecked(true);
            next.performClick();
            ((RadioGroup) q.findViewById(R.id.rg_q8)).check(R.id.q_rb_2);
            next.performClick();
            ((CheckBox) ((LinearLayout) q.findViewById(R.id.cb_q9)).getChildAt(0)).setChecked(true);
            next.performClick();
            LinearLayout sleep = q.findViewById(R.id.sd_sleep);
            ((SeekBar) sleep.getChildAt(0)).setProgress(2);
            assertEquals("2/3", ((TextView) sleep.getChildAt(1)).getText().toString());
            next.performClick(); // finish
            assertTrue(q.isFinishing());
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            // The answers are joined by "#" in page order: q2 to q6 give 2,1,3,4,5; the first box
            // of q7 gives 1; q8 gives 2; the first box of q9 gives 1; sleep gives 2.
            assertEquals("2#1#3#4#5#1#2#1#2", request.getRequestUrl().queryParameter("data"));
            // After a submit the questionnaire is no longer offered.
            assertFalse(App.getInstance().shouldShowQuestion());
            idle(0);
            assertEquals(string(R.string.submit_toast), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Home asks for the notification permission (request 10); granted, the ongoing notification shows; with it, home shows it at once. */
    @Test public void homeStartsTheOngoingNotificationWhoseTapOpensTheApp() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Firebase is initialized through its provider before home starts.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "pixel.art.paint.color.by.number.draw.firebaseinitprovider");
        // WorkManager runs on a single background thread, so started services appear
        // asynchronously and startedService has to poll.
        ExecutorService background = Executors.newSingleThreadExecutor();
        WorkManager.initialize(context, new Configuration.Builder()
                .setExecutor(background).setTaskExecutor(background).build());
        ComponentName component = new ComponentName(context, MyNotification.class);
        // Binding to MyNotification returns the binder of a real created service.
        shadowOf(context).setComponentNameAndServiceForBindService(component,
                Robolectric.buildService(MyNotification.class).create().get().onBind(new Intent()));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home asks for the notification permission under request code 10 as soon as it starts.
        assertEquals(10, shadowOf(home).getLastRequestedPermission().requestCode);
        idle(1);
        // Without the grant, no service has started even after a second.
        assertNull(shadowOf(context).peekNextStartedService());
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric does not deliver permission results, so the callback is invoked by hand with
        // the granted result.
        home.onRequestPermissionsResult(10, new String[] {Manifest.permission.POST_NOTIFICATIONS}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent start = startedService();
        assertEquals(MyNotification.class.getName(), start.getComponent().getClassName());
        // Runs the recorded start intent in a fresh service: startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(MyNotification.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1000 and must carry the ongoing flag.
        Notification shown = shadowOf(manager).getNotification(1000);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The tap's intent is read from the PendingIntent built with request code 10; it targets
        // SplashActivity.
        Intent tap = shadowOf(MyNotification.createPendingIntent(context, "", 10)).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // With the permission already granted, a second home starts the service at once, without a
        // new request.
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(MyNotification.class.getName(), startedService().getComponent().getClassName());
    }

    /**
     * Polls until a started service is recorded, then takes it, so each call consumes one entry.
     */
    static Intent startedService() throws Exception {
        waitFor("service start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
