/*
 * Builds XStream instances for reading XML, with subclasses supplying tag aliases and annotated
 * classes. intialize registers both and then reads a controller flag. When the whitelist is off,
 * any type may be read. When it is on, it starts from deny-all and adds, in turn, nulls,
 * primitives, arrays, interfaces, whole type hierarchies, exact types and two package wildcards.
 * Each call returns a new instance configured from the flag's value at that moment.
 */
package com.fenvetra.ee.controller.beans;

import com.google.common.collect.Sets;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.InterfaceTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.thoughtworks.xstream.security.TypePermission;

import java.io.File;
import java.lang.reflect.Member;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Factory class for generating an {@link com.thoughtworks.xstream.XStream} instance that can deserialize
 * only a specified set of trusted classes and interfaces.
 *
 */
public abstract class SecureXStreamFactory
{
    /**
     * Allowed with allowTypeHierarchy, so subtypes and implementations are accepted too, e.g. any
     * Number subclass such as Integer or BigDecimal, or any Collection implementation.
     */
    private static final HashSet<Class<?>> ALLOWED_TYPE_HIERARCHY =
            Sets.<Class<?>>newHashSet(Calendar.class,
                                      Collection.class,
                                      Enum.class,
                                      Map.class,
                                      Map.Entry.class,
                                      Member.class,
                                      Number.class,
                                      TimeZone.class);

    private static final HashSet<TypePermission> ALLOWED_PERMISSIONS =
            Sets.<TypePermission>newHashSet(NullPermission.NULL,
                                            PrimitiveTypePermission.PRIMITIVES,
                                            ArrayTypePermission.ARRAYS,
                                            InterfaceTypePermission.INTERFACES);
    /**
     * Matched as exact classes only: a subclass of one of these is not accepted unless a
     * hierarchy, permission or package rule also covers it.
     */
    private static final Class[] ALLOWED_TYPES =
            {BitSet.class,
             Charset.class,
             Class.class,
             Currency.class,
             Date.class,
             File.class,
             Locale.class,
             Object.class,
             Pattern.class,
             String.class,
             StringBuffer.class,
             StringBuilder.class,
             URL.class,
             URI.class,
             UUID.class};

    /**
     * In XStream wildcards "**" also matches dots, so each entry covers its package and every
     * nested package below it.
     */
    private static final String[] ALLOWED_PACKAGES = {
        "com.appdynamics.**",
        "com.fenvetra.**"
    };

    /**
     * Must return a non-null set, since isEmpty is called on it; an empty set skips annotation
     * processing.
     */
    protected abstract Set<Class<?>> getAnnotatedClasses();

    /**
     * Each entry maps an XML tag name to the class it is read as; must be non-null, since its
     * entries are iterated.
     */
    protected abstract Map<String, Class<?>> getAliases();


    protected XStream intialize()
    {
        XStream xstream = new XStream(new DomDriver("UTF-8"));
        for (Map.Entry<String, Class<?>> entry : getAliases().entrySet()) {
            xstream.alias(entry.getKey(), entry.getValue());
        }
        Set<Class<?>> annotatedClasses = getAnnotatedClasses();
        // Skipped when empty, so a subclass with no annotated classes needs no special handling.
        if (!annotatedClasses.isEmpty()) {
            xstream.processAnnotations(annotatedClasses.toArray(new Class[annotatedClasses.size()]));
        }
        if (!ControllerFlags.getInstance().isEnableSerializationWhiteList()) {
            // Without the white list every type is read; XStream itself now denies all by default.
            xstream.addPermission(AnyTypePermission.ANY);
            return xstream;
        }
        // In XStream, adding NONE drops any permissions added before it, so the allow rules below
        // are the complete whitelist.
        xstream.addPermission(NoTypePermission.NONE);
        for (TypePermission permission : ALLOWED_PERMISSIONS) {
            xstream.addPermission(permission);
        }
        for (Class<?> typeClass : ALLOWED_TYPE_HIERARCHY) {
            xstream.allowTypeHierarchy(typeClass);
        }
        xstream.allowTypes(ALLOWED_TYPES);
        // Rules added later take precedence in XStream, but all of these allow, so their order
        // does not change the result.
        xstream.allowTypesByWildcard(ALLOWED_PACKAGES);
        return xstream;
    }
}
