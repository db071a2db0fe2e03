/*
 * Stores the target settings for each channel in a one-table SQLite database. The table gets six
 * rows when it is created, and after that rows are only updated, never inserted or deleted.
 * getChannels reads every row in idx order into MeatEntity objects, and sendProbeSettings
 * overwrites one row by its idx, so there are always six rows.
 */
package bbq.core.data.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.meat.MeatEntity;

import java.util.ArrayList;

/**
 * The target settings of channels 1 to 6, kept across restarts. A channel never set has no preset:
 * pieces -1 and the values DesiredTempActivity's remove preset writes.
 */
public class ChannelManager extends SQLiteOpenHelper {

    public ChannelManager(Context context) {
        // Version 1; onCreate runs only when channels.db does not exist yet, so the seed rows are
        // written once per install.
        super(context, "channels.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: getChannels reads by position 0 to 7, so a new column added
        // anywhere but the end would shift every read.
        db.execSQL("CREATE TABLE channel (idx INTEGER PRIMARY KEY, pieces INTEGER, meat TEXT, cook TEXT, weight REAL, temperature REAL, channel INTEGER, ready INTEGER)");
        // Seeds idx 1 to 6 with the no-preset values; later writes only update these rows, so no
        // other idx ever exists.
        for (int index = 1; index <= 6; index++) {
            ContentValues values = new ContentValues();
            values.put("idx", index);
            values.put("pieces", -1);
            values.putNull("meat");
            values.putNull("cook");
            values.put("weight", 302f);
            values.put("temperature", -300f);
            values.put("channel", 0);
            values.put("ready", 0);
            db.insert("channel", null, values);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Six new entities in channel order, so list index 0 is channel 1 (getIndex() 1).
     */
    public ArrayList<MeatEntity> getChannels() {
        ArrayList<MeatEntity> channels = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("channel", null, null, null, null, null, "idx");
        while (cursor.moveToNext()) {
            MeatEntity channel = new MeatEntity();
            channel.setIndex(cursor.getInt(0));
            channel.setPieces(cursor.getInt(1));
            channel.setMeat(cursor.getString(2));
            channel.setCook(cursor.getString(3));
            channel.setWeight(cursor.getFloat(4));
            channel.setTemperature(cursor.getFloat(5));
            channel.setChannel(cursor.getInt(6));
            // ready is stored as 0 or 1; any stored value other than 1 reads back as false.
            channel.setReady(cursor.getInt(7) == 1);
            channels.add(channel);
        }
        cursor.close();
        return channels;
    }

    /**
     * Saves the settings of one channel (index 1 to 6); any other index changes nothing. ready is 1
     * when pieces is a custom meat's id, else 0.
     */
    public void sendProbeSettings(int index, int pieces, String meat, String cook, float weight, float temperature, int channel, int ready) {
        ContentValues values = new ContentValues();
        values.put("pieces", pieces);
        values.put("meat", meat);
        values.put("cook", cook);
        values.put("weight", weight);
        values.put("temperature", temperature);
        values.put("channel", channel);
        values.put("ready", ready);
        // The update matches by idx; for an index outside 1 to 6 no row matches and update returns
        // 0 without error. All eight columns are overwritten, so callers pass the full settings,
        // not only the changed ones.
        getWritableDatabase().update("channel", values, "idx = ?", new String[]{String.valueOf(index)});
    }
}
