package org.example.pushupbuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Import's counterpart on the same screen: writes every workout, oldest first, as a line that
 * ImportCsvActivity reads back.
 */
public class ExportCsvActivity extends ImportCsvActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The import screen is reused as it is, prefilled path included; only the button differs.
		super.onCreate(savedInstanceState);

		Button button = (Button) findViewById(R.id.button);
		button.setText("Export");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exportCsv();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Failed to write to file");
		builder.setNeutralButton("Close", null);

		return builder.create();
	}

	private void exportCsv() {
		File file = new File(((EditText) findViewById(R.id.input)).getText().toString());

		Database database = new Database(this);
		Cursor cursor = database.query("SELECT created_at, data FROM workouts ORDER BY created_at, _id");

		try {
			FileWriter writer = new FileWriter(file);

			// The format that import tries first; created_at is in whole seconds.
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			while (cursor.moveToNext()) {
				writer.write(dateTimeFormat.format(new Date(1000L * cursor.getInt(0))) + "," + cursor.getString(1) + "\n");
			}

			writer.close();

			finish();

			Toast.makeText(this, "Exported to " + file, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			showDialog(0);
		} finally {
			cursor.close();
			database.close();
		}
	}
}
