/*
 * Dagger members-injection binding for ProductOrderJob. It passes null as the provide key and has
 * no get method, so it never constructs a job, which matches the private constructor. attach
 * resolves HttpServiceTemplate and the HttpNetworkJob members binding. injectMembers sets
 * httpService before the supertype binding fills the inherited fields.
 */
package com.dalvano.jobs;

import com.dalvano.http.HttpServiceTemplate;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ProductOrderJob$$InjectAdapter extends Binding<ProductOrderJob> implements MembersInjector<ProductOrderJob> {
  private Binding<HttpServiceTemplate> httpService;
  private Binding<HttpNetworkJob> supertype;

  public ProductOrderJob$$InjectAdapter() {
    super(null, "members/com.dalvano.jobs.ProductOrderJob", false, com.dalvano.jobs.ProductOrderJob.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    httpService = (Binding<HttpServiceTemplate>)linker.requestBinding("com.dalvano.http.HttpServiceTemplate", com.dalvano.jobs.ProductOrderJob.class, getClass().getClassLoader());
    // The members/ key asks only for field injection of HttpNetworkJob.
    supertype = (Binding<HttpNetworkJob>)linker.requestBinding("members/com.dalvano.jobs.HttpNetworkJob", com.dalvano.jobs.ProductOrderJob.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(httpService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ProductOrderJob object) {
    object.httpService = httpService.get();
    supertype.injectMembers(object);
  }

}
