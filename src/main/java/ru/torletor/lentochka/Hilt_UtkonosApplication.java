package ru.torletor.lentochka;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of the @HiltAndroidApp application. It owns the application component and injects the
 * application's fields at the start of onCreate, before the subclass's own onCreate code runs.
 */
public abstract class Hilt_UtkonosApplication extends Application implements GeneratedComponentManager<Object> {
  // The component is built on the first generatedComponent() call and then kept for the process.
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerUtkonosApplication_HiltComponents_ApplicationC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_UtkonosApplication.this))
          .build();
    }
  });

  protected final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // The cast is safe: UtkonosApplication is the only subclass of this class.
    ((UtkonosApplication_GeneratedInjector) generatedComponent()).injectUtkonosApplication(UnsafeCasts.<UtkonosApplication>unsafeCast(this));
    super.onCreate();
  }
}
