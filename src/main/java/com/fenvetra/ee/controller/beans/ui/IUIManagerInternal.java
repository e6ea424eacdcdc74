package com.fenvetra.ee.controller.beans.ui;

import com.fenvetra.ee.controller.api.services.ui.IUIManager;

import javax.ejb.Local;

/**
 * @see IUIManager
 */
@Local
public interface IUIManagerInternal extends IUIManager
{

}
