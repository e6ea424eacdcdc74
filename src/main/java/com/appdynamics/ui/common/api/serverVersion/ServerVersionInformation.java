/*
 * Holds the server's build number, version and schema version as plain public strings for
 * code-generated UI use.
 */
package com.appdynamics.ui.common.api.serverVersion;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class ServerVersionInformation
{
    public String buildNumber;
    public String version;
    public String schemaVersion;
}
