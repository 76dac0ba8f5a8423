/*
 * Region holder with a public name and dialing code; getCountry builds a fresh list from
 * Code.allCodes on every call.
 */
package obronix.common.ylesmart.user;

import java.io.Serializable;
import java.util.ArrayList;

import obronix.common.ylesmart.App;

/**
 * A dialing region as the region list shows and the account screens keep it: its display name and
 * its bare dialing code ("86", without the leading "00").
 */
public class CountryCode implements Serializable {
    public String name;
    public String code;

    public CountryCode(String code) {
        this.code = code;
    }

    /**
     * Every region of Code.allCodes, in its order, named in the app's language.
     */
    public static ArrayList<CountryCode> getCountry() {
        ArrayList<CountryCode> countries = new ArrayList<>();
        for (Code c : Code.allCodes) {
            // Drops the first two characters of codeStr, so "0086" becomes "86"; a codeStr shorter
            // than two characters throws.
            CountryCode countryCode = new CountryCode(c.codeStr.substring(2));
            // Names are looked up on each call, so they follow the app's language at that moment.
            countryCode.name = App.getApp().getString(c.strId);
            countries.add(countryCode);
        }
        return countries;
    }
}
