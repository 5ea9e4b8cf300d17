/*
 * Dagger factory for UserUtils: create hands out one shared factory held lazily, while get and
 * newInstance build a new UserUtils on every call.
 */
package ru.torletor.lentochka.presenters;

import dagger.internal.Factory;

public final class UserUtils_Factory implements Factory<UserUtils> {
  @Override
  public UserUtils get() {
    return newInstance();
  }

  public static UserUtils_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UserUtils newInstance() {
    return new UserUtils();
  }

  private static final class InstanceHolder {
    private static final UserUtils_Factory INSTANCE = new UserUtils_Factory();
  }
}
