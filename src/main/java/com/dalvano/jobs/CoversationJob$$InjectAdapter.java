package com.dalvano.jobs;

import com.dalvano.http.HttpServiceTemplate;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CoversationJob>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the fields of {@link CoversationJob} as well as any fields and methods declared by
 *      supertypes</li>
 * </ul>
 * 
 * @generated
 */
public final class CoversationJob$$InjectAdapter extends Binding<CoversationJob> implements MembersInjector<CoversationJob> {
  private Binding<HttpServiceTemplate> httpService;
  private Binding<HttpNetworkJob> supertype;

  public CoversationJob$$InjectAdapter() {
    super(null, "members/com.dalvano.jobs.CoversationJob", false, CoversationJob.class);
  }

  /**
   * Links this binding to each binding it requires from its factory, including the supertype binding.
   */
  @Override
  public void attach(Linker linker) {
    httpService = (Binding<HttpServiceTemplate>) linker.requestBinding("com.dalvano.http.HttpServiceTemplate", CoversationJob.class, getClass().getClassLoader());
    supertype = (Binding<HttpNetworkJob>) linker.requestBinding("members/com.dalvano.jobs.HttpNetworkJob", CoversationJob.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds each of the requested dependencies to {@code injectMembersBindings}.
   * 
   * @param getBindings An instance of Set<Binding<?>>.
   * @param injectMembersBindings An instance of Set<Binding<?>>. Receives each of the requested dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(httpService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects the fields declared by {@link CoversationJob}, as well as any fields and methods
   * declared by supertypes.
   * 
   * @param object An object of type {@code CoversationJob}
   */
  @Override
  public void injectMembers(CoversationJob object) {
    object.httpService = httpService.get();
    supertype.injectMembers(object);
  }

}
