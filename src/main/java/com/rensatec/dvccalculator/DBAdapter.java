/*
 * Keeps the app's SQLite database in step with a prebuilt copy packed in the assets, then answers
 * the calculator's lookups from it. checkDatabase deletes earlier database files and copies the
 * asset into place when the current file is missing, so it has to run before any query; the helper
 * never builds tables itself. Lookup methods each take a handle from the shared helper into the db
 * field, read rows into plain holder objects and close the handle. The points methods fetch the
 * rate rows whose date ranges touch the stay, then walk it night by night, charging weekend rates
 * on Friday and Saturday and weekday rates otherwise. Settings and the trip start date are kept in
 * single rows with id 1 that are only ever updated.
 */
package com.rensatec.dvccalculator;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class DBAdapter {

    /**
     * Class Variables
     */

    // database version
    static final int DATABASE_VERSION = 1;
    static final String TAG = "DBAdapter";

    // database name
    static final String DATABASE_NAME = "dvc_2024.db";
    /**
     * Files that removeOldDatabases deletes on every check; DATABASE_NAME must never appear in
     * this list, or each check would delete the current copy and copy it again.
     */
    static final String DATABASE_OLD_NAME_1 = "dvc";
    static final String DATABASE_OLD_NAME_2 = "dvc_2014";
    static final String DATABASE_OLD_NAME_3 = "dvc_2014b";
    static final String DATABASE_OLD_NAME_4 = "dvc_2014c";
    static final String DATABASE_OLD_NAME_5 = "dvc_2014d";
    static final String DATABASE_OLD_NAME_6 = "dvc_2014e";
    static final String DATABASE_OLD_NAME_7 = "dvc_2014f";
    static final String DATABASE_OLD_NAME_8 = "dvc_2014g";
    static final String DATABASE_OLD_NAME_9 = "dvc_2016.db";
    static final String DATABASE_OLD_NAME_10 = "dvc_2016b.db";
    static final String DATABASE_OLD_NAME_11 = "dvc_2016c.db";
    static final String DATABASE_OLD_NAME_12 = "dvc_2016d.db";
    static final String DATABASE_OLD_NAME_13 = "dvc_2017.db";
    static final String DATABASE_OLD_NAME_14 = "dvc_2018.db";
    static final String DATABASE_OLD_NAME_15 = "dvc_2019.db";
    static final String DATABASE_OLD_NAME_16 = "dvc_2020.db";
    static final String DATABASE_OLD_NAME_17 = "dvc_2020a.db";
    static final String DATABASE_OLD_NAME_18 = "dvc_2020b.db";
    static final String DATABASE_OLD_NAME_19 = "dvc_2020c.db";
    static final String DATABASE_OLD_NAME_20 = "dvc_2020d.db";
    static final String DATABASE_OLD_NAME_21 = "dvc_2021.db";
    static final String DATABASE_OLD_NAME_22 = "dvc_2021a.db";
    static final String DATABASE_OLD_NAME_23 = "dvc_2021b.db";
    static final String DATABASE_OLD_NAME_24 = "dvc_2021c.db";
    static final String DATABASE_OLD_NAME_25 = "dvc_2022.db";
    static final String DATABASE_OLD_NAME_26 = "dvc_2022a.db";
    static final String DATABASE_OLD_NAME_27 = "dvc_2022b.db";
    static final String DATABASE_OLD_NAME_28 = "dvc_2023.db";
    static final String DATABASE_OLD_NAME_29 = "dvc_2023a.db";
    static final String DATABASE_OLD_NAME_30 = "dvc_2023b.db";

    DatabaseHelper DBHelper;
    /**
     * Shared handle that each method overwrites with a fresh one from DBHelper, so two methods
     * running at once would share and close the same field.
     */
    SQLiteDatabase db;
    final Context context;

    /**
     * Only builds the helper; no file is opened or copied until checkDatabase or a query runs.
     */
    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Order matters: old files go first, then the folder is made, and the asset is copied only
     * when no current file exists, so an existing copy and the settings stored in it are kept.
     */
    public void checkDatabase() {
        // Delete old databases...
        removeOldDatabases();

        // Check to see if current database exists...
        String sqlPath = context.getDatabasePath(DATABASE_NAME).toString();
        // Cuts the file name off the path to get its folder, which may not exist on a first run;
        // FileOutputStream cannot create missing folders, so it is made here.
        String dirPath = sqlPath.substring(0, sqlPath.lastIndexOf("/"));
        File dirFolder = new File(dirPath);
        if (!dirFolder.exists()) dirFolder.mkdirs();
        File dbFile = new File(sqlPath);
        if (!dbFile.exists()) {
            try {
                copyDatabase(sqlPath);
            } catch (IOException e) {
                // A failed copy leaves no file behind, so the next start copies again, and the
                // error is raised so that no query opens an empty database in its place.
                e.printStackTrace();
                dbFile.delete();
                throw new SQLException("Could not copy " + DATABASE_NAME, e);
            }
        }
    }

    /******
     * Func: copyDatabase
     * INPT: full path of database location
     * OUTP: void
     * DESC: This function takes the default database from the
     *       assets folder of the raw .apk package and creates
     *       a local database if one does not already exist. This
     *       allows the application database to exist separate
     *       from the application code.
     ******/
    private void copyDatabase(String outFileName) throws IOException {
        // The asset is looked up under the same name as the target file, so a new release needs
        // both DATABASE_NAME and the packed asset renamed together.
        AssetManager assetManager = context.getAssets();
        // Both streams are closed when the block ends, also when the copy fails.
        try (InputStream inFile = assetManager.open(DATABASE_NAME);
             OutputStream outFile = new FileOutputStream(outFileName)) {

            // Transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the length bytes actually read, so a short final block is not padded with old buffer
            // contents.
            while ((length = inFile.read(buffer)) > 0) {
                outFile.write(buffer, 0, length);
            }

            // Pushes any buffered bytes to the file before the stream is closed and the database
            // is opened.
            outFile.flush();
        }
    }

    /**
     * File.delete just returns false for a missing file and that result is ignored, so devices
     * that never had an old copy pass through without error.
     */
    private void removeOldDatabases() {

        // Check for old database and remove if exists
        String sqlPath1 = context.getDatabasePath(DATABASE_OLD_NAME_1).toString();
        File dbFile1 = new File(sqlPath1);
        dbFile1.delete();

        // Check for old database and remove if exists
        String sqlPath2 = context.getDatabasePath(DATABASE_OLD_NAME_2).toString();
        File dbFile2 = new File(sqlPath2);
        dbFile2.delete();

        // Check for old database and remove if exists
        String sqlPath3 = context.getDatabasePath(DATABASE_OLD_NAME_3).toString();
        File dbFile3 = new File(sqlPath3);
        dbFile3.delete();

        // Check for old database and remove if exists
        String sqlPath4 = context.getDatabasePath(DATABASE_OLD_NAME_4).toString();
        File dbFile4 = new File(sqlPath4);
        dbFile4.delete();

        // Check for old database and remove if exists
        String sqlPath5 = context.getDatabasePath(DATABASE_OLD_NAME_5).toString();
        File dbFile5 = new File(sqlPath5);
        dbFile5.delete();

        // Check for old database and remove if exists
        String sqlPath6 = context.getDatabasePath(DATABASE_OLD_NAME_6).toString();
        File dbFile6 = new File(sqlPath6);
        dbFile6.delete();

        // Check for old database and remove if exists
        String sqlPath7 = context.getDatabasePath(DATABASE_OLD_NAME_7).toString();
        File dbFile7 = new File(sqlPath7);
        dbFile7.delete();

        // Check for old database and remove if exists
        String sqlPath8 = context.getDatabasePath(DATABASE_OLD_NAME_8).toString();
        File dbFile8 = new File(sqlPath8);
        dbFile8.delete();

        // Check for old database and remove if exists
        String sqlPath9 = context.getDatabasePath(DATABASE_OLD_NAME_9).toString();
        File dbFile9 = new File(sqlPath9);
        dbFile9.delete();

        // Check for old database and remove if exists
        String sqlPath10 = context.getDatabasePath(DATABASE_OLD_NAME_10).toString();
        File dbFile10 = new File(sqlPath10);
        dbFile10.delete();

        // Check for old database and remove if exists
        String sqlPath11 = context.getDatabasePath(DATABASE_OLD_NAME_11).toString();
        File dbFile11 = new File(sqlPath11);
        dbFile11.delete();

        // Check for old database and remove if exists
        String sqlPath12 = context.getDatabasePath(DATABASE_OLD_NAME_12).toString();
        File dbFile12 = new File(sqlPath12);
        dbFile12.delete();

        // Check for old database and remove if exists
        String sqlPath13 = context.getDatabasePath(DATABASE_OLD_NAME_13).toString();
        File dbFile13 = new File(sqlPath13);
        dbFile13.delete();

        // Check for old database and remove if exists
        String sqlPath14 = context.getDatabasePath(DATABASE_OLD_NAME_14).toString();
        File dbFile14 = new File(sqlPath14);
        dbFile14.delete();

        // Check for old database and remove if exists
        String sqlPath15 = context.getDatabasePath(DATABASE_OLD_NAME_15).toString();
        File dbFile15 = new File(sqlPath15);
        dbFile15.delete();

        // Check for old database and remove if exists
        String sqlPath16 = context.getDatabasePath(DATABASE_OLD_NAME_16).toString();
        File dbFile16 = new File(sqlPath16);
        dbFile16.delete();

        // Check for old database and remove if exists
        String sqlPath17 = context.getDatabasePath(DATABASE_OLD_NAME_17).toString();
        File dbFile17 = new File(sqlPath17);
        dbFile17.delete();

        // Check for old database and remove if exists
        String sqlPath18 = context.getDatabasePath(DATABASE_OLD_NAME_18).toString();
        File dbFile18 = new File(sqlPath18);
        dbFile18.delete();

        // Check for old database and remove if exists
        String sqlPath19 = context.getDatabasePath(DATABASE_OLD_NAME_19).toString();
        File dbFile19 = new File(sqlPath19);
        dbFile19.delete();

        // Check for old database and remove if exists
        String sqlPath20 = context.getDatabasePath(DATABASE_OLD_NAME_20).toString();
        File dbFile20 = new File(sqlPath20);
        dbFile20.delete();

        // Check for old database and remove if exists
        String sqlPath21 = context.getDatabasePath(DATABASE_OLD_NAME_21).toString();
        File dbFile21 = new File(sqlPath21);
        dbFile21.delete();

        // Check for old database and remove if exists
        String sqlPath22 = context.getDatabasePath(DATABASE_OLD_NAME_22).toString();
        File dbFile22 = new File(sqlPath22);
        dbFile22.delete();

        // Check for old database and remove if exists
        String sqlPath23 = context.getDatabasePath(DATABASE_OLD_NAME_23).toString();
        File dbFile23 = new File(sqlPath23);
        dbFile23.delete();

        // Check for old database and remove if exists
        String sqlPath24 = context.getDatabasePath(DATABASE_OLD_NAME_24).toString();
        File dbFile24 = new File(sqlPath24);
        dbFile24.delete();

        // Check for old database and remove if exists
        String sqlPath25 = context.getDatabasePath(DATABASE_OLD_NAME_25).toString();
        File dbFile25 = new File(sqlPath25);
        dbFile25.delete();

        // Check for old database and remove if exists
        String sqlPath26 = context.getDatabasePath(DATABASE_OLD_NAME_26).toString();
        File dbFile26 = new File(sqlPath26);
        dbFile26.delete();

        // Check for old database and remove if exists
        String sqlPath27 = context.getDatabasePath(DATABASE_OLD_NAME_27).toString();
        File dbFile27 = new File(sqlPath27);
        dbFile27.delete();

        // Check for old database and remove if exists
        String sqlPath28 = context.getDatabasePath(DATABASE_OLD_NAME_28).toString();
        File dbFile28 = new File(sqlPath28);
        dbFile28.delete();

        // Check for old database and remove if exists
        String sqlPath29 = context.getDatabasePath(DATABASE_OLD_NAME_29).toString();
        File dbFile29 = new File(sqlPath29);
        dbFile29.delete();

        // Check for old database and remove if exists
        String sqlPath30 = context.getDatabasePath(DATABASE_OLD_NAME_30).toString();
        File dbFile30 = new File(sqlPath30);
        dbFile30.delete();
    }

    /**
     * Deleting the file and calling checkDatabase makes a fresh copy of the asset, which also
     * drops any settings or trip row saved since the last copy.
     */
    public void resetDatabase() {
        String sqlPath = context.getDatabasePath(DATABASE_NAME).toString();
        File dbFile = new File(sqlPath);
        dbFile.delete();
        checkDatabase();
    }

    /**
     * Opens the copied file under DATABASE_NAME at version 1; because the file already exists, the
     * helper finds it instead of creating an empty one.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Left empty because tables come from the asset copy; if this ran against a missing file,
         * the database would have no tables and every query would fail.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        /**
         * Empty, so raising DATABASE_VERSION alone changes no data; new data arrives by shipping a
         * new file under a new name.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    //opens the database
    public DBAdapter open() throws SQLException {
        // Returns this so callers can chain it after the constructor; the query methods below
        // fetch their own handles and do not depend on it.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //closes the database
    public void close() {
        // Closes the helper's cached database, which covers the handles that setSettings and
        // setWidgetFrom leave open.
        DBHelper.close();
    }

    public long insertState(String name, String sig_abbr) {
        return 0;
    }

    public boolean deleteContact(long rowId) {
        return false;
    }

    //retrieves all the resorts
    public List<classResort> getAllResorts() {

        List<classResort> listResorts = new ArrayList<classResort>();

        // The handle is closed at the end of the method, so the returned list is plain objects
        // that stay usable after the database is closed.
        db = DBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id, name, url FROM resort ORDER BY name ASC", null);
        // moveToFirst is false on an empty table, which skips the loop and returns an empty list
        // instead of reading from an empty cursor.
        if( cursor.moveToFirst() ){
            do{
                classResort data = new classResort();
                data.setID(cursor.getInt(0));
                data.setName(cursor.getString(1));
                data.setURL(cursor.getString(2));
                listResorts.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listResorts;
    }

    public Cursor getContact(long rowId) throws SQLException {

        return null;
    }

    public boolean updateContact(long rowId, String name, String sig_abbr) {

        return false;
    }

    // return list of rooms for a resort
    public List<classRoom> getRooms(Integer nResort) {

        List<classRoom> listRooms = new ArrayList<classRoom>();

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT room.id, room.name, room.weight");
        sbQuery.append(" FROM room_points");
        sbQuery.append(" JOIN room");
        sbQuery.append(" ON room_points.room_id=room.id");
        // room_points holds many rows per room (one per date range and view), so only resorts with
        // points data yield rooms, and an unknown resort id gives an empty list.
        sbQuery.append(" WHERE room_points.resort_id=" + nResort);
        // Grouping by room id keeps one row per room however many rate rows it has; room.weight is
        // selected only to set the display order.
        sbQuery.append(" GROUP BY room_points.room_id");
        sbQuery.append(" ORDER BY room.weight");
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if( cursor.moveToFirst() ){
            do{
                classRoom room = new classRoom();
                room.setID(cursor.getInt(0));
                room.setName(cursor.getString(1));
                listRooms.add(room);
            } while( cursor.moveToNext() );
        }
        cursor.close();
        db.close();

        return listRooms;

    }

    // return list of views (object)
    public List<classView> getAllViews(Integer nResort) {

        List<classView> listViews = new ArrayList<classView>();

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT view.id, view.name");
        sbQuery.append(" FROM room_points");
        sbQuery.append(" JOIN view");
        sbQuery.append(" ON room_points.view_id=view.id");
        sbQuery.append(" WHERE room_points.resort_id=" + nResort);
        sbQuery.append(" GROUP BY room_points.view_id");
        // Like getRooms, grouping leaves each view once for this resort; views are ordered by
        // their id rather than by name.
        sbQuery.append(" ORDER BY room_points.view_id");
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if( cursor.moveToFirst() ){
            do{
                classView view = new classView();
                view.setID(cursor.getInt(0));
                view.setName(cursor.getString(1));
                listViews.add(view);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listViews;
    }

    /**
     * Dates must be ISO text (year-month-day) because they are compared as strings in SQL and
     * parsed by LocalDate below; the total comes back as a decimal string, "0" when nothing
     * matches.
     */
    public String getPoints(String szDateFrom, String szDateTo, String nResort, String nRoom, String nView) {

        List<classDatePoints> listPoints = new ArrayList<classDatePoints>();

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT points_weekday, points_weekend, date_from, date_to");
        sbQuery.append(" FROM room_points");
        // Picks every rate row whose range overlaps the stay, including a row that only touches
        // the end date; plain string comparison orders dates correctly because the text is
        // zero-padded year-month-day.
        sbQuery.append(" WHERE (date_from<='" + szDateTo + "' AND date_to>='" + szDateFrom + "')");
        sbQuery.append(" AND resort_id=" + nResort);
        sbQuery.append(" AND room_id=" + nRoom);
        sbQuery.append(" AND view_id=" + nView);
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if( cursor.moveToFirst() ){
            do{
                classDatePoints dp = new classDatePoints();
                dp.setWeekday(cursor.getInt(0));
                dp.setWeekend(cursor.getInt(1));
                dp.setDateFrom(cursor.getString(2));
                dp.setDateTo(cursor.getString(3));
                listPoints.add(dp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // Each night is named by the date it starts on, so the walk runs from the arrival date up
        // to, but not including, the departure date.
        LocalDate dateWalk = new LocalDate(szDateFrom);
        LocalDate dateStop = new LocalDate(szDateTo);
        Integer nTotalPoints = 0;

        // The nested loop checks each fetched row for every night; a night covered by more than
        // one row adds points from each of them.
        while (dateWalk.isBefore(dateStop)) {
            for (int i = 0; i < listPoints.size(); i++) {
                LocalDate dateFrom = new LocalDate(listPoints.get(i).getDateFrom());
                LocalDate dateTo = new LocalDate(listPoints.get(i).getDateTo());
                // Both range ends are inclusive: a night on the row's date_from or date_to counts,
                // and a night outside every row adds nothing.
                if ((dateWalk.isBefore(dateTo) || dateWalk.equals(dateTo)) && (dateWalk.isAfter(dateFrom) || dateWalk.equals(dateFrom))) {
                    // Use correct points...
                    if (dateWalk.getDayOfWeek() == DateTimeConstants.FRIDAY || dateWalk.getDayOfWeek() == DateTimeConstants.SATURDAY) {
                        // Use Weekend points...
                        nTotalPoints += listPoints.get(i).getWeekend();
                    }
                    else {
                        // Use Weekday points...
                        nTotalPoints += listPoints.get(i).getWeekday();
                    }
                }
            }
            dateWalk = dateWalk.plusDays(1);
        }

        return nTotalPoints.toString();
    }


    /**
     * Same calculation as the string version, but reads resort, room, view and the date range from
     * settings and appends a readable breakdown to szPoints, which the caller owns and which is
     * not cleared first.
     */
    public String getPoints(classSettings settings, StringBuilder szPoints) {

        List<classDatePoints> listPoints = new ArrayList<classDatePoints>();

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT points_weekday, points_weekend, date_from, date_to");
        sbQuery.append(" FROM room_points");
        // getDateTo is arrival plus nights, so a 7-night stay queries up to seven days after
        // arrival even though the last night counted is the sixth day after.
        sbQuery.append(" WHERE (date_from<='" + settings.getDateTo().toString("yyyy-MM-dd") + "' AND date_to>='" + settings.getDateFrom().toString("yyyy-MM-dd") + "')");
        sbQuery.append(" AND resort_id=" + settings.getResort());
        sbQuery.append(" AND room_id=" + settings.getRoom());
        sbQuery.append(" AND view_id=" + settings.getView());
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if( cursor.moveToFirst() ){
            do{
                classDatePoints dp = new classDatePoints();
                dp.setWeekday(cursor.getInt(0));
                dp.setWeekend(cursor.getInt(1));
                dp.setDateFrom(cursor.getString(2));
                dp.setDateTo(cursor.getString(3));
                listPoints.add(dp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        // LocalDate is immutable, so stepping dateWalk with plusDays never changes the dates held
        // in settings.
        LocalDate dateWalk = settings.getDateFrom();
        LocalDate dateStop = settings.getDateTo();
        Integer nDayPoints = 0;
        Integer nTotalPoints = 0;

        while (dateWalk.isBefore(dateStop)) {
            for (int i = 0; i < listPoints.size(); i++) {
                LocalDate dateFrom = new LocalDate(listPoints.get(i).getDateFrom());
                LocalDate dateTo = new LocalDate(listPoints.get(i).getDateTo());
                if ((dateWalk.isBefore(dateTo) || dateWalk.equals(dateTo)) && (dateWalk.isAfter(dateFrom) || dateWalk.equals(dateFrom))) {
                    // Use correct points...
                    if (dateWalk.getDayOfWeek() == DateTimeConstants.FRIDAY || dateWalk.getDayOfWeek() == DateTimeConstants.SATURDAY) {
                        // Use Weekend points...
                        nDayPoints = listPoints.get(i).getWeekend();
                    }
                    else {
                        // Use Weekday points...
                        nDayPoints = listPoints.get(i).getWeekday();
                    }

                    // Add value to total...
                    nTotalPoints += nDayPoints;

                    // Build output string...
                    String szDay = dateWalk.toString("EEEE, MMM dd");
                    // One line per matched night and rate row, for example "15 points: Friday, Mar
                    // 01"; the day name and month come from the default locale.
                    szPoints.append(nDayPoints + " points: " + szDay + "\n");
                }
            }
            dateWalk = dateWalk.plusDays(1);
        }

        // A total of 0, whether from no matching rows or from rows worth 0 points, is reported as
        // not available.
        if (nTotalPoints > 0) szPoints.append("-----\n" + nTotalPoints + " Points in Total\n");
        else szPoints.append("Points not available for selected dates\n");

        return nTotalPoints.toString();
    }

    /**
     * Reads the single settings row with id 1; values left at 0 are replaced by defaults, which
     * are written back so later reads find them.
     */
    public classSettings getSettings() {
        classSettings settings = new classSettings();

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT resort_id, room_id, view_id, year, month, day, nights, adult, child, type_id");
        sbQuery.append(" FROM settings");
        sbQuery.append(" WHERE id=1");
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        // If the row is missing nothing is set, and the unboxing getters of classSettings then
        // throw on the getResort check below.
        if( cursor.moveToFirst() ){
            settings.setResort(cursor.getInt(0));
            settings.setRoom(cursor.getInt(1));
            settings.setView(cursor.getInt(2));
            settings.setYear(cursor.getInt(3));
            settings.setMonth(cursor.getInt(4));
            settings.setDay(cursor.getInt(5));
            settings.setNights(cursor.getInt(6));
            settings.setAdult(cursor.getInt(7));
            settings.setChild(cursor.getInt(8));
            settings.setType(cursor.getInt(9));
        }
        cursor.close();
        db.close();

        // No resort stored yet: fill in and save defaults...
        if (settings.getResort() == 0) {
            settings.setResort(1);
            settings.setRoom(2);
            settings.setView(2);
            LocalDate dDate = new LocalDate();
            settings.setYear(dDate.getYear());
            settings.setMonth(dDate.getMonthOfYear());
            settings.setDay(dDate.getDayOfMonth());
            settings.setNights(7);
            settings.setAdult(1);
            settings.setChild(0);
            settings.setType(1);
            // setSettings only updates row 1, so the defaults are saved only when that row already
            // exists in the copied file.
            setSettings(settings);
        }

        // Enforce minimum values...
        if (settings.getAdult() < 1) settings.setAdult(1);
        if (settings.getType() < 1) settings.setType(1);

        return settings;
    }

    /**
     * Overwrites all ten columns of row 1; true means a row was changed, false means no row with
     * id 1 exists.
     */
    public boolean setSettings(classSettings SettingsData) {
        db = DBHelper.getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put("resort_id", SettingsData.getResort());
        updateValues.put("room_id", SettingsData.getRoom());
        updateValues.put("view_id", SettingsData.getView());
        updateValues.put("year", SettingsData.getYear());
        updateValues.put("month", SettingsData.getMonth());
        updateValues.put("day", SettingsData.getDay());
        updateValues.put("nights", SettingsData.getNights());
        updateValues.put("adult", SettingsData.getAdult());
        updateValues.put("child", SettingsData.getChild());
        updateValues.put("type_id", SettingsData.getType());

        return db.update("settings", updateValues, "id=1", null) > 0;
    }

    /**
     * Keeps the trip start, with the chosen resort, room and view, in row 1 of the trip table,
     * which getWidgetFrom reads back.
     */
    public boolean setWidgetFrom(classSettings SettingsData) {
        db = DBHelper.getWritableDatabase();
        ContentValues updateValues = new ContentValues();
        updateValues.put("resort_id", SettingsData.getResort());
        updateValues.put("room_id", SettingsData.getRoom());
        updateValues.put("view_id", SettingsData.getView());
        // The stored text must stay in year-month-day form so getWidgetFrom can parse it back into
        // a LocalDate.
        updateValues.put("date_from", SettingsData.getDateFrom().toString("YYYY-MM-dd"));

        return db.update("trip", updateValues, "id=1", null) > 0;
    }

    // returns null when no trip row exists
    public LocalDate getWidgetFrom() {
        LocalDate dFrom = null;

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT date_from");
        sbQuery.append(" FROM trip");
        sbQuery.append(" WHERE id=1");
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if( cursor.moveToFirst() ){
            // Parses the stored ISO text; if that column held NULL, LocalDate would take the null
            // as the current date.
            dFrom = new LocalDate(cursor.getString(0));
        }
        cursor.close();
        db.close();

        return dFrom;
    }

    // return list of dining plan names
    public List<String> getType() {

        // Names come back in id order, so a name's list position follows its id ordering in
        // dining_name.
        List<String> listTypes = new ArrayList<String>();

        db = DBHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM dining_name ORDER BY id ASC", null);
        if( cursor.moveToFirst() ){
            do{
                String szName = cursor.getString(0);
                listTypes.add(szName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listTypes;

    }

    /**
     * Rates come from the plan row whose date_from exactly equals szDate; with no such row both
     * rates stay 0 and the cost is 0.
     */
    public float calcDiningCost(int days, int adult, int child, String szDate, int nTypeID) {

        float fAdultRate = 0.0f;
        float fChildRate = 0.0f;

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT cost_per_adult, cost_per_child");
        sbQuery.append(" FROM dining_plan");
        sbQuery.append(" WHERE name_id=" + nTypeID);
        sbQuery.append(" AND date_from='" + szDate + "'");
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if( cursor.moveToFirst() ){
            fAdultRate = cursor.getFloat(0);
            fChildRate = cursor.getFloat(1);
        }
        cursor.close();
        db.close();

        // Per-day cost times days: adult rate 100, child rate 50, 2 adults, 1 child and 3 days
        // give (200 + 50) * 3 = 750.
        return ((fAdultRate * adult) + (fChildRate * child)) * days;
    }

    public List<classDiningPlan> getDiningPlan(String szDate) {

        List<classDiningPlan> listPlan = new ArrayList<classDiningPlan>();

        db = DBHelper.getReadableDatabase();
        StringBuilder sbQuery = new StringBuilder("");
        sbQuery.append("SELECT dining_plan.cost_per_adult, dining_plan.cost_per_child, dining_name.name");
        sbQuery.append(" FROM dining_plan");
        sbQuery.append(" JOIN dining_name");
        sbQuery.append(" ON dining_plan.name_id = dining_name.id");
        // Only plans whose date_from text matches szDate exactly are listed, each carrying its
        // name from dining_name for display.
        sbQuery.append(" WHERE date_from='" + szDate + "'");
        Cursor cursor = db.rawQuery(sbQuery.toString(), null);
        if( cursor.moveToFirst() ){
            do{
                classDiningPlan plan = new classDiningPlan();
                plan.setAdult(cursor.getFloat(0));
                plan.setChild(cursor.getFloat(1));
                plan.setName(cursor.getString(2));
                listPlan.add(plan);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return listPlan;

    }


}
