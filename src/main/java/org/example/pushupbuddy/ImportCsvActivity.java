/*
 * Imports workouts from a text file in which each line holds a date and a serialized workout,
 * separated by a comma or semicolon, and adds one workouts row per line. All inserts run inside
 * one transaction. It is marked successful only after every line has parsed, so a bad line, a
 * missing file or a read error leaves the table unchanged. Failures open a dialog chosen by id: 0
 * for a missing file, 1 for a read error and 2 for a bad format.
 */
package org.example.pushupbuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImportCsvActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.csv);

		Button button = (Button) findViewById(R.id.button);
		button.setText("Import");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				importCsv();
			}
		});

		// The default path is filled in only on first creation, so text restored after a
		// configuration change is kept.
		if (savedInstanceState == null) {
			((EditText) findViewById(R.id.input)).setText(
				new File(Environment.getExternalStorageDirectory(), "pushup_workout_log.csv").toString());
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// The dialog id selects the message: 0 is a missing file, 1 is an open or read failure,
		// and any higher id is a format error.
		builder.setMessage(
				id < 1 ? "File not found" :
				id < 2 ? "Failed to open or read from file" : "Invalid file format");
		builder.setNeutralButton("Close", null);

		return builder.create();
	}

	private void importCsv() {
		File file = new File(((EditText) findViewById(R.id.input)).getText().toString());

		Database database = new Database(this);
		database.beginTransaction();

		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));

			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// Group 1 is the first field and group 2 the second; neither may contain a comma or
			// semicolon. Whitespace before each field is skipped. Anything after a third separator
			// is ignored.
			Pattern pattern = Pattern.compile("^\\s*([^,;]+)\\s*[,;]\\s*([^,;]+)\\s*([,;].*|$)");

			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Matcher matcher = pattern.matcher(line);

				// A line that does not match, such as an empty line, ends the import with the
				// format dialog.
				if (!matcher.matches()) {
					reader.close();
					showDialog(2);
					return;
				}

				String date = matcher.group(1);
				Date createdAt;

				try {
					// A full timestamp is tried first; a date alone parses as midnight of that
					// day.
					createdAt = dateTimeFormat.parse(date);
				} catch (ParseException e) {
					try {
						createdAt = dateFormat.parse(date);
					} catch (ParseException e1) {
						reader.close();
						showDialog(2);
						return;
					}
				}

				Workout workout = new Workout();

				try {
					workout.unserialize(matcher.group(2));
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// A number that doesn't parse, or a set that lacks one, is bad content.
					reader.close();
					showDialog(2);
					return;
				}

				// created_at is stored in whole seconds since the epoch, the same unit MainService
				// uses.
				database.exec("INSERT INTO workouts (created_at, pushup_count, set_count, time_elapsed, data) VALUES (?, ?, ?, ?, ?)",
					new Object[] {(int) (createdAt.getTime() / 1000), workout.pushupCount, workout.setCount,
						workout.timeElapsed, workout.serialize()});
			}

			reader.close();

			// This line is reached only when every line was inserted, so this is the one place the
			// import commits.
			database.setTransactionSuccessful();
			finish();

			Toast.makeText(this, "Imported from " + file, Toast.LENGTH_SHORT).show();
		} catch (FileNotFoundException e) {
			showDialog(0);
		} catch (IOException e) {
			showDialog(1);
		} finally {
			// Early returns and exceptions also pass through here, so a transaction never marked
			// successful is rolled back.
			database.endTransaction();
			database.close();
		}
	}
}
