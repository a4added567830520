/*
 * Looks up keys in the classpath resource /assets/configuration.properties, which one shared
 * instance loads lazily on the first lookup.
 */
package com.veltetro.djzc.util;

import java.util.Properties;

public class PropertiesHelper {

	private Properties properties = null;

	private static PropertiesHelper helper = null;

	public static synchronized String getProperty(String key) {
		if (helper == null) {
			helper = new PropertiesHelper();
		}
		return helper.getProperties(key);
	}

	public String getProperties(String key) {
		String value = "";
		try {
			// The Properties object is assigned before load, so a failed load is not retried and
			// later lookups return null.
			if (this.properties == null) {
				this.properties = new Properties();
				this.properties.load(getClass().getResourceAsStream(
						"/assets/configuration.properties"));
			}
			value = this.properties.getProperty(key);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;

	}

}
