/*
 * Fills three fields of a UtkonosApplication instance from the providers it was built with. The
 * constructor or create stores the providers. injectMembers then takes one object from each
 * provider and passes it to the matching static inject method, which assigns it straight to the
 * field. The static setters can also be called on their own with an object the caller already has,
 * which bypasses the providers.
 */
package ru.torletor.lentochka;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.torletor.lentochka.presenters.CartUtils;
import ru.torletor.lentochka.presenters.UserUtils;

public final class UtkonosApplication_MembersInjector implements MembersInjector<UtkonosApplication> {
  private final Provider<UserUtils> userUtilsProvider;

  private final Provider<CartUtils> cartUtilsProvider;

  private final Provider<RemoteConfigRepository> remoteConfigRepositoryProvider;

  public UtkonosApplication_MembersInjector(Provider<UserUtils> userUtilsProvider,
      Provider<CartUtils> cartUtilsProvider,
      Provider<RemoteConfigRepository> remoteConfigRepositoryProvider) {
    this.userUtilsProvider = userUtilsProvider;
    this.cartUtilsProvider = cartUtilsProvider;
    this.remoteConfigRepositoryProvider = remoteConfigRepositoryProvider;
  }

  public static MembersInjector<UtkonosApplication> create(Provider<UserUtils> userUtilsProvider,
      Provider<CartUtils> cartUtilsProvider,
      Provider<RemoteConfigRepository> remoteConfigRepositoryProvider) {
    return new UtkonosApplication_MembersInjector(userUtilsProvider, cartUtilsProvider, remoteConfigRepositoryProvider);
  }

  @Override
  public void injectMembers(UtkonosApplication instance) {
    // Each get() is called at injection time, not at construction, and the three fields are always
    // assigned in the order user utils, cart utils, remote config repository.
    injectUserUtils(instance, userUtilsProvider.get());
    injectCartUtils(instance, cartUtilsProvider.get());
    injectRemoteConfigRepository(instance, remoteConfigRepositoryProvider.get());
  }

  public static void injectUserUtils(UtkonosApplication instance, UserUtils userUtils) {
    instance.userUtils = userUtils;
  }

  public static void injectCartUtils(UtkonosApplication instance, CartUtils cartUtils) {
    instance.cartUtils = cartUtils;
  }

  public static void injectRemoteConfigRepository(UtkonosApplication instance,
      RemoteConfigRepository remoteConfigRepository) {
    instance.remoteConfigRepository = remoteConfigRepository;
  }
}
