/*
 * Builds PushNotificationInteractor instances for dependency injection. Each get() asks the
 * Context provider for a context and constructs a new interactor with it, so nothing is cached
 * here. newInstance does the same with a given Context.
 */
package ru.torletor.lentochka;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PushNotificationInteractor_Factory implements Factory<PushNotificationInteractor> {
  private final Provider<Context> contextProvider;

  public PushNotificationInteractor_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PushNotificationInteractor get() {
    return newInstance(contextProvider.get());
  }

  public static PushNotificationInteractor_Factory create(Provider<Context> contextProvider) {
    return new PushNotificationInteractor_Factory(contextProvider);
  }

  public static PushNotificationInteractor newInstance(Context context) {
    return new PushNotificationInteractor(context);
  }
}
