/*
 * Displays one stored workout by loading the row whose _id arrives in the intent extra. It
 * rebuilds a Workout from that row's serialized data column and hands it to update. Its menu leads
 * only to removing the workout.
 */
package org.example.pushupbuddy;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows a saved workout.
 */
public class WorkoutActivity extends BaseWorkoutActivity {

    @Override
    public void onCreate(Bundle savedState) {
        setContentView(R.layout.workout);
        super.onCreate(savedState);

        // If the extra is missing, the id defaults to 0.
        workoutId = getIntent().getLongExtra("org.example.pushupbuddy.Id", 0);
        Database db = new Database(this);
        Cursor c = db.query("SELECT data FROM workouts WHERE _id = " + workoutId);
        c.moveToNext();
        Workout workout = new Workout();
        workout.unserialize(c.getString(0));
        c.close();
        db.close();
        update(workout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.workout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item triggers removal, because the item id is never checked.
        removeWorkout();
        return true;
    }
}
