/*
 * Lists saved workouts, newest first, and routes the user to them. One Database is kept for the
 * activity's lifetime: it is opened in onCreate and closed in onDestroy. fillData queries it again
 * on every resume and after each deletion, so the list stays current. Options menu commands and
 * their dialogs are delegated to a MenuCommands subclass. Tapping a row, or choosing the context
 * item other than delete, opens WorkoutActivity with that row's _id.
 */
package org.example.pushupbuddy;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.Date;

public class WorkoutListActivity extends ListActivity {

    private Database mDatabase;
    /**
     * The override makes deleting all workouts also refresh the list; the MenuCommands constructor
     * only stores the activity reference, so building it before onCreate does not touch the
     * activity.
     */
    private MenuCommands mMenuCommands = new MenuCommands(this) {
        @Override protected void deleteAllWorkouts() {
            super.deleteAllWorkouts();
            fillData();
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.workout_list);
        registerForContextMenu(getListView());
        mDatabase = new Database(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requerying on resume picks up changes made while another activity was in front.
        fillData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mMenuCommands.onOptionsItemSelected(item.getItemId());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Without this forwarding, the dialog ids shown by MenuCommands would have no dialog to
        // display.
        return mMenuCommands.onCreateDialog(id);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, WorkoutActivity.class);
        // The id is the row's _id value as supplied by the cursor adapter, and WorkoutActivity
        // reads it under the same extra key.
        i.putExtra("org.example.pushupbuddy.Id", id);
        startActivity(i);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.workout_list_row, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the _id of the row that was long-pressed.
        final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
        if (item.getItemId() == R.id.delete) {
            // The id is passed as a bound argument, and the list is refilled so the deleted row
            // disappears.
            mDatabase.exec("DELETE FROM workouts WHERE _id = ?", new Object[]{id});
            fillData();
        } else {
            Intent i = new Intent(this, WorkoutActivity.class);
            i.putExtra("org.example.pushupbuddy.Id", id);
            startActivity(i);
        }
        return true;
    }

    private void fillData() {
        // The previous list's cursor is released before a new one takes its place.
        if (getListAdapter() != null) {
            // The cast holds because setListAdapter is only ever given a ResourceCursorAdapter, in
            // this method.
            Cursor old = ((ResourceCursorAdapter) getListAdapter()).getCursor();
            stopManagingCursor(old);
            old.close();
        }
        // The cursor adapter needs the _id column to report item ids to the click handlers.
        Cursor c = mDatabase.query(
            "SELECT _id, created_at, pushup_count, set_count, time_elapsed " +
            "FROM workouts ORDER BY created_at DESC");
        // The activity then handles this cursor's lifecycle until the next fillData call.
        startManagingCursor(c);

        ResourceCursorAdapter a = new ResourceCursorAdapter(this, R.layout.workout_list_row, c) {
            @Override public void bindView(View row, Context context, Cursor cursor) {
                // created_at holds seconds, and multiplying by the long 1000L gives milliseconds
                // without int overflow; for example, 1,700,000,000 seconds is far above the int
                // range once converted to milliseconds.
                final Date date = new Date(1000L * cursor.getInt(1));
                ((TextView) row.findViewById(R.id.created_at)).setText(
                    DateFormat.getDateFormat(context).format(date) + " " +
                    DateFormat.getTimeFormat(context).format(date));
                ((TextView) row.findViewById(R.id.pushup_count)).setText(cursor.getString(2));
                ((TextView) row.findViewById(R.id.pushups_label)).setText(cursor.getInt(2) == 1 ? "pushup" : "pushups");
                ((TextView) row.findViewById(R.id.set_count)).setText(cursor.getString(3));
                ((TextView) row.findViewById(R.id.time_elapsed)).setText(BaseWorkoutActivity.formatTime(cursor.getInt(4)));
            }
        };
        setListAdapter(a);
    }
}
