/*
 * Sets PushMessagingService's interactor from a Provider. Each call to injectMembers asks the
 * provider for an instance and passes it to the static injectPushNotificationInteractor, which
 * writes the field directly. That static method can also be used on its own with an interactor
 * that is already built.
 */
package ru.torletor.lentochka;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PushMessagingService_MembersInjector implements MembersInjector<PushMessagingService> {
  private final Provider<PushNotificationInteractor> pushNotificationInteractorProvider;

  public PushMessagingService_MembersInjector(
      Provider<PushNotificationInteractor> pushNotificationInteractorProvider) {
    this.pushNotificationInteractorProvider = pushNotificationInteractorProvider;
  }

  public static MembersInjector<PushMessagingService> create(
      Provider<PushNotificationInteractor> pushNotificationInteractorProvider) {
    return new PushMessagingService_MembersInjector(pushNotificationInteractorProvider);
  }

  @Override
  public void injectMembers(PushMessagingService instance) {
    injectPushNotificationInteractor(instance, pushNotificationInteractorProvider.get());
  }

  public static void injectPushNotificationInteractor(PushMessagingService instance,
      PushNotificationInteractor pushNotificationInteractor) {
    instance.pushNotificationInteractor = pushNotificationInteractor;
  }
}
