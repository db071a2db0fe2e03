/*
 * Keeps the meat list in meats.db across two tables: preset, seeded once from TemperatureTable and
 * the three label arrays, and custom, filled by add. Each read builds MeatEntity2 objects. Their
 * position is the preset's 1-based position or the custom meat's id, and their duration (0 or
 * CUSTOM) tells the two kinds apart. saveTemperatures and delete take that same position back as
 * their key, and getDeviceList joins both reads with the presets first. setSelectedMeat writes to
 * the shared preferences file rather than the database, which is why the context is kept.
 */
package bbq.core.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.meat.MeatEntity2;
import common.bbq.app.data.TemperatureTable;

import java.util.ArrayList;

/**
 * The meat list: the 23 presets, filled from TemperatureTable when the database is created and
 * editable afterwards, and the meats the user adds. Temperatures are in °C. In a MeatEntity2 the
 * weight is the target (the top of a range), temperature the bottom of a range (-300 for a single
 * target) and thickness 1 for a single target or 2 for a range.
 */
public class DeviceStore extends SQLiteOpenHelper {

    /**
     * Marks a custom meat in getDuration(); MeatEditActivity offers delete instead of reset for it.
     */
    private static final int CUSTOM = 100;

    // One entry per TemperatureTable row. The labels are stored in English; MeatEntity2's getters
    // show them in the current language.
    private static final String[] PRESET_MEATS = {
            "Beef", "Beef", "Beef", "Beef", "Beef",
            "Veal", "Veal", "Veal", "Veal", "Veal",
            "Lamb", "Lamb", "Lamb", "Lamb", "Lamb",
            "Pork", "Chicken", "Turkey", "Fish", "Hamburger",
            "BBQ Smoke", "Hot Smoke", "Cold Smoke"};
    /**
     * Same length and order as PRESET_MEATS; the three empty strings belong to the smoke entries,
     * which have no cook level.
     */
    private static final String[] PRESET_COOKS = {
            "Rare", "M. Rare", "Medium", "M. Well", "Well Done",
            "Rare", "M. Rare", "Medium", "M. Well", "Well Done",
            "Rare", "M. Rare", "Medium", "M. Well", "Well Done",
            "Done", "Done", "Done", "Done", "Done",
            "", "", ""};
    /**
     * 1 is a single target and 2 a range; only the three smoke entries are ranges.
     */
    private static final int[] PRESET_MODES = {
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1,
            2, 2, 2};

    /**
     * Used only by setSelectedMeat to reach the shared preferences.
     */
    private Context context;

    public DeviceStore(Context context) {
        super(context, "meats.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // position is 1-based, so position p holds TemperatureTable row p - 1.
        db.execSQL("CREATE TABLE preset (position INTEGER PRIMARY KEY, meat TEXT, cook TEXT, high REAL, low REAL, mode INTEGER)");
        // AUTOINCREMENT never hands out the id of a deleted meat again, so a channel that still
        // names a deleted meat cannot point at a newer one.
        db.execSQL("CREATE TABLE custom (_id INTEGER PRIMARY KEY AUTOINCREMENT, meat TEXT, high REAL, low REAL, mode INTEGER)");
        // The loop indexes the three label arrays with each table row, so the table can have no
        // more rows than their 23 entries; each row's column 0 becomes high and column 1 becomes
        // low.
        float[][] table = TemperatureTable.getDefaultTemperatures();
        for (int i = 0; i < table.length; i++) {
            ContentValues values = new ContentValues();
            values.put("position", i + 1);
            values.put("meat", PRESET_MEATS[i]);
            values.put("cook", PRESET_COOKS[i]);
            values.put("high", table[i][0]);
            values.put("low", table[i][1]);
            values.put("mode", PRESET_MODES[i]);
            db.insert("preset", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The presets in table order: list index i holds position i + 1.
     */
    public ArrayList<MeatEntity2> getPresetMeats() {
        ArrayList<MeatEntity2> meats = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("preset", null, null, null, null, null, "position");
        while (cursor.moveToNext()) {
            // high goes in as the weight and low as the temperature, the same mapping add uses in
            // reverse; presets get duration 0.
            MeatEntity2 meat = new MeatEntity2(cursor.getString(1), cursor.getFloat(3), cursor.getFloat(4),
                    cursor.getInt(5), 0, cursor.getString(2));
            meat.setPosition(cursor.getInt(0));
            meats.add(meat);
        }
        cursor.close();
        return meats;
    }

    /**
     * The custom meats in the order they were added, so the newest is last. Each one's position is
     * its id and its duration is 100.
     */
    public ArrayList<MeatEntity2> getCustomMeats() {
        ArrayList<MeatEntity2> meats = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("custom", null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            // Column indices differ from the preset read because custom has no cook column, so the
            // cook is passed as an empty string.
            MeatEntity2 meat = new MeatEntity2(cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3),
                    cursor.getInt(4), CUSTOM, "");
            meat.setPosition(cursor.getInt(0));
            meats.add(meat);
        }
        cursor.close();
        return meats;
    }

    /**
     * Every meat: the presets, then the custom meats.
     */
    public ArrayList<MeatEntity2> getDeviceList() {
        ArrayList<MeatEntity2> meats = getPresetMeats();
        meats.addAll(getCustomMeats());
        return meats;
    }

    /**
     * Stores a new custom meat; it gets the next id. Its cook level is not kept.
     */
    public void add(MeatEntity2 meat) {
        ContentValues values = new ContentValues();
        // _id is left out so AUTOINCREMENT assigns it, and the entity's own position is ignored;
        // for example, with ids 1 to 3 added and 3 deleted, the next add gets id 4.
        values.put("meat", meat.getMeatType());
        values.put("high", meat.getWeight());
        values.put("low", meat.getTemperature());
        values.put("mode", meat.getThickness());
        getWritableDatabase().insert("custom", null, values);
    }

    /**
     * Deletes the custom meat with this id. Presets cannot be deleted.
     */
    public void delete(int id) {
        // An id that no longer exists matches nothing and changes nothing; channel rows that name
        // this id are not touched here.
        getWritableDatabase().delete("custom", "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * custom true changes the custom meat with this id, false the preset at this position.
     */
    public void saveTemperatures(int id, float low, float high, boolean custom) {
        ContentValues values = new ContentValues();
        values.put("high", high);
        values.put("low", low);
        // The key is a custom meat's _id or a preset's 1-based position, both as getPosition
        // returns them; a key that matches no row updates nothing, and mode is never changed here.
        if (custom) {
            getWritableDatabase().update("custom", values, "_id = ?", new String[]{String.valueOf(id)});
        } else {
            getWritableDatabase().update("preset", values, "position = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Remembers the last meat picked in DesiredTempActivity: a preset index or a custom meat's id.
     */
    public void setSelectedMeat(int index) {
        // apply writes the file in the background, but the in-memory preferences already hold the
        // new value, so a reader in the same process sees it at once.
        context.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit()
                .putInt("SELECTED_MEAT", index).apply();
    }
}
