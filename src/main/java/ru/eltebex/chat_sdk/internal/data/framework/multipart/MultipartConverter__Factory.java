/*
 * Toothpick factory that makes a new MultipartConverter in whatever scope requests it, with no
 * lookups and with every scope, singleton and releasable flag off.
 */
package ru.eltebex.chat_sdk.internal.data.framework.multipart;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("all")
public final class MultipartConverter__Factory implements Factory<ru.eltebex.chat_sdk.internal.data.framework.multipart.MultipartConverter> {
  @Override
  @SuppressWarnings("unchecked")
  public ru.eltebex.chat_sdk.internal.data.framework.multipart.MultipartConverter createInstance(Scope scope) {
    // The constructor takes no arguments, so the scope is never consulted.
    return new ru.eltebex.chat_sdk.internal.data.framework.multipart.MultipartConverter();
  }

  @Override
  public boolean hasScopeAnnotation() {
    return false;
  }

  @Override
  public boolean hasProvidesSingletonAnnotation() {
    return false;
  }

  @Override
  public boolean hasProvidesReleasableAnnotation() {
    return false;
  }

  @Override
  public boolean hasSingletonAnnotation() {
    // With this flag off, each injection gets a new converter; the class holds no fields, so
    // separate instances behave the same.
    return false;
  }

  @Override
  public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    // The requesting scope is kept as is, unlike the token loader's factory, which moves to the
    // root.
    return scope;
  }
}
