/*
 * Assembles a default application configuration entity in memory, without touching any database.
 * get gives each agent language a new call graph entity and an error configuration entity, and
 * adds an EUM configuration and the production instrumentation level. It also attaches one
 * business transaction configuration built by the private helpers. Those helpers nest:
 * getBusinessTransactionConfigurationEntity calls getBtRequestThresholds, which calls
 * getRequestThreshold once and reuses that threshold for all four threshold slots it fills.
 */
package com.appdynamics.platform.apm.model;

import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.PercentileConfiguration;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.ApplicationConfigurationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionConfigurationEntity;
import com.fenvetra.ee.controller.entity.CallGraphConfigurationEntity;
import com.fenvetra.ee.controller.entity.DotNetErrorConfigurationEntity;
import com.fenvetra.ee.controller.entity.EUMConfigurationEntity;
import com.fenvetra.ee.controller.entity.ErrorConfigurationEntity;
import com.fenvetra.ee.controller.entity.NodeJsErrorConfigurationEntity;
import com.fenvetra.ee.controller.entity.PhpErrorConfigurationEntity;
import com.fenvetra.ee.controller.entity.PythonErrorConfigurationEntity;
import com.fenvetra.ee.controller.entity.RubyErrorConfigurationEntity;

public class ApplicationConfigurationFactory {

    /**
     * @return a new default ApplicationConfigurationEntity
     */
    public static ApplicationConfigurationEntity get() throws ServerException {
        ApplicationConfigurationEntity entity = new ApplicationConfigurationEntity();
        entity.setCallGraphConfiguration(new CallGraphConfigurationEntity());

        // The same configuration object is assigned to both the background and the default
        // transaction slots. The two share one instance, so a change made through either getter
        // shows up in the other.
        BusinessTransactionConfigurationEntity btcEntity = getBusinessTransactionConfigurationEntity();
        entity.setDefaultBackgroundTransactionConfiguration(btcEntity);
        entity.setDefaultTransactionConfiguration(btcEntity);
        // Each language gets its own new call graph entity rather than a shared one, so they can
        // be edited independently of each other.
        entity.setDotNetCallGraphConfiguration(new CallGraphConfigurationEntity());
        entity.setDotNetErrorConfiguration(new DotNetErrorConfigurationEntity());
        entity.setCallGraphConfiguration(new CallGraphConfigurationEntity());
        entity.setErrorConfiguration(new ErrorConfigurationEntity());
        entity.setNodeJSCallGraphConfiguration(new CallGraphConfigurationEntity());
        entity.setNodeJSErrorConfiguration(new NodeJsErrorConfigurationEntity());
        entity.setEumConfiguration(new EUMConfigurationEntity());
        entity.setPhpCallGraphConfiguration(new CallGraphConfigurationEntity());
        entity.setPhpErrorConfiguration(new PhpErrorConfigurationEntity());
        entity.setPythonCallGraphConfiguration(new CallGraphConfigurationEntity());
        entity.setPythonErrorConfiguration(new PythonErrorConfigurationEntity());
        entity.setRubyCallGraphConfiguration(new CallGraphConfigurationEntity());
        entity.setRubyErrorConfiguration(new RubyErrorConfigurationEntity());
        entity.setInstrumentationLevel(InstrumentationLevel.PRODUCTION);

        return entity;
    }

    private static BusinessTransactionConfigurationEntity getBusinessTransactionConfigurationEntity() throws IllegalObjectStateException {
        BusinessTransactionConfigurationEntity entity = new BusinessTransactionConfigurationEntity();

        BTRequestThresholds thresholds = getBtRequestThresholds();
        entity.setRequestThresholds(thresholds);

        return entity;
    }

    private static BTRequestThresholds getBtRequestThresholds() {
        BTRequestThresholds thresholds = new BTRequestThresholds();
        // One RequestThreshold instance backs four settings: starting-node slow, starting-node
        // extremely slow, continuing-segment slow and exit-call slow. All four therefore start out
        // identical (standard deviation at 1.0), and mutating one later mutates all of them.
        RequestThreshold threshold = getRequestThreshold();

        thresholds.setStartingNodeSlowThreshold(threshold);
        thresholds.setStartingNodeExtremelySlowThreshold(threshold);
        thresholds.setContinuingSegmentSlowThreshold(threshold);
        thresholds.setExitCallSlowThreshold(threshold);

        // Percentile and stall settings are left at whatever their no-argument constructors
        // produce.
        PercentileConfiguration pc = new PercentileConfiguration();
        thresholds.setPercentileConfig(pc);

        StallConfiguration sc = new StallConfiguration();
        thresholds.setStallConfig(sc);
        return thresholds;
    }

    private static RequestThreshold getRequestThreshold() {
        RequestThreshold rt = new RequestThreshold();
        // Besides the standard-deviation type and its threshold of 1.0, the percentage evaluation
        // minutes field is also filled with 100 rather than left unset.
        rt.setEvaluationType(ThresholdEvaluationType.STANDARD_DEVIATION);
        rt.setPercentageThresholdEvaluationMinutes(100);
        rt.setStandardDeviationThreshold(1.0F);
        return rt;
    }

}
