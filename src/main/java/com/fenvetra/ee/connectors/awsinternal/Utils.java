package com.fenvetra.ee.connectors.awsinternal;

import com.fenvetra.ee.controller.entity.PropertyEntity;

import java.util.Collection;

/**
 * Reads the EC2 credentials from the properties of a compute center or image repository.
 */
class Utils {

	static final String ACCESS_KEY_PROPERTY = "AWS Access Key";

	static final String SECRET_KEY_PROPERTY = "AWS Secret Key";

	private Utils() {

	}

	/**
	 * Returns null when the properties hold no access key.
	 */
	static String getAccessKey(Collection<PropertyEntity> properties) {
		return getStringValue(properties, ACCESS_KEY_PROPERTY);
	}

	/**
	 * Returns null when the properties hold no secret key.
	 */
	static String getSecretKey(Collection<PropertyEntity> properties) {
		return getStringValue(properties, SECRET_KEY_PROPERTY);
	}

	private static String getStringValue(Collection<PropertyEntity> properties, String name) {
		PropertyEntity property = PropertyEntity.getPropertyByName(properties, name);
		return property == null ? null : property.getStringValue();
	}
}
