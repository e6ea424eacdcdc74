package com.fenvetra.ee.controller.beans.manage;

import javax.ejb.Local;

/**
 * Internal interface used by timer scheduled tasks
 */
@Local
public interface IMachineStateChecker { // NOSONAR
	
	/**
	 * There are no arguments, no result and no checked exception, so timer callers cannot tell
	 * from the return what was removed.
	 */
	void deleteDummyApplicationComponentNodes();
	
}
