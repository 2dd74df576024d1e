/*
 * Registers OliveModule with Dagger 1's object graph without reflection. INJECTS lists the six
 * classes whose members the graph may inject, INCLUDES pulls in HttpServiceTemplate's module, and
 * getBindings maps each provided type key to a binding that calls the matching method on the
 * supplied module instance. These keys and names must stay in line with OliveModule's annotations
 * for lookups to resolve.
 */
package com.dalvano;

import android.content.Context;

import com.dalvano.http.HttpServiceTemplate;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@link dagger.Module} instances in the com.dalvano package.
 *
 * @see OliveModule
 */
public final class OliveModule$$ModuleAdapter extends ModuleAdapter<OliveModule> {

  /**
   * The "members/" prefix marks a members-injection key, one for each class in OliveModule's
   * injects list.
   */
  private static final String[] INJECTS = { 
      "members/com.dalvano.OliveApplication", 
      "members/com.dalvano.jobs.UserInfoJob", 
      "members/com.dalvano.jobs.PostsJob", 
      "members/com.dalvano.jobs.ProductsJob", 
      "members/com.dalvano.jobs.CoversationJob", 
      "members/com.dalvano.jobs.ProductOrderJob", 
  };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
      HttpServiceTemplate.class,
  };

  public OliveModule$$ModuleAdapter() {
    // The flags are overrides false, complete true and library true, matching OliveModule's
    // @Module declaration.
    super(OliveModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, OliveModule module) {
    // Keys are the fully qualified type names that injection points are resolved by.
    map.contributeProvidesBinding("com.dalvano.http.HttpServiceTemplate", new FactoryHttpServiceTemplateProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvideContextProvidesAdapter(module));
  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @see OliveModule#factoryHttpServiceTemplate()
   */
  public static final class FactoryHttpServiceTemplateProvidesAdapter extends ProvidesBinding<HttpServiceTemplate> implements Provider<HttpServiceTemplate> {
    private final OliveModule module;

    public FactoryHttpServiceTemplateProvidesAdapter(OliveModule module) {
      // true marks the binding as singleton, matching @Singleton, so get runs at most once per
      // graph.
      super("com.dalvano.http.HttpServiceTemplate", true, "com.dalvano.OliveModule", "factoryHttpServiceTemplate");
      this.module = module;
      // Library bindings are left out of the graph's unused-binding check.
      setLibrary(true);
    }

    @Override public HttpServiceTemplate get() {
      return module.factoryHttpServiceTemplate();
    }
  }

  /**
   * A {@code @Provides} method's binding.
   *
   * @see OliveModule#provideContext()
   */
  public static final class ProvideContextProvidesAdapter extends ProvidesBinding<Context> implements Provider<Context> {
    private final OliveModule module;

    public ProvideContextProvidesAdapter(OliveModule module) {
      super("android.content.Context", true, "com.dalvano.OliveModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideContext();
    }
  }
}
