/*
 * Guice class matcher that accepts a class carrying any one of the javax.ejb Stateless, Stateful,
 * Singleton or MessageDriven annotations. Singleton here is the EJB annotation, not Guice's. The
 * matcher holds no state, so one shared instance is exposed through getInstance.
 */
package com.appdynamics.platform.persistence;

import com.google.inject.matcher.AbstractMatcher;

import javax.ejb.MessageDriven;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;

public class EjbBeanClassMatcher extends AbstractMatcher<Class<?>> {
  private static EjbBeanClassMatcher instance = new EjbBeanClassMatcher();

  public static EjbBeanClassMatcher getInstance() {
    return instance;
  }

  private EjbBeanClassMatcher() {
  }

  @Override
  public boolean matches(Class<?> clazz) {
    return clazz.isAnnotationPresent(Stateless.class)
            || clazz.isAnnotationPresent(Stateful.class)
            || clazz.isAnnotationPresent(Singleton.class)
            || clazz.isAnnotationPresent(MessageDriven.class);
  }
}
