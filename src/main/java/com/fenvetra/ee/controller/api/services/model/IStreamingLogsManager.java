/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.fenvetra.ee.controller.api.services.model;

public interface IStreamingLogsManager
{

}
