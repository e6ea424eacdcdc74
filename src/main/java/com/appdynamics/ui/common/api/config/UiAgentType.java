/*
 * Lists the agent kinds that UI-facing types such as the configuration key and the analytics
 * configuration refer to.
 */
package com.appdynamics.ui.common.api.config;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum UiAgentType {
        APP_AGENT,
        MACHINE_AGENT,
        DOT_NET_APP_AGENT,
        /**
         * Deprecated constants are still real enum values, so any input that names them still
         * resolves. Moving or removing them changes the ordinal() of every constant declared after
         * them.
         */
        @Deprecated DOT_NET_MACHINE_AGENT,
        PHP_APP_AGENT,
        @Deprecated PHP_MACHINE_AGENT,
        NODEJS_APP_AGENT,
        @Deprecated NODEJS_MACHINE_AGENT,
        PYTHON_APP_AGENT,
        @Deprecated NATIVE_APP_AGENT,
        NATIVE_SDK,
        @Deprecated NATIVE_DYNAMIC,
        NATIVE_WEB_SERVER,
        DB_AGENT,
        DB_COLLECTOR,
        @Deprecated RUBY_APP_AGENT,
        SIM_MACHINE_AGENT,
        @Deprecated APM_MACHINE_AGENT,
        SERVICE_AVAIL_MACHINE_AGENT,
        APM_APP_AGENT,
        ANALYTICS_AGENT,
        GOLANG_SDK,
        WMB_AGENT,
        NETVIZ_AGENT;
}
