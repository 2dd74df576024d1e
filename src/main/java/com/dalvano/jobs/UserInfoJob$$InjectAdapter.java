/*
 * Dagger adapter that builds and fills UserInfoJob instances. attach looks up the bindings for
 * HttpServiceTemplate and for the members of HttpNetworkJob, and getDependencies reports both as
 * member-injection needs. attach must therefore run before get or injectMembers. get builds the
 * job with its no-argument constructor and then injects it.
 */
package com.dalvano.jobs;

import com.dalvano.http.HttpServiceTemplate;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UserInfoJob$$InjectAdapter extends Binding<UserInfoJob>
  implements Provider<UserInfoJob>, MembersInjector<UserInfoJob>
{
  private Binding<HttpServiceTemplate> httpService;
  private Binding<HttpNetworkJob> supertype;

  public UserInfoJob$$InjectAdapter()
  {
    super("com.dalvano.jobs.UserInfoJob", "members/com.dalvano.jobs.UserInfoJob", false, UserInfoJob.class);
  }
 
  @Override
  public void attach(Linker linker) {
    this.httpService = (Binding<HttpServiceTemplate>)linker.requestBinding("com.dalvano.http.HttpServiceTemplate", UserInfoJob.class, getClass().getClassLoader());
    this.supertype = (Binding<HttpNetworkJob>)linker.requestBinding("members/com.dalvano.jobs.HttpNetworkJob", UserInfoJob.class, getClass().getClassLoader(), false, true);
  }
 
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(this.httpService);
    injectMembersBindings.add(this.supertype);
  }
 
  @Override
  public UserInfoJob get() {
    UserInfoJob result = new UserInfoJob();
    injectMembers(result);
    return result;
  }
 
  @Override
  public void injectMembers(UserInfoJob object) {
    object.httpService = this.httpService.get();
    this.supertype.injectMembers(object);
  }
}
