/*
 * Groups a probe's count, size, name, note, unit, status and mode into a Serializable bean and
 * keeps total equal to size times count. The full constructor, setCount and setSize each recompute
 * total, so the two factors can be changed in any order.
 */
package app.meat;

import java.io.Serializable;

public class ProbeSettings implements Serializable {
    private int count;
    private String note;
    private int size;
    private String unit;
    private String name;
    private String status;
    /**
     * Derived and never set directly: count 3 and size 4 give 12, and a later setSize(5) makes it
     * 15. The int product wraps on overflow.
     */
    private int total;
    private String mode;
    private int flag;

    /**
     * Leaves every field at its default, so total and flag both start at 0 here.
     */
    public ProbeSettings() {


    }

    public ProbeSettings(int count, int size, String name, String note, String unit, String status, String mode) {

        this.count = count;
        this.size = size;

        this.name = name;
        this.note = note;
        this.unit = unit;
        this.status = status;
        this.mode = mode;

        // The full constructor sets flag to 1, unlike the empty constructor; setFlag can change it
        // afterwards.
        this.flag=1;
        total = size*count;
    }

    public int getTotal() {
        return total;
    }

    public void setCount(int count) {
        this.count = count;
        total = count*size;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCount() {
        return count;
    }

    public void setReserved(int reserved) {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getFlag() {
        return flag;
    }

    public void setSize(int size) {
        this.size = size;
        total = count*size;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStatus() {
        return status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public String getUnit() {
        return unit;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

}
