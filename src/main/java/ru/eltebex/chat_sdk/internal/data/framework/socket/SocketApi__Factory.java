/*
 * Toothpick factory that builds a SocketApi from a Gson and an EltebexOkHttpClientFactory taken
 * from the requesting scope. Every scope, singleton and releasable flag is off, so each injection
 * builds a separate SocketApi from whatever instances that scope returns.
 */
package ru.eltebex.chat_sdk.internal.data.framework.socket;

import com.google.gson.Gson;

import ru.eltebex.common_sdk.internal.api.EltebexOkHttpClientFactory;

import toothpick.Factory;
import toothpick.Scope;

@SuppressWarnings("all")
public final class SocketApi__Factory implements Factory<ru.eltebex.chat_sdk.internal.data.framework.socket.SocketApi> {
  @Override
  @SuppressWarnings("unchecked")
  public ru.eltebex.chat_sdk.internal.data.framework.socket.SocketApi createInstance(Scope scope) {
    // This is the caller's own scope, so Gson and EltebexOkHttpClientFactory must be bound there
    // or in a parent scope.
    final Scope targetScope = getTargetScope(scope);
    // Both dependencies are resolved before construction, Gson first, matching the order of the
    // SocketApi constructor's parameters.
    Gson gson = (Gson) targetScope.getInstance(Gson.class);
    EltebexOkHttpClientFactory eltebexOkHttpClientFactory = (ru.eltebex.common_sdk.internal.api.EltebexOkHttpClientFactory) targetScope.getInstance(EltebexOkHttpClientFactory.class);
    return new ru.eltebex.chat_sdk.internal.data.framework.socket.SocketApi(gson, eltebexOkHttpClientFactory);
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
    // Unlike the token loader's factory this stays false, so Toothpick does not keep one shared
    // SocketApi and each request builds its own.
    return false;
  }

  @Override
  public boolean hasReleasableAnnotation() {
    return false;
  }

  @Override
  public Scope getTargetScope(Scope scope) {
    // Keeping the requesting scope lets child scopes with their own Gson or client factory
    // bindings get a SocketApi built from them.
    return scope;
  }
}
