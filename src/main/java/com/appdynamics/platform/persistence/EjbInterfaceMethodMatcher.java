/*
 * Guice method matcher that accepts a method when an EJB local-view interface of its declaring
 * class has a public method with the same name and parameter types. The candidate interfaces come
 * from every interface the class implements, including inherited ones. Local views are those the
 * class names in its own @Local and actually implements, plus interfaces that are themselves
 * annotated @Local. Only when neither source yields any does every interface other than
 * Serializable, Externalizable and javax.ejb types count as an implicit view. The matcher is
 * stateless and shared through getInstance.
 */
package com.appdynamics.platform.persistence;

import com.google.common.reflect.TypeToken;
import com.google.inject.matcher.AbstractMatcher;
import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.ejb.Local;

public class EjbInterfaceMethodMatcher extends AbstractMatcher<Method> {
  private static EjbInterfaceMethodMatcher instance = new EjbInterfaceMethodMatcher();

  public static EjbInterfaceMethodMatcher getInstance() {
    return instance;
  }

  private EjbInterfaceMethodMatcher() {
  }

  @Override
  public boolean matches(Method method) {
    // The declaring class is used, so a method inherited from a superclass is checked against the
    // superclass's interfaces, not those of the subclass being intercepted.
    Class<?> ejbClass = method.getDeclaringClass();
    return isEJBInterfaceMethod(ejbClass, method);
  }

  private <T> boolean isEJBInterfaceMethod(Class<T> ejbClass, Method method) {
    Set<Class<? super T>> ejbInterfaces = findEjbInterfaces(ejbClass);
    for (Class<? super T> ejbInterface : ejbInterfaces) {
      try {
        // getMethod compares name and exact parameter types, including members inherited by the
        // interface; return type is ignored. A NoSuchMethodException only means this interface
        // lacks the method, so the loop moves on to the next one.
        ejbInterface.getMethod(method.getName(), method.getParameterTypes());
        return true;
      } catch (NoSuchMethodException e) {
        // ignore
      }
    }
    return false;
  }

  private <T> Set<Class<? super T>> findEjbInterfaces(Class<T> ejbClass) {
    Set<Class<? super T>> allInterfaces = getAllInterfaces(ejbClass);

    Set<Class<? super T>> ejbInterfaces = new LinkedHashSet<Class<? super T>>();
    // Collect interfaces named in the bean class's @Local annotation
    collectInterfacesFromClassLocalAnnotation(ejbInterfaces, ejbClass, allInterfaces);
    // Collect all interfaces with @Local annotation
    collectInterfacesWithLocalAnnotation(ejbInterfaces, allInterfaces);

    // Collect implicit local view interfaces
    if (ejbInterfaces.isEmpty()) {
      // without explicit local views, every interface except Serializable, Externalizable
      // and javax.ejb interfaces counts as an implicit local view
      collectImplicitEjbInterfaces(ejbInterfaces, allInterfaces);
    }
    return ejbInterfaces;
  }

  private <T> Set<Class<? super T>> getAllInterfaces(Class<T> clazz) {
    // Guava returns every interface of the class, its superclasses and superinterfaces. The
    // LinkedHashSet keeps that order and drops duplicates.
    @SuppressWarnings("UnstableApiUsage")    Set<TypeToken<? super T>> interfaceTypes = TypeToken.of(clazz).getTypes().interfaces();
    Set<Class<? super T>> interfaces = new LinkedHashSet<Class<? super T>>();
    for (TypeToken<? super T> interfaceType : interfaceTypes) {
      @SuppressWarnings({"unchecked", "UnstableApiUsage"}) Class<? super T> rawInterfaceType = (Class<? super T>) interfaceType.getRawType();
      interfaces.add(rawInterfaceType);
    }
    return interfaces;
  }

  private <T> void collectInterfacesFromClassLocalAnnotation(Set<Class<? super T>> localAnnotationInterfaces, Class<T> ejbClass, Set<Class<? super T>> allClassInterfaces) {
    Local ejbClassLocalAnnotation = ejbClass.getAnnotation(Local.class);
    if (ejbClassLocalAnnotation != null) {
      Class<? super T>[] ejbClassLocalAnnotationInterfaces = ReflectionHelpers.castUnchecked(ejbClassLocalAnnotation.value());
      for (Class<? super T> ejbClassLocalAnnotationInterface : ejbClassLocalAnnotationInterfaces) {
        // Interfaces listed in @Local that the class does not implement are skipped.
        if (allClassInterfaces.contains(ejbClassLocalAnnotationInterface)) {
          localAnnotationInterfaces.add(ejbClassLocalAnnotationInterface);
        }
      }
    }
  }

  private <T> void collectInterfacesWithLocalAnnotation(Set<Class<? super T>> localAnnotationInterfaces, Set<Class<? super T>> allClassInterfaces) {
    for (Class<? super T> classInterface : allClassInterfaces) {
      if (classInterface.isAnnotationPresent(Local.class)) {
        localAnnotationInterfaces.add(classInterface);
      }
    }
  }

  private <T> void collectImplicitEjbInterfaces(Set<Class<? super T>> implicitEjbInterfaces, Set<Class<? super T>> allClassInterfaces) {
    for (Class<? super T> classInterface : allClassInterfaces) {
      if (classInterface == Serializable.class) continue;
      if (classInterface == Externalizable.class) continue;
      // A prefix test, so subpackages of javax.ejb are excluded too.
      if (classInterface.getPackage().getName().startsWith("javax.ejb")) continue;
      implicitEjbInterfaces.add(classInterface);
    }
  }
}
