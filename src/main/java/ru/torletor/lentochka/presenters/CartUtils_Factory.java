/*
 * Dagger factory for CartUtils. Each get() call takes a Context from the provider and builds a new
 * CartUtils, so any sharing of one instance depends on the component that uses it.
 */
package ru.torletor.lentochka.presenters;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CartUtils_Factory implements Factory<CartUtils> {
  private final Provider<Context> cProvider;

  public CartUtils_Factory(Provider<Context> cProvider) {
    this.cProvider = cProvider;
  }

  @Override
  public CartUtils get() {
    return newInstance(cProvider.get());
  }

  public static CartUtils_Factory create(Provider<Context> cProvider) {
    return new CartUtils_Factory(cProvider);
  }

  public static CartUtils newInstance(Context c) {
    return new CartUtils(c);
  }
}
