/*
 * Keeps two independent tables in probes.db. The alarm table is an append-only log: add inserts
 * one ProbeSettings, getAll reads them back newest first, markAllRead clears every unread flag and
 * deleteAll empties the table. probe_start holds at most one row per probe; save replaces that row
 * with the current time and clearProbe removes it.
 */
package bbq.core.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.meat.ProbeSettings;

import java.util.ArrayList;

/**
 * The alarm history, one ProbeSettings per alarm, and for each probe (1 to 6) the time its target
 * was last set.
 */
public class ProbeStore extends SQLiteOpenHelper {

    /**
     * Touches nothing on the context, so an activity may create one in a field initializer.
     */
    public ProbeStore(Context context) {
        super(context, "probes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns hold ProbeSettings' count (probe), size (kind: 0 connection lost, 1 target,
        // 2 timer), name, note, unit (the time text), status, mode and flag (1 while unread).
        db.execSQL("CREATE TABLE alarm (_id INTEGER PRIMARY KEY AUTOINCREMENT, probe INTEGER, kind INTEGER, name TEXT, note TEXT, time TEXT, status TEXT, mode TEXT, flag INTEGER)");
        // probe is the primary key, so each probe has at most one stored start time.
        db.execSQL("CREATE TABLE probe_start (probe INTEGER PRIMARY KEY, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(ProbeSettings alarm) {
        ContentValues values = new ContentValues();
        // This column mapping must mirror getAll's reads by index 1 to 8; _id is left for
        // AUTOINCREMENT to assign.
        values.put("probe", alarm.getCount());
        values.put("kind", alarm.getSize());
        values.put("name", alarm.getName());
        values.put("note", alarm.getNote());
        values.put("time", alarm.getUnit());
        values.put("status", alarm.getStatus());
        values.put("mode", alarm.getMode());
        values.put("flag", alarm.getFlag());
        getWritableDatabase().insert("alarm", null, values);
    }

    /**
     * Newest first.
     */
    public ArrayList<ProbeSettings> getAll() {
        ArrayList<ProbeSettings> alarms = new ArrayList<>();
        // _id DESC gives newest first because AUTOINCREMENT ids only grow.
        Cursor cursor = getReadableDatabase().query("alarm", null, null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            ProbeSettings alarm = new ProbeSettings();
            // Index 0 is _id, which ProbeSettings does not receive; the other columns are read in
            // table order.
            alarm.setCount(cursor.getInt(1));
            alarm.setSize(cursor.getInt(2));
            alarm.setName(cursor.getString(3));
            alarm.setNote(cursor.getString(4));
            alarm.setUnit(cursor.getString(5));
            alarm.setStatus(cursor.getString(6));
            alarm.setMode(cursor.getString(7));
            alarm.setFlag(cursor.getInt(8));
            alarms.add(alarm);
        }
        cursor.close();
        return alarms;
    }

    /**
     * Sets every flag to 0, which hides the new badge in AlarmActivity.
     */
    public void markAllRead() {
        ContentValues values = new ContentValues();
        values.put("flag", 0);
        // A null where clause updates every row, whether it was already read or not.
        getWritableDatabase().update("alarm", values, null, null);
    }

    public void deleteAll() {
        // Only the alarm table is emptied; the start times in probe_start are kept.
        getWritableDatabase().delete("alarm", null, null);
    }

    /**
     * Stores now as the start of the probe's cook: the moment its target was set or removed.
     */
    public void save(int probe) {
        ContentValues values = new ContentValues();
        values.put("probe", probe);
        // Milliseconds since the epoch from the device clock, so changing the clock shifts any
        // elapsed time measured from it.
        values.put("time", System.currentTimeMillis());
        // CONFLICT_REPLACE overwrites the probe's existing row, so calling save again restarts the
        // time instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict("probe_start", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Forgets the probe's stored start time; its alarms stay in the history.
     */
    public void clearProbe(int probe) {
        // A probe with no stored row is left as it is.
        getWritableDatabase().delete("probe_start", "probe = ?", new String[]{String.valueOf(probe)});
    }
}
