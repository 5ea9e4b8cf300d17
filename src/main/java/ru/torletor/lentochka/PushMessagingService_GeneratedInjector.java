/*
 * Dagger interface through which the push service's fields are injected.
 */
package ru.torletor.lentochka;

public interface PushMessagingService_GeneratedInjector {
  void injectPushMessagingService(PushMessagingService pushMessagingService);
}
