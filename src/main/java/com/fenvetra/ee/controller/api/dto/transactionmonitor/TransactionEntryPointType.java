package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The entry point types with a fixed constant; newer types are known only by their strings.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum TransactionEntryPointType {
    SERVLET,
    STRUTS_ACTION,
    SPRING_BEAN,
    EJB,
    JMS,
    WEB_SERVICE,
    POJO,
    ASP_DOTNET,
    ASP_DOTNET_WEB_SERVICE,
    DOTNET_REMOTING,
    WCF,
    DOTNET_JMS,
    POCO
}
