/*
 * Runs application configuration imports from uploaded files and writes their bulk rows to MySQL.
 * batchImportUploadedApplication stores a progress entry in the shared batch import cache under
 * the file token and submits a BatchImportTask to the named executor. Callers then poll
 * getApplicationProgressDetails with the same token until the entry reaches a finished state.
 * persistBatchData streams prepared byte buffers into the database in its own transaction.
 * setIdsFromHibernate assigns ids to new entities, and generateEntitiesForBatchImport builds
 * entities from DTOs by reflection.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mysql.cj.jdbc.JdbcStatement;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportStatus;
import com.fenvetra.ee.controller.api.dto.ConfigurationBatchImportType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationBatchImportManager;
import com.fenvetra.ee.controller.batchimport.ApplicationProgressDetails;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.batchimport.ApplicationBatchImportCache;
import com.fenvetra.ee.controller.beans.batchimport.Task.BatchImportTask;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.MySQLBatchWrapper;
import com.fenvetra.ee.controller.config.xml.ApplicationReader;
import com.fenvetra.ee.controller.config.xml.ApplicationReaderFactory;
import com.fenvetra.ee.controller.config.xml.JULWrapper;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.naming.NamingException;
import javax.sql.DataSource;

@Stateless
@Local({IApplicationBatchImportManager.class, IApplicationBatchImportManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class ApplicationBatchImportManagerBean  extends AControllerSessionBean
        implements IApplicationBatchImportManagerInternal {
    // Qualifier that selects the injected executor below; the same string must be used wherever
    // that executor is bound.
    public final static String BATCH_IMPORT = "batch-import";

    private static final Logger logger = Logger.getLogger(ApplicationBatchImportManagerBean.class.getName());

    @Inject
    private IMetadataCache rulesCache;

    @Inject
    private ApplicationReaderFactory applicationReaderFactory;

    // Progress map keyed by file token; it is written by batchImportUploadedApplication and
    // batchImportApplication, and read and pruned by getApplicationProgressDetails.
    @Inject
    private ApplicationBatchImportCache batchImportCache;

    //Batch import datasource
    @Inject @ControllerDataSource
    private DataSource dataSource;

    // Background imports run here, so batchImportUploadedApplication returns before any import
    // work is done.
    @Inject @Named(BATCH_IMPORT)
    private ExecutorService batchImportExecutor;

    // NEVER means an EJB caller that already has an active transaction gets an exception instead
    // of this method running.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public String[] getApplicationConfigElements(String fileToken) throws Exception {

        ApplicationReader appReader = null;
        File fileUploadContents = null;
        try {
            appReader = applicationReaderFactory.createApplicationReader(null, null, new HashMap<>(),
                    new JULWrapper(logger));
            // The token is resolved to the uploaded file, and the reader lists the configuration
            // elements found in it. A NamingException becomes an InternalServerException; every
            // other failure becomes an IllegalOperationException.
            fileUploadContents = FileManagerBean.getFileUploadContents(fileToken);
            return appReader.getApplicationConfigElements(new FileInputStream(fileUploadContents));
        } catch (NamingException e) {
            throw new InternalServerException("Internal error during import", e);
        } catch (Exception ex) {
            throw new IllegalOperationException("Unable to import application", ex);
        }
    }

    @Override
    public Object getApplicationProgressDetails(String fileToken) {

       // A null return means no entry exists for this token. That covers an unknown token and a
       // finished import that was already reported.
       Optional<ApplicationProgressDetails> applicationProgessDetailsForFileToken = batchImportCache
                .getApplicationProgessDetailsForFileToken(fileToken);

        if (applicationProgessDetailsForFileToken.isPresent()) {
            ApplicationProgressDetails applicationProgressDetails = applicationProgessDetailsForFileToken.get();

            // A finished entry is removed after it is read, so its final status is returned
            // exactly once. For example, the first poll after FINISHED_WITH_ERRORS returns the
            // details, and the next poll returns null.
            if (ConfigurationBatchImportStatus.FINISHED.name().equals(applicationProgressDetails.getImportStatus()) ||
                    ConfigurationBatchImportStatus.FINISHED_WITH_ERRORS.name().equals(applicationProgressDetails.getImportStatus())) {
                batchImportCache.removeApplicationImportProgressFromCache(fileToken);
            }

            return applicationProgressDetails;
        }

        return null;
    }

    // The caller must hold CREATE_APPLICATIONS on the account. Any failure, including a permission
    // failure, is rethrown as IllegalOperationException.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void batchImportUploadedApplication(String applicationName, String fileToken, boolean existingApp,
                                                       String[] typesToImport, Long appId) throws ServerException {

        try {
            permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_APPLICATIONS, true);

            ApplicationReader appReader = applicationReaderFactory.createApplicationReader(null, null, new HashMap<>(),
                    new JULWrapper(logger));

            ConfigurationBatchImportType[] types = new ConfigurationBatchImportType[typesToImport.length];
            for (int index = 0; index < typesToImport.length; index++) {
                // Enum.valueOf throws for a name that is not a ConfigurationBatchImportType
                // constant, so one bad entry aborts the whole request before anything is cached or
                // submitted.
                types[index] = Enum.valueOf(ConfigurationBatchImportType.class, typesToImport[index]);

            }

            // For an existing application, the supplied name is replaced by the name held in the
            // metadata cache for appId.
            if (existingApp == true) {
                ApplicationProto.Application application = rulesCache.getApplicationById(appId);
                applicationName = application.getName();
            }

            ApplicationProgressDetails details = new ApplicationProgressDetails();
            details.setApplicationName(applicationName);
            details.initElementStatusMap(types);
            // The entry is cached before the duplicate check, so the reader can record an error on
            // this token and a poller sees why nothing ran.
            batchImportCache.addToFileTokenAppProgressMap(fileToken, details);
            if (checkIfApplicationIsInImportAlready(applicationName, fileToken, appReader)) {
              return;
            }
            Callable appBatchImportTask = new BatchImportTask(appReader, fileToken, applicationName, appId, existingApp, types);
            // The returned Future is not kept; outcome and progress reach callers only through the
            // cache entry.
            batchImportExecutor.submit(appBatchImportTask);

        } catch (Exception ex) {
            throw new IllegalOperationException("Unable to import application", ex);
        }
    }

    // Returns true when the reader's check throws. In that case it logs the message and marks this
    // token's progress as finished with that error. A null or blank name skips the check and
    // returns false.
    private boolean checkIfApplicationIsInImportAlready(String applicationName, String fileToken, ApplicationReader appReader) {

        boolean isImportInProgress = false;
        if (null != applicationName && !applicationName.trim().isEmpty()) {
            try {
                appReader.checkIfApplicationIsInImportAlready(applicationName);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "APPLICATION_BATCH_IMPORT_LOG:<ERROR>: " + e.getMessage());
                appReader.updateFinalBatchImportProgressDetails(fileToken,true,e.getMessage());
                isImportInProgress = true;
            }
        }
        return isImportInProgress;
    }

    // Runs the import synchronously from a file path instead of an upload token. Its progress
    // entry is keyed by "testFile" followed by the application name. The value the reader returns
    // is passed back unchanged.
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public long batchImportApplication(String filePath, String applicationName, long appId,
                                       ConfigurationBatchImportType[] typesToImport) throws ServerException {

        ApplicationReader appReader = null;
        try {
            appReader = applicationReaderFactory.createApplicationReader(null, null, new HashMap<>(),
                    new JULWrapper(logger));
            ApplicationProgressDetails details = new ApplicationProgressDetails();
            details.setApplicationName(applicationName);
            details.initElementStatusMap(typesToImport);
            batchImportCache.addToFileTokenAppProgressMap("testFile"+ applicationName, details);
            return appReader.batchImportAppFromXml(filePath, applicationName, appId, typesToImport);
        } catch (NamingException e) {
            throw new InternalServerException("Internal error during import", e);
        } catch (Exception ex) {
            throw new IllegalOperationException("Unable to import application", ex);
        }
    }

    // REQUIRES_NEW gives the writes a transaction separate from any caller's. Any failure is
    // wrapped in an InternalServerException whose message says the transaction is rolled back.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void persistBatchData(Collection<MySQLBatchWrapper> dtos) throws ServerException{

        Connection conn = null;
        try {
            conn = dataSource.getConnection();
            for(MySQLBatchWrapper dto : dtos ) {
                // Wrappers without buffers are skipped; each buffer of the other wrappers is
                // written with that wrapper's SQL.
                if (dto.getByteBuffers() != null) {
                    batchInsertData(dto, conn);
                }
            }
        } catch (Exception e) {
            throw  new InternalServerException("APPLICATION_BATCH_IMPORT_LOG:<ERROR>: RollBack Transaction: "+
                    e.getMessage(), e);
        }
        finally{
            // Closing happens on both success and failure paths.
            closeConnection(conn);
        }
    }

    private void closeConnection(Connection conn){
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            // A close failure is only logged, so it never replaces an exception already thrown by
            // persistBatchData.
            logger.log(Level.WARNING, "APPLICATION_BATCH_IMPORT_LOG:<ERROR>: Unable to close acquired connection, possible leak");
        }
    }



    private void batchInsertData(MySQLBatchWrapper batchData, Connection conn) throws Exception {

        List<ByteBuffer> buffers =batchData.getByteBuffers();
        for (ByteBuffer byteBuffer : buffers) {
               writeBuffer(byteBuffer, batchData.getSql(), conn);
        }
    }

    // Runs one statement per buffer and closes it through try-with-resources.
    private static void writeBuffer(ByteBuffer buffer, String sql, Connection conn) throws Exception {


        try (Statement stmt = conn.createStatement()) {

            // Only bytes before the buffer's position are sent. For example, a buffer of capacity
            // 4096 whose position is 300 streams 300 bytes. array() needs a heap buffer that is
            // not read-only.
            ByteArrayInputStream bIn = new ByteArrayInputStream(buffer.array(), 0, buffer.position());
            JdbcStatement mysqlStmt = PerfDataUtils.unwrapMySQLStatement(stmt);
            // Connector/J supplies this stream as the data for a LOCAL INFILE load run by the
            // statement, in place of reading a client file.
            mysqlStmt.setLocalInfileInputStream(bIn);
            stmt.executeUpdate(sql);

        }
    }

    // Entities with a null or zero id get a new id; entities with any other id are left unchanged.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public <T extends AEntity> void setIdsFromHibernate(Collection<T> aEntities) {

        Long id =null;

        for(T aEntity : aEntities) {
            if (aEntity.getId() == null || aEntity.getId() ==0) {
                // The exact class is compared, so a subclass of ApplicationComponentEntity takes
                // the generic sequence path instead of the tier id path.
                if (aEntity.getClass() == ApplicationComponentEntity.class) {
                    id = ApplicationComponentManagerBean.getNextAvailableTierID(getEntityManager());
                } else {
                    id = AEntity.getNextSequenceId(aEntity.getClass(), getEntityManager());
                }
                aEntity.setId(id);
            }
        }
    }

    // Each DTO yields one new entity, built with the shared superEntity. An empty collection
    // returns an empty list.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public <T extends AEntity, E extends APersistentObject> Collection<T> generateEntitiesForBatchImport(Collection<E> dtoObjects,
                                                                                                         Class entityClass, Optional superEntity) throws ServerException{

         Collection<T> entities = new ArrayList<>();

        try {

            for (E dto : dtoObjects) {
                 // entityClass needs a public no-argument constructor, and the unchecked cast to T
                 // is not verified here.
                 T entity = (T)entityClass.getConstructor().newInstance();
                entity.generateFromDTOForBatchImport(dto,getEntityManager(),superEntity);
                entities.add(entity);
            }

        }catch (Exception e) {
            // A failure on any DTO discards all entities built so far; the message names only the
            // entity class.
            throw new InternalServerException("Not able to generate Entity for class:" + entityClass.getSimpleName() +
                    " during Batch Import");
        }
        return entities;
    }

}
