/*
 * Context for a custom action: execution directory, executable name, command list and content
 * bytes.
 */
package com.appdynamics.actionaas.model;

public interface CustomActionExecutionContext extends ActionContext {

    boolean isRemote();

    String getRequestID();

    String getExecDir();

    void getCommandList();

    void setBytes(byte[] content);

    void setRemote(boolean remote);

    Object getExecName();
}
