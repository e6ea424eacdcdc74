/*
 * Single-method interface that takes an object reference to touch.
 */
package com.appdynamics.platform.services.entitystore;

import com.appdynamics.platform.services.common.dto.CommonModel;

public interface EntityPurger {

    public void touchEntity(CommonModel.ObjectReference reference);
}
