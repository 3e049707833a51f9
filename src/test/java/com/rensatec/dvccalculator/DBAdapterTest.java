/*
 * Tests DBAdapter against the database file the app ships, run inside Robolectric so the database
 * lives in a sandboxed app folder. Before each test a new adapter calls checkDatabase, so every
 * test starts with the shipped database in place. The tests cover removing stale database files,
 * recovering from a failed copy, point totals across season boundaries, name lookups, settings
 * defaults being written back, dining plan costs and the widget trip date. Expected values come
 * from the shipped chart rows.
 */
package com.rensatec.dvccalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.io.File;
import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    /**
     * Robolectric's application context, so getDatabasePath and the adapter resolve inside the
     * test sandbox.
     */
    Context context = RuntimeEnvironment.getApplication();
    DBAdapter db;

    @Before
    public void copyDatabase() {
        db = new DBAdapter(context);
        // Queries rely on the database file already being copied into place, so checkDatabase runs
        // before any test body.
        db.checkDatabase();
    }

    @Test
    public void checkDatabaseRemovesOldFilesAndKeepsCurrent() throws Exception {
        // A file under another database name stands for a file left from an earlier database,
        // which checkDatabase is expected to delete.
        File old = context.getDatabasePath("dvc_2023b.db");
        // createNewFile returns false if the file already existed, so this also proves the sandbox
        // started without it.
        assertTrue(old.createNewFile());
        classSettings settings = db.getSettings();
        // Twelve nights marks this database: if checkDatabase recopied the current file, the
        // shipped default of 7 would come back instead.
        settings.setNights(12);
        db.setSettings(settings);
        db.checkDatabase();
        assertFalse(old.exists());
        // A fresh adapter reads from disk, so the 12 cannot come from state cached in the first
        // instance.
        assertEquals(12, new DBAdapter(context).getSettings().getNights());
    }

    @Test
    public void failedCopyIsRaisedAndCopiedAgainNextTime() throws Exception {
        // A plain file where the database folder belongs makes the copy fail.
        File dir = context.getDatabasePath(DBAdapter.DATABASE_NAME).getParentFile();
        // The folder must be empty before File.delete can remove it.
        for (File f : dir.listFiles()) assertTrue(f.delete());
        // With a plain file where the folder should be, no database can be created under that
        // path.
        assertTrue(dir.delete() && dir.createNewFile());
        // The copy failure must reach the caller as SQLException rather than being swallowed.
        assertThrows(SQLException.class, db::checkDatabase);
        assertTrue(dir.delete());
        // Once the path is free again, the next call copies afresh, and the default 7 nights shows
        // the copy is complete.
        db.checkDatabase();
        assertEquals(7, db.getSettings().getNights());
    }

    @Test
    public void pointsCountWeekdayAndWeekendNightsAcrossSeasons() {
        // Thu 2025-02-13 and Fri 02-14 in one season (22 weekday, 31 weekend), Sat 02-15 and
        // Sun 02-16 in the next (45 weekend, 32 weekday); Mon 02-17 is the checkout day.
        assertEquals("130", db.getPoints("2025-02-13", "2025-02-17", "1", "2", "2"));
        // A departure before the arrival gives "0", not a negative total.
        assertEquals("0", db.getPoints("2025-02-17", "2025-02-13", "1", "2", "2"));
    }

    @Test
    public void datesWithoutChartGiveNoPoints() {
        // The chart has no rows for 2031, so the string overload gives "0".
        assertEquals("0", db.getPoints("2031-01-01", "2031-01-05", "1", "2", "2"));
        classSettings settings = db.getSettings();
        settings.setYear(2031);
        StringBuilder breakdown = new StringBuilder();
        // The settings overload also writes its explanation into the supplied builder.
        assertEquals("0", db.getPoints(settings, breakdown));
        assertEquals("Points not available for selected dates\n", breakdown.toString());
    }

    @Test
    public void listsResortsRoomsAndViews() {
        assertEquals("[Canyon Ridge, Harbor Villas, Lakeside Lodge]", db.getAllResorts().toString());
        assertEquals("[Studio, One Bedroom, Two Bedroom]", db.getRooms(1).toString());
        // Resort 3 has no Studio row, so only the rooms it charts are listed.
        assertEquals("[One Bedroom, Two Bedroom]", db.getRooms(3).toString());
        assertEquals("[Standard View, Water View]", db.getAllViews(2).toString());
    }

    @Test
    public void shippedSettingsGetDefaultsWrittenBack() {
        classSettings settings = db.getSettings();
        // The shipped settings row has no usable trip date, so it falls back to today.
        assertEquals(new LocalDate(), settings.getDateFrom());
        // Reading the row directly shows the defaults were saved to row 1, not only filled into
        // the returned object.
        Cursor row = db.open().db.rawQuery("SELECT resort_id, room_id, view_id, nights FROM settings WHERE id=1", null);
        assertTrue(row.moveToFirst());
        assertEquals("1 2 2 7", row.getInt(0) + " " + row.getInt(1) + " " + row.getInt(2) + " " + row.getInt(3));
        row.close();
        db.close();
    }

    @Test
    public void diningPlans() {
        assertEquals("[Quick Service, Table Service]", db.getType().toString());
        List<classDiningPlan> plans = db.getDiningPlan("2025-01-01");
        assertEquals(2, plans.size());
        assertEquals("Quick Service", plans.get(0).getName());
        assertEquals(57.0f, plans.get(0).getAdult(), 0.001f);
        assertEquals(23.0f, plans.get(0).getChild(), 0.001f);
        // 411 equals 3 × (2 × 57 + 1 × 23), using the Quick Service adult and child rates checked
        // above.
        assertEquals(411.0f, db.calcDiningCost(3, 2, 1, "2025-01-01", 1), 0.001f);
        // A date with no dining plan rows costs 0 rather than failing.
        assertEquals(0.0f, db.calcDiningCost(3, 2, 1, "2025-01-02", 1), 0.001f);
        assertTrue(db.getDiningPlan("2025-01-02").isEmpty());
    }

    @Test
    public void tripDateRoundTrip() {
        classSettings settings = db.getSettings();
        settings.setYear(2026);
        // Months are 1-based here: month 3 comes back as March in the Joda LocalDate.
        settings.setMonth(3);
        settings.setDay(9);
        assertTrue(db.setWidgetFrom(settings));
        assertEquals(new LocalDate(2026, 3, 9), db.getWidgetFrom());
    }
}
