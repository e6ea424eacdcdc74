/*
 * Loads machine records by id. Inside a REQUIRED transaction it fetches the entities for the
 * requested ids from the machine DAO and converts each one to its protobuf form. The result is
 * keyed by the id read from each converted proto. Null or empty input returns an empty map without
 * a query. Any error during lookup or conversion is logged as a warning and leaves a partial or
 * empty result instead of propagating.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.ISimMachineEntityToSimMachineProtoConverter;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.TransactionAttributeType;

@Singleton
public class SimMachineValueLoader implements ValueLoader<Long, SimMachineProto.SimMachine> {
  private static Logger logger = Logger.getLogger(SimMachineValueLoader.class.getName());
  private final IPersistenceManager persistenceManager;
  private final ISimMachineDao simMachineDao;
  private final ISimMachineEntityToSimMachineProtoConverter simMachineEntityToProtoConverter;

  public SimMachineValueLoader(ISimMachineDao dao, IPersistenceManager persistenceManager, ISimMachineEntityToSimMachineProtoConverter simMachineEntityToProtoConverter) {
    this.persistenceManager = persistenceManager;
    this.simMachineDao = dao;
    this.simMachineEntityToProtoConverter = simMachineEntityToProtoConverter;
  }

  public Map<Long, SimMachineProto.SimMachine> load(final Set<Long> simMachineIds) {
    return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<Long, SimMachineProto.SimMachine>, RuntimeException>() {
      public Map<Long, SimMachineProto.SimMachine> call() {
        // A new map is built per call. Ids the DAO does not return are simply absent from it, not
        // mapped to null.
        Map<Long, SimMachineProto.SimMachine> ret = new HashMap<Long, SimMachineProto.SimMachine>();
        if (simMachineIds == null || simMachineIds.isEmpty()) {
          return ret;
        }

        try {
          List<SimMachineEntity> simMachineEntities = simMachineDao.findBySimMachineIds(simMachineIds);
          for (SimMachineEntity simMachineEntity : simMachineEntities) {
            // Null elements in the DAO's list are skipped rather than converted.
            if (simMachineEntity != null) {
              SimMachineProto.SimMachine simMachineProto = simMachineEntityToProtoConverter.simMachineEntityToProto(simMachineEntity);
              // The key comes from the proto rather than from the requested id, so this relies on
              // the converter carrying the entity's id into the proto.
              ret.put(simMachineProto.getId(), simMachineProto);
            }
          }
        } catch (Throwable t) {
          // Catching Throwable also absorbs Errors. Entries put before a failure are kept, so a
          // failure midway returns a partial map. Only the message is logged, not the stack trace.
          logger.log(Level.WARNING, "Exception occurred: " + t.getMessage());
        }
        return ret;
      }
    });
  }
}
