/*
 * Factory contract for building an ApplicationReader from a servlet context, an XML writer, a
 * per-class registry map and a logger. The context and the writer may be null.
 */
package com.fenvetra.ee.controller.config.xml;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.Map;

import javax.annotation.Nullable;
import javax.naming.NamingException;
import javax.servlet.ServletContext;

public interface ApplicationReaderFactory {
    public abstract ApplicationReader createApplicationReader(
            @Nullable ServletContext context,
            @Nullable XMLWriter xmlWriter,
            Map<Class<? extends APersistentObject>, Map> registry,
            ILoggerWrapper logger) throws NamingException;
}
