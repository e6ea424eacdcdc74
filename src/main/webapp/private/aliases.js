// Prepended to every script the inspectors run (InspectorServlet, DBMonRemoteServiceInspectorServlet).
// The scripts reach the controller through the bindings the servlets give them (console, entityCache,
// cacheStore, metadataCacheLoader, context, userTransaction, ...); no further aliases are defined.
