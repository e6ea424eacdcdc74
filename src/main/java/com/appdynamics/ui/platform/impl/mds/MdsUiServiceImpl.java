package com.appdynamics.ui.platform.impl.mds;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.ui.api.platform.mds.MdsAccount;
import com.appdynamics.ui.api.platform.mds.MdsUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts the metadata services keep and the ids they give the controller's entities.
 */
public class MdsUiServiceImpl extends AUiService implements MdsUiService {

    /**
     * Each account with its controller id, or 0 for one the controller has no account for.
     */
    @Override
    public List<MdsAccount> getAllMdsAccounts() throws ServerException {
        MdsMappingRowManager mappings = getUIServiceLocator().getMdsMappingRowManager();
        List<MdsAccount> accounts = new ArrayList<>();
        for (Model.Account account : getUIServiceLocator().getMdsAccountService().getAllAccounts()) {
            MdsAccount mdsAccount = new MdsAccount();
            Long controllerId = mappings.getControllerIdByMdsGuid(account.getObjectReference().getId());
            if (controllerId != null) {
                mdsAccount.setId(controllerId);
            }
            mdsAccount.setName(account.getName());
            mdsAccount.setGlobalAccountName(account.getGlobalAccountName());
            accounts.add(mdsAccount);
        }
        return accounts;
    }

    /**
     * The ids of the application and of the node in the metadata services, in that order.
     */
    @Override
    public List<String> getApplicationAndNodeMdsIds(long applicationId, long nodeId) throws ServerException {
        MdsMappingRowManager mappings = getUIServiceLocator().getMdsMappingRowManager();
        List<String> ids = new ArrayList<>(2);
        ids.add(mappings.getMdsGuidForEntity(EntityType.APPLICATION, applicationId));
        ids.add(mappings.getMdsGuidForEntity(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
        return ids;
    }
}
