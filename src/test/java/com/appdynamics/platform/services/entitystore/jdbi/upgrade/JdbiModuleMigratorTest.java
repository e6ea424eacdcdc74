/*
 * Tests JdbiModuleMigrator in two ways. The first drives migrateModule against a mocked upgrade
 * and checks that each UpgradeState reaches the matching upgrade method. The second drives main
 * end to end with string arguments, instantiating TestModuleUpgrade by class name. The main test
 * has no assertions, so it passes as long as no exception escapes.
 */
package com.appdynamics.platform.services.entitystore.jdbi.upgrade;

import com.appdynamics.platform.migrations.UpgradeState;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiConfiguration;

import java.util.Calendar;
import java.util.Date;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

public class JdbiModuleMigratorTest {

  private BaseJdbiEntityStoreUpgrade upgrade;
  private JdbiConfiguration configuration;

  /**
   * Runs before each test method, so every test gets fresh mocks and the times(1) counts start
   * from zero.
   */
  @BeforeMethod
  public void setup() {
    upgrade = mock(BaseJdbiEntityStoreUpgrade.class);
    configuration = mock(JdbiConfiguration.class);
  }

  @Test
  public void testModuleMigratorApi() {
    JdbiModuleMigrator.migrateModule(upgrade, UpgradeState.CLEAN, configuration, new Date().getTime());
    // Verification counts every call on the mock so far, and each state is passed once, so
    // times(1) holds for clean, rollback and upgrade in turn.
    verify(upgrade, times(1)).clean(configuration);
    JdbiModuleMigrator.migrateModule(upgrade, UpgradeState.ROLLBACK, configuration, new Date().getTime());
    // The rollback target is verified only as some Calendar, since the millisecond time passed in
    // reaches the upgrade as a Calendar.
    verify(upgrade, times(1)).rollback(eq(configuration), any(Calendar.class));
    JdbiModuleMigrator.migrateModule(upgrade, UpgradeState.UPGRADE, configuration, new Date().getTime());
    verify(upgrade, times(1)).upgrade(configuration);
  }

  @Test
  public void testModuleMigratorMain() {
    // Arguments in order: upgrade class name, state name, schema, two further connection strings,
    // the JDBC URL and a millisecond timestamp. The whole sequence runs upgrade, rollback, clean
    // and then upgrade again.
    String[] args = new String[] {
        TestModuleUpgrade.class.getName(),
        UpgradeState.UPGRADE.name(),
        "entitystore_test", "controller", "controller",
        "jdbc:mysql://localhost:3306?nullNamePatternMatchesAll=true",
        String.valueOf(new Date().getTime())
    };
    JdbiModuleMigrator.main(args);
    args = new String[] {
        TestModuleUpgrade.class.getName(),
        UpgradeState.ROLLBACK.name(),
        "entitystore_test", "controller", "controller",
        "jdbc:mysql://localhost:3306?nullNamePatternMatchesAll=true",
        String.valueOf(new Date().getTime())
    };
    JdbiModuleMigrator.main(args);
    args = new String[] {
        TestModuleUpgrade.class.getName(),
        UpgradeState.CLEAN.name(),
        "entitystore_test", "controller", "controller",
        "jdbc:mysql://localhost:3306?nullNamePatternMatchesAll=true",
        String.valueOf(new Date().getTime())
    };
    JdbiModuleMigrator.main(args);
    args = new String[] {
        TestModuleUpgrade.class.getName(),
        UpgradeState.UPGRADE.name(),
        "entitystore_test", "controller", "controller",
        "jdbc:mysql://localhost:3306?nullNamePatternMatchesAll=true",
        String.valueOf(new Date().getTime())
    };
    JdbiModuleMigrator.main(args);
  }
}
