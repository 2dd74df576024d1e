/*
 * Dagger 1 module supplying the application context and an HttpServiceTemplate to the application
 * and the five job classes; both providers are singletons, so every injected class shares one
 * instance.
 */
package com.dalvano;

import android.content.Context;

import com.dalvano.http.HttpServiceTemplate;
import com.dalvano.jobs.CoversationJob;
import com.dalvano.jobs.PostsJob;
import com.dalvano.jobs.ProductOrderJob;
import com.dalvano.jobs.ProductsJob;
import com.dalvano.jobs.UserInfoJob;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(includes = HttpServiceTemplate.class, library = true,
	injects = {
			OliveApplication.class,
			UserInfoJob.class,
			PostsJob.class,
			ProductsJob.class,
			CoversationJob.class, 
			ProductOrderJob.class
	}
)
public class OliveModule {

	private final Context applicationContext;
	
	public OliveModule(Context applicationContext) {
		// Holding the application context keeps a passed-in Activity from being retained by the
		// graph.
		this.applicationContext = applicationContext.getApplicationContext();
	}
	
	@Singleton @Provides public HttpServiceTemplate factoryHttpServiceTemplate() {
		return new HttpServiceTemplate();
	}
	
	@Singleton @Provides public Context provideContext() {
		return applicationContext;
	}
}
