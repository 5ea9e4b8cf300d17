/*
 * Toothpick factory that builds a TokenLoader from a Context, resolving it through the root scope
 * rather than the scope that asked, and flags the type as scoped and singleton so one instance can
 * be kept for the whole scope tree.
 */
package ru.eltebex.chat_sdk.internal.data.framework.loader;

import android.content.Context;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("all")
public final class TokenLoader__Factory implements Factory<ru.eltebex.chat_sdk.internal.data.framework.loader.TokenLoader> {
  @Override
  @SuppressWarnings("unchecked")
  public ru.eltebex.chat_sdk.internal.data.framework.loader.TokenLoader createInstance(Scope scope) {
    // Because the target is the root scope, the Context must be bound at the root, whichever child
    // scope requested the loader.
    final Scope targetScope = getTargetScope(scope);
    Context context = (Context) targetScope.getInstance(Context.class);
    return new ru.eltebex.chat_sdk.internal.data.framework.loader.TokenLoader(context);
  }

  @Override
  public boolean hasScopeAnnotation() {
    return true;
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
    return true;
  }

  @Override
  public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    return scope.getRootScope();
  }
}
