/*
 * Holds a fixed, in-memory table of countries and of US states, each with a code, a display name
 * and a latitude/longitude pair, and resolves names or codes to those entries. The static
 * initializer builds every entry once at class load. It stores each country under its lower-cased
 * name and each state under its lower-cased name, then derives two more maps keyed by the exact
 * code string. Name lookups lower-case their input before probing, region lookups use the state
 * table only when the country resolves to the single United States entry, and code lookups try
 * countries before states. All four maps and the entries in them are shared by every caller in the
 * process.
 */
package com.appdynamics.ui.api.eum.common.geo;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class GeoCode {
    /**
     * Reference to the United States entry in the country table, assigned in the static
     * initializer. lookupRegionByName compares against it with ==, so it must be the very object
     * that was put into allCountries. A separately built GeoCode with equal fields would not
     * match.
     */
    private static final GeoCode unitedStatesGeoCode;

    /**
     * Builds an entry from a code, a display name and a signed latitude/longitude pair; in the
     * table, south and west are negative, as in Argentina at -38.416097, -63.616672. Nothing is
     * checked or indexed here. An instance is found by the lookups only once the static
     * initializer puts it into one of the maps, so instances made elsewhere, including by
     * getUnknownGeoCode, are never returned by them.
     */
    public GeoCode(String key, String name, double latitude, double longitude) {
        this.key = key;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Leaves key and name null and both coordinates 0.0 until the setters are called. Such an
     * instance belongs to no map, so no lookup ever returns it.
     */
    public GeoCode() {
    }

    /**
     * Returns the country table itself, not a copy, keyed by lower-cased display name such as
     * "united states" or "korea, republic of". The by-key map was filled from this map's contents
     * once during class initialization, so lookupByKey reflects only the entries present at that
     * moment.
     */
    public static HashMap<String, GeoCode> getAllCountries() {
        return allCountries;
    }

    /**
     * Returns the state table itself, keyed by lower-cased state name such as "new york" or
     * "district of columbia". As with the countries, the matching by-key map was filled from it
     * once at class load.
     */
    public static HashMap<String, GeoCode> getAllStatesUSA() {
        return allStatesUSA;
    }

    /**
     * Resolves a display name to its country entry, ignoring only letter case. The input is
     * lower-cased with the same no-argument toLowerCase used to build the table's keys, then
     * matched exactly. "FRANCE" finds the FR entry, but "Bahamas" returns null because the stored
     * key is "the bahamas", and surrounding spaces are not trimmed. Returns null for a null name
     * or for any name not in the table.
     */
    public static GeoCode lookupCountryByName(String country) {
        // Starts as null so that a null input skips the map probe and falls straight through to
        // the return.
        GeoCode countryGeoCode = null;
        // The guard is needed because calling toLowerCase on a null name would throw
        // NullPointerException.
        if (country != null)
            countryGeoCode = allCountries.get(country.toLowerCase());
        return countryGeoCode;
    }

    /**
     * Resolves a region name within a country, and only US states can match. The country name
     * first goes through lookupCountryByName, and only when that yields the shared United States
     * instance is the region lower-cased and looked up in the state table. ("Georgia", "United
     * States") returns the US-GA state entry, while ("Georgia", "Canada") returns null.
     * ("Ontario", "Canada") also returns null because no other country has a region table.
     */
    public static GeoCode lookupRegionByName(String region, String country) {
        GeoCode regionGeoCode = null;
        // A null or unknown country gives null here, and null never equals the non-null
        // unitedStatesGeoCode, so the state table is then skipped.
        GeoCode countryGeoCode = lookupCountryByName(country);

        // The identity test holds because lookupCountryByName returns the instance stored in
        // allCountries, which is the same object assigned to unitedStatesGeoCode. "united states"
        // in any letter case passes. "USA" or "US" do not, since the country table is keyed by
        // display name only.
        if ((region != null) && (unitedStatesGeoCode == countryGeoCode))
            regionGeoCode = allStatesUSA.get(region.toLowerCase());
        // Null when the region is null, the country is not the United States, or the state name is
        // not in the table; a name spelled with different spacing, such as "NewYork", also misses.
        return regionGeoCode;
    }


    /**
     * Finds an entry by its exact code, checking countries first and then US states. Codes are
     * matched case-sensitively, so "FR" finds France while "fr" returns null. Country codes in the
     * table are two letters or underscore forms such as "UM_FQ", and state codes carry a "US-"
     * prefix such as "US-CA", so the two maps share no code. For example, "US" returns the country
     * and "US-GA" returns the state of Georgia.
     */
    public static GeoCode lookupByKey(String key) {
        GeoCode result = null;
        // A null key returns null at once. HashMap itself accepts null as a key, but neither
        // by-key map holds one, so skipping the probe does not change the result.
        if (key != null) {
            // Exact, case-sensitive match against the country codes.
            result = allCountriesByKey.get(key);
            // Only a miss in the country map falls through to the state map, so if a code were
            // ever added to both maps, the country entry would win.
            if (result == null) {
                // Reached for codes absent from the country map, such as "US-OH", which resolves
                // to the Ohio entry.
                result = allStatesUSAByKey.get(key);
            }
        }
        return result;
    }

    /**
     * Builds a fresh placeholder for a place in no table, using the given name as both key and
     * display name and -1 for both coordinates; a null name gives a null key and name. The result
     * is not added to any map, so a later lookup of that name still returns null. Each call
     * creates a new object, so two placeholders for the same name are never == to each other.
     */
    public static GeoCode getUnknownGeoCode(String name) {
        return new GeoCode(name, name, -1, -1);
    }

    /**
     * Returns the same country table as getAllCountries; the state table is not merged in, so US
     * states are not part of the result.
     */
    public static HashMap<String, GeoCode> getAllGeoCodes() {
        return allCountries;
    }

    /**
     * Country table keyed by lower-cased display name, and the only map initialised at its
     * declaration. Static initializers run in textual order, so this runs before the static block
     * below, which needs the map to exist before it starts putting entries.
     */
    private static final HashMap<String, GeoCode> allCountries = new HashMap<>();
    /**
     * State table keyed by lower-cased state name, created and filled in the static block. As
     * static finals, this map and the two below are each assigned exactly once there, and the
     * compiler rejects any path that leaves one unassigned.
     */
    private static final HashMap<String, GeoCode> allStatesUSA;
    /**
     * Country entries keyed by their exact code, derived from allCountries after its last put; it
     * holds the same instances, not copies.
     */
    private static final HashMap<String, GeoCode> allCountriesByKey;
    /**
     * State entries keyed by their exact code such as "US-TX", derived from allStatesUSA in the
     * same way after its last put.
     */
    private static final HashMap<String, GeoCode> allStatesUSAByKey;

    /**
     * Short code for the entry, such as "DE", "UM_WQ" or "US-NY", and the key used in the two
     * by-key maps.
     */
    private String key;

    /**
     * Display name; the static block uses its lower-cased form, taken when the entry is added, as
     * the key in the name tables.
     */
    private String name;
    /**
     * Latitude as a signed value, negative in the southern hemisphere; -1 is also the value
     * getUnknownGeoCode gives a placeholder.
     */
    private double latitude;
    /**
     * Longitude as a signed value, negative to the west, as with Canada at -106.346771.
     */
    private double longitude;

    public String getName() {
        return name;
    }

    /**
     * Entries returned from the tables are shared by every caller, so renaming one changes it
     * everywhere. The name-table key keeps the old lower-cased name, so the name lookups still
     * find the entry only under its old name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * On a table entry this changes the shared instance, so every later lookup of that entry
     * returns the new latitude.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Same sharing rule as setLatitude: a change made to a table entry is seen by every caller.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getKey() {
        return key;
    }

    /**
     * The by-key maps are not updated, so after setKey a table entry is still found by lookupByKey
     * only under the code it had at class load.
     */
    public void setKey(String key) {
        this.key = key;
    }

    static {
        // A single scratch variable is reused for every entry. Each put stores the current
        // instance before the variable is pointed at a new one, so reuse does not make entries
        // share objects.
        GeoCode geoCode = null;

        // Country list lookup table
        geoCode = new GeoCode("AF", "Afghanistan"                                  , 33.93911	, 67.709953);
        // Each country is created and then put under its lower-cased name, the pattern repeated
        // for every entry below. The order of these pairs does not affect lookups, since HashMap
        // ignores insertion order. A second put with the same lower-cased name would replace the
        // first entry, and the replaced one would then also be missing from the by-key map built
        // from the values.
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AX", "Aland Islands"                                 , 60.3385485, 20.2712585);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AL", "Albania"                                      , 41.153332	, 20.168331);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("DZ", "Algeria"                                      , 28.033886	, 1.659626);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AS", "American Samoa"                               , -14.270972, -170.132217);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AD", "Andorra"                                      , 42.546245	, 1.601554);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AO", "Angola"                                       , -11.202692, 17.873887);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AI", "Anguilla"                                     , 18.220554	, -63.068615);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AG", "Antigua and Barbuda"                          , 17.060816	, -61.796428);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AR", "Argentina"                                    , -38.416097, -63.616672);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AM", "Armenia"                                      , 40.069099	, 45.038189);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AW", "Aruba"                                        , 12.52111  , -69.968338);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AU", "Australia"                                    , -25.610111, 134.354806);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AT", "Austria"                                      , 47.516231	, 14.550072);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AZ", "Azerbaijan"                                   , 40.143105	, 47.576927);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Stored under "the bahamas", so a name lookup must include the leading article; "Bahamas"
        // alone returns null.
        geoCode = new GeoCode("BS", "The Bahamas"                                  , 25.03428  , -77.39628);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BH", "Bahrain"                                      , 25.930414	, 50.637772);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Codes are not limited to two letters: several island entries use an underscore form such
        // as UM_FQ, which lookupByKey matches only in exactly this form.
        geoCode = new GeoCode("UM_FQ", "Baker Island"                              , 0.194722  , -176.479444);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BD", "Bangladesh"                                   , 23.684994	, 90.356331);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BB", "Barbados"                                     , 13.193887	, -59.543198);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BY", "Belarus"                                      , 53.709807	, 27.953389);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BE", "Belgium"                                      , 50.503887	, 4.469936);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BZ", "Belize"                                       , 17.189877	, -88.49765);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BJ", "Benin"                                        , 9.30769	, 2.315834);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BM", "Bermuda"                                      , 32.321384	, -64.75737);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BT", "Bhutan"                                       , 27.514162	, 90.433601);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BO", "Bolivia"                                      , -16.290154, -63.588653);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BA", "Bosnia and Herzegovina"                       , 43.915886	, 17.679076);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BW", "Botswana"                                     , -22.328474, 24.684866);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BV", "Bouvet Island"                                , -54.423199, 3.413194);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BR", "Brazil"                                       , -14.235004, -51.92528);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IO", "British Indian Ocean Territory"               , -6.343194	, 71.876519);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BN", "Brunei Darussalam"                            , 4.535277	, 114.727669);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BG", "Bulgaria"                                     , 42.733883	, 25.48583);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BF", "Burkina Faso"                                 , 12.238333	, -1.561593);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("BI", "Burundi"                                      , -3.373056	, 29.918886);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KH", "Cambodia"                                     , 12.565679	, 104.990963);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CM", "Cameroon"                                     , 7.369722	, 12.354722);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CA", "Canada"                                       , 56.130366	, -106.346771);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CV", "Cape Verde"                                   , 16.002082	, -24.013197);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KY", "Cayman Islands"                               , 19.513469	, -80.566956);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CF", "Central African Republic"                     , 6.611111	, 20.939444);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TD", "Chad"                                         , 15.454166	, 18.732207);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CL", "Chile"                                        , -35.675147, -71.542969);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CN", "China"                                        , 35.86166	, 104.195397);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CX", "Christmas Island"                             , -10.447525, 105.690449);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CC", "Cocos (Keeling) Islands"                      , -12.164165, 96.870956);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CO", "Colombia"                                     , 4.570868	, -74.297333);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KM", "Comoros"                                      , -11.875001, 43.872219);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CG", "Congo"                                        , -0.228021	, 15.827659);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Names with commas keep them, so a name lookup needs the full "congo, the democratic
        // republic of the"; a bare "Congo" finds the separate CG entry instead.
        geoCode = new GeoCode("CD", "Congo, The Democratic Republic of the"        , -4.038333	, 21.758664);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CK", "Cook Islands"                                 , -21.236736, -159.777671);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CR", "Costa Rica"                                   , 9.748917	, -83.753428);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // The apostrophe is kept and only the case is folded, so the stored key is "cote
        // d'ivoire"; a spelling with an accented letter would not match.
        geoCode = new GeoCode("CI", "Cote D'Ivoire"                                , 7.539989	, -5.54708);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("HR", "Croatia"           		 	              , 45.1		, 15.2);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CU", "Cuba"                                         , 21.521757	, -77.781167);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CY", "Cyprus"                                       , 35.126413	, 33.429859);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CZ", "Czech Republic"                               , 49.817492	, 15.472962);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("DK", "Denmark"                                      , 56.26392	, 9.501785);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("DJ", "Djibouti"                                     , 11.825138	, 42.590275);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("DM", "Dominica"                                     , 15.414999	, -61.370976);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("DO", "Dominican Republic"                           , 18.735693	, -70.162651);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("EC", "Ecuador"                                      , -1.831239	, -78.183406);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("EG", "Egypt"                                        , 26.820553	, 30.802498);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SV", "El Salvador"                                  , 13.794185	, -88.89653);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GQ", "Equatorial Guinea"                            , 1.650801	, 10.267895);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ER", "Eritrea"                                      , 15.179384	, 39.782334);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("EE", "Estonia"                                      , 58.595272	, 25.013607);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ET", "Ethiopia"                                     , 9.145		, 40.489673);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("FO", "Faroe Islands"                                , 61.892635	, -6.911806);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("FK", "Falkland Islands (Malvinas)"                  , -51.796253	, -59.523613);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("FJ", "Fiji"                                         , -17.713371	, 178.065032);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("FI", "Finland"                                      , 65.1462345, 26.7205771);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("FR", "France"                                       , 46.227638	, 2.213749);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GF", "French Guiana"                                , 3.933889	, -53.125782);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PF", "French Polynesia"                             , -17.679742, -149.406843);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Stored with -1, -1, the same coordinates getUnknownGeoCode gives a placeholder, so those
        // values alone cannot tell this table entry from an unknown place.
        geoCode = new GeoCode("TF", "French Southern Territories"                  , -1		, -1);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GA", "Gabon"                                        , -0.803689	, 11.609444);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GM", "Gambia"                                       , 13.443182	, -15.310139);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // A country named Georgia (code GE) sits here, while a US state of the same name is in
        // allStatesUSA under US-GA. lookupCountryByName("Georgia") always returns this country.
        // The state is reached only through lookupRegionByName with the United States or through
        // lookupByKey("US-GA").
        geoCode = new GeoCode("GE", "Georgia"                                      , 42		, 43);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("DE", "Germany"                                      , 51.165691	, 10.451526);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GH", "Ghana"                                        , 7.946527	, -1.023194);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GI", "Gibraltar"                                    , 36.137741	, -5.345374);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GO", "Glorioso Islands"                             , -11.5650368, 47.2899454);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GR", "Greece"                                       , 39.074208	, 21.824312);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GL", "Greenland"                                    , 71.706936	, -42.604303);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GD", "Grenada"                                      , 12.262776	, -61.604171);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GP", "Guadeloupe"                                   , 16.265	, -61.551);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GT", "Guatemala"                                    , 15.783471	, -90.230759);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GU", "Guam"                                         , 13.444304	, 144.793731);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GN", "Guinea"                                       , 9.945587	, -9.696645);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GW", "Guinea-Bissau"                                , 11.803749	, -15.180413);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GG", "Guernsey"                                     , 49.465691	, -2.585278);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GY", "Guyana"                                       , 4.860416	, -58.93018);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("HT", "Haiti"                                        , 18.971187	, -72.285215);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Stored under the single word "heard", so only that exact name, in any letter case, finds
        // it by name.
        geoCode = new GeoCode("HM", "Heard"                                        , -53.106   , 73.513);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("HN", "Honduras"                                     , 15.199999	, -86.241905);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("HK", "Hong Kong"                                    , 22.396428	, 114.109497);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UM_HQ", "Howland Island"                            , 0.8065705	, -176.6182736);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("HU", "Hungary"                                      , 47.162494	, 19.503304);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IS", "Iceland"                                      , 64.963051	, -19.020835);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IN", "India"                                        , 20.593684	, 78.96288);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ID", "Indonesia"                                    , -0.789275	, 113.921327);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IR", "Iran, Islamic Republic of"                    , 32.427908	, 53.688046);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IQ", "Iraq"                                         , 33.223191	, 43.679291);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IE", "Ireland"                                      , 53.41291	, -8.24389);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IM", "Isle of Man"                                  , 54.236107	, -4.548056);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IL", "Israel"                                       , 31.046051	, 34.851612);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("IT", "Italy"                                        , 41.87194	, 12.56738);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("JM", "Jamaica"                                      , 18.109581	, -77.297508);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("JP", "Japan"                                        , 36.204824	, 138.252924);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UM_DQ", "Jarvis Island"                             , -0.3810415 , -160.017563);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("JE", "Jersey"                                       , 49.214439	, -2.13125);
		allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
		geoCode = new GeoCode("UM_JQ", "Johnston Atoll"                            , 16.7322716 , -169.5308371);
		allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
		// Listed among the J names but keyed by its full name "ile juan de nova", so a search for
		// "Juan de Nova" returns null; lookupByKey("JU") finds it.
		geoCode = new GeoCode("JU", "Ile Juan de Nova"                             , -17.0550967, 42.7393724);
		allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("JO", "Jordan"                                       , 30.585164	, 36.238414);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KZ", "Kazakhstan"                                   , 48.019573	, 66.923684);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KE", "Kenya"                                        , -0.023559	, 37.906193);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KI", "Kiribati"                                     , -3.370417	, -168.734039);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Both Koreas are keyed by their full comma forms, "korea, democratic people's republic
        // of" and "korea, republic of", so "Korea" alone finds neither.
        geoCode = new GeoCode("KP", "Korea, Democratic People's Republic of"       , 40.339852	, 127.510093);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KR", "Korea, Republic of"                           , 35.907757	, 127.766922);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // The parentheses are part of the key "kosova (kosovo)", so neither word alone finds this
        // entry by name; lookupByKey("XK") does.
        geoCode = new GeoCode("XK", "Kosova (Kosovo)"                              , 42.6026359, 20.902977);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KW", "Kuwait"                                       , 29.31166	, 47.481766);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KG", "Kyrgyzstan"                                   , 41.20438	, 74.766098);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LA", "Lao People's Democratic Republic"             , 19.85627	, 102.495496);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LV", "Latvia"                                       , 56.879635	, 24.603189);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LB", "Lebanon"                                      , 33.854721	, 35.862285);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LS", "Lesotho"                                      , -29.609988, 28.233608);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LR", "Liberia"                                      , 6.428055	, -9.429499);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LY", "Libyan Arab Jamahiriya"                       , 26.3351	, 17.228331);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LI", "Liechtenstein"                                , 47.166	, 9.555373);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LT", "Lithuania"                                    , 55.169438	, 23.881275);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LU", "Luxembourg"                                   , 49.815273	, 6.129583);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MO", "Macau"                                        , 22.198745	, 113.543873);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MK", "Macedonia"                                    , 41.608635	, 21.745275);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MG", "Madagascar"                                   , -18.766947, 46.869107);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MW", "Malawi"                                       , -13.254308, 34.301525);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MY", "Malaysia"                                     , 4.210484	, 101.975766);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MV", "Maldives"                                     , 3.202778	, 73.22068);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ML", "Mali"                                         , 17.570692	, -3.996166);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MT", "Malta"                                        , 35.937496	, 14.375416);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MH", "Marshall Islands"                             , 7.131474	, 171.184478);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MQ", "Martinique"                                   , 14.641528	, -61.024174);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MR", "Mauritania"                                   , 21.00789	, -10.940835);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MU", "Mauritius"                                    , -20.348404, 57.552152);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("YT", "Mayotte"                                      , -12.8275	, 45.166244);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MX", "Mexico"                                       , 23.634501	, -102.552784);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("FM", "Micronesia"                                   , 7.425554	, 150.550812);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UM_MQ", "Midway Islands"                            , 27.0754315 , -175.0114505);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MD", "Moldova, Republic of"                         , 47.411631	, 28.369885);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MC", "Monaco"                                       , 43.7384176, 7.4246158);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MN", "Mongolia"                                     , 46.862496	, 103.846656);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ME", "Montenegro"                                   , 42.708678	, 19.37439);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MS", "Montserrat"                                   , 16.742498	, -62.187366);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MA", "Morocco"                                      , 31.791702	, -7.09262);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MZ", "Mozambique"                                   , -18.665695, 35.529562);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MM", "Myanmar"                                      , 21.913965	, 95.956223);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NA", "Namibia"                                      , -22.95764	, 18.49041);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NR", "Nauru"                                        , -0.522778	, 166.931503);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NP", "Nepal"                                        , 28.394857	, 84.124008);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NL", "Netherlands"                                  , 52.132633	, 5.291266);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AN", "Netherlands Antilles"                         , 12.25		, -68.76);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NC", "New Caledonia"                                , -20.904305, 165.618042);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NZ", "New Zealand"                                  , -40.900557, 174.885971);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NI", "Nicaragua"                                    , 12.865416	, -85.207229);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NE", "Niger"                                        , 17.607789	, 8.081666);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NG", "Nigeria"                                      , 9.081999	, 8.675277);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NU", "Niue"                                         , -19.054445, -169.867233);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MP", "Northern Mariana Islands"                     , 17.33083	, 145.38469);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("NO", "Norway"                                       , 60.472024	, 8.468946);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("OM", "Oman"                                         , 21.512583	, 55.923255);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PK", "Pakistan"                                     , 30.375321	, 69.345116);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PW", "Palau"                                        , 7.51498		, 134.58252);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PS", "Palestinian Territory, Occupied"              , 31.952162	, 35.233154);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PA", "Panama"                                       , 8.537981	, -80.782127);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PG", "Papua New Guinea"                             , -6.314993	, 143.95555);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PY", "Paraguay"                                     , -23.442503, -58.443832);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PE", "Peru"                                         , -9.189967	, -75.015152);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PH", "Philippines"                                  , 12.879721	, 121.774017);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PN", "Pitcairn Islands"                             , -24.703615, -127.439308);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PL", "Poland"                                       , 51.919438	, 19.145136);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PT", "Portugal"                                     , 39.399872	, -8.224454);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PR", "Puerto Rico"                                  , 18.220833	, -66.590149);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("QA", "Qatar"                                        , 25.354826	, 51.183884);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("RE", "Reunion"                                      , -21.115141, 55.536384);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("RO", "Romania"                                      , 45.943161	, 24.96676);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Keyed as "russian federation", so a name lookup for "Russia" returns null.
        geoCode = new GeoCode("RU", "Russian Federation"                           , 61.52401	, 105.318756);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("RW", "Rwanda"                                       , -1.940278	, 29.873888);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SH", "Saint Helena"                                 , -15.9333	, -5.7);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("KN", "Saint Kitts and Nevis"                        , 17.357822	, -62.782998);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LC", "Saint Lucia"                                  , 13.909444	, -60.978893);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("PM", "Saint Pierre and Miquelon"                    , 46.941936	, -56.27111);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("MF", "Saint Martin"                                 , 18.08255	, -63.052251);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("VC", "Saint Vincent and the Grenadines"             , 12.984305	, -61.287228);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("WS", "Samoa"                                        , -13.759029, -172.104629);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SM", "San Marino"                                   , 43.94236	, 12.457777);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ST", "Sao Tome and Principe"                        , 0.18636	, 6.613081);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SA", "Saudi Arabia"                                 , 23.885942	, 45.079162);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SN", "Senegal"                                      , 14.497401	, -14.452362);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("RS", "Serbia"                                       , 44.016521	, 21.005859);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SC", "Seychelles"                                   , -4.679574	, 55.491977);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SL", "Sierra Leone"                                 , 8.460555	, -11.779889);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SG", "Singapore"                                    , 1.352083	, 103.819836);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SK", "Slovakia"                                     , 48.669026	, 19.699024);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SI", "Slovenia"                                     , 46.151241	, 14.995463);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SB", "Solomon Islands"                              , -9.64571	, 160.156194);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SO", "Somalia"                                      , 5.152149	, 46.199616);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ZA", "South Africa"                                 , -30.559482, 22.937506);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GS", "South Georgia and the South Sandwich Islands" , -54.429579, -36.587909);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ES", "Spain"                                        , 40.463667	, -3.74922);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("LK", "Sri Lanka"                                    , 7.873054	, 80.771797);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SD", "Sudan"                                        , 12.862807	, 30.217636);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SR", "Suriname"                                     , 3.919305	, -56.027783);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
		// Out of alphabetical order here, which is harmless: the maps are hash-based, so only the
		// names and codes matter, not where an entry sits in this list.
		geoCode = new GeoCode("SS", "South Sudan"                                  , 6.801873   , 30.221564);
		allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SJ", "Svalbard and Jan Mayen"                       , 77.553604	, 23.670272);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SZ", "Swaziland"                                    , -26.522503, 31.465866);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SE", "Sweden"                                       , 60.128161	, 18.643501);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("CH", "Switzerland"                                  , 46.818188	, 8.227512);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("SY", "Syrian Arab Republic"                         , 34.802075	, 38.996815);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TW", "Taiwan"                                       , 23.69781	, 120.960515);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TJ", "Tajikistan"                                   , 38.861034	, 71.276093);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TZ", "Tanzania"                                     , -6.369028	, 34.888822);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TH", "Thailand"                                     , 15.870032	, 100.992541);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TL", "Timor-Leste"                                  , -8.874217	, 125.727539);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TG", "Togo"                                         , 8.619543	, 0.824782);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TO", "Tonga"                                        , -21.178986, -175.198242);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TK", "Tokelau"                                      , -8.967363	, -171.855881);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TT", "Trinidad and Tobago"                          , 10.691803	, -61.222503);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TN", "Tunisia"                                      , 33.886917	, 9.537499);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TR", "Turkey"                                       , 38.963745	, 35.243322);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TM", "Turkmenistan"                                 , 38.969719	, 59.556278);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TC", "Turks and Caicos Islands"                     , 21.694025	, -71.797928);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("TV", "Tuvalu"                                       , -7.109535	, 177.64933);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UG", "Uganda"                                       , 1.373333	, 32.290275);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UA", "Ukraine"                                      , 48.379433	, 31.16558);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("AE", "United Arab Emirates"                         , 23.424076	, 53.847818);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("GB", "United Kingdom"                               , 55.378051	, -3.435973);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UY", "Uruguay"                                      , -32.522779, -55.765835);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("VU", "Vanuatu"                                      , -15.376706, 166.959158);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UZ", "Uzbekistan"                                   , 41.377491	, 64.585262);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // Keyed by "holy see (vatican city state)" although it sits among the V names; "Vatican"
        // alone is not found.
        geoCode = new GeoCode("VA", "Holy See (Vatican City State)"                , 41.902916	, 12.453389);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("VE", "Venezuela"                                    , 6.42375		, -66.58973);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("VN", "Vietnam"                                      , 14.058324	, 108.277199);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("VG", "Virgin Islands, British" 					   , 18.4		,	-64.6);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // The plain "virgin islands" entry (VI) and "virgin islands, british" (VG) are separate
        // keys, so a name lookup must give exactly one of these two forms.
        geoCode = new GeoCode("VI", "Virgin Islands"		 					   , 18.35		,	-64.9333);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("UM_WQ", "Wake Island"		 					   , 19.2912744		,	166.6499348);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("EH", "Western Sahara"                               , 24.215527	, -12.885834);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("WF", "Wallis and Futuna"                            , -13.768752, -177.156097);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("YE", "Yemen"                                        , 15.552727	, 48.516388);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ZM", "Zambia"                                       , -13.133897, 27.849332);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        geoCode = new GeoCode("ZW", "Zimbabwe"                                     , -19.015438, 29.154857);
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);
        // The United States entry is added last and also captured in unitedStatesGeoCode. Because
        // lookupRegionByName compares by identity, the field and the map value must stay one and
        // the same instance.
        geoCode = new GeoCode("US", "United States"                                , 38		, -97);
        unitedStatesGeoCode = geoCode;
        // This put must come before the by-key map is built below; otherwise "US" would be missing
        // from allCountriesByKey, and lookupByKey("US") would return null.
        allCountries.put(geoCode.getName().toLowerCase(),  geoCode);

        // Built only after every country is in allCountries, by walking its values once. The
        // values are the same objects, so a country looked up by name and by code is one identical
        // instance.
        allCountriesByKey = new HashMap<>();
        for (GeoCode value : allCountries.values()) {
            // Reads the key field directly. If two countries shared a code, only the one the
            // iteration visits last would remain, and HashMap does not define that order.
            allCountriesByKey.put(value.key, value);
        }


        // State list pointer keyed by lowercase state name.
        allStatesUSA = new HashMap<>();
        geoCode = null;
        // States follow the same create-then-put pattern as countries, keyed by lower-cased state
        // name, with codes formed as "US-" plus two letters.
        geoCode = new GeoCode("US-AL", "Alabama" 			, 32.3182314, -86.902298);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-AK", "Alaska" 			, 63.588753	, -154.4930619);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-AZ", "Arizona" 			, 34.0489281, -111.0937311);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-AR", "Arkansas" 			, 35.20105	, -91.8318334);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-CA", "California" 		, 36.778261	, -119.4179324);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-CO", "Colorado" 			, 39.5500507, -105.7820674);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-CT", "Connecticut" 		, 41.6032207, -73.087749);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-DE", "Delaware" 			, 38.9108325, -75.5276699);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        // The District of Columbia sits in the state table, so lookupRegionByName("district of
        // columbia", "united states") returns it; "Washington" finds the state entry US-WA
        // instead.
        geoCode = new GeoCode("US-DC", "District of Columbia" 	, 38.8951118, -77.0363658);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-FL", "Florida" 			, 27.6648274, -81.5157535);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        // The state half of the Georgia pair; its code US-GA keeps it apart from the country's GE
        // in lookupByKey, and only the state table holds it under "georgia" for region lookups.
        geoCode = new GeoCode("US-GA", "Georgia" 			, 32.1574351, -82.907123);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-HI", "Hawaii" 			, 19.8967662, -155.5827818);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-ID", "Idaho" 				, 44.0682019, -114.7420408);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-IL", "Illinois" 			, 40.6331249, -89.3985283);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-IN", "Indiana" 			, 40.5512165, -85.6023643);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-IA", "Iowa" 				, 41.8780025, -93.097702);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-KS", "Kansas" 			, 39.011902	, -98.4842465);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-KY", "Kentucky" 			, 37.8393332, -84.2700179);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-LA", "Louisiana" 			, 31.2448234, -92.1450245);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-ME", "Maine" 				, 45.253783	, -69.4454689);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-MD", "Maryland" 			, 39.0457549, -76.6412712);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-MA", "Massachusetts" 		, 42.4072107, -71.3824374);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-MI", "Michigan" 			, 44.3148443, -85.6023643);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-MN", "Minnesota" 			, 46.729553	, -94.6858998);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-MS", "Mississippi" 		, 32.3546679, -89.3985283);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-MO", "Missouri" 			, 37.9642529, -91.8318334);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-MT", "Montana" 			, 46.8796822, -110.3625658);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-NE", "Nebraska" 			, 41.4925374, -99.9018131);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-NV", "Nevada" 			, 38.8026097, -116.419389);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-NH", "New Hampshire" 		, 43.1938516, -71.5723953);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-NJ", "New Jersey" 		, 40.0583238, -74.4056612);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-NM", "New Mexico" 		, 34.9727305, -105.0323635);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        // Coordinates are stored per entry and never computed, so the pair written here is exactly
        // what getLatitude and getLongitude return for New York.
        geoCode = new GeoCode("US-NY", "New York" 			, 40.7143528, -74.0059731);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-NC", "North Carolina" 	, 35.7595731, -79.0192997);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-ND", "North Dakota" 		, 47.5514926, -101.0020119);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-OH", "Ohio" 				, 40.4172871, -82.907123);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-OK", "Oklahoma" 			, 35.0077519, -97.092877);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-OR", "Oregon" 			, 43.8041334, -120.5542012);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-PA", "Pennsylvania" 		, 41.2033216, -77.1945247);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-RI", "Rhode Island"		, 41.5800945, -71.4774291);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-SC", "South Carolina" 	, 33.836081	, -81.1637245);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-SD", "South Dakota" 		, 43.9695148, -99.9018131);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-TN", "Tennessee" 			, 35.5174913, -86.5804473);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-TX", "Texas"	 			, 31.9685988, -99.9018131);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-UT", "Utah" 				, 39.3209801, -111.0937311);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-VT", "Vermont" 			, 44.5588028, -72.5778415);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-VA", "Virginia" 			, 37.4315734, -78.6568942);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-WA", "Washington" 		, 47.517	, -120.465);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-WV", "West Virginia"		, 38.5976262, -80.4549026);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-WI", "Wisconsin" 			, 43.7844397, -88.7878678);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);
        geoCode = new GeoCode("US-WY", "Wyoming" 			, 43.0759678, -107.2902839);
        allStatesUSA.put(geoCode.getName().toLowerCase(),	geoCode);

		// Built after the last state put from the values of allStatesUSA, mirroring the country
		// step; a state put after this loop would be found by name but not by code.
		allStatesUSAByKey = new HashMap<>();
        for (GeoCode value : allStatesUSA.values()) {
            // Keyed by the raw key field, so lookupByKey must receive the exact code, such as
            // "US-WY", with its prefix and upper case.
            allStatesUSAByKey.put(value.key, value);
        }

    }

}
