package obvatia.util;

import java.util.Locale;
import java.util.ResourceBundle;

/** The texts of a resource bundle (a .properties file at the root of the class path), in a locale. */
public class ABSResourceBundle {

	private final ResourceBundle bundle;

	private ABSResourceBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	public static ABSResourceBundle getBundle(String name) {
		return new ABSResourceBundle(ResourceBundle.getBundle(name));
	}

	public static ABSResourceBundle getBundle(String name, Locale locale) {
		return new ABSResourceBundle(ResourceBundle.getBundle(name, locale));
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
