/*
 * Home screen for a live workout. It starts, binds to and stops MainService, which counts the
 * pushups, and shows that service's workout through the inherited update(). On connect, the
 * activity registers itself on the service so that each counted pushup pushes an update, and it
 * pulls the current workout once. mBound records whether the last bind call succeeded, so the
 * connection is released on stop or before binding again. Binding uses flag 0, so the activity
 * attaches only to a service that is already started and never creates one.
 */
package org.example.pushupbuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends BaseWorkoutActivity {
	/**
	 * Options menu selections, and dialogs with a positive id, are passed to this helper.
	 */
	private MenuCommands mMenuCommands = new MenuCommands(this);

	private Button mButton;

	private boolean mBound;
	private MainService mMainService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder binder) {
			mMainService = ((MainService.LocalBinder) binder).getService();
			// With this reference, the service calls update on this activity after each counted
			// pushup.
			mMainService.mainActivity = MainActivity.this;

			// A connection forms only with a running service, so the button now offers Stop.
			mButton.setText("Stop");

			// The workout stays null until the first pushup is counted.
			if (mMainService.workout != null) {
				update(mMainService.workout);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// With the service reference cleared, the next button press takes the start path.
			mMainService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, which looks up views in this layout.
		setContentView(R.layout.main);

		super.onCreate(savedInstanceState);

		TextView textView = (TextView) findViewById(android.R.id.empty);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Html.fromHtml("To start a new workout, press the Start button and place this device "+
			"under any of your legs, so your pushups are detected by the proximity sensor without "+
			"problem when you do them in good form. <a href=http://pushupbuddy.example/>More advice</a>"));

		mButton = (Button) findViewById(R.id.button);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stopping and unbinding lets the service be destroyed. Its onDestroy stores the
				// workout and puts the new row id in workoutId, so later set edits update that
				// row.
				if (mMainService != null) {
					stopService(new Intent(MainActivity.this, MainService.class));
					unbindService(mServiceConnection);
					mBound = false;
					mMainService = null;
					mButton.setText("Start");
				} else if (((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getSensorList(Sensor.TYPE_PROXIMITY).isEmpty()) {
					showDialog(0);
				} else {
					// Releases a connection made in onStart before binding again, so only one
					// binding is held.
					if (mBound) {
						unbindService(mServiceConnection);
					}
					// A new workout has no row until the service stops.
					workoutId = -1;
					startService(new Intent(MainActivity.this, MainService.class));
					// The service is started first because a bind with flag 0 only attaches to a
					// running service.
					mBound = bindService(new Intent(MainActivity.this, MainService.class),
						mServiceConnection, 0);
				}
			}
		});

		((Button) findViewById(R.id.workout_list_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, WorkoutListActivity.class));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		// The label is reset to Start here; onServiceConnected switches it to Stop if the service
		// is running.
		mButton.setText("Start");
		mBound = bindService(new Intent(this, MainService.class), mServiceConnection, 0);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// If any spoken feature is on, the volume keys control the music stream. The defaults of
		// true match those in MainService.
		setVolumeControlStream(
			   sharedPreferences.getBoolean("count_loud", true)
			|| sharedPreferences.getBoolean("tell_progress", true)
			|| sharedPreferences.getBoolean("rest_reminder", true)
			|| sharedPreferences.getBoolean("overdue_reminder", true) ?
				AudioManager.STREAM_MUSIC : AudioManager.USE_DEFAULT_STREAM_TYPE
		);
	}

	@Override
    public void onStop() {
        super.onStop();
		if (mBound) {
			unbindService(mServiceConnection);
		}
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
		// Id 0 is the missing-sensor dialog; positive ids are built by MainCommands' owner,
		// mMenuCommands.
		if (id > 0) {
			return mMenuCommands.onCreateDialog(id);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage("Your device doesn't have a proximity sensor and can't detect pushups.");
			builder.setNeutralButton("Close", null);

			return builder.create();
		}
	}
}
