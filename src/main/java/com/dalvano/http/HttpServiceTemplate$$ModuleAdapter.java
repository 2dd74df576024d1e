/*
 * Lets Dagger obtain the five HTTP service interfaces from an HttpServiceTemplate. getBindings
 * registers one binding for each interface under its fully qualified name, and each binding's get
 * calls the matching opsFor method on the module it was given. Dagger gets the module from
 * newModule, or uses one it is given, then calls getBindings. From then on, each injection of one
 * of these interfaces goes through that binding's get. The string keys and method names must stay
 * in step with HttpServiceTemplate and the interface names, because nothing here ties them
 * together at compile time.
 */
package com.dalvano.http;

import com.dalvano.http.service.ConversationHttpService;
import com.dalvano.http.service.OrderHttpService;
import com.dalvano.http.service.PostsHttpService;
import com.dalvano.http.service.ProductHttpService;
import com.dalvano.http.service.UserHttpService;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * Registers the bindings of the services provided by {@link HttpServiceTemplate}.
 */
public final class HttpServiceTemplate$$ModuleAdapter extends ModuleAdapter<HttpServiceTemplate> {
  /**
   * The module declares no injection targets, static injections or included modules, so all three
   * arrays are empty.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public HttpServiceTemplate$$ModuleAdapter() {
    // The flags mean the module overrides nothing, is complete and is a library module, matching
    // @dagger.Module(library = true).
    super(HttpServiceTemplate.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  /**
   * Used when the object graph is built without a module instance being supplied.
   */
  @Override public HttpServiceTemplate newModule() {
    return new HttpServiceTemplate();
  }

  @Override public void getBindings(BindingsGroup map, HttpServiceTemplate module) {
    // Each key is the type's fully qualified name, which is how Dagger 1 matches a binding to an
    // injected field or parameter of that type.
    map.contributeProvidesBinding("com.dalvano.http.service.UserHttpService", new OpsForUserProvidesAdapter(module));
    map.contributeProvidesBinding("com.dalvano.http.service.PostsHttpService", new OpsForPostProvidesAdapter(module));
    map.contributeProvidesBinding("com.dalvano.http.service.ProductHttpService", new OpsForProductProvidesAdapter(module));
    map.contributeProvidesBinding("com.dalvano.http.service.ConversationHttpService", new OpsForConversationProvidesAdapter(module));
    map.contributeProvidesBinding("com.dalvano.http.service.OrderHttpService", new OpsForOrderProvidesAdapter(module));
  }

  /**
   * A {@code Binding<UserHttpService>} which implements
   * {@link javax.inject.Provider} for the enclosing module type and delegates
   * to {@link HttpServiceTemplate#opsForUser()}
   */
  public static final class OpsForUserProvidesAdapter extends ProvidesBinding<UserHttpService> implements Provider<UserHttpService> {
    private final HttpServiceTemplate module;

    public OpsForUserProvidesAdapter(HttpServiceTemplate module) {
      // Gives the key, marks the binding as a singleton to match @Singleton on opsForUser, and
      // names the providing module class and method.
      super("com.dalvano.http.service.UserHttpService", true, "com.dalvano.http.HttpServiceTemplate", "opsForUser");
      this.module = module;
      // A library binding is not reported as unused when nothing injects it.
      setLibrary(true);
    }

    @Override public UserHttpService get() {
      // Dagger keeps the singleton result, and opsForUser also caches its proxy, so repeated
      // lookups yield the same object.
      return module.opsForUser();
    }
  }

  /**
   * A {@code Binding<PostsHttpService>} which implements
   * {@link javax.inject.Provider} for the enclosing module type and delegates
   * to {@link HttpServiceTemplate#opsForPost()}
   */
  public static final class OpsForPostProvidesAdapter extends ProvidesBinding<PostsHttpService> implements Provider<PostsHttpService> {
    private final HttpServiceTemplate module;

    public OpsForPostProvidesAdapter(HttpServiceTemplate module) {
      // Same arguments as the user binding, applied to PostsHttpService and opsForPost.
      super("com.dalvano.http.service.PostsHttpService", true, "com.dalvano.http.HttpServiceTemplate", "opsForPost");
      this.module = module;
      setLibrary(true);
    }

    @Override public PostsHttpService get() {
      return module.opsForPost();
    }
  }

  /**
   * A {@code Binding<ProductHttpService>} which implements
   * {@link javax.inject.Provider} for the enclosing module type and delegates
   * to {@link HttpServiceTemplate#opsForProduct()}
   */
  public static final class OpsForProductProvidesAdapter extends ProvidesBinding<ProductHttpService> implements Provider<ProductHttpService> {
    private final HttpServiceTemplate module;

    public OpsForProductProvidesAdapter(HttpServiceTemplate module) {
      // Same arguments as the user binding, applied to ProductHttpService and opsForProduct.
      super("com.dalvano.http.service.ProductHttpService", true, "com.dalvano.http.HttpServiceTemplate", "opsForProduct");
      this.module = module;
      setLibrary(true);
    }

    @Override public ProductHttpService get() {
      return module.opsForProduct();
    }
  }

  /**
   * A {@code Binding<ConversationHttpService>} which implements
   * {@link javax.inject.Provider} for the enclosing module type and delegates
   * to {@link HttpServiceTemplate#opsForConversation()}
   */
  public static final class OpsForConversationProvidesAdapter extends ProvidesBinding<ConversationHttpService> implements Provider<ConversationHttpService> {
    private final HttpServiceTemplate module;

    public OpsForConversationProvidesAdapter(HttpServiceTemplate module) {
      // Same arguments as the user binding, applied to ConversationHttpService and
      // opsForConversation.
      super("com.dalvano.http.service.ConversationHttpService", true, "com.dalvano.http.HttpServiceTemplate", "opsForConversation");
      this.module = module;
      setLibrary(true);
    }

    @Override public ConversationHttpService get() {
      return module.opsForConversation();
    }
  }

  /**
   * A {@code Binding<OrderHttpService>} which implements
   * {@link javax.inject.Provider} for the enclosing module type and delegates
   * to {@link HttpServiceTemplate#opsForOrder()}
   */
  public static final class OpsForOrderProvidesAdapter extends ProvidesBinding<OrderHttpService> implements Provider<OrderHttpService> {
    private final HttpServiceTemplate module;

    public OpsForOrderProvidesAdapter(HttpServiceTemplate module) {
      // Same arguments as the user binding, applied to OrderHttpService and opsForOrder.
      super("com.dalvano.http.service.OrderHttpService", true, "com.dalvano.http.HttpServiceTemplate", "opsForOrder");
      this.module = module;
      setLibrary(true);
    }

    @Override public OrderHttpService get() {
      return module.opsForOrder();
    }
  }
}
