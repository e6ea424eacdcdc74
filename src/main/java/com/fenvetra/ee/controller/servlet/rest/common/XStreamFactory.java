/*
 * Builds one shared XStream by passing a fixed set of REST DTO and status classes, and no aliases,
 * to SecureXStreamFactory through the two overridden hooks. The XStream is created by the
 * inherited intialize() call when the eager singleton INSTANCE is constructed. getXStream then
 * returns that same object on every call.
 */
package com.fenvetra.ee.controller.servlet.rest.common;

import com.google.common.collect.Sets;
import com.fenvetra.ee.controller.beans.SecureXStreamFactory;
import com.fenvetra.ee.controller.servlet.rest.dto.ApplicationComponentNodeRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.ApplicationComponentRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.ApplicationRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.BackendRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.BusinessTransactionRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.ConfigurationItemRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.EventRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.IncidentRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.MachineInstanceRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.MetricDataRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.MetricItemRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.MetricValueRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.NotificationConfigRESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.RequestSegmentDataRESTObject;
import com.thoughtworks.xstream.XStream;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class XStreamFactory extends SecureXStreamFactory{

	/**
	 * The static set is built once, and getAnnotatedClasses returns this same reference each time.
	 * Because it is a HashSet, the order of entries means nothing and a class listed twice would
	 * be held only once.
	 */
	private static final Set<Class<?>> ANNOTATED_CLASSES = Sets.<Class<?>> newHashSet(
				ServerStatus.class,
				TraceList.class,
                Trace.class,
				ApplicationRESTObject.class,
				ApplicationComponentRESTObject.class,
				ApplicationComponentNodeRESTObject.class,
				BusinessTransactionRESTObject.class,
		 		MetricDataRESTObject.class,
                MetricValueRESTObject.class,
				MetricItemRESTObject.class,
				IncidentRESTObject.class,
				EventRESTObject.class,
				MachineInstanceRESTObject.class,
				BackendRESTObject.class,
                RequestSegmentDataRESTObject.class,
                NotificationConfigRESTObject.class,
                ConfigurationItemRESTObject.class,
                AuthenticationConfigRESTObject.class
		);


	@Override
	protected Set<Class<?>> getAnnotatedClasses() {
		return ANNOTATED_CLASSES;
	}

	@Override
	protected Map<String, Class<?>> getAliases() {
		// Collections.EMPTY_MAP is raw-typed, so this cast is unchecked. The result is an
		// immutable empty map, meaning no aliases are registered.
		return (Map<String, Class<?>>) Collections.EMPTY_MAP;
	}

	/**
	 * This runs while the object is constructed, so each factory object builds its XStream exactly
	 * once. With the private constructor, that happens once, for INSTANCE.
	 */
	private final XStream xstream = intialize();

	public XStream getXStream(){
		return this.xstream;
	}

	/**
	 * Static fields initialize in textual order, so ANNOTATED_CLASSES is already assigned when
	 * this constructor runs the xstream field initializer.
	 */
	protected static final XStreamFactory INSTANCE = new XStreamFactory();

	public static XStreamFactory getInstance(){
		return INSTANCE;
	}

	/**
	 * Private, so INSTANCE is the only object created here and getInstance is the way to reach it.
	 */
	private XStreamFactory(){

	}
}
