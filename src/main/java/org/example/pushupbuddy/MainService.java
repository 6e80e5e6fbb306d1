/*
 * Counts pushups from the proximity sensor and builds the running Workout that MainActivity shows.
 * A near reading marks the start of a pushup and a far reading its end. The pushup is counted only
 * after min_pushup_time passes with no new sensor event. A chain of delayed runnables then ends
 * the set, reminds the user to begin the next one and repeats overdue reminders, each spoken by
 * text-to-speech when enabled. callDelayed keeps the latest runnable in mRunnable, and each sensor
 * event cancels it first. On destroy, the workout is inserted into the database and its row id is
 * handed to the activity.
 */
package org.example.pushupbuddy;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import java.util.List;
import java.util.Locale;

public class MainService extends Service {
	/**
	 * Stays null until the first pushup is counted; onDestroy stores nothing while it is null.
	 */
	Workout workout;
	MainActivity mainActivity;
	/**
	 * The workout's start time in whole seconds since the epoch, written to created_at.
	 */
	private int mCreatedAt;

	private SharedPreferences mPreferences;
	private boolean mPreferenceCountLoud;
	private boolean mPreferenceTellProgress;
	private boolean mPreferenceRestReminder;
	private boolean mPreferenceOverdueReminder;
	private int mPreferenceMinPushupTime;
	private int mPreferenceSetTimeOut;
	private int mPreferenceRestDuration;
	private int mPreferenceOverdueInterval;

	private TextToSpeech mTextToSpeech;
	private boolean mSpeechInitialized;

	/**
	 * -1 means no pushup is in progress. Otherwise it is the start of the pushup in milliseconds
	 * after mStartTime.
	 */
	private int mPushupStartTime = -1;
	private int mPushupEndTime;
	/**
	 * -1 until the first near reading; after that it is an elapsedRealtime value that all set and
	 * pushup times are measured from.
	 */
	private long mStartTime = -1;
	/**
	 * Null between sets; the next counted pushup opens a new set.
	 */
	private Set mCurrentSet;

	private Handler mHandler = new Handler();
	private Runnable mRunnable;
	private SensorManager mSensorManager;

	/**
	 * The total overdue time spoken so far, in milliseconds.
	 */
	private int mOverdueTime;

	class LocalBinder extends Binder {
		MainService getService() {
			return MainService.this;
		}
	}
	private IBinder mBinder = new LocalBinder();

	private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			loadPreferences();
		}
	};

	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			mHandler.removeCallbacks(mRunnable);

			// A reading below 1 counts as near, meaning the body is down.
			if (event.values[0] < 1) {
				if (mPushupStartTime < 0) {
					// The first near reading starts the workout clock, so the first pushup starts
					// at offset 0.
					if (mStartTime < 0) {
						mCreatedAt = (int) (System.currentTimeMillis() / 1000);
						mPushupStartTime = 0;
						mStartTime = SystemClock.elapsedRealtime();
					} else {
						mPushupStartTime = (int)(SystemClock.elapsedRealtime() - mStartTime);
					}
				}
			} else if (mPushupStartTime >= 0) {
				// The end is recorded now, but counting waits so that a brief far reading can be
				// undone.
				mPushupEndTime = (int)(SystemClock.elapsedRealtime() - mStartTime);

				// If another event arrives first, removeCallbacks cancels this count. For example,
				// with a 500 ms minimum, a near reading 300 ms after a far one cancels it.
				// mPushupStartTime then keeps its value, so the next far reading ends one longer
				// pushup.
				callDelayed(mCountRunnable, mPreferenceMinPushupTime);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private Runnable mCountRunnable = new Runnable() {
		@Override
		public void run() {
			if (workout == null) {
				workout = new Workout();
			}

			// The first pushup after a set ended opens a new set that starts where this pushup
			// started.
			if (mCurrentSet == null) {
				workout.setCount++;
				mCurrentSet = new Set();
				mCurrentSet.startTime = mPushupStartTime;
				workout.sets.add(mCurrentSet);
			}
			// Cleared so that the next near reading starts a new pushup.
			mPushupStartTime = -1;

			mCurrentSet.endTime = mPushupEndTime;
			mCurrentSet.pushupCount++;
			workout.pushupCount++;
			// Workout time is the end of the latest counted pushup.
			workout.timeElapsed = mPushupEndTime;

			if (mainActivity != null) {
				mainActivity.update(workout);
			}

			// The set ends if no further pushup is counted within set_time_out, which defaults to
			// 6000 ms.
			callDelayed(mEndSetRunnable, mPreferenceSetTimeOut);

			if (mPreferenceCountLoud && mSpeechInitialized) {
				// QUEUE_FLUSH cuts off earlier speech, so the count spoken is the current one.
				mTextToSpeech.speak("" + mCurrentSet.pushupCount, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	};

	private Runnable mEndSetRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPreferenceTellProgress && mSpeechInitialized) {
				// For set 2 with 10 pushups over 15 s and 125 s in total, this reads "Set 2 done
				// in 15 seconds. 10 pushups in this set. 25 pushups total. Total time 2 minutes
				// and 5 seconds", if 15 pushups came before.
				String text =
					"Set " + workout.setCount + " done in " + formatTime(mPushupEndTime - mCurrentSet.startTime) + ". " +
					(mCurrentSet.pushupCount > 1 ? mCurrentSet.pushupCount + " pushups" : "1 pushup");
					
				if (workout.setCount > 1) {
					text += " in this set. " + workout.pushupCount + " pushups total. Total time " +
						formatTime(mPushupEndTime);
				}

				mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}

			mCurrentSet = null;

			// A rest_duration of 0 stops the chain here, so no begin or overdue reminders follow.
			if (mPreferenceRestDuration > 0) {
				callDelayed(mBeginSetRunnable, mPreferenceRestDuration);
			}
		}
	};

	private Runnable mBeginSetRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPreferenceRestReminder && mSpeechInitialized) {
				mTextToSpeech.speak("Begin next set", TextToSpeech.QUEUE_FLUSH, null);
			}

			if (mPreferenceOverdueInterval > 0) {
				// The first overdue reminder comes one interval after the begin reminder.
				mOverdueTime = mPreferenceOverdueInterval;
				callDelayed(mOverdueRunnable, mPreferenceOverdueInterval);
			}
		}
	};

	private Runnable mOverdueRunnable = new Runnable() {
		@Override
		public void run() {
			if (mPreferenceOverdueReminder && mSpeechInitialized) {
				mTextToSpeech.speak(formatTime(mOverdueTime) + " overdue for next set", TextToSpeech.QUEUE_FLUSH, null);
			}

			if (mPreferenceOverdueInterval > 0) {
				// With a 30000 ms interval, the reminders say "30 seconds", then "1 minute", then
				// "1 minute and 30 seconds" overdue, and so on, until a sensor event cancels the
				// chain.
				mOverdueTime += mPreferenceOverdueInterval;
				callDelayed(mOverdueRunnable, mPreferenceOverdueInterval);
			}
		}
	};

	@Override
	public void onCreate() {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Every preference change reloads all values, so new settings take effect during a running
		// workout.
		mPreferences.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
		loadPreferences();

		Notification notification = new Notification();
		// An ongoing notification with id 0 reopens MainActivity; onDestroy cancels it by the same
		// id.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.icon;
		notification.setLatestEventInfo(this, "Pushups", null, PendingIntent.getActivity(this, 0,
			new Intent(this, MainActivity.class), 0));
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// mSpeechInitialized turns true only on a successful init, and every speak call checks it.
		mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					mSpeechInitialized = true;
					mTextToSpeech.setLanguage(Locale.ENGLISH);
				}
			}
		});

		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
		// Every proximity sensor reported is registered with the same listener.
		for (Sensor sensor : sensors) {
			mSensorManager.registerListener(mSensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		if (workout != null) {
			Database database = new Database(this);

			// The totals and the serialized sets are written into the SQL text. executeInsert
			// returns the new row id.
			SQLiteStatement statement = database.database.compileStatement(
				"INSERT INTO workouts (created_at, pushup_count, set_count, time_elapsed, data) VALUES ("+
					mCreatedAt+", "+workout.pushupCount+", "+workout.setCount+", "+workout.timeElapsed+", '"+
					workout.serialize()+"')"
			);

			long workoutId = statement.executeInsert();

			database.close();

			if (mainActivity != null) {
				// This lets the set edits in BaseWorkoutActivity rewrite the row just inserted.
				mainActivity.workoutId = workoutId;
			}
		}

		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);

		// Only the runnable last passed to callDelayed is removed.
		mHandler.removeCallbacks(mRunnable);
		mSensorManager.unregisterListener(mSensorEventListener);
		mPreferences.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);

		mSpeechInitialized = false;
		mTextToSpeech.shutdown();
		mTextToSpeech = null;
	}

	/**
	 * The durations are in milliseconds, the unit that DurationPreference stores.
	 */
	private void loadPreferences() {
		mPreferenceCountLoud = mPreferences.getBoolean("count_loud", true);
		mPreferenceTellProgress = mPreferences.getBoolean("tell_progress", true);
		mPreferenceRestReminder = mPreferences.getBoolean("rest_reminder", true);
		mPreferenceOverdueReminder = mPreferences.getBoolean("overdue_reminder", true);
		mPreferenceMinPushupTime = mPreferences.getInt("min_pushup_time", 500);
		mPreferenceSetTimeOut = mPreferences.getInt("set_time_out", 6000);
		mPreferenceRestDuration = mPreferences.getInt("rest_duration", 90000);
		mPreferenceOverdueInterval = mPreferences.getInt("overdue_interval", 30000);
	}

	/**
	 * Remembers the runnable so that the next sensor event or onDestroy can cancel it.
	 */
	private void callDelayed(Runnable runnable, int time) {
		mRunnable = runnable;
		mHandler.postDelayed(runnable, time);
	}

	/**
	 * Rounds to whole seconds for speech. For example, 1400 ms gives "1 second", 61000 ms gives "1
	 * minute and 1 second" and 150000 ms gives "2 minutes and 30 seconds".
	 */
	private String formatTime(long milliseconds) {
		long seconds = (milliseconds + 500) / 1000;

		return (seconds == 1 ? "1 second" :
				seconds < 60 ? seconds + " seconds" :
				seconds < 61 ? "1 minute" :
				seconds < 62 ? "1 minute and 1 second" :
				seconds < 120 ? "1 minute and " + (seconds % 60) + " seconds" :
				(seconds % 60) < 1 ? seconds / 60 + " minutes" :
				(seconds % 60) < 2 ? seconds / 60 + " minutes and 1 second" :
				seconds / 60 + " minutes and " + (seconds % 60) + " seconds");
	}
}
