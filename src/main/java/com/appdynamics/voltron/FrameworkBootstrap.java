/*
 * Builds a Guice injector from caller modules plus internal lifecycle, main-binding and
 * explicit-binding modules, optionally as a child of a parent injector, and can run the bound
 * Main. Callers configure it through chained calls (add, addAll, setParentInjector,
 * requireExplictBindings, bindMain) before start or startAndRun. start only creates the injector
 * and returns a Context pairing it with the AppLifecycleModule. startAndRun also registers a JVM
 * shutdown hook, resolves Main, calls run, and always stops the lifecycle afterwards.
 */
package com.appdynamics.voltron;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class FrameworkBootstrap
{

    private static final Logger log = LoggerFactory.getLogger(FrameworkBootstrap.class);

    private final List<Module> modules = new ArrayList<Module>();
    /**
     * Absent gives a top-level injector; present makes the new injector a child that also sees the
     * parent's bindings.
     */
    private Optional<Injector> parentInjector = Optional.absent();
    private boolean requireExplicitBindings;
    /**
     * When absent, no Main binding is added, so startAndRun needs some caller module to bind Main.
     */
    private Optional<? extends Class<? extends Main>> mainClass = Optional.absent();

    public FrameworkBootstrap requireExplictBindings()
    {
        requireExplicitBindings = true;
        return this;
    }

    public FrameworkBootstrap setParentInjector(@NonNull Injector parentInjector)
    {
        if (parentInjector == null)
        {
            throw new NullPointerException("parentInjector");
        }
        this.parentInjector = Optional.of(parentInjector);
        return this;
    }

    public FrameworkBootstrap add(Module module)
    {
        modules.add(module);
        return this;
    }

    public FrameworkBootstrap addAll(Collection<? extends Module> modules)
    {
        this.modules.addAll(modules);
        return this;
    }

    public void bindMain(Class<? extends Main> mainClass)
    {
        this.mainClass = Optional.of(mainClass);
    }

    public static class Context
    {
        private final AppLifecycleModule lifecycleModule;
        private final Injector injector;

        public void stop()
        {
            lifecycleModule.stop();
        }

        @ConstructorProperties({"lifecycleModule", "injector"})
        public Context(AppLifecycleModule lifecycleModule, Injector injector)
        {
            this.lifecycleModule = lifecycleModule;
            this.injector = injector;
        }

        public AppLifecycleModule getLifecycleModule()
        {
            return this.lifecycleModule;
        }

        public Injector getInjector()
        {
            return this.injector;
        }

        public boolean equals(Object o)
        {
            if (o == this) return true;
            if (!(o instanceof Context)) return false;
            Context other = (Context) o;
            // canEqual lets a subclass that overrides it refuse equality with a plain Context, so
            // equals stays symmetric.
            if (!other.canEqual(this)) return false;
            Object this$lifecycleModule = getLifecycleModule();
            Object other$lifecycleModule = other.getLifecycleModule();
            if (this$lifecycleModule == null ? other$lifecycleModule != null : !this$lifecycleModule.equals(other$lifecycleModule))
                return false;
            Object this$injector = getInjector();
            Object other$injector = other.getInjector();
            return !(this$injector == null ? other$injector != null : !this$injector.equals(other$injector));
        }

        protected boolean canEqual(Object other)
        {
            return other instanceof Context;
        }

        public int hashCode()
        {
            // Each field folds in as result * 59 + its hash, with null adding 43; with both fields
            // null this gives (1 * 59 + 43) * 59 + 43 = 6061.
            int PRIME = 59;
            int result = 1;
            Object $lifecycleModule = getLifecycleModule();
            result = result * 59 + ($lifecycleModule == null ? 43 : $lifecycleModule.hashCode());
            Object $injector = getInjector();
            result = result * 59 + ($injector == null ? 43 : $injector.hashCode());
            return result;
        }

        public String toString()
        {
            return "FrameworkBootstrap.Context(lifecycleModule=" + getLifecycleModule() + ", injector=" + getInjector() + ")";
        }
    }

    private Injector createInjector(AppLifecycleModule lifecycleModule)
    {

        // The lifecycle module goes first, then caller modules in their added order, then the
        // optional main and explicit-binding modules. The list is a new copy, so add calls made
        // after start do not reach this injector.
        List<Module> modulesToUse = new ArrayList(this.modules.size() + 2);
        modulesToUse.add(lifecycleModule);
        modulesToUse.addAll(this.modules);
        if (mainClass.isPresent())
        {
            Module mainModule = new MainBindingModule(mainClass.get());
            modulesToUse.add(mainModule);
        }

        if (requireExplicitBindings)
        {
            modulesToUse.add(new ExplicitBindingsModule());
        }

        if (parentInjector.isPresent())
        {
            return parentInjector.get().createChildInjector(modulesToUse);
        }

        return Guice.createInjector(modulesToUse);
    }

    public Context startAndRun()
    {

        // start runs before the try, so if injector creation fails nothing is registered and no
        // Main is looked up.
        Context context = start();
        log.debug("Starting application context");

        try
        {
            final Context finalContext = context;

            // The hook stops the context if the JVM shuts down while run is still going; together
            // with the finally block, stop can be reached twice.
            Runtime.getRuntime().addShutdownHook(new Thread()
            {

                public void run()
                {

                    finalContext.stop();
                }
            });

            Main main = context.getInjector().getInstance(Main.class);
            log.debug("Calling {} run method", main);
            main.run();
        }
        catch (Exception e)
        {
            // Checked exceptions from run come out wrapped in a RuntimeException; unchecked ones
            // are rethrown unchanged.
            throw Throwables.propagate(e);
        }
        finally
        {
            // This runs on success too, so the Context handed back is already stopped.
            context.stop();
        }

        return context;
    }

    public Context start()
    {
        log.debug("Starting framework");

        // It is created outside the try so the catch can stop it when createInjector throws,
        // before the failure is rethrown.
        AppLifecycleModule lifecycleModule = new AppLifecycleModule();
        try
        {
            log.debug("Creating the injector");
            Injector injector = createInjector(lifecycleModule);
            log.debug("Created injector");
            return new Context(lifecycleModule, injector);
        }
        catch (Throwable t)
        {
            log.warn("Failed to start framework", t);
            lifecycleModule.stop();
            throw Throwables.propagate(t);
        }
    }

    private static class MainBindingModule extends AbstractModule
    {

        private final Class<? extends Main> mainClass;

        public MainBindingModule(Class<? extends Main> mainClass)
        {
            this.mainClass = mainClass;
        }

        protected void configure()
        {
        	// This binding is what startAndRun's getInstance(Main.class) resolves to.
        	bind(Main.class).to(mainClass);
        }
    }

    private static class ExplicitBindingsModule extends AbstractModule
    {

        protected void configure()
        {
        	// With this module present, Guice refuses just-in-time bindings, so every injected
        	// type, Main included, must be bound by some module.
        	binder().requireExplicitBindings();
        }
    }

    public static class Factory
    {
    	/**
    	 * Each call returns a new, unconfigured bootstrap.
    	 */
    	public FrameworkBootstrap make()
        {
            return new FrameworkBootstrap();
        }
    }
}
