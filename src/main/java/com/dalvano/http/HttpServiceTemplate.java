/*
 * Builds Retrofit proxies for the five HTTP service interfaces on one shared RestAdapter and
 * offers them to Dagger as singleton providers. Each opsFor method creates its proxy on the first
 * call and returns the cached proxy after that, per module instance.
 */
package com.dalvano.http;

import com.dalvano.http.service.ConversationHttpService;
import com.dalvano.http.service.OrderHttpService;
import com.dalvano.http.service.PostsHttpService;
import com.dalvano.http.service.ProductHttpService;
import com.dalvano.http.service.UserHttpService;

import dagger.Provides;

import javax.inject.Singleton;

import retrofit.RestAdapter;
import retrofit.converter.JacksonConverter;

@dagger.Module(library = true)
public class HttpServiceTemplate {
    /**
     * Built once when the class loads and shared by every instance, so all services use the same
     * endpoint, converter and log level.
     */
    private static final RestAdapter restAdapter;
    private UserHttpService userHttpService;
    private PostsHttpService postsHttpService;
    private ProductHttpService productsHttpService;
    private ConversationHttpService conversationHttpService;
    private OrderHttpService orderHttpService;

    static {
        // The endpoint comes from the dalvano.endpoint system property when it is set, and
        // otherwise from the built-in default. CustomObjectMapper converts request and response
        // bodies, and logging is off.
        restAdapter = new RestAdapter.Builder()
                .setConverter(new JacksonConverter(new CustomObjectMapper()))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(System.getProperty("dalvano.endpoint", "https://api.example")).build();
    }

    @Provides
    @Singleton
    public UserHttpService opsForUser() {

        // The first call creates the proxy, and later calls on the same module return it, so
        // Dagger's singleton and this field hold the same instance.
        if (userHttpService == null) {
            userHttpService = restAdapter.create(UserHttpService.class);
        }
        return userHttpService;
    }

    @Provides
    @Singleton
    public PostsHttpService opsForPost() {
        if (postsHttpService == null) {
            postsHttpService = restAdapter.create(PostsHttpService.class);
        }
        return postsHttpService;
    }

    @Provides
    @Singleton
    public ProductHttpService opsForProduct() {
        if (productsHttpService == null) {
            productsHttpService = restAdapter.create(ProductHttpService.class);
        }
        return productsHttpService;
    }

    @Provides
    @Singleton
    public ConversationHttpService opsForConversation() {
        if (conversationHttpService == null) {
            conversationHttpService = restAdapter.create(ConversationHttpService.class);
        }
        return conversationHttpService;
    }

    @Provides
    @Singleton
    public OrderHttpService opsForOrder() {
        if (orderHttpService == null) {
            orderHttpService = restAdapter.create(OrderHttpService.class);
        }
        return orderHttpService;
    }

}
