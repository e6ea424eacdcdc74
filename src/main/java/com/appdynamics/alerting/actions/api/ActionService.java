/*
 * An application-scoped store of alert actions. It creates and updates actions from DTOs, looks
 * them up by application or by ids, deletes them by ids, and imports them from a stream or exports
 * them to a writer. Import and export report progress through a java.util.logging Logger.
 */
package com.appdynamics.alerting.actions.api;

import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.io.InputStream;
import java.io.Writer;
import java.util.logging.Logger;

public interface ActionService {

    Action createAction(Action action);

    Action updateAction(Action action);

    Action[] getActionsForApplication(long appId) throws ServerException;

    /**
     * Refuses actions that a policy still runs.
     */
    void deleteActions(long[] ids) throws ServerException;

    Action[] getActionsByIds(long[] actionIds);

    String importActions(Application application, InputStream inputStream, Logger logger) throws ServerException;

    void exportActions(long applicationId, Writer writer, Logger logger, long... actionIds) throws ServerException;
}
