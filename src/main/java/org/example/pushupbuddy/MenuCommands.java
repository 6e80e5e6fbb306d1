/*
 * Handles the options menu and a set of numbered dialogs on behalf of a hosting activity.
 * onOptionsItemSelected turns a menu id into starting another activity or into showDialog with an
 * id from 1 to 4. The activity must forward its onCreateDialog here so that each id is built into
 * the matching dialog. Import and export both require mounted external storage, and export also
 * requires at least one stored workout. Each command opens its own Database and closes it when
 * done.
 */
package org.example.pushupbuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

/**
 * Runs the commands for the menu.
 */
public class MenuCommands {

    /**
     * Used to start activities, show and remove dialogs and open the database; the activity must
     * pass its dialog callbacks here so the ids it shows resolve to these dialogs.
     */
    private Activity mActivity;

    /**
     * Binds the menu commands to an activity.
     */
    public MenuCommands(Activity activity) {
        mActivity = activity;
    }

    /**
     * Call this when a menu item is selected.
     * Runs some command and returns whether it existed
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == R.id.preferences) {
            mActivity.startActivity(new Intent(mActivity, PreferencesActivity.class));
        } else if (itemId == R.id.import_csv) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mActivity.startActivity(new Intent(mActivity, ImportCsvActivity.class));
            } else {
                mActivity.showDialog(1);
            }
        } else if (itemId == R.id.export_csv) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                final Database db = new Database(mActivity);
                // Fetching at most one row is enough to decide whether there is anything to
                // export, without counting the whole table.
                Cursor c = db.query("SELECT 1 FROM workouts LIMIT 1");
                if (c.moveToNext()) {
                    mActivity.startActivity(new Intent(mActivity, ExportCsvActivity.class));
                } else {
                    mActivity.showDialog(2);
                }
                // The cursor and database are closed whichever branch ran, but only on the mounted
                // path, since nothing is opened otherwise.
                c.close();
                db.close();
            } else {
                mActivity.showDialog(1);
            }
        } else if (itemId == R.id.count_workouts) {
            mActivity.showDialog(3);
        } else if (itemId == R.id.delete_all_workouts) {
            mActivity.showDialog(4);
        } else {
            // Unrecognised ids return false so the caller knows the item was not handled here.
            return false;
        }
        return true;
    }

    /**
     * Call this when the activity is creating a dialog
     */
    public Dialog onCreateDialog(int id) {
        // Ids are matched by ranges: below 2 gives the storage message, 2 the empty-export
        // message, 3 the count and 4 or higher the delete confirmation.
        return id < 2 ? createMessageDialog("SD card is not available") :
               id < 3 ? createMessageDialog("There are no workouts to export.") :
               id < 4 ? createCountDialog() :
               createDeleteAllDialog();
    }

    private Dialog createMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setNeutralButton("Close", null);
        return builder.create();
    }

    private Dialog createCountDialog() {
        final Database db = new Database(mActivity);
        Cursor c = db.query("SELECT COUNT(*) FROM workouts");
        // COUNT(*) always yields exactly one row, so the result of moveToNext needs no check.
        c.moveToNext();
        int count = c.getInt(0);
        c.close();
        db.close();

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // For example, a count of 1 reads "1 workout" and a count of 5 reads "5 workouts".
        builder.setMessage(
            count == 1 ? "1 workout" :
            count + " workouts"
        );
        builder.setNeutralButton("Close", null);
        Dialog dialog = builder.create();
        // The activity reuses a dialog once created, so removing dialog 3 on dismiss makes the
        // next showDialog(3) rebuild it and read the count again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                mActivity.removeDialog(3);
            }
        });
        return dialog;
    }

    private Dialog createDeleteAllDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("Delete all workouts? This cannot be undone.");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the Delete button deletes; Cancel has no listener and just closes the
                // dialog.
                deleteAllWorkouts();
            }
        });
        builder.setNeutralButton("Cancel", null);
        return builder.create();
    }

    /**
     * Protected so that a subclass can act after the deletion, for example to refresh a list it
     * displays.
     */
    protected void deleteAllWorkouts() {
        Database db = new Database(mActivity);
        db.exec("DELETE FROM workouts");
        db.close();
        Toast.makeText(mActivity, "All workouts are now deleted", Toast.LENGTH_SHORT).show();
    }
}
