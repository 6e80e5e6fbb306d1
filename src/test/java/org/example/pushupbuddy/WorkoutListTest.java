/*
 * Exercises WorkoutListActivity and WorkoutActivity on two imported workouts: a single 1000 ms
 * pushup on one day, and 5 + 3 pushups over 9000 ms the next day. Each test reaches the list
 * through the main screen's button, so the list is built from the Intent that MainActivity
 * started. Rows, taps and context menu items are checked against Phone.workouts, which reads the
 * table oldest first while the list shows newest first.
 */
package org.example.pushupbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The workout list, a saved workout and the menu's count and delete all (jobs 5 to 8). */
@RunWith(RobolectricTestRunner.class)
public class WorkoutListTest {
    private WorkoutListActivity list;

    @Before
    public void setUp() throws Exception {
        Phone.serviceNotRunning();
        Phone.importCsv("2026-01-01 08:00:00,1 1000\n2026-01-02 09:00:00,5 4000 2000 3 3000\n");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.workout_list_button).performClick();
        list = Phone.next(main, WorkoutListActivity.class);
    }

    /**
     * Asks the adapter for a fresh row view, with no recycled view, and reads one TextView in it.
     */
    private String rowText(int position, int id) {
        ListView listView = list.getListView();
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsWorkoutsNewestFirstAndATapOpensOne() {
        assertEquals(2, list.getListAdapter().getCount());
        // Row 0 is the later import, so its time ends in 9:00 AM.
        assertTrue(rowText(0, R.id.created_at).endsWith("9:00 AM"));
        assertEquals("8", rowText(0, R.id.pushup_count));
        assertEquals("pushups", rowText(0, R.id.pushups_label));
        assertEquals("2", rowText(0, R.id.set_count));
        // 9000 ms shows as 0:09, and row 1's single pushup takes the singular label.
        assertEquals("0:09", rowText(0, R.id.time_elapsed));
        assertEquals("pushup", rowText(1, R.id.pushups_label));

        shadowOf(list.getListView()).performItemClick(0);
        WorkoutActivity workout = Phone.next(list, WorkoutActivity.class);
        assertEquals("2", Phone.text(workout, R.id.set_count));
        assertEquals("8", Phone.text(workout, R.id.pushup_count));
        // 9000 ms over 8 pushups is 1.125 s, shown with one decimal as 1.1.
        assertEquals("1.1", Phone.text(workout, R.id.seconds_per_pushup));
        assertEquals(2, workout.getListAdapter().getCount());
    }

    @Test
    public void rowMenuDeletesOrViewsAWorkout() {
        Cursor shown = ((CursorAdapter) list.getListAdapter()).getCursor();
        list.onContextItemSelected(Phone.contextItem(list, R.id.delete, 0));
        assertEquals("1 1 1000 1 1000\n", Phone.workouts());
        assertEquals(1, list.getListAdapter().getCount());
        // Deleting swaps in a new cursor, and the one shown before is closed.
        assertTrue(shown.isClosed());

        // Row 0 is now the remaining one-pushup workout.
        list.onContextItemSelected(Phone.contextItem(list, R.id.view, 0));
        assertEquals("1", Phone.text(Phone.next(list, WorkoutActivity.class), R.id.pushup_count));
    }

    @Test
    public void savedWorkoutIsEditedOrRemoved() {
        // The last pushup of the only set removes the workout.
        shadowOf(list.getListView()).performItemClick(1);
        // Position 1 is the older, one-pushup workout, since the list is newest first.
        WorkoutActivity workout = Phone.next(list, WorkoutActivity.class);
        workout.onContextItemSelected(Phone.contextItem(workout, R.id.decrement, 0));
        assertTrue(workout.isFinishing());
        assertEquals("8 2 9000 5 4000 2000 3 3000\n", Phone.workouts());

        shadowOf(list.getListView()).performItemClick(0);
        workout = Phone.next(list, WorkoutActivity.class);
        // Position 1 is the second set, which goes from 3 to 4 pushups; the durations in data and
        // time_elapsed stay as they were.
        workout.onContextItemSelected(Phone.contextItem(workout, R.id.increment, 1));
        assertEquals("9 2 9000 5 4000 2000 4 3000\n", Phone.workouts());
        assertEquals("9", Phone.text(workout, R.id.pushup_count));
        // The workout screen's own menu deletes the last row and closes that screen.
        shadowOf(workout).clickMenuItem(R.id.delete);
        assertTrue(workout.isFinishing());
        assertEquals("", Phone.workouts());
    }

    @Test
    public void countsAndDeletesAllWorkouts() throws Exception {
        shadowOf(list).clickMenuItem(R.id.count_workouts);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2 workouts", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // A date without a time still imports, and the count reflects this import even though it
        // was done while the list was open.
        Phone.importCsv("2026-01-03,1 1000\n");
        shadowOf(list).clickMenuItem(R.id.count_workouts);
        assertEquals("3 workouts", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(list).clickMenuItem(R.id.delete_all_workouts);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete all workouts? This cannot be undone.", shadowOf(dialog).getMessage().toString());
        // Confirming runs the deletion, and idle(0) lets posted main-looper work finish before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle(0);
        assertEquals("", Phone.workouts());
        assertEquals(0, list.getListAdapter().getCount());
        assertFalse(list.isFinishing());
    }
}
