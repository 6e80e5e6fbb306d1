/*
 * Records workouts through MainActivity and MainService under Robolectric, feeding proximity
 * readings and advancing the main looper's clock through Phone. Phone.start and Phone.stop stand
 * in for Android's service lifecycle. Each test opens the screen, starts a workout, feeds pushups
 * and idles, then checks the screen, the spoken texts, the notification and the stored row.
 */
package org.example.pushupbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The main screen recording a workout through MainService (jobs 1 to 5). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Sensor sensor;
    private MainActivity activity;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Phone.serviceNotRunning();
        notifications = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void open(boolean withSensor) {
        if (withSensor) {
            // The sensor is added before the activity is built; without a sensor, Start only shows
            // the no-sensor message.
            sensor = Phone.addProximitySensor();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Two pushups, a pause past set_time_out, then one more: "2 1200 7600 1 300". */
    private void twoSets() {
        Phone.pushups(sensor, 2);
        // 7000 ms exceeds the default set_time_out of 6 seconds, so the next pushup opens a second
        // set.
        Phone.idle(7000);
        Phone.pushups(sensor, 1);
    }

    @Test
    public void recordsAWorkoutFromTheStartButton() {
        open(true);
        TextView advice = (TextView) activity.findViewById(android.R.id.empty);
        // With no sets yet the list is empty, and its empty view shows the advice.
        assertTrue(advice.getText().toString().endsWith("More advice"));
        assertEquals(View.VISIBLE, advice.getVisibility());

        ServiceController<MainService> service = Phone.start(activity);
        assertEquals("Stop", Phone.text(activity, R.id.button));
        assertNotNull(shadowOf(notifications).getNotification(0));

        Phone.pushups(sensor, 2);
        assertEquals("1", Phone.text(activity, R.id.set_count));
        assertEquals("2", Phone.text(activity, R.id.pushup_count));
        Phone.idle(7000);
        Phone.pushups(sensor, 1);
        assertEquals("2", Phone.text(activity, R.id.set_count));
        assertEquals("3", Phone.text(activity, R.id.pushup_count));
        // Each pushup is 300 ms near and 600 ms far, so the sets span 0 to 1200 ms and 8800 to
        // 9100 ms. The 9100 ms shows as 0:09, and 9.1 s over 3 pushups shows as 3.0.
        assertEquals("0:09", Phone.text(activity, R.id.time_elapsed));
        assertEquals("3.0", Phone.text(activity, R.id.seconds_per_pushup));
        ListView list = activity.getListView();
        View secondSet = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) secondSet.findViewById(R.id.set_number)).getText().toString());
        assertEquals("1", ((TextView) secondSet.findViewById(R.id.pushup_count)).getText().toString());
        // The second set starts at 1200 + 7600 = 8800 ms, shown rounded as 0:09.
        assertEquals("0:09", ((TextView) secondSet.findViewById(R.id.start_time)).getText().toString());
        assertEquals(View.GONE, advice.getVisibility());

        Phone.stop(activity, service);
        assertEquals("Start", Phone.text(activity, R.id.button));
        // The row holds the totals 3, 2 and 9100, followed by the serialized sets.
        assertEquals("3 2 9100 " + service.get().workout.serialize() + "\n", Phone.workouts());
        assertEquals("2 1200 7600 1 300", service.get().workout.serialize());
        // The first row in the fresh AUTOINCREMENT table gets _id 1.
        assertEquals(1, activity.workoutId);
        assertNull(shadowOf(notifications).getNotification(0));
    }

    @Test
    public void startWithoutAProximitySensorShowsItsMessage() {
        open(false);
        activity.findViewById(R.id.button).performClick();

        assertEquals("Your device doesn't have a proximity sensor and can't detect pushups.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(Phone.app()).getNextStartedService());
        assertEquals("Start", Phone.text(activity, R.id.button));
    }

    @Test
    public void speaksCountsProgressAndReminders() {
        open(true);
        Phone.start(activity);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();

        Phone.pushups(sensor, 2);
        // The wait is the sum of the gaps between announcements: 6 s to end the set, 90 s to the
        // call for the next one, then two 30 s reminders.
        Phone.idle(6000 + 90000 + 30000 + 30000);

        // The 1200 ms set is spoken as 1 second.
        assertEquals(Arrays.asList("1", "2", "Set 1 done in 1 second. 2 pushups", "Begin next set",
            "30 seconds overdue for next set", "1 minute overdue for next set"), shadowOf(speech).getSpokenTextList());
    }

    @Test
    public void editingASetAfterStopRewritesTheStoredRow() {
        open(true);
        ServiceController<MainService> service = Phone.start(activity);
        twoSets();
        Phone.stop(activity, service);

        // The first set goes from 2 to 3 pushups, while set count and time stay 2 and 9100.
        activity.onContextItemSelected(Phone.contextItem(activity, R.id.increment, 0));
        assertEquals("4 2 9100 3 1200 7600 1 300\n", Phone.workouts());
        assertEquals("4", Phone.text(activity, R.id.pushup_count));

        // The last pushup of the second set removes that set.
        activity.onContextItemSelected(Phone.contextItem(activity, R.id.decrement, 1));
        // Removing the second set also drops its 7600 ms gap and its 300 ms, leaving 1 set and
        // 1200 ms.
        assertEquals("3 1 1200 3 1200\n", Phone.workouts());
        assertEquals(1, activity.getListAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void decrementingTheOnlyPushupOfARunningWorkoutKeepsItsTotal() {
        open(true);
        Phone.start(activity);
        Phone.pushups(sensor, 1);
        activity.onContextItemSelected(Phone.contextItem(activity, R.id.decrement, 0));
        Phone.pushups(sensor, 1);
        // It reads 2, not 1: the decrement did not take the first pushup out of the running count.
        assertEquals("2", Phone.text(activity, R.id.pushup_count));
    }
}
