/*
 * Supplies RemoteConfigRepository instances. create returns the single factory held by
 * InstanceHolder, which is built on first access, while get constructs a new repository on every
 * call.
 */
package ru.torletor.lentochka;

import dagger.internal.Factory;

public final class RemoteConfigRepository_Factory implements Factory<RemoteConfigRepository> {
  @Override
  public RemoteConfigRepository get() {
    return newInstance();
  }

  public static RemoteConfigRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RemoteConfigRepository newInstance() {
    return new RemoteConfigRepository();
  }

  private static final class InstanceHolder {
    private static final RemoteConfigRepository_Factory INSTANCE = new RemoteConfigRepository_Factory();
  }
}
