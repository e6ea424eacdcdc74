/*
 * Local EJB contract, extending the public war room manager and config object listener, for
 * purging inactive war rooms and checking security tokens. It also looks up a WarRoomEntity by
 * token or by custom dashboard id, and its AS3CodeGen annotation sets exclude to true.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IWarRoomManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.WarRoomEntity;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IWarRoomManagerInternal extends IWarRoomManager, IConfigObjectListener {

    void purgeInactiveWarRooms();
    void ensureSecurityTokenIsValid(String warRoomId, String securityToken) throws ServerException ;
    WarRoomEntity validateSecurityTokenAndReturnOwningWarRoom(String securityToken) throws ServerException ;
    WarRoomEntity findWarRoomByCustomDashboardId(Long customDashboardId) throws ServerException;
}
