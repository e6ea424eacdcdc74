package com.appdynamics.platform;

import com.google.inject.matcher.AbstractMatcher;

import java.lang.reflect.Method;

/**
 * Matches the methods the compiler did not generate (bridge and other synthetic methods are left
 * out), so that an interceptor runs once per call.
 */
public final class NonSyntheticMethodMatcher extends AbstractMatcher<Method> {

    public static final NonSyntheticMethodMatcher INSTANCE = new NonSyntheticMethodMatcher();

    private NonSyntheticMethodMatcher() {
    }

    @Override
    public boolean matches(Method method) {
        return !method.isSynthetic() && !method.isBridge();
    }
}
