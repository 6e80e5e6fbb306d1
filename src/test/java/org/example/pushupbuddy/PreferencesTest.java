/*
 * Checks that duration preferences are edited in seconds while the shared preferences keep whole
 * milliseconds, and that a workout already running follows edits at once. The first test edits
 * through PreferencesActivity, opened from the main screen's menu during a workout. The second
 * seeds stored values directly and reads them back under a German locale.
 */
package org.example.pushupbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The preferences screen and a running workout that follows it (job 9). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private static DurationPreference duration(PreferencesActivity screen, String key) {
        return (DurationPreference) screen.findPreference(key);
    }

    @Test
    public void durationsAreEditedInSecondsAndARunningWorkoutFollowsChanges() {
        // The main screen must find no bound service, and the sensor must exist before Start is
        // pressed.
        Phone.serviceNotRunning();
        Sensor sensor = Phone.addProximitySensor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.start(main);
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();

        shadowOf(main).clickMenuItem(R.id.preferences);
        PreferencesActivity screen = Phone.next(main, PreferencesActivity.class);
        assertEquals("6", duration(screen, "set_time_out").getText());
        duration(screen, "min_pushup_time").setText("1.5");
        ((SwitchPreference) screen.findPreference("count_loud")).setChecked(false);

        // The 1.5 seconds typed in are stored as the int 1500.
        assertEquals(1500, PreferenceManager.getDefaultSharedPreferences(Phone.app()).getInt("min_pushup_time", 0));
        // A newly built screen formats the stored 1500 back as 1.5.
        screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertEquals("1.5", duration(screen, "min_pushup_time").getText());

        // Far for 600 ms is no pushup any more; 1.5 s is, and it is not counted aloud.
        Phone.pushups(sensor, 1);
        assertEquals("", Phone.text(main, R.id.pushup_count));
        // 900 ms more makes 1500 ms far, which is enough for the new minimum.
        Phone.idle(900);
        assertEquals("1", Phone.text(main, R.id.pushup_count));
        assertTrue(shadowOf(speech).getSpokenTextList().isEmpty());
    }

    @Test
    @Config(qualifiers = "de")
    public void durationsShowOnlyTheDecimalsTheyNeedAndSaveBackOnlyNumbers() {
        // commit writes synchronously, so the screen built next reads these values.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
            .putInt("min_pushup_time", 5).putInt("set_time_out", 1250).putInt("rest_duration", 2000).commit();

        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // 5, 1250 and 2000 ms show as 0.005, 1.25 and 2: a decimal point even in German, and no
        // trailing zeros.
        assertEquals("0.005", duration(screen, "min_pushup_time").getText());
        assertEquals("1.25", duration(screen, "set_time_out").getText());
        assertEquals("2", duration(screen, "rest_duration").getText());

        // A shown value saves back unchanged in a locale with a decimal comma; an empty field saves nothing.
        duration(screen, "set_time_out").setText(duration(screen, "set_time_out").getText());
        duration(screen, "rest_duration").setText("");
        assertEquals(1250, PreferenceManager.getDefaultSharedPreferences(Phone.app()).getInt("set_time_out", 0));
        assertEquals(2000, PreferenceManager.getDefaultSharedPreferences(Phone.app()).getInt("rest_duration", 0));
    }
}
