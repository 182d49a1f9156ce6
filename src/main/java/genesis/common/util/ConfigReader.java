/*
 * Loads the "app" resource bundle the first time it is needed, keeps it in a static field, and
 * returns string values from it by key.
 */
package genesis.common.util;

import java.util.ResourceBundle;

public class ConfigReader {

    static ResourceBundle bundle = null;

    public static ResourceBundle readAppProperties() {
        if (bundle == null) {
                        bundle =ResourceBundle.getBundle("app");
            return bundle;
        }
        else{
            return bundle;
        }

    }

    public static String getPropertyConfig(String key){
        String propertyValue = null;
        bundle = ConfigReader.readAppProperties();
        if (bundle != null) {
        	   // ResourceBundle.getString throws MissingResourceException for an unknown key, so a
        	   // missing key raises an exception instead of returning null.
        	   propertyValue = bundle.getString(key);
        }
        return propertyValue;
    }

}
