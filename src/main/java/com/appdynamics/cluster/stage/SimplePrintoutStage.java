/*
 * Logs the string form of each input at info level and returns the same object unchanged, so it
 * can sit anywhere in a pipeline.
 */
package com.appdynamics.cluster.stage;

import com.appdynamics.cluster.pipeline.Stage;
import com.appdynamics.cluster.pipeline.StageException;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SimplePrintoutStage implements Stage {

	@Override
	public void init() {
		// no-op
	}

	@Override
	public Object process(final Object object) throws StageException {
		final String msg = "Object in printout stage: " + object.toString();
		log.info(msg);
		return object;
	}

	@Override
	public void release() {
		// no-op
	}

}
