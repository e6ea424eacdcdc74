/*
 * Queues events submitted by callers and dispatches each one to the handlers registered for its
 * exact runtime class, keeping its handler registry, queue and executor arrays in static state
 * shared by every bean instance. Submission splits events into asynchronous ones, which are
 * queued, and synchronous ones, which run their before-handle step inside the caller's transaction
 * and their handle step after a successful commit. A periodic call to processEvents drains up to
 * one batch from the queue and hands each event to a single-threaded executor chosen from its
 * account id, or runs it inline when sharding is off. init must run before processEvents in
 * sharded mode, because it builds the executor and metric arrays that processEvents and
 * EventProcessorTask index into.
 */
package com.fenvetra.ee.controller.beans.events;

import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyAccountLifeCycleEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyAcnEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyAddEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyApplicationComponentEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyBackendEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyBtEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyDbServerEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyInfoPointEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyJmxHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyMachineInstanceEventHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyMetricHandler;
import com.appdynamics.alerting.healthrules.metadata.event.handlers.PolicyMobileApplicationEventHandler;
import com.appdynamics.apm.federation.impl.FederationAccountLifecycleEvent;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.pi.event.handlers.AnomalyDetectionACNEventHandler;
import com.appdynamics.pi.event.handlers.AnomalyDetectionMachineEventHandler;
import com.appdynamics.pi.event.handlers.AnomalyDetectionRuleBtEventHandler;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.cache.MonitoredConcurrentLinkedQueue;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.RuntimeExecutorConfig;
import com.appdynamics.sim.controller.biz.event.handlers.SimContainerShortLivedMetricEventHandler;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.events.IEventBus;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.federation.FederationAccountLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.entitycache.ACNLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.manage.entitycache.AccountLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.manage.entitycache.ApplicationMetricTreeEventHandlerEntityCache;
import com.fenvetra.ee.controller.beans.manage.entitycache.BTMetricTreeEventHandlerEntityCache;
import com.fenvetra.ee.controller.beans.manage.entitycache.MachineLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricConfigMapEventHandler;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEventHandler;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.transaction.Status;

import org.slf4j.LoggerFactory;

/**
 * Accepts events submitted by clients and processes them.
 */
@Stateless
@Local( {
    // The bean is exposed under both local interfaces, so callers of the public event bus and
    // callers of the internal processor bus reach the same implementation.
    IEventBus.class, IEventProcessorBus.class
} )
@Interceptors(GuiceInterceptor.class)
public class EventProcessorBusBean extends AControllerSessionBean implements IEventProcessorBus
{
    // Shares its name with the slf4j logger that backs repetitiveLogger, so throttled and direct
    // messages go to the same logging category.
    private static final Logger logger = Logger.getLogger("com.appdynamics.EVENTS.PROCESSING");
    
    // Used for rate limiting potentially high volume logging messages from this class
    private static final long DEFAULT_CACHE_MAX_MESSAGE_COUNT = 5;
    // Turnover window in seconds: 5 * 60 = 300.
    private static final long DEFAULT_CACHE_TURNOVER_TIME_SECS = 5 * 60; // default: 5 Minutes
    // Upper bound on the number of distinct message entries the throttling logger tracks.
    private static final long DEFAULT_CACHE_MAX_ENTRY = 1000; // default max entry count: 1k

    // The %s is filled with a handler's simple class name, so each handler class reports its own
    // average handling time.
    private static final String HANDLE_EVENT_METRIC = "JVM|Event Handlers|%s|Process Time (ms)";
    
    // Handler failures are logged through this throttled logger, so one handler that fails on
    // every event does not flood the log.
    private static final RepetitiveMessageLogger repetitiveLogger = new RepetitiveMessageLogger(    ServiceMarker.CONTROLLER_BEANS,
                                                                                                    ModuleMarker.EVENTS_PROCESSING,
                                                                                                    LoggerFactory.getLogger("com.appdynamics.EVENTS.PROCESSING"),
                                                                                                    DEFAULT_CACHE_MAX_MESSAGE_COUNT,
                                                                                                    DEFAULT_CACHE_TURNOVER_TIME_SECS,
                                                                                                    DEFAULT_CACHE_MAX_ENTRY );
    // Caches the formatted metric name per handler simple name, so String.format runs only once
    // per name; two handler classes with the same simple name share one metric.
    private static final Map<String,String> eventHandlerMetrics = new ConcurrentHashMap<>();
    /**
     * When {@code true}, each event task is run on its executor and waited
     * for, instead of being submitted asynchronously.
     */
    public static volatile boolean PROCESS_EVENTS_IMMEDIATELY = false;
    
    /**
     * Flag indicates if events will be processed in different executors based on Account ID
     */
    private static volatile boolean EVENT_PROCESSOR_BUS_SHARDING_ENABLED = true;

	// The %d is the executor index, giving one wait-time metric per event processor executor.
	private static final String WAIT_TIME_METRIC = "JVM|Event|Event Bus|EventProcessorBusBean-%d Queue|Wait Time(ms)";
	// The %d is the executor index; processEvents reports each executor's backlog under this name
	// after every batch.
	private static final String SIZE_METRIC = "JVM|Event|Event Bus|EventProcessorBusBean-%d Queue|Count";
    
    /**
     * A registry of event handlers. The key identifies the event type (not a
     * subtype). The value is the list of event handlers that handle that
     * specific event type. Multi-threaded access for read and modification is
     * supported.
     */
    private static final ConcurrentHashMap<Class<? extends IEvent>,List<IEventHandler>> eventHandlerRegistry = new ConcurrentHashMap<>();      

    /**
     * No other object except {@code EventProcessorBusBean} uses this lock
     */
    private static final Object eventProcessingLock = new Object();
    
    /**
     * Event queue submitted by clients. Multi-threaded enqueueing and
     * dequeueing is supported.
     */
    private static final MonitoredConcurrentLinkedQueue<IEvent> eventQueue = new MonitoredConcurrentLinkedQueue<IEvent>("Event Bus");
    
    // The accept flag is per thread and starts as true, so stopAcceptingEvents only silences
    // submissions made from the thread that called it.
    private static final ThreadLocal<Boolean> acceptEventsThreadLocal = ThreadLocal.withInitial(() -> true);
    
    // System property that overrides how many events one processEvents call may take from the
    // queue.
    private static final String EVENTBUS_PROCESSING_BATCH_SIZE_PROPERTY = "eventbus.processing.batch.size";
    // Read once at class load; with the property unset, each processEvents call handles at most
    // 10000 events.
    private static final int eventBusProcessingBatchSize = Integer.getInteger( EVENTBUS_PROCESSING_BATCH_SIZE_PROPERTY, 10000 );  

    // Used only to confirm that an application id exists before its events are processed.
    @EJB
    private IApplicationManagerInternal appManager;
    
    // Supplies the configured event handling thread count that init turns into the executor count.
    @EJB
    private IConfigurationManagerInternal configMgr;

    // Source of the named single-threaded executors and their runtime configs used for sharded
    // processing.
    @Inject
    private ExecutorRegistry executorRegistry;
    
    // Checked after each event in processAllEnqueuedEventsInParallel; the loop never clears it, so
    // a true value stops every later run until it is set back to false.
    private volatile static boolean abortProcessAllEnqueuedEventsInParallel;
    
    // When true, a handler failure is rethrown as a RuntimeException instead of only being logged
    // and recorded in the result.
    private volatile static boolean propagateOnBeforeHandleEventErrors = false;
    
    // Indexed by shard; the last slot serves events whose account id is -1.
    private static ExecutorService[] eventProcessorExecutors;
    
    // Parallel to eventProcessorExecutors; its queue sizes give each executor's backlog.
    private static RuntimeExecutorConfig[] eventProcessorExecutorConfigs;
    
    // Precomputed per-index wait-time metric names read by EventProcessorTask.
    private static String[] eventProcessorWaitTimeMetrics;
    
    // Precomputed per-index backlog metric names reported at the end of each sharded batch.
    private static String[] eventProcessorSizeMetrics;    
    
    // Any exception during registration is caught inside registerDefaultHandlers, so class
    // initialization itself does not fail.
    static
    {
        // Registers the default handlers once, when the class is initialized
        registerDefaultHandlers();
    }
    
    // Rebuilds all four static arrays with numOfThreads slots each, replacing whatever an earlier
    // init call stored.
    private void initialize(int numOfThreads) {
    	eventProcessorExecutors = new ExecutorService[numOfThreads];
    	eventProcessorExecutorConfigs = new RuntimeExecutorConfig[numOfThreads];
    	eventProcessorWaitTimeMetrics = new String[numOfThreads];
    	eventProcessorSizeMetrics = new String[numOfThreads];
    	// Slot i maps to the executor named "EventProcessorBusBean-i", so the arrays and the
    	// registry names stay aligned by index.
    	for(int i=0 ; i<numOfThreads ; i++) {
    		String executorName = "EventProcessorBusBean-"+ i;
	        // Registering only if absent means a repeated init reuses an executor already
	        // registered under the same name.
	        executorRegistry.registerExecutorIfAbsent(executorName, ExecutorConfig.singleThreadedExecutor());
	        eventProcessorExecutors[i] = executorRegistry.getExecutor(executorName);
	        eventProcessorExecutorConfigs[i] = executorRegistry.getRuntimeExecutorConfig(executorName); 
	    	eventProcessorWaitTimeMetrics[i] = String.format(WAIT_TIME_METRIC, i);
	    	eventProcessorSizeMetrics[i] = String.format(SIZE_METRIC, i);
    	}
    }

    // Runs without a transaction; the executors it prepares must exist before processEvents routes
    // any event in sharded mode.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
	public void init() {
    	// The additional executor (the last one) handles events that carry no account id.
    	int numOfThreads = configMgr.getEventHandlingThreadPoolSize() + 1;
    	
    	// For example, a configured pool size of 4 gives 5 executors: indexes 0 to 3 for account
    	// shards and index 4 for events without an account.
    	initialize(numOfThreads);
    	
        // Logs the total executor count, including the extra executor for account-less events.
        logger.log(Level.INFO,"ID000252: Started Event Process Executor with {0} threads.", numOfThreads);
    }
    
    // Read by callers that need to know whether handler failures will surface as exceptions.
    public static boolean isPropagateOnBeforeHandleEventErrors() {
        return propagateOnBeforeHandleEventErrors;
    }

    // Changes how every later handler failure is reported, for all threads.
    public static void setPropagateOnBeforeHandleEventErrors(boolean propagateOnBeforeHandleEventErrors) {
        EventProcessorBusBean.propagateOnBeforeHandleEventErrors = propagateOnBeforeHandleEventErrors;
    }

    
    // When false, processEvents handles each event inline on the calling thread instead of sending
    // it to an executor.
    public static void setEventProcessorBusShardingEnabled(boolean eventProcessorBusShardingEnabled) {
		EVENT_PROCESSOR_BUS_SHARDING_ENABLED = eventProcessorBusShardingEnabled;
	}

	// Only the current thread stops accepting; forceEnqueueEvent still gets through because it
	// skips this check.
	public static void stopAcceptingEvents()
    {
        acceptEventsThreadLocal.set( false );
        logger.info( "Event bus configured to stop accepting events" );
    }
    
    // Restores acceptance for the current thread only.
    public static void startAcceptingEvents()
    {
        acceptEventsThreadLocal.set( true );
        logger.info( "Event bus configured to start accepting events" );
    }
    
    // Returns the current thread's flag, which is true unless this thread called
    // stopAcceptingEvents.
    public static boolean isAcceptingEvents()
    {
        return acceptEventsThreadLocal.get();
    }
    
    /**
     * Automatically invoked by the class loader when the class is first referenced.
     */
    public static void registerDefaultHandlers() {
        
        // One try block covers all registrations, so the first failure skips every registration
        // after it while keeping those already made.
        try {
            
            //##-----------------------------------------------------------------------##
            //## IMPORTANT NOTE -
            //##
            //##      BE VERY WARY OF ADDING HANDLERS TO DEFAULT REGISTRATIONS
            //##        PARTICULARLY WHERE THEY DO FAN-OUT OF EVENTS
            //##-----------------------------------------------------------------------##
            
            // Obtain the Guice injector
            final Injector injector = GuiceEJBInjectorHolder.getInjector();
            // Supplies a set of metric tree handlers that are registered alongside the entity
            // cache handlers below.
            final MetricBrowserService metricBrowserService = getMetricBrowserService(injector);
            //##------------------------------------##
            //## Metric Tree Event Handler Registration Begin
 
            doRegisterHandler(new MachineLifecycleEventHandler());

            // Handlers for the same event type run in the order they are registered here, since
            // each registration appends to that type's list.
            doRegisterHandler(new ApplicationLifecycleEventHandler());

            doRegisterHandler(new ACNLifecycleEventHandler());

            doRegisterHandler(new MetricLifecycleEventHandler());
            
            doRegisterHandler(new AccountLifecycleEventHandler());

            doRegisterHandler(new ApplicationMetricTreeEventHandlerEntityCache());

            doRegisterHandler(new BTMetricTreeEventHandlerEntityCache());
            
            // Each handler from the metric browser service is added in the order the service
            // returns them.
            for(IEventHandler handler : metricBrowserService.getMetricTreeEventHandlers()) {
            	doRegisterHandler(handler);
            }
            
            //##------------------------------------##
            //## Policy Exec Event Handler Registration Begin
            doRegisterHandler(injector.getInstance(PolicyHandler.class));

            doRegisterHandler(injector.getInstance(PolicyBtEventHandler.class));

            doRegisterHandler(injector.getInstance(PolicyApplicationComponentEventHandler.class));

            doRegisterHandler(injector.getInstance(PolicyAcnEventHandler.class));

            doRegisterHandler(injector.getInstance(PolicyAddEventHandler.class));

            doRegisterHandler(injector.getInstance(PolicyMetricHandler.class));

            doRegisterHandler(injector.getInstance(PolicyJmxHandler.class));

            doRegisterHandler(injector.getInstance(PolicyMachineInstanceEventHandler.class));

            doRegisterHandler(injector.getInstance(PolicyMobileApplicationEventHandler.class));

            doRegisterHandler(new MetricConfigMapEventHandler());
            
            doRegisterHandler(injector.getInstance(PolicyAccountLifeCycleEventHandler.class));
            //##------------------------------------##
            
            //##------------------------------------##
            //## Sync Point Handling Registration Begin
            doRegisterHandler(new SyncPointEventHandler());
            // Registered right after the sync point handler, so for a shared event type it would
            // run second.
            doRegisterHandler(new BarrierPointEventHandler());
            
            //##------------------------------------##
            
            //## PI Exec Event Handler Registration Begin
            doRegisterHandler(injector.getInstance(PolicyInfoPointEventHandler.class));

            doRegisterHandler(injector.getInstance(PolicyDbServerEventHandler.class));

            doRegisterHandler(injector.getInstance(PolicyBackendEventHandler.class));
            //##------------------------------------##
            
            //## Agent Registration Handler Registration Begin
            // Support for agent registration
            doRegisterHandler(new AgentRegistrationEventHandler(injector));
            
            //## Configuration Change Event Handler Registration Begin
            // Support for configuration change events 
            doRegisterHandler(new ConfigurationChangeEventHandler());
            
            //## Federation Account Lifecycle Event Handler Registration Begin
            doRegisterHandler((IEventHandler<FederationAccountLifecycleEvent>) injector.getInstance(FederationAccountLifecycleEventHandler.class));
            //## Federation Account Lifecycle Event Handler Registration End

            doRegisterHandler(injector.getInstance(SimContainerShortLivedMetricEventHandler.class));

            // ## Anomaly Detection Handler Registration Begin
            doRegisterHandler(injector.getInstance(AnomalyDetectionRuleBtEventHandler.class));
            doRegisterHandler(injector.getInstance(AnomalyDetectionACNEventHandler.class));
            doRegisterHandler(injector.getInstance(AnomalyDetectionMachineEventHandler.class));
            //## Anomaly Detection Handler Registration End

        } catch( Exception e ) {
            // A failure here leaves later handlers unregistered, so their events are logged as
            // ignored when processed.
            logger.log(Level.SEVERE, "Error while registering default handlers", e);
        }
    }
    
    // Setting true stops processAllEnqueuedEventsInParallel after its current event; it stays set
    // until called again with false.
    public static void abortProcessAllEnqueuedEventsInParallel(boolean abort)
    {
    	EventProcessorBusBean.abortProcessAllEnqueuedEventsInParallel = abort;
    }

    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<IEventHandler> getRegisteredEventHandlers(Class<? extends IEvent> eventType)
    {
        // Returns null for a type with no registrations, and otherwise the registry's own list, so
        // changes to it affect dispatch.
        return eventHandlerRegistry.get(eventType);
    }
    
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void registerHandler(IEventHandler<? extends IEvent> eventHandler) throws ServerException {
        // Delegates to the static registration, so the new handler is visible to every bean
        // instance; registering the same handler twice makes it run twice per event.
        doRegisterHandler(eventHandler);
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void clearHandlerRegistry() {
        // Removes the default handlers too; afterwards every event is logged as ignored until
        // handlers are registered again.
        eventHandlerRegistry.clear();
        logger.info( "Event bus handler registry was cleared" );
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int numRegisteredHandlers() {
        // Counts registrations across all event types, so a handler registered for two types, or
        // twice for one, counts more than once.
        int numHandlers = 0;
        for (Collection<IEventHandler> handlers : eventHandlerRegistry.values()) {
            numHandlers += handlers.size();
        }
        return numHandlers;
    }
    
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void forceEnqueueEvent(IEvent event) {
        // Passes isForced as true, which skips the per-thread acceptance check but keeps the
        // synchronous and transactional handling.
        enqueueEventsInternal(Collections.singletonList( event), true );
    }
    
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void enqueueEvent(IEvent event) {
        // Wraps the single event so it goes through the same acceptance check and split as a list.
        enqueueEvents( Collections.singletonList( event ) );
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void enqueueEvents(List<IEvent> events) {
        // Not forced, so the call does nothing when the current thread has stopped accepting
        // events.
        enqueueEventsInternal( events, false );
    }

    // Splits events by handleSynchronously and then chooses a path by transaction state: with no
    // transaction, async events are queued and sync events fully handled at once; otherwise sync
    // events run only their before-handle step now, and a commit listener later queues the async
    // events and runs the handle step of the sync events.
    private void enqueueEventsInternal(final List<IEvent> events,
                                       boolean isForced ) {
        // Computed once so the anonymous listener below can use the same FINE decision after
        // commit.
        final boolean fine = logger.isLoggable( Level.FINE );
        // if the event bus is not accepting events then
        // this method is a no-op;
        if ( !isForced && !isAcceptingEvents() )
        {
            if ( fine )
            {
                logger.fine( "Event bus ignoring submitted events: " + events );
            }
            return;
        }
        
        // Both lists are sized to the input, since all events may land in either one.
        final ArrayList<IEvent> asyncEvents = new ArrayList<IEvent>( events.size() ); 
        final ArrayList<IEvent> syncEvents = new ArrayList<IEvent>( events.size() );
        for ( IEvent event : events )
        {
            // For example, a list with two async events and one sync event gives asyncEvents of
            // size 2 and syncEvents of size 1, keeping submission order inside each list.
            if ( event.handleSynchronously() )
            {
                syncEvents.add( event );
            }
            else
            {
                asyncEvents.add( event );
            }
        }
        
        // if this is ever executed outside of a transaction just enqueue the
        // async events, handle the sync events fully and return
        if ( getCurrentTransactionStatus() == Status.STATUS_NO_TRANSACTION )
        {
            if ( fine )
            {
                // Just for debugging, log the stack trace to help us spot the caller
                Exception e = new Exception();
                // The exception is built only to capture the caller's stack for the FINE log; it
                // is never thrown.
                e.fillInStackTrace();
                logger.log( Level.FINE, "Event(s) submitted to event queue outside of a transaction: " + events +
                                        "; WE LOG THE STACKTRACE ONLY TO SEE THE CALLER. THERE IS NO REAL EXCEPTION HERE.", e );
            }
            // Without a transaction, async events become visible to the queue consumers
            // immediately.
            eventQueue.addAll( asyncEvents );
            // Each sync event gets before-handle and handle in one pass, since no commit will
            // follow to trigger the second step.
            for ( IEvent event : syncEvents )
            {
                doProcessEvent( event, EVENT_HANDLING_BEHAVIOR.ALL_HANDLING );
            }
            return;
        }
        
        // run the before-handle step of the sync events inside the transaction
        for ( IEvent event : syncEvents )
        {
            // The before-handle step runs inside the caller's transaction, before commit.
            doProcessEvent( event, EVENT_HANDLING_BEHAVIOR.ONBEFORE_HANDLE_ONLY );
        }

        // if there is an active transaction then register the transaction
        // listener
        registerTransactionListener( new SuccessfulTransactionListener() {
            // Runs only after a successful commit, so on rollback the async events are never
            // queued and the sync events never reach their handle step.
            @Override
            protected void doSuccessfulAfterCompletion()
            {
                // This method will only get called on a successful transaction
                if ( fine )
                {
                    logger.fine( "Event(s) submitted to event queue post transaction commit: " + asyncEvents );
                }
                // The async events join the queue only after the data they describe has been
                // committed.
                eventQueue.addAll( asyncEvents );
                if ( fine )
                {
                    logger.fine( "Event(s) handled in-line post transaction commit: " + syncEvents );
                }
                // Collects whether every sync event was handled without failure; each event is
                // still processed even after one fails.
                boolean result = true;
                for ( IEvent event : syncEvents )
                {
                    boolean result1 = doProcessEvent( event, EVENT_HANDLING_BEHAVIOR.HANDLE_ONLY );
                    result = result && result1;
                }
                
                // Raises the failure only after all sync events have had their handle step.
                if (!result) {
                    throw new RuntimeException("There were errors during processing events.");
                }                
            }
        } );
    }

    // Runs outside any transaction; the sharded path relies on the executor arrays that init
    // built.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void processEvents() {
        // Reports the batch limit and the queue size before processing starts.
        if (logger.isLoggable( Level.FINER )) {
            logger.finer("ID000252: Event bus will process up to [" + eventBusProcessingBatchSize + "] events; current queue size: " + getEventQueueSize());
        }
        int numProcessed = 0;
        // Shares the lock with processAllEventsForApplication, so a batch dispatch and an
        // application drain never interleave.
        synchronized( eventProcessingLock )
        {
            IEvent event;
            // Holds the count of account shards; the last executor index equals this value and is
            // kept for account-less events.
            int size = eventProcessorExecutors.length -1;
            // Stops at the batch limit or when the queue is empty, whichever comes first, and the
            // remaining events wait for the next call.
            for ( int i = 0; i < eventBusProcessingBatchSize && ( event = eventQueue.poll() ) != null; i++ )
            {
            	// The sharding flag is read for every event, so a change during a batch takes
            	// effect from the next event.
            	if(EVENT_PROCESSOR_BUS_SHARDING_ENABLED) {	
            		long accountId = event.getAccountId();
            		// For example, with 5 executors, size is 4: account 10 goes to 10 % 4 = 2,
            		// account 7 to 3, and account -1 to index 4; each account keeps landing on the
            		// same executor, so its events run in queue order.
            		int executorIndex = accountId == -1? size : (int) accountId % size;
            		ExecutorService executor = eventProcessorExecutors[executorIndex];
            		// The task records its creation time, so the wait-time metric measures how
            		// long it sat in the executor's queue.
            		EventProcessorTask task = new EventProcessorTask(executorIndex, eventProcessor, event);
            		// The immediate mode blocks until the task finishes; an interrupt just ends
            		// the wait, and the task is not resubmitted.
            		if( PROCESS_EVENTS_IMMEDIATELY ) {
	                    try {
	                    	executor.invokeAll(Collections.singletonList(task));
	                    } catch (InterruptedException ignored) {
	                    }
            		}
            		else {
                        try {
                            // Each executor runs on one thread, so tasks for the same executor run
                            // one after another.
                            executor.submit(task);
                        } catch(Throwable t) {
                            // A rejected submission is logged and the event is dropped; it is
                            // still counted as processed.
                            logger.warning("ID000252: Failed to submit EventProcessorTask for event ["+event+"]");
                        }
            		}
            	}
            	else {
	                // Without sharding, the event is handled on this thread while the lock is
	                // held.
	                eventProcessor.processEvent( event );
	                
	                // Detaches entities after each event so the next one starts without entities
	                // left by this one.
	                detachAllEntitiesFromEntityManagerSession();
            	}
                
                numProcessed++;
            }
            // Reports every executor's backlog once per batch, including the account-less
            // executor.
            if(EVENT_PROCESSOR_BUS_SHARDING_ENABLED) {	
	            for(int ii=0 ; ii<eventProcessorExecutors.length ; ii++) {      
		            // The backlog is the number of tasks still waiting in that executor's queue at
		            // the moment of reading.
		            int currentEventProcessingBacklog = eventProcessorExecutorConfigs[ii].getQueue().size();
		            AgentReportingHelper.reportAverageMetric(eventProcessorSizeMetrics[ii], currentEventProcessingBacklog);
	            }
            }
        }
        if (logger.isLoggable( Level.FINER )) {
            logger.finer("ID000252: Event bus processed ["+numProcessed+"] events");
        }
    }

    /**
     * (non-Javadoc)
     * @see com.fenvetra.ee.controller.api.events.IEventBus#processEvent(com.fenvetra.ee.controller.api.
     *      events.IEvent)
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void processEvent(IEvent event) {
        // Runs before-handle and handle for each handler in one transaction, which
        // EventProcessorTask relies on when it calls this method.
        doProcessEvent(event, EVENT_HANDLING_BEHAVIOR.ALL_HANDLING);
    }

    /**
     * Processes all enqueued events in the calling thread until the queue is empty or processing is aborted.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void processAllEnqueuedEventsInParallel() {
        // Everything below runs on the calling thread, one event at a time, inside a single
        // required transaction.
        if (logger.isLoggable( Level.FINER )) {
            logger.finer("Process All Enqueued Events: Event bus thread will process all enqueued events until the event bus queue is empty; current queue size: " + getEventQueueSize());
        }
        int numProcessed = 0;
        // The first poll happens before the entity manager is obtained; an empty queue skips the
        // loop and logs zero.
        IEvent event = eventQueue.poll();
        
        // The same entity manager is reused for every event in the loop.
        EntityManager entityManager = getEntityManager();
        
        while (event != null) {
            
            // Flush and clear the persistence context before each event
            entityManager.flush();
            // The flush writes the previous event's changes first, so the clear does not lose
            // them.
            entityManager.clear();
            
            doProcessEvent(event, EVENT_HANDLING_BEHAVIOR.ALL_HANDLING);
            numProcessed++;

            // Pauses for 1 millisecond after every tenth event, at counts 10, 20, 30 and so on; an
            // interrupt only cuts the pause short.
            if (numProcessed%10==0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ignored) {                    
                }
            }
            
            // The check follows the event's processing, so an abort always lets the current event
            // finish.
            if (abortProcessAllEnqueuedEventsInParallel) {
                logger.warning("Process All Enqueued Events: Event bus processing thread aborted");
                break;
            }   
            // Events enqueued during the loop are polled too, so the loop ends only when the queue
            // is empty or the abort flag is set.
            event = eventQueue.poll();
        }
        logger.finer("Process All Enqueued Events: Event bus thread processed ["+numProcessed+"] events");
    }

    /**
     * Simply check and process the events queued to this event bus only 
     * if it is an event for the specified {@code applicationId} or an event without an application.
     * 
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void processAllEventsForApplication(long applicationId) throws ServerException {
        
        // Let's just validate that we are dealing with a valid application
        appManager.getApplicationEntity(applicationId, true);
        
        // Hold on to all the events from this app that is queued
        List<IEvent> eventsFromApp = new ArrayList<IEvent>();
        // Hold on to all the queued events that are not from this app
        List<IEvent> eventsNotFromApp = new ArrayList<IEvent>();
        
        // Holding the lock keeps processEvents from taking events from the queue while this method
        // sorts them.
        synchronized(eventProcessingLock) {
            IEvent event = eventQueue.poll();
            try {
                while (event != null) {               
                    // An application id of 0 means the event has no application, so it is
                    // processed here along with the requested application's events.
                    if (event.getApplicationId()==0 || event.getApplicationId()==applicationId) {
                        eventsFromApp.add(event);
                    } else {
                        // Anything that is not from the application we are concerned about gets re-queued
                        eventsNotFromApp.add(event);
                    }   
                    event = eventQueue.poll();
                }
            } finally {
                // Re-queue all the events taken from bus that are not from our app.
                eventQueue.addAll(eventsNotFromApp);
            }
            
            // The selected events are handled in queue order while the lock is still held.
            for (IEvent eventFromApp : eventsFromApp) {
                doProcessEvent(eventFromApp, EVENT_HANDLING_BEHAVIOR.ALL_HANDLING);
            }
        } 
    }

    /**
     * We don't need to use a copy of the eventHandlers List, because we use a CopyOnWriteArrayList for our eventHandlerRegistry as the Collection class for the handlers to iterate on.
     * 
     * @param event
     * @param handlingBehavior
     * @return if the event was fully handled by all event handlers
     */
    private boolean doProcessEvent(IEvent event, EVENT_HANDLING_BEHAVIOR handlingBehavior) {
        // Returns true only when every handler finished the requested step without an exception,
        // and also when no handler is registered for the event.
        final boolean fine = logger.isLoggable( Level.FINE );
        boolean result = true;
        
        if (fine) {
            logger.fine( "Event submitted for processing ["+event+"]" );
        }
        // The lookup uses the event's exact runtime class, so a handler registered for a supertype
        // does not receive subtype events.
        final List<IEventHandler> eventHandlers = eventHandlerRegistry.get(event.getClass());
        
        // A type with no handlers is logged and treated as handled, not as a failure.
        if (eventHandlers == null || eventHandlers.isEmpty()) {
        	logger.warning("Event IGNORED - no event handler was found when processing event ["+event+"]; event handler list toString() = " + eventHandlers );
        	return result;
        }
        
        if (fine) {
            logger.fine( "["+eventHandlers.size()+"] event handlers found to process event ["+event+"]" );
        }

        // Iterating the registry's list directly works because concurrent registrations add to a
        // copy-on-write list without disturbing this loop.
        for (IEventHandler eventHandler : eventHandlers) {
            try {
                switch( handlingBehavior )
                {
                    // ALL_HANDLING has no break, so after the before-handle step it falls through
                    // into the HANDLE_ONLY steps.
                    case ALL_HANDLING:
                        doOnBeforeHandle( event, eventHandler );
                    // Only the handleEvent call is timed, not the before-handle step that
                    // ALL_HANDLING runs first.
                    case HANDLE_ONLY:
                        String eventHandlerName = eventHandler.getClass().getSimpleName();
                        if (fine) {
                            logger.fine("Event handler " + eventHandlerName + " processing event ["+event+"]");
                        }
                        long startTime = System.currentTimeMillis();
                        //##-------------
                        eventHandler.handleEvent(event);
                        //##-------------
                        long processTime = System.currentTimeMillis() - startTime;
                        // For a handler named FooHandler this gives "JVM|Event
                        // Handlers|FooHandler|Process Time (ms)", built once and then read from
                        // the cache.
                        final String metricName = eventHandlerMetrics.computeIfAbsent( eventHandlerName, n -> String.format( HANDLE_EVENT_METRIC , n ) );
                        AgentReportingHelper.reportAverageMetric( metricName, processTime );
                        break;
                    // Runs only the before-handle step; handleEvent and its timing metric are
                    // skipped.
                    case ONBEFORE_HANDLE_ONLY:
                        doOnBeforeHandle( event, eventHandler );
                        break;
                    default:
                        break;
                }                      
            } catch(Exception e) {
                // We can afford to blissfully continue processing future event handlers and events
                // although throttle the error messages
                repetitiveLogger.throttleWithArgumentLogWarn("ID000252", "Event Handler "+eventHandler.getClass().getSimpleName()+" failed processing event [" + event+"]", e);
                // The result also says false
                result = false;
                // Propagate only if configured to do so
                if (propagateOnBeforeHandleEventErrors) {
                    // Wrapping ends the loop, so later handlers skip this event and the caller
                    // receives the failure.
                    throw new RuntimeException( e );
                }
            }
        }
        return result;
    }

    // Calls the handler's before-handle hook with its own throttled warning; when propagation is
    // on, the exception reaches doProcessEvent's catch, which logs it again, marks the result
    // false and wraps it.
    private void doOnBeforeHandle( IEvent event, IEventHandler eventHandler )
    {
        if (logger.isLoggable( Level.FINE )) {
            logger.fine("Event handler " + eventHandler.getClass().getSimpleName() +
                    " ON BEFORE processing event ["+event+"]" );
        }
        try {
            // When propagation is off, a failure here is only logged, so in ALL_HANDLING the
            // handle step still runs for this handler.
            eventHandler.onBeforeHandleEvent( event );
        } catch( Exception e ) {
            // We can afford to blissfully continue processing future event handlers and events
            // although throttle the error messages
            repetitiveLogger.throttleWithArgumentLogWarn("ID000252", "Event Handler "+eventHandler.getClass().getSimpleName()+" failed ON BEFORE processing event [" + event+"]", e);
            // Uses the same flag as doProcessEvent, so both steps switch between logging and
            // propagating together.
            if (propagateOnBeforeHandleEventErrors) {
                throw e;
            }
        }
    }
    
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void clearQueuedEvents() {
        // Drops every queued event without handling it; events already given to an executor are
        // not affected.
        eventQueue.clear();
    }
  
    // ------
    // UTILS
    // ------
    /**
     * Does the actual job of registering the handler.
     * @param eventHandler
     * @throws ServerException
     */
    private static <T extends IEventHandler<? extends IEvent>> void doRegisterHandler(T eventHandler) throws ServerException {
        // Null handlers and null event types are rejected before the registry is touched, so
        // neither can become a key or list entry.
        if (eventHandler == null) {
            throw new IllegalObjectStateException("event handler can't be null");
        }
        // The handler's declared event type is the only key it is registered under.
        final Class<? extends IEvent> supportedEventType = eventHandler.getSupportedEventType();
        if (supportedEventType == null) {
            throw new IllegalObjectStateException("supported event type can't be null");
        }
        // The list is created only the first time a type is seen, and computeIfAbsent keeps
        // concurrent first registrations from replacing each other's lists.
        eventHandlerRegistry.computeIfAbsent( supportedEventType, k -> new CopyOnWriteArrayList<IEventHandler>() ).add(eventHandler);
        logger.info( "ID000252: Event bus registered handler: " + eventHandler.getClass().getSimpleName() );
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventQueueSize() {
        // Counts only events still waiting in the shared queue, not tasks already given to an
        // executor.
        return eventQueue.size();
    }
    
    /**
     * These values are a little obvious.
     */
    private static enum EVENT_HANDLING_BEHAVIOR {
        /**
         * Before-handle step only, used inside the submitting transaction for synchronous events.
         */
        ONBEFORE_HANDLE_ONLY,
        /**
         * Handle step only, used after commit for synchronous events whose before-handle step
         * already ran.
         */
        HANDLE_ONLY,
        /**
         * Both steps in order for each handler.
         */
        ALL_HANDLING
    }
    
    /**
     * Callable that invokes the processing of an event and also logs the wait time metric
     */
    static class EventProcessorTask implements Callable<Void> {
    	/**
    	 * The bus whose processEvent runs the event inside a transaction on the executor thread.
    	 */
    	private final IEventProcessorBus eventProcessor;
    	
        private final IEvent event;
        
        private final int executorIndex;
        
        /**
         * Set at construction, so the reported wait covers the time between creating the task and
         * its start on the executor.
         */
        private long addedTime;
        
        EventProcessorTask(final int executorIndex, final IEventProcessorBus eventProcessor, final IEvent event)
        {
        	this.eventProcessor = eventProcessor;
        	this.executorIndex = executorIndex;
            this.event = event;
			// Wall-clock time in milliseconds, compared with the start time in call.
			this.addedTime = System.currentTimeMillis();
        }
		/**
		 * Always returns null, and catches every Throwable, so a failing event never reaches the
		 * executor as an exception.
		 */
		@Override
		public Void call() throws Exception {
            try {
            	// The executor index picks the wait-time metric precomputed by init for this
            	// executor.
            	AgentReportingHelper.reportAverageMetric( eventProcessorWaitTimeMetrics[executorIndex], System.currentTimeMillis() - addedTime);
                // Before-handle and handle run in one transaction for each handler.
                eventProcessor.processEvent(event);
                detachAllEntitiesFromEntityManagerSession();
            } catch(Throwable ex) {
                // The message includes the event's account id, which also determined the executor
                // this task ran on.
                logger.log(Level.SEVERE, "ID000252: Exception occurred while processing Event: ["+ event.getAccountId()+ "]", ex);
            }
            return null;
		}
    }

    // Looks up the metric browser service through the Guice injector passed in by
    // registerDefaultHandlers.
    private static MetricBrowserService getMetricBrowserService( Injector injector )
    {
        return injector.getInstance( MetricBrowserService.class );
    }

}
