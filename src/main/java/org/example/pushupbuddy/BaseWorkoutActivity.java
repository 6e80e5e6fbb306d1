/*
 * Shows one workout as totals plus a list of its sets, and lets the user add or remove a single
 * pushup from a set through a long-press menu. A subclass sets its content view before calling
 * onCreate, which finds the total views and installs an adapter that builds each row from a Set.
 * update() replaces the shown workout and refills the list. The menu handler edits that same
 * Workout in place, rewrites the database row when workoutId names one, and then calls update
 * again.
 */
package org.example.pushupbuddy;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class BaseWorkoutActivity extends ListActivity {
	private TextView mSetCountView;
	private TextView mPushupCountView;
	private TextView mTimeElapsedView;
	private TextView mSecondsPerPushupView;
	private ArrayAdapter<Set> mListAdapter;
	private Workout mWorkout;
	
	/**
	 * A value of -1 means the shown workout has no database row yet; MainService assigns the
	 * inserted row id here when it stores a workout.
	 */
	long workoutId = -1;
	
	/**
	 * Rounds to the nearest whole second, then uses m:ss below an hour and h:mm:ss from an hour
	 * on. For example, 61499 ms gives 61999 / 1000 = 61 s, shown as "1:01", and 3725000 ms gives
	 * "1:02:05".
	 */
	static String formatTime(long milliseconds) {
		long seconds = (milliseconds + 500) / 1000;

		return (seconds < 3600 ?
				String.format("%d:%02d", seconds / 60, seconds % 60) :
				String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These lookups need the subclass to have called setContentView before this onCreate, as
		// MainActivity does.
		mSetCountView = (TextView) findViewById(R.id.set_count);
		mPushupCountView = (TextView) findViewById(R.id.pushup_count);
		mTimeElapsedView = (TextView) findViewById(R.id.time_elapsed);
		mSecondsPerPushupView = (TextView) findViewById(R.id.seconds_per_pushup);

		mListAdapter = new ArrayAdapter<Set>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as is; only a missing row is inflated.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.set, parent, false);
				}

				Set set = getItem(position);

				// Set times are millisecond offsets from the start of the workout, so the start
				// column shows how far into the workout the set began. Seconds per pushup for
				// 12000 ms over 8 pushups is 0.001 * 12000 / 8 = "1.5".
				long timeElapsed = set.endTime - set.startTime;

				((TextView) convertView.findViewById(R.id.set_number)).setText("" + (position + 1));
				((TextView) convertView.findViewById(R.id.pushup_count)).setText("" + set.pushupCount);
				((TextView) convertView.findViewById(R.id.start_time)).setText(formatTime(set.startTime));
				((TextView) convertView.findViewById(R.id.time_elapsed)).setText(formatTime(timeElapsed));
				((TextView) convertView.findViewById(R.id.seconds_per_pushup)).setText(String.format("%.1f", 0.001 * timeElapsed / set.pushupCount));

				return convertView;
			}
		};
		setListAdapter(mListAdapter);

		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		getMenuInflater().inflate(R.menu.set, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The row position doubles as the index into mWorkout.sets, because update adds the sets
		// to the adapter in list order.
		int setNumber = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

		Set set = mWorkout.sets.get(setNumber);

		// Any menu item other than increment is handled as a decrement.
		if (item.getItemId() == R.id.increment) {
			mWorkout.pushupCount++;
			set.pushupCount++;
		} else {
			mWorkout.pushupCount--;

			// A set never drops below one pushup. Removing its last pushup removes the whole set,
			// and if it is the only set the stored workout is deleted and the activity finishes
			// without refreshing; a running workout keeps its only set and its total.
			if (set.pushupCount > 1) {
				set.pushupCount--;
			} else if (mWorkout.setCount < 2) {
				if (workoutId >= 0) {
					removeWorkout();
				} else {
					mWorkout.pushupCount++;
				}

				return true;
			} else {
				mWorkout.setCount--;
				mWorkout.sets.remove(setNumber);
			}
		}

		// Only a stored workout is rewritten. Its time_elapsed becomes the end time of the last
		// remaining set, here and on screen.
		if (workoutId > 0) {
			mWorkout.timeElapsed = mWorkout.sets.get(mWorkout.setCount-1).endTime;
			Database database = new Database(this);
			// The data column holds the serialized sets, so it is rewritten together with the
			// totals.
			database.exec("UPDATE workouts SET pushup_count = ?, set_count = ?, time_elapsed = ?, data = ? WHERE _id = ?",
					new Object[] {mWorkout.pushupCount, mWorkout.setCount,
						mWorkout.timeElapsed, mWorkout.serialize(), workoutId});
			database.close();
		}

		update(mWorkout);

		return true;
	}

	/**
	 * Keeps the given workout as the one the menu handler edits. Seconds per pushup shows "-" when
	 * there are no pushups, which avoids dividing by zero.
	 */
	void update(Workout workout) {
		mWorkout = workout;

		mSetCountView.setText("" + workout.setCount);
		mPushupCountView.setText("" + workout.pushupCount);
		mTimeElapsedView.setText(formatTime(workout.timeElapsed));
		mSecondsPerPushupView.setText(workout.pushupCount > 0 ?
				String.format("%.1f", 0.001 * workout.timeElapsed / workout.pushupCount) : "-");

		// With automatic notifying off, clear and each add do not each refresh the list; the
		// single notifyDataSetChanged at the end does that.
		mListAdapter.setNotifyOnChange(false);
		mListAdapter.clear();
		for (Set set : workout.sets) {
			mListAdapter.add(set);
		}

		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Deletes the stored row for workoutId and closes the activity, because no sets are left to
	 * show.
	 */
	protected void removeWorkout() {
		Database database = new Database(this);
		database.exec("DELETE FROM workouts WHERE _id = ?", new Object[] {workoutId});
		database.close();
		finish();
	}
}
