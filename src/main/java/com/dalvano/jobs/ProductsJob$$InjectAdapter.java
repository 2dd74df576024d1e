/*
 * Supplies Dagger member injection for ProductsJob. attach asks the linker for the
 * HttpServiceTemplate binding and the HttpNetworkJob members binding. getDependencies reports both
 * as member-injection dependencies, and injectMembers sets httpService before handing the object
 * to the superclass binding. attach must run before injectMembers, because both binding fields
 * start as null.
 */
package com.dalvano.jobs;

import com.dalvano.http.HttpServiceTemplate;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ProductsJob$$InjectAdapter
  extends Binding<ProductsJob>
  implements MembersInjector<ProductsJob>
{
  private Binding<HttpServiceTemplate> httpService;
  private Binding<HttpNetworkJob> supertype;
  
  public ProductsJob$$InjectAdapter()
  {
    // With a null provide key, this binding only injects members into an existing ProductsJob and
    // never constructs one.
    super(null, "members/com.dalvano.jobs.ProductsJob", false, ProductsJob.class);
  }
  
  public void attach(Linker linker)
  {
    this.httpService = ((Binding)linker.requestBinding("com.dalvano.http.HttpServiceTemplate", ProductsJob.class, getClass().getClassLoader()));
    this.supertype = ((Binding)linker.requestBinding("members/com.dalvano.jobs.HttpNetworkJob", ProductsJob.class, getClass().getClassLoader(), false, true));
  }
  
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    injectMembersBindings.add(this.httpService);
    injectMembersBindings.add(this.supertype);
  }
  
  public void injectMembers(ProductsJob object)
  {
    object.httpService = this.httpService.get();
    this.supertype.injectMembers(object);
  }
}
