/*
 * Keeps one list of timestamped samples per channel, with channels numbered 1 to 6, in a lazily
 * created single instance. addRecord appends a TimedSample stamped with the current time.
 * clearType and clearAll empty the lists, and getGroups returns all six lists in channel order, so
 * index 0 is channel 1. addRecord and clearType ignore channel numbers outside 1 to 6.
 */
package app.alarm;

import app.meat.TimedSample;

import java.util.ArrayList;

public class AlarmRecordStore {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AlarmRecordStore instance;

    /**
     * Holds the same list objects as records1 to records6, so a change made through either path
     * shows in both.
     */
    private ArrayList<ArrayList<TimedSample>> groups = new ArrayList<>();
    private ArrayList<TimedSample> records1 = new ArrayList<>();
    private ArrayList<TimedSample> records2 = new ArrayList<>();
    private ArrayList<TimedSample> records3 = new ArrayList<>();
    private ArrayList<TimedSample> records4 = new ArrayList<>();

    private ArrayList<TimedSample> records5 = new ArrayList<>();
    private ArrayList<TimedSample> records6 = new ArrayList<>();

    public static AlarmRecordStore getInstance() {
        if (instance == null) {
            synchronized (AlarmRecordStore.class) {
                if (instance == null) {
                    instance = new AlarmRecordStore();
                }
            }
        }
        return instance;
    }

    private AlarmRecordStore() {
        groups.add(records1);
        groups.add(records2);
        groups.add(records3);
        groups.add(records4);
        groups.add(records5);
        groups.add(records6);
    }

    /**
     * Empties the lists in place instead of replacing them, which keeps the references held in
     * groups valid.
     */
    public void clearAll() {
        records1.clear();
        records2.clear();
        records3.clear();
        records4.clear();
        records5.clear();
        records6.clear();
    }

    public void clearType(int channel) {
        switch (channel) {
            case 1:
                records1.clear();
                break;
            case 2:
                records2.clear();
                break;
            case 3:
                records3.clear();
                break;
            case 4:
                records4.clear();
                break;
            case 5:
                records5.clear();
                break;
            case 6:
                records6.clear();
                break;
        }
    }

    public void addRecord(int channel, int value) {
        switch (channel) {
            case 1:
                records1.add(new TimedSample(value, System.currentTimeMillis()));
                break;
            case 2:
                records2.add(new TimedSample(value, System.currentTimeMillis()));
                break;
            case 3:
                records3.add(new TimedSample(value, System.currentTimeMillis()));
                break;
            case 4:
                records4.add(new TimedSample(value, System.currentTimeMillis()));
                break;
            case 5:
                records5.add(new TimedSample(value, System.currentTimeMillis()));
                break;
            case 6:
                records6.add(new TimedSample(value, System.currentTimeMillis()));
                break;
        }
    }

    public ArrayList<ArrayList<TimedSample>> getGroups() {
        // The constructor already adds all six lists, so this refill runs only if groups is empty;
        // otherwise the same list is returned.
        if (groups.size() == 0) {
            groups.add(records1);
            groups.add(records2);
            groups.add(records3);
            groups.add(records4);
            groups.add(records5);
            groups.add(records6);
        }
        return groups;
    }

    /**
     * index is 1-based like the channel numbers, so index 1 reads groups[0]. Returns 0 for a
     * channel with no samples, for example after clearType; indices outside 1 to 6 throw.
     */
    public int getLastValue(int index) {
        if (groups.get(index-1).size() == 0) return 0;
        return groups.get(index-1).get(groups.get(index-1).size() - 1).getValue();
    }
}
