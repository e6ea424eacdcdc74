package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Per-framework log appender settings, looked up by logger name. Implementations must also satisfy
 * SingularitySerializable.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface ILogAppenderConfig extends SingularitySerializable {

    /**
     * Returns the pattern that the given logger should be initialized with.
     *
     * @param loggerName The name of the logger
     */
    public String getPatternForAppender(String loggerName);

    /**
     * Returns the name of the framework, such as Log4j
     *
     * @return the name of the framework for which the config contains settings.
     */
    public String getFrameworkName();


}
