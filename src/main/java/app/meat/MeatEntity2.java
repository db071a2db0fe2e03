/*
 * Holds one cooking item's settings (meat type, weight, thickness, probe position, temperature,
 * cook level and duration) as a Serializable bean with plain setters and getters. The two text
 * fields are stored exactly as given, but their getters translate them on the way out: each
 * compares the stored string against fixed lists of spellings and, on a match, returns a string
 * resource from the BbqThermometer instance's Resources, so the result follows the app's current
 * configuration. Unmatched values come back as stored. As a result, getMeatType and getCookLevel
 * may not return what the setters received, and getResources is called on every use of either
 * getter.
 */
package app.meat;

import android.content.res.Resources;
import android.util.Log;

import com.example.bbqtemperature.service.BbqThermometer;

import java.io.Serializable;

import qlnet.com.grilleye.R;

/**
 * All fields are primitives or Strings, so default Java serialization covers the whole state.
 */
public class MeatEntity2 implements Serializable {
	private String meatType;
	private float weight;
	private int position;
	/**
	 * Starts at -300 in objects built by the no-argument and three-argument constructors, which
	 * never assign it; getTemperature returns that value until setTemperature runs or the four- or
	 * six-argument constructor supplies one.
	 */
	private float temperature = -300;
	private int thickness;
	/**
	 * Defaults to the empty string rather than null, so getCookLevel on an object from any
	 * constructor but the six-argument one enters the matching chain, matches no list, and returns
	 * "".
	 */
	private String cookLevel = "";
	/**
	 * Stays 0 unless the six-argument constructor or setDuration assigns it.
	 */
	private int duration;
	
	/**
	 * Leaves meatType null, so getMeatType returns null until setMeatType is called; numeric
	 * fields are zero apart from temperature.
	 */
	public MeatEntity2() {
	}
	

	public MeatEntity2(String meatType, float weight, float temperature, int thickness) {
		this.meatType = meatType;
		this.weight = weight;
		this.temperature = temperature;
		this.thickness = thickness;
	}

	/**
	 * The only constructor that sets duration and cookLevel; position is not set here or in any
	 * other constructor, so setPosition is the only way to give it a value other than 0.
	 */
	public MeatEntity2(String meatType, float weight, float temperature, int thickness, int duration, String cookLevel) {	
		this.meatType = meatType;
		this.weight = weight;
		this.temperature = temperature;
		this.thickness = thickness;
		this.duration = duration;
		this.cookLevel = cookLevel;
	}

	public MeatEntity2(String meatType, float weight, int thickness) {
		this.meatType = meatType;
		this.weight = weight;
		this.thickness = thickness;
	}

	public float getWeight() {
		return weight;
	}

	public int getThickness() {
		return thickness;
	}

	/*
	 * Returns the localized cook level; unknown values are returned unchanged.
	 */
	public String getCookLevel() {
		// Resources are fetched before the null check, so BbqThermometer.getInstance() is called
		// even when cookLevel is null.
		Resources resources = BbqThermometer.getInstance().getResources();
		
		// A null cook level yields "" from the else branch, whereas getMeatType returns null for a
		// null field.
		if (this.cookLevel != null) {			
			Log.i("MeatEntity", "getCook: " + cookLevel);
		
			String cookLevelString;
			
			// Comparisons use equals, so matching is exact and case-sensitive: "Mittel" maps to
			// the medium resource, while "mittel" or "Mittel " with a trailing space matches
			// nothing and is returned as given. Branches are tried in order, and the first list
			// containing the value decides the result.
			if (cookLevel.equals("Rare") || cookLevel.equals("Rare/r\u00f8d")
					|| cookLevel.equals("Raaka/verinen")
					|| cookLevel.equals("R\u00e5") || cookLevel.equals("Selten")
					|| cookLevel.equals("Az\u00fal") || cookLevel.equals("bleu")
					|| cookLevel.equals("Bl\u00f9") || cookLevel.equals("Scottata")
					|| cookLevel.equals("Rood")) {

				// The text comes from the current Resources, so a stored "Rare" and a stored
				// "Selten" both read as the rare label in whatever language those resources are
				// configured for.
				cookLevelString = resources.getString(R.string.temp_wheel_rare);
				
			} else if (cookLevel.equals("M. Rare")
					|| cookLevel.equals("Medium rare")
					|| cookLevel.equals("Keskiraaka/punainen")
					|| cookLevel.equals("Medium r\u00e5")
					|| cookLevel.equals("Selten Medium")
					|| cookLevel.equals("Poco hecho")
					|| cookLevel.equals("saignant")
					|| cookLevel.equals("Al sangue")
					|| cookLevel.equals("Al sangue")
					|| cookLevel.equals("Medium Rood")) {
			
				cookLevelString = resources.getString(R.string.temp_wheel_mrare);
			
					} else if (cookLevel.equals("Medium")
					|| cookLevel.equals("Medium Puolikyps\u00e4/\u00e0 point")
					|| cookLevel.equals("Mittel") || cookLevel.equals("Al punto")
					|| cookLevel.equals("A point")
					|| cookLevel.equals("Al punto")
					|| cookLevel.equals("Media Cottura")
					|| cookLevel.equals("Medium")) {
			
				cookLevelString = resources.getString(R.string.temp_wheel_medium);
			
			} else if (cookLevel.equals("M. Well")
					|| cookLevel.equals("Medium gennemstegt")
					|| cookLevel.equals("Keskikyps\u00e4-Kyps\u00e4")
					|| cookLevel.equals("Medium till v\u00e4lstekt")
					|| cookLevel.equals("Medium til godt stekt")
					|| cookLevel.equals("Mittel gut")
					|| cookLevel.equals("Punto")
					|| cookLevel.equals("Bien cuit")
					|| cookLevel.equals("Mezzo cotto")
					|| cookLevel.equals("Cotta")
					|| cookLevel.equals("Medium Doorbakken")) {
			
				cookLevelString = resources.getString(R.string.temp_wheel_mwell);
				
			} else if (cookLevel.equals("Well Done")
					|| cookLevel.equals("Well Done/Gennemstegt")
					|| cookLevel.equals("Kyps\u00e4")
					|| cookLevel.equals("V\u00e4lstekt")
					|| cookLevel.equals("Godt stekt")
					|| cookLevel.equals("Gut gemacht")
					|| cookLevel.equals("Muy hecho")
					|| cookLevel.equals("Tr\u00e8s cuit")
					|| cookLevel.equals("Ben cotto")
					|| cookLevel.equals("Ben Cotto")
					|| cookLevel.equals("Doorbakken")) {
			
				cookLevelString = resources.getString(R.string.temp_wheel_welldone);
			
			} else if (cookLevel.equals("Done")
					|| cookLevel.equals("F\u00e6rdig")
					|| cookLevel.equals("Valmis")
					|| cookLevel.equals("F\u00e4rdig")
					|| cookLevel.equals("Ferdig")) {
			
				// This group maps to R.string.done rather than to a temp_wheel_ resource like the
				// four levels above.
				cookLevelString = resources.getString(R.string.done);
				
			} else {
				// Values outside every list skip translation and return the raw field; for a
				// default-constructed object that is "".
				return this.cookLevel;
			}
		    // Only reached after one of the five branches has assigned cookLevelString, so it is
		    // never returned unset.
		    return cookLevelString;
		} else {
			return "";
		}
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public int getDuration() {		
		return duration;
	}
	
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	/**
	 * Setters store values without validation or range checks. For the two translated fields,
	 * reading back after a set can give different text: after setCookLevel("Mittel") the getter
	 * returns the medium resource string, not "Mittel".
	 */
	public void setCookLevel(String cookLevel) {
		this.cookLevel = cookLevel;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setMeatType(String meatType) {
		this.meatType = meatType;
	}

	public int getPosition() {
		return position;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	/**
	 * Returns -300 if no temperature was ever supplied.
	 */
	public float getTemperature() {
		return temperature;
	}

	/*
	 * Returns the localized meat name; unknown values are returned unchanged.
	 */
	public String getMeatType() {
		
		// As in getCookLevel, this runs before the null check.
		Resources resources = BbqThermometer.getInstance().getResources();
		
		// Null is passed straight back, so callers of getMeatType must handle null, unlike
		// getCookLevel, which turns null into "".
		if (this.meatType == null) {
			
			return this.meatType;
			
		}
		
		// Logs the raw stored value on every call, before any translation.
		Log.i("MeatEntity", "getMeat: " + meatType);
		
		// see if meat name is matching from other languages.
		if (this.meatType.equals("Beef") || this.meatType.equals("Okse")
				|| this.meatType.equals("Pihvi")
				|| this.meatType.equals("Biff")
				|| this.meatType.equals("Rind") || this.meatType.equals("B\u0153uf")
				|| this.meatType.equals("Manzo")
				|| this.meatType.equals("B\u0153uf")
				|| this.meatType.equals("Rindfleisch")
				|| this.meatType.equals("Manzo")
				|| this.meatType.equals("Vaca")
				|| this.meatType.equals("Rundvlees")
				|| this.meatType.equals("N\u00f6tk\u00f6tt")
				|| this.meatType.equals("Storfekj\u00f8tt")) {
		
			// Only the beef branch also logs the resolved string and the configuration's language
			// code before returning.
			Log.i("MeatEntity", "getMeat real: " + resources.getString(R.string.beef));
			
		    Log.i("MeatEntity", "getMeat language: " + resources.getConfiguration().locale.getLanguage());
			// For a stored "Rind" or "Okse" this returns R.string.beef's text for the current
			// configuration, so setMeatType(getMeatType()) would store that resolved text rather
			// than the original spelling.
			return resources.getString(R.string.beef);
	
		} else if (this.meatType.equals("Veal")
				|| this.meatType.equals("Vasikka")
				|| this.meatType.equals("Kalv")
				|| this.meatType.equals("Kalb")
				|| this.meatType.equals("Veau")
				|| this.meatType.equals("Vitello")
				|| this.meatType.equals("Veau")
				|| this.meatType.equals("Kalbfleisch")
				|| this.meatType.equals("Vitello")
				|| this.meatType.equals("Ternero")
				|| this.meatType.equals("Kalfsvlees")
				|| this.meatType.equals("Kalvk\u00f6tt")
				|| this.meatType.equals("Kalvekj\u00f8tt")) {
	
			return resources.getString(R.string.veal);
	
		} else if (this.meatType.equals("Lamb")
				|| this.meatType.equals("Lammas")
				|| this.meatType.equals("Lam") || this.meatType.equals("Lamm")
				|| this.meatType.equals("Qgneau")
				|| this.meatType.equals("Agnello")
				|| this.meatType.equals("Mouton") || this.meatType.equals("Lamm")
				|| this.meatType.equals("Agnello")
				|| this.meatType.equals("Cordero")
				|| this.meatType.equals("Lamsvlees")
				|| this.meatType.equals("Lamm") || this.meatType.equals("Lam")) {
	
			return resources.getString(R.string.lamb);
	
		} else if (this.meatType.equals("Pork") || this.meatType.equals("Gris")
				|| this.meatType.equals("Porsaanliha")
				|| this.meatType.equals("Svin") || this.meatType.equals("Schwein")
				|| this.meatType.equals("Porc") || this.meatType.equals("Maiale")
				|| this.meatType.equals("Porc")
				|| this.meatType.equals("Schweinefleisch")
				|| this.meatType.equals("Maiale")
				|| this.meatType.equals("Cerdo")
				|| this.meatType.equals("Varkensvlees")
				|| this.meatType.equals("Fl\u00e4skk\u00f6tt")
				|| this.meatType.equals("Svinekj\u00f8tt")) {
	
			return resources.getString(R.string.pork);
	
		} else if (this.meatType.equals("Chicken")
				|| this.meatType.equals("Kyckling")
				|| this.meatType.equals("Kana")
				|| this.meatType.equals("Kylling")
				|| this.meatType.equals("Huhn")
				|| this.meatType.equals("Poulet")
				|| this.meatType.equals("Pollo")
				|| this.meatType.equals("Poulet")
				|| this.meatType.equals("H\u00e4hnchen")
				|| this.meatType.equals("Pollo")
				|| this.meatType.equals("Pollo")
				|| this.meatType.equals("Kip")
				|| this.meatType.equals("Kyckling") || this.meatType.equals("Kylling")) {
	
			return resources.getString(R.string.chicken);
	
		} else if (this.meatType.equals("Turkey")
				|| this.meatType.equals("Kalkon")
				|| this.meatType.equals("Kalkkuna")
				|| this.meatType.equals("Kalkun")
				|| this.meatType.equals("Truthahn")
				|| this.meatType.equals("Dinde")
				|| this.meatType.equals("Tacchino")
				|| this.meatType.equals("Dinde")
				|| this.meatType.equals("Truthahn")
				|| this.meatType.equals("Tacchino") || this.meatType.equals("Pavo")
				|| this.meatType.equals("Kalkoen")
				|| this.meatType.equals("Kalkon") || this.meatType.equals("Kalkun")) {
	
			return resources.getString(R.string.turkey);
	
		} else if (this.meatType.equals("Fish") || this.meatType.equals("Fisk")
				|| this.meatType.equals("Fisch")
				|| this.meatType.equals("Poisson")
				|| this.meatType.equals("Pesce")
				|| this.meatType.equals("Poisson") || this.meatType.equals("Fisch")
				|| this.meatType.equals("Pesce")
				|| this.meatType.equals("Pescado") || this.meatType.equals("Vis")
				|| this.meatType.equals("Fisk") || this.meatType.equals("Fisk")) {
	
			return resources.getString(R.string.fish);
	
		} else if (this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburgesa")
				|| this.meatType.equals("Hamburger")
				|| this.meatType.equals("Hamburgare")
				|| this.meatType.equals("Hamburger")) {
	
			return resources.getString(R.string.hamburger);
	
		} else if (this.meatType.equals("BBQ Smoke")
				|| this.meatType.equals("BBQ r\u00f8kt")
				|| this.meatType.equals("BBQ R\u00e4uchern")
				|| this.meatType.equals("Fumage au BBQ")
				|| this.meatType.equals("BBQ affumicato")
				|| this.meatType.equals("Fumage BBQ")
				|| this.meatType.equals("BBQ Rauch")
				|| this.meatType.equals("Affumicatura Barbecue")
				|| this.meatType.equals("Ahumado BBQ")
				|| this.meatType.equals("Roken BBQ")
				|| this.meatType.equals("BBQ Smoking")
				|| this.meatType.equals("BBQ-r\u00f6kning")
				|| this.meatType.equals("BBQ-r\u00f8kt")) {
	
			return resources.getString(R.string.bbq_smoke);
	
		} else if (this.meatType.equals("Hot Smoke")
				|| this.meatType.equals("Varmr\u00f8kt")
				|| this.meatType.equals("Hei\u00df r\u00e4uchern")
				|| this.meatType.equals("Fumage \u00e0 chaud")
				|| this.meatType.equals("Affumicazione a caldo")
				|| this.meatType.equals("Fumage \u00e0 chaud")
				|| this.meatType.equals("Hei\u00dfer Rauch")
				|| this.meatType.equals("Affumicatura a caldo")
				|| this.meatType.equals("Ahumado al calor")
				|| this.meatType.equals("Roken Heet")
				|| this.meatType.equals("Hei\u00dfraeuchern")
				|| this.meatType.equals("Varmr\u00f6kt") || this.meatType.equals("Varmr\u00f8kt")) {
	
			return resources.getString(R.string.hot_smoke);
	
		} else if (this.meatType.equals("Cold Smoke")
				|| this.meatType.equals("Kaldr\u00f8kt")
				|| this.meatType.equals("Kalt r\u00e4uchern")
				|| this.meatType.equals("Fumage \u00e0 froid")
				|| this.meatType.equals("Affumicazione a freddo")
				|| this.meatType.equals("Fumage \u00e0 froid")
				|| this.meatType.equals("Kalter Rauch")
				|| this.meatType.equals("Affumicatura a freddo")
				|| this.meatType.equals("Ahumado en fr\u00edo")
				|| this.meatType.equals("Roken Koud")
				|| this.meatType.equals("Kaltraeuchern")
				|| this.meatType.equals("Kallr\u00f6kt") || this.meatType.equals("Kaldr\u00f8kt")) {
	
			return resources.getString(R.string.cold_smoke);
	
		} else if (this.meatType.equals("Wild Game")
				|| this.meatType.equals("Riista")
				|| this.meatType.equals("Vildtk\u00f8d") || this.meatType.equals("Viltk\u00f6tt")
				|| this.meatType.equals("Villtkj\u00f8tt")) {
	
			return resources.getString(R.string.wild_game);
	
		} else if (this.meatType.equals("Roasts") || this.meatType.equals("Steg")
				|| this.meatType.equals("Paisti") || this.meatType.equals("Stek")) {
	
			return resources.getString(R.string.roasts);
	
		} else if (this.meatType.equals("Cod") || this.meatType.equals("Turska")
				|| this.meatType.equals("Torsk")) {
	
			return resources.getString(R.string.cod);
	
		} else if (this.meatType.equals("Salmon") || this.meatType.equals("Lohi")
				|| this.meatType.equals("Lax") || this.meatType.equals("Laks")) {
	
			return resources.getString(R.string.salmon);
	
		} else if (this.meatType.equals("Halibut")
				|| this.meatType.equals("Helleflynder")
				|| this.meatType.equals("Ruijanpallas")
				|| this.meatType.equals("H\u00e4lleflundra")
				|| this.meatType.equals("Kveite")) {
	
			return resources.getString(R.string.halibut);
		}
		// Reached only when no list matches, so the stored string is returned unchanged.
		return this.meatType;
	}
}
