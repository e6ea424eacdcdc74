/*
 * Builds Guice TypeLiterals by replacing the single wildcard or type variable inside a generic
 * type with a given concrete class, recursing through nested one-argument parameterized types.
 * buildConcreteTypeLiteral applies this to the type as given, and buildConcreteSetTypeLiteral
 * first wraps the type in Set and then uses it.
 */
package com.appdynamics.voltron.utils;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.TypeLiteral;
import com.google.inject.util.Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.Set;

public class ParameterizedTypeUtils {
    @VisibleForTesting <CONCRETE> Type getParametrizedTypeOf(Type inputType, Class<CONCRETE> concreteTypeClass) {
        Type resultType;
        if(inputType instanceof ParameterizedType) {
            final ParameterizedType parameterizedType = (ParameterizedType) inputType;
            Type[] fieldArgTypes = parameterizedType.getActualTypeArguments();
            // Only one type argument per level is handled, so Map<K, V> throws here.
            if(fieldArgTypes.length != 1) {
                throw new UnsupportedOperationException("Only parameterized types with exactly one wildcard supported");
            }
            Type firstType = fieldArgTypes[0];
            // The raw type is kept at each level: with Foo as the concrete class,
            // List<Optional<?>> becomes List<Optional<Foo>>.
            resultType = Types.newParameterizedType(parameterizedType.getRawType(), getParametrizedTypeOf(firstType, concreteTypeClass));
        } else if(inputType instanceof WildcardType) {
            resultType = concreteTypeClass;
        } else if(inputType instanceof TypeVariable) {
            resultType = concreteTypeClass;
        } else {
            // Plain classes, arrays and other types are returned unchanged, so List<String> stays
            // List<String>.
            resultType = inputType;
        }
        return resultType;
    }

    public <RAW, CONCRETE> TypeLiteral<RAW> buildConcreteTypeLiteral(TypeLiteral<RAW> wildcardTypeLiteral, Class<CONCRETE> concreteTypeClass) {
        Type type = wildcardTypeLiteral.getType();
        Type resultType = getParametrizedTypeOf(type, concreteTypeClass);
        // The cast is unchecked; the result's type argument is the concrete class, not the
        // wildcard that RAW holds.
        TypeLiteral<RAW> resultTypeLiteral = (TypeLiteral<RAW>) TypeLiteral.get(resultType);
        return resultTypeLiteral;
    }

    public <RAW, CONCRETE> TypeLiteral<Set<RAW>> buildConcreteSetTypeLiteral(TypeLiteral<RAW> wildcardTypeLiteral, Class<CONCRETE> concreteTypeClass) {
        // Example: Handler<?> with Foo becomes Set<Handler<Foo>>, because the recursion goes
        // through Set and then Handler.
        Type setType = Types.newParameterizedType(Set.class, wildcardTypeLiteral.getType());
        TypeLiteral<Set<RAW>> resultTypeLiteral = buildConcreteTypeLiteral((TypeLiteral<Set<RAW>>) TypeLiteral.get(setType), concreteTypeClass);
        return resultTypeLiteral;
    }
}
