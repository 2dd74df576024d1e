/*
 * Dagger binding that creates and field-injects PostsJob. attach looks up the bindings for
 * HttpServiceTemplate and for the members of HttpNetworkJob. getDependencies reports both as
 * member-injection dependencies, and get builds a job with the no-argument constructor before
 * injecting it.
 */
package com.dalvano.jobs;

import com.dalvano.http.HttpServiceTemplate;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PostsJob$$InjectAdapter extends Binding<PostsJob> implements Provider<PostsJob>, MembersInjector<PostsJob> {
  private Binding<HttpServiceTemplate> httpService;
  private Binding<HttpNetworkJob> supertype;

  public PostsJob$$InjectAdapter() {
    super("com.dalvano.jobs.PostsJob", "members/com.dalvano.jobs.PostsJob", false, com.dalvano.jobs.PostsJob.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    httpService = (Binding<HttpServiceTemplate>)linker.requestBinding("com.dalvano.http.HttpServiceTemplate", com.dalvano.jobs.PostsJob.class, getClass().getClassLoader());
    // The members/ key asks for field injection of HttpNetworkJob, not for a way to construct one.
    supertype = (Binding<HttpNetworkJob>)linker.requestBinding("members/com.dalvano.jobs.HttpNetworkJob", com.dalvano.jobs.PostsJob.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(httpService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PostsJob get() {
    PostsJob result = new PostsJob();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PostsJob object) {
    object.httpService = httpService.get();
    // Runs after httpService is set, so the fields declared in HttpNetworkJob are filled as well.
    supertype.injectMembers(object);
  }

}
