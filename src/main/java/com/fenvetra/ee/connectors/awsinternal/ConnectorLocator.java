/*
 * Supplies EC2 clients (Jec2) built from the access key and secret key that Utils reads from a
 * property collection. A single eagerly created instance is reached through getInstance. The
 * compute-center and image-repository overloads only pass their entity's properties on to the
 * collection overload, which builds a new client on every call instead of looking one up.
 */
package com.fenvetra.ee.connectors.awsinternal;

import com.fenvetra.ee.controller.entity.ComputeCenterEntity;
import com.fenvetra.ee.controller.entity.ImageRepositoryEntity;
import com.fenvetra.ee.controller.entity.PropertyEntity;
import com.xerox.amazonws.ec2.Jec2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class ConnectorLocator {

	private static final ConnectorLocator INSTANCE = new ConnectorLocator();

	private final Map<String, Jec2> accessKeyVsEc2 = new HashMap<String, Jec2>();

	private final Object connectorLock = new Object();

	private ConnectorLocator() {

	}

	public static ConnectorLocator getInstance() {
		return INSTANCE;
	}

	public Jec2 getConnector(ComputeCenterEntity computeCenter) {
		return getConnector(computeCenter.getProperties());
	}

	public Jec2 getConnector(ImageRepositoryEntity repository) {
		return getConnector(repository.getProperties());
	}

	public Jec2 getConnector(Collection<PropertyEntity> properties) {
		String accessKey = Utils.getAccessKey(properties);
		String secretKey = Utils.getSecretKey(properties);

		com.xerox.amazonws.ec2.Jec2 connector = new Jec2(accessKey, secretKey);

		return connector;

	}
}
