/*
 * Holds one probe's cooking record as a Serializable bean: meat type, cooking degree, temperature,
 * weight, timing, alarm and status flags. Most accessors store and return their fields directly.
 * getMeat and getCook are different: they compare the stored text against fixed lists of names in
 * several languages and return the matching string resource from the BbqThermometer singleton's
 * Resources. A value saved under one language is therefore shown in the device's current language
 * when read back. Both getters call BbqThermometer.getInstance().getResources() before looking at
 * their field, so the singleton is consulted on every call.
 */
package app.meat;

import android.content.res.Resources;
import android.util.Log;

import com.example.bbqtemperature.service.BbqThermometer;

import java.io.Serializable;

import qlnet.com.grilleye.R;

/**
 * Because the record is Serializable, meat and cook travel in whatever language they were saved
 * in; they are only translated when read through their getters.
 */
public class MeatEntity implements Serializable {

    /**
     * Raw meat name exactly as passed to setMeat; it may be in any language the getMeat lists
     * cover, or free text.
     */
    private String meat;
    /**
     * Float reading kept apart from the integer alarmTemp; both are stored and returned without
     * conversion.
     */
    private float temperature;
    private float weight;
    private long timestamp;
    private int index;
    private String label;
    private boolean ready;
    private int alarmTemp;
    private int pieces;
    /**
     * Stored exactly as passed to setCook; only getCook maps it to a localized label.
     */
    private String cook; // cooking degree.
    private boolean enabled;
    private String comment;
    private boolean finished;
    private int channel;
    /**
     * Plain counter with no link to timestamp inside this class; setMinutes and getMinutes pass it
     * through unchanged.
     */
    private int minutes;

    public int getMinutes() {
        return minutes;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCook(String cook) {
        this.cook = cook;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getCook() {

        // Resources are fetched before the null check, so the singleton is reached even when no
        // cook value was ever set.
        Resources resources = BbqThermometer.getInstance().getResources();

        // Starting from an empty string means a null field yields "" rather than null, unlike
        // getMeat.
        String cook = "";
        if(this.cook != null) {
            cook = this.cook;
            Log.i("MeatEntity", "getCook: " + cook);

            // Each test is exact and case-sensitive, and the groups are checked in order, so the
            // first group containing the text decides. For example, a stored "Rood" lands in this
            // group and returns temp_wheel_rare in the current language, while "rood" matches
            // nothing and comes back unchanged.
            if(cook.equals("Rare") ||
               cook.equals("Rare/rød") ||
               cook.equals("Raaka/verinen") ||
               cook.equals("Rå") ||
               cook.equals("Selten") ||
               cook.equals("Azúl") ||
               cook.equals("bleu") ||
               cook.equals("Blù") ||
               cook.equals("Scottata") ||
               cook.equals("Rood")) {

                cook = resources.getString(R.string.temp_wheel_rare);

            } else if(cook.equals("M. Rare") ||
                      cook.equals("Medium rare") ||
                      cook.equals("Keskiraaka/punainen") ||
                      cook.equals("Medium rå") ||
                      cook.equals("Selten Medium") ||
                      cook.equals("Poco hecho") ||
                      cook.equals("saignant") ||
                      cook.equals("Al sangue") ||
                      cook.equals("Al sangue") ||
                      cook.equals("Medium Rood")) {

                // The second group covers medium-rare spellings; a matching name is replaced with
                // the temp_wheel_mrare resource.
                cook = resources.getString(R.string.temp_wheel_mrare);

            } else if(cook.equals("Medium") ||
                      cook.equals("Medium Puolikypsä/à point") ||
                      cook.equals("Mittel") ||
                      cook.equals("Al punto") ||
                      cook.equals("A point") ||
                      cook.equals("Al punto") ||
                      cook.equals("Media Cottura") ||
                      cook.equals("Medium")) {

                // A stored "Mittel" ends here, so a record saved with that word is displayed as
                // the current language's medium label.
                cook = resources.getString(R.string.temp_wheel_medium);

            } else if(cook.equals("M. Well") ||
                      cook.equals("Medium gennemstegt") ||
                      cook.equals("Keskikypsä-Kypsä") ||
                      cook.equals("Medium till välstekt") ||
                      cook.equals("Medium til godt stekt") ||
                      cook.equals("Mittel gut") ||
                      cook.equals("Punto") ||
                      cook.equals("Bien cuit") ||
                      cook.equals("Mezzo cotto") ||
                      cook.equals("Cotta") ||
                      cook.equals("Medium Doorbakken")) {

                // The medium-well group lists more spellings than the earlier ones; each match is
                // replaced with temp_wheel_mwell.
                cook = resources.getString(R.string.temp_wheel_mwell);

            } else if(cook.equals("Well Done") ||
                      cook.equals("Well Done/Gennemstegt") ||
                      cook.equals("Kypsä") ||
                      cook.equals("Välstekt") ||
                      cook.equals("Godt stekt") ||
                      cook.equals("Gut gemacht") ||
                      cook.equals("Muy hecho") ||
                      cook.equals("Très cuit") ||
                      cook.equals("Ben cotto") ||
                      cook.equals("Ben Cotto") ||
                      cook.equals("Doorbakken")) {

                // Both capitalizations "Ben cotto" and "Ben Cotto" appear in this group because
                // matching is case-sensitive; either maps to temp_wheel_welldone.
                cook = resources.getString(R.string.temp_wheel_welldone);

            } else if(cook.equals("Done") ||
                      cook.equals("Færdig") ||
                      cook.equals("Valmis") ||
                      cook.equals("Färdig") ||
                      cook.equals("Ferdig")) {

                // The last group maps finished-state words to the generic done string rather than
                // to a temp_wheel entry.
                cook = resources.getString(R.string.done);

            }
        }

        // Text that matches no group falls through and is returned exactly as stored.
        return cook;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMeat(String meat) {
        this.meat = meat;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getIndex() {
        return index;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setReservedIndex(int reservedIndex) {
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setReservedFlag(boolean reservedFlag) {
    }

    public String getMeat() {
        // Unlike getCook, the raw field is copied into the result before any check. A null meat is
        // therefore returned as null, and unknown text is returned as stored.
        Resources resources = BbqThermometer.getInstance().getResources();
        String meat = this.meat;

        if(this.meat != null) {

            String item = this.meat;
            // Logs the untranslated value before any mapping, under a tag different from the class
            // name.
            Log.i("ChEntity", "getMeat: " + item);

            // Uses the same first-match, exact-equality scheme as getCook. For example,
            // "Rundvlees" yields the beef resource, and a name found in an earlier group never
            // reaches later ones.
            if(item.equals("Beef") ||
               item.equals("Okse") ||
               item.equals("Pihvi") ||
               item.equals("Biff") ||
               item.equals("Rind") ||
               item.equals("Bœuf") ||
               item.equals("Manzo") ||
               item.equals("Bœuf") ||
               item.equals("Rindfleisch") ||
               item.equals("Manzo") ||
               item.equals("Vaca") ||
               item.equals("Rundvlees") ||
               item.equals("Nötkött") ||
               item.equals("Storfekjøtt")) {

                meat = resources.getString(R.string.beef);

            } else if(item.equals("Veal") ||
                      item.equals("Vasikka") ||
                      item.equals("Kalv") ||
                      item.equals("Kalb") ||
                      item.equals("Veau") ||
                      item.equals("Vitello") ||
                      item.equals("Veau") ||
                      item.equals("Kalbfleisch") ||
                      item.equals("Vitello") ||
                      item.equals("Ternero") ||
                      item.equals("Kalfsvlees") ||
                      item.equals("Kalvkött") ||
                      item.equals("Kalvekjøtt")) {

                meat = resources.getString(R.string.veal);

            } else if(item.equals("Lamb") ||
                      item.equals("Lammas") ||
                      item.equals("Lam") ||
                      item.equals("Lamm") ||
                      item.equals("Qgneau") ||
                      item.equals("Agnello") ||
                      item.equals("Mouton") ||
                      item.equals("Lamm") ||
                      item.equals("Agnello") ||
                      item.equals("Cordero") ||
                      item.equals("Lamsvlees") ||
                      item.equals("Lamm") ||
                      item.equals("Lam")) {

                meat = resources.getString(R.string.lamb);

            } else if(item.equals("Pork") ||
                      item.equals("Gris") ||
                      item.equals("Porsaanliha") ||
                      item.equals("Svin") ||
                      item.equals("Schwein") ||
                      item.equals("Porc") ||
                      item.equals("Maiale") ||
                      item.equals("Porc") ||
                      item.equals("Schweinefleisch") ||
                      item.equals("Maiale") ||
                      item.equals("Cerdo") ||
                      item.equals("Varkensvlees") ||
                      item.equals("Fläskkött") ||
                      item.equals("Svinekjøtt")) {

                meat = resources.getString(R.string.pork);

            } else if(item.equals("Chicken") ||
                      item.equals("Kyckling") ||
                      item.equals("Kana") ||
                      item.equals("Kylling") ||
                      item.equals("Huhn") ||
                      item.equals("Poulet") ||
                      item.equals("Pollo") ||
                      item.equals("Poulet") ||
                      item.equals("Hähnchen") ||
                      item.equals("Pollo") ||
                      item.equals("Pollo") ||
                      item.equals("Kip") ||
                      item.equals("Kyckling") ||
                      item.equals("Kylling")) {

                meat = resources.getString(R.string.chicken);

            } else if(item.equals("Turkey") ||
                      item.equals("Kalkon") ||
                      item.equals("Kalkkuna") ||
                      item.equals("Kalkun") ||
                      item.equals("Truthahn") ||
                      item.equals("Dinde") ||
                      item.equals("Tacchino") ||
                      item.equals("Dinde") ||
                      item.equals("Truthahn") ||
                      item.equals("Tacchino") ||
                      item.equals("Pavo") ||
                      item.equals("Kalkoen") ||
                      item.equals("Kalkon") ||
                      item.equals("Kalkun")) {

                meat = resources.getString(R.string.turkey);

            } else if(item.equals("Fish") ||
                      item.equals("Fisk") ||
                      item.equals("Fisch") ||
                      item.equals("Poisson") ||
                      item.equals("Pesce") ||
                      item.equals("Poisson") ||
                      item.equals("Fisch") ||
                      item.equals("Pesce") ||
                      item.equals("Pescado") ||
                      item.equals("Vis") ||
                      item.equals("Fisk") ||
                      item.equals("Fisk")) {

                meat = resources.getString(R.string.fish);

            } else if(item.equals("Hamburger") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburgesa") ||
                      item.equals("Hamburger") ||
                      item.equals("Hamburgare") ||
                      item.equals("Hamburger")) {

                // "Hamburgesa" and "Hamburgare" are the only spellings here that differ from
                // "Hamburger"; each of them yields the hamburger resource.
                meat = resources.getString(R.string.hamburger);

            } else if(item.equals("BBQ Smoke") ||
                      item.equals("BBQ røkt") ||
                      item.equals("BBQ Räuchern") ||
                      item.equals("Fumage au BBQ") ||
                      item.equals("BBQ affumicato") ||
                      item.equals("Fumage BBQ") ||
                      item.equals("BBQ Rauch") ||
                      item.equals("Affumicatura Barbecue") ||
                      item.equals("Ahumado BBQ") ||
                      item.equals("Roken BBQ") ||
                      item.equals("BBQ Smoking") ||
                      item.equals("BBQ-rökning") ||
                      item.equals("BBQ-røkt")) {

                // The smoke groups describe cooking styles rather than cuts, but they are stored
                // in the same meat field and translated the same way.
                meat = resources.getString(R.string.bbq_smoke);

            } else if(item.equals("Hot Smoke") ||
                      item.equals("Varmrøkt") ||
                      item.equals("Heiß räuchern") ||
                      item.equals("Fumage à chaud") ||
                      item.equals("Affumicazione a caldo") ||
                      item.equals("Fumage à chaud") ||
                      item.equals("Heißer Rauch") ||
                      item.equals("Affumicatura a caldo") ||
                      item.equals("Ahumado al calor") ||
                      item.equals("Roken Heet") ||
                      item.equals("Heißraeuchern") ||
                      item.equals("Varmrökt") ||
                      item.equals("Varmrøkt")) {

                meat = resources.getString(R.string.hot_smoke);

            } else if(item.equals("Cold Smoke") ||
                      item.equals("Kaldrøkt") ||
                      item.equals("Kalt räuchern") ||
                      item.equals("Fumage à froid") ||
                      item.equals("Affumicazione a freddo") ||
                      item.equals("Fumage à froid") ||
                      item.equals("Kalter Rauch") ||
                      item.equals("Affumicatura a freddo") ||
                      item.equals("Ahumado en frío") ||
                      item.equals("Roken Koud") ||
                      item.equals("Kaltraeuchern") ||
                      item.equals("Kallrökt") ||
                      item.equals("Kaldrøkt")) {

                meat = resources.getString(R.string.cold_smoke);

            } else if(item.equals("Wild Game") ||
                      item.equals("Riista") ||
                      item.equals("Vildtkød") ||
                      item.equals("Viltkött") ||
                      item.equals("Villtkjøtt")) {

                // This and the following groups list only a few spellings each, so names in
                // languages not listed pass through untranslated.
                meat = resources.getString(R.string.wild_game);

            } else if(item.equals("Roasts") ||
                      item.equals("Steg") ||
                      item.equals("Paisti") ||
                      item.equals("Stek")) {

                meat = resources.getString(R.string.roasts);

            } else if(item.equals("Cod") ||
                      item.equals("Turska") ||
                      item.equals("Torsk")) {

                meat = resources.getString(R.string.cod);

            } else if(item.equals("Salmon") ||
                      item.equals("Lohi") ||
                      item.equals("Lax") ||
                      item.equals("Laks")) {

                meat = resources.getString(R.string.salmon);

            } else if(item.equals("Halibut") ||
                      item.equals("Helleflynder") ||
                      item.equals("Ruijanpallas") ||
                      item.equals("Hälleflundra") ||
                      item.equals("Kveite")) {

                meat = resources.getString(R.string.halibut);
            }
        }

        // Holds either the localized resource string, the original text, or null when no meat was
        // set.
        return meat;
    }

    public void setAlarmTemp(int alarmTemp) {
        this.alarmTemp = alarmTemp;
    }

    public int getChannel() {
        return channel;
    }

    public void setPieces(int pieces) {
        this.pieces = pieces;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getWeight() {
        return weight;
    }

    public int getAlarmTemp() {
        return alarmTemp;
    }

    public int getPieces() {
        return pieces;
    }

    public String getComment() {
        // A missing comment is normalized to an empty string so callers can use the result without
        // a null check; any other comment is returned as stored.
        if(comment==null)
            return "";
        if(comment.equals("")) {
            return "";
        } else {
            return comment;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
