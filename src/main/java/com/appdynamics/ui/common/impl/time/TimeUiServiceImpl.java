package com.appdynamics.ui.common.impl.time;

import com.appdynamics.ui.common.api.time.TimeUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The controller's clock, for the UI to line its time ranges up with the server.
 */
public class TimeUiServiceImpl extends AUiService implements TimeUiService {

    /**
     * The current time in milliseconds, or formatted with the given date pattern when one is
     * given.
     */
    @Override
    public String getControllerTime(String format) throws ServerException {
        long now = ClockUtils.getCurrentTime();
        if (format == null || format.isEmpty()) {
            return String.valueOf(now);
        }
        return new SimpleDateFormat(format).format(new Date(now));
    }
}
