package com.fenvetra.ee.controller.api.dto.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class for which the protobuf generator writes a message.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface GenProto {
    /**
     * The proto file the message goes into. Empty means the generator's default file.
     */
    String protoFile() default "";

    /**
     * True when a list message wrapping this message is generated as well.
     */
    boolean needsList() default false;

    /**
     * Fully qualified message used in place of this class. Empty means none.
     */
    String replacementMessage() default "";

    /**
     * The proto file that defines replacementMessage.
     */
    String replacementDefiningProto() default "";
}
