package com.appdynamics.ui.codegen.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotations for decorating Java classes and methods, so that they can be converted to a corresponding Typescript class
 * and method.
 * <p>
 * The usage for {@link TSCodeGen#hashmapConstants} is required when converting fields of type Map<Integer, *> or
 * Map<String,*>. Example: {@code @TSCodeGen(hashmapConstants = Platform.class)}
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface TSCodeGen {
    // Defaults to false, so a bare @TSCodeGen keeps the element. The service interfaces above pass
    // exclude = true instead. RUNTIME retention lets the generator read these values by
    // reflection.
    boolean exclude() default false;

    /**
     * Used on enums to denote the enum which contains the constants for the hashmap with key type Integer or String.
     * This is used to generate enums like
     * <p>
             * <code>
             * export const enum Platform {<br>
             * WINDOWS = 1,<br>
             * LINUX = 2,<br>
             * UNIX = 4,<br>
             * }<br>
             * </code>
     * <p>
     * Using from an annotation on a key with using a string example:
     * <p>
     * <code>
     *     @TSCodeGen(hashmapConstants = Platform.class)<br>
     *     private Map<String,String> hashmapExample<br>
     * </code>
     * <p>
     * @return the java class which the developer wants to assign the enum constants to.
     */
    Class<?> hashmapConstants() default Object.class;

    /**
     * Renames a field in the generated typescript. Example renaming property "myObject" to {@code agentStatuses}:
     *
     * <code>
     * @TSCodeGen(fieldName = "agentStatuses")
     * private Map<Integer, AgentStatus> myObject;
     * </code>
     * @return the field name you would like the generated typescript to contain
     */
    String fieldName() default "";

    // False unless set. Like the Object.class and empty-string defaults nearby, the default value
    // stands for "not specified" on the annotation.
    boolean optional() default false;

    /**
     * Only used for annotating raw java maps.
     */
    Class<?> staticMapType() default Object.class;
}
