/*
 * Drives the import and export screens from MainActivity's options menu under Robolectric and
 * checks the rows, files, toasts and dialogs that result. setUp reports no bound service, mounts
 * external storage and builds the main screen. open clicks a menu item, builds the screen that
 * click started, optionally replaces its prefilled path and presses its one button.
 */
package org.example.pushupbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Import and export of CSV files from the options menu (jobs 8, 10 and 11). */
@RunWith(RobolectricTestRunner.class)
public class CsvTest {
    /**
     * The second line has a semicolon and no time, yet it imports; export writes it back with a
     * comma and 00:00:00.
     */
    private static final String LINES = "2026-03-01 07:30:00,5 4000 2000 3 3000\n2026-03-02;1 900\n";
    /**
     * These are the rows as Phone.workouts prints them. For the first line that is 5 + 3 = 8
     * pushups, 2 sets and 4000 + 2000 + 3000 = 9000 ms, followed by the data unchanged.
     */
    private static final String ROWS = "8 2 9000 5 4000 2000 3 3000\n1 1 900 1 900\n";

    private MainActivity main;

    @Before
    public void setUp() {
        Phone.serviceNotRunning();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private <T extends ImportCsvActivity> T open(int itemId, Class<T> type, String path) {
        shadowOf(main).clickMenuItem(itemId);
        T screen = Phone.next(main, type);
        // With null the prefilled path stays, and importsEveryLine relies on it naming the file
        // that Phone.writeFile puts in external storage.
        if (path != null) {
            ((EditText) screen.findViewById(R.id.input)).setText(path);
        }
        screen.findViewById(R.id.button).performClick();
        return screen;
    }

    @Test
    public void importsEveryLine() throws Exception {
        File file = Phone.writeFile("pushup_workout_log.csv", LINES);
        ImportCsvActivity screen = open(R.id.import_csv, ImportCsvActivity.class, null);

        assertEquals(ROWS, Phone.workouts());
        assertEquals("Imported from " + file, ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBadLineOrAMissingFileImportsNothing() throws Exception {
        // The first line is valid but the second fails, and no row is stored: a file imports whole
        // or not at all.
        Phone.writeFile("pushup_workout_log.csv", "2026-03-01,5 4000\n2026-03-02,5 four\n");
        open(R.id.import_csv, ImportCsvActivity.class, null);
        assertEquals("Invalid file format", message());
        assertEquals("", Phone.workouts());
        // Three numbers, a set plus one more value with no set after it, are rejected as well.
        Phone.writeFile("pushup_workout_log.csv", "2026-03-01,5 4000 2000\n");
        open(R.id.import_csv, ImportCsvActivity.class, null);
        assertEquals("Invalid file format", message());

        open(R.id.import_csv, ImportCsvActivity.class, "/no/such.csv");
        assertEquals("File not found", message());
    }

    @Test
    public void exportWritesWhatImportReadsBack() throws Exception {
        Phone.importCsv(LINES);

        // The directory does not exist, so the FileWriter fails and the dialog appears instead of
        // the toast.
        open(R.id.export_csv, ExportCsvActivity.class, "/no/such/dir/out.csv");
        assertEquals("Failed to write to file", message());

        File file = new File(Environment.getExternalStorageDirectory(), "out.csv");
        ExportCsvActivity screen = open(R.id.export_csv, ExportCsvActivity.class, file.toString());
        assertEquals("Exported to " + file, ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        String exported = new String(Files.readAllBytes(file.toPath()));
        assertEquals("2026-03-01 07:30:00,5 4000 2000 3 3000\n2026-03-02 00:00:00,1 900\n", exported);

        // Emptying the table first shows that the exported file alone rebuilds ROWS.
        new Database(Phone.app()).exec("DELETE FROM workouts");
        Phone.importCsv(exported);
        assertEquals(ROWS, Phone.workouts());
    }

    @Test
    public void withoutWorkoutsOrSdCardTheMenuSaysSo() {
        // The table is still empty here, so the menu answers with a dialog.
        shadowOf(main).clickMenuItem(R.id.export_csv);
        assertEquals("There are no workouts to export.", message());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(main).clickMenuItem(R.id.import_csv);
        assertEquals("SD card is not available", message());
        shadowOf(main).clickMenuItem(R.id.export_csv);
        assertEquals("SD card is not available", message());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
