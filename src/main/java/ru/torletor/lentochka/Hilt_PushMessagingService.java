package ru.torletor.lentochka;

import androidx.annotation.CallSuper;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the @AndroidEntryPoint push service. onCreate injects the service's fields from a
 * service component made by the application's component, then runs the service's own onCreate.
 */
public abstract class Hilt_PushMessagingService extends FirebaseMessagingService implements GeneratedComponentManager<Object> {
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  @CallSuper
  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  // Created once per service instance; the lock keeps two threads from each making one.
  protected final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The cast is safe: PushMessagingService is the only subclass of this class.
    ((PushMessagingService_GeneratedInjector) generatedComponent()).injectPushMessagingService(UnsafeCasts.<PushMessagingService>unsafeCast(this));
  }
}
