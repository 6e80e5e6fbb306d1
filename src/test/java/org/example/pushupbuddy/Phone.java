package org.example.pushupbuddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * What the phone and its user do around the app's own code, for the tests and the start. Android's
 * part for MainService, which Robolectric does not run: a bindService with flags 0 connects only
 * while the service runs, and the service is destroyed once it is stopped and unbound.
 */
class Phone {
    /** Bound to nothing: while it answers bindService, no connection is made. */
    private static final ComponentName NOT_RUNNING = new ComponentName("none", "none");

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void serviceNotRunning() {
        shadowOf(app()).declareComponentUnbindable(NOT_RUNNING);
        shadowOf(app()).setComponentNameAndServiceForBindService(NOT_RUNNING, null);
    }

    static Sensor addProximitySensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /** Presses Start; Android creates the service it starts, and the speech engine answers. */
    static ServiceController<MainService> start(MainActivity activity) {
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
            new ComponentName(app(), MainService.class), service.get().onBind(null));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        activity.findViewById(R.id.button).performClick();
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        idle(0);
        return service;
    }

    /** Presses Stop; the service, stopped and unbound, is destroyed. */
    static void stop(MainActivity activity, ServiceController<MainService> service) {
        activity.findViewById(R.id.button).performClick();
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        serviceNotRunning();
        service.destroy();
    }

    /** Near for 300 ms, then far long enough for the default min_pushup_time, for each pushup. */
    static void pushups(Sensor sensor, int count) {
        for (int i = 0; i < count; i++) {
            sense(sensor, 0);
            idle(300);
            sense(sensor, 5);
            idle(600);
        }
    }

    static void sense(Sensor sensor, float distance) {
        shadowOf((SensorManager) app().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {distance}).build());
    }

    static void idle(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** Builds the activity that the last one started, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The item of a list row's context menu, as a long press on that row gives it. */
    static MenuItem contextItem(ListActivity activity, int itemId, int position) {
        final AdapterView.AdapterContextMenuInfo info =
            new AdapterView.AdapterContextMenuInfo(null, position, activity.getListAdapter().getItemId(position));
        return new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static File writeFile(String name, String text) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /** Imports the CSV text through the import screen, as the user does. */
    static void importCsv(String text) throws IOException {
        writeFile("pushup_workout_log.csv", text);
        Robolectric.buildActivity(ImportCsvActivity.class).setup().get().findViewById(R.id.button).performClick();
    }

    /** The table's rows, oldest first, as "pushup_count set_count time_elapsed data". */
    static String workouts() {
        Database database = new Database(app());
        Cursor cursor = database.query("SELECT pushup_count, set_count, time_elapsed, data FROM workouts ORDER BY created_at, _id");
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getInt(2) + " " + cursor.getString(3) + "\n");
        }
        cursor.close();
        database.close();
        return rows.toString();
    }
}
