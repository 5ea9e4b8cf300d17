/*
 * Builds the app's dependency graph. A Builder that insists on an ApplicationContextModule creates
 * the component. The component fills UtkonosApplication's userUtils, cartUtils and remote config
 * fields, and hands out builders for nested retained-activity, activity, fragment, view and
 * service components. Those nested components are inner classes, so they can reach the outer
 * component's getters. Of them, only the service component injects anything: it gives
 * PushMessagingService a PushNotificationInteractor built with the application context. Every
 * builder rejects a null argument at once, and build() fails when the builder's required instance
 * was never set.
 */
package ru.torletor.lentochka;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Set;

import ru.torletor.lentochka.presenters.CartUtils;
import ru.torletor.lentochka.presenters.CartUtils_Factory;
import ru.torletor.lentochka.presenters.UserUtils_Factory;

/**
 * The application component. No binding is scoped, so every injection builds new instances through
 * the factories. CartUtils takes a plain Context: it gets the application context, as
 * PushNotificationInteractor's @ApplicationContext Context does.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerUtkonosApplication_HiltComponents_ApplicationC extends UtkonosApplication_HiltComponents.ApplicationC {
  // Holds the Application that Hilt_UtkonosApplication passes in, and each provideContext call
  // reads the context from here.
  private final ApplicationContextModule applicationContextModule;

  private DaggerUtkonosApplication_HiltComponents_ApplicationC(
      ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
  }

  // The application's component supplier starts here; applicationContextModule(...) must be called
  // before build().
  public static Builder builder() {
    return new Builder();
  }

  // Builds a new CartUtils with the application context on every call, so each injection gets an
  // instance of its own.
  private CartUtils getCartUtils() {
    return CartUtils_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  // Called once per service injection, so each PushMessagingService instance gets a new
  // interactor.
  private PushNotificationInteractor getPushNotificationInteractor() {
    return PushNotificationInteractor_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  // Hilt_UtkonosApplication.onCreate calls this before the rest of the application's onCreate, so
  // the fields are set before app code reads them.
  @Override
  public void injectUtkonosApplication(UtkonosApplication application) {
    injectUtkonosApplication2(application);
  }

  // Each call returns a new builder and so a new retained component; nothing is shared between
  // them.
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder();
  }

  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder();
  }

  // Sets the three fields and returns the same instance. UserUtils and RemoteConfigRepository are
  // made without arguments, while CartUtils needs the context.
  private UtkonosApplication injectUtkonosApplication2(UtkonosApplication instance) {
    UtkonosApplication_MembersInjector.injectUserUtils(instance, UserUtils_Factory.newInstance());
    UtkonosApplication_MembersInjector.injectCartUtils(instance, getCartUtils());
    UtkonosApplication_MembersInjector.injectRemoteConfigRepository(instance, RemoteConfigRepository_Factory.newInstance());
    return instance;
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // A null module throws here at once, not later in build().
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException if applicationContextModule(...) was never called.
     */
    public UtkonosApplication_HiltComponents.ApplicationC build() {
      // The module carries the application context, so there is no default for it.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerUtkonosApplication_HiltComponents_ApplicationC(applicationContextModule);
    }
  }

  private final class ActivityRetainedCBuilder implements UtkonosApplication_HiltComponents.ActivityRetainedC.Builder {
    @Override
    public UtkonosApplication_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl();
    }
  }

  // Has no state of its own and only hands out activity component builders; being an inner class
  // keeps the application component reachable.
  private final class ActivityRetainedCImpl extends UtkonosApplication_HiltComponents.ActivityRetainedC {
    private ActivityRetainedCImpl() {
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder();
    }

    private final class ActivityCBuilder implements UtkonosApplication_HiltComponents.ActivityC.Builder {
      private Activity activity;

      @Override
      public ActivityCBuilder activity(Activity activity) {
        // As with the module, a null activity fails here rather than at build().
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public UtkonosApplication_HiltComponents.ActivityC build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityCImpl(activity);
      }
    }

    /**
     * One instance per activity, made by ActivityCBuilder; the fragment and view builders below
     * are inner classes, so their components hang off this activity's component.
     */
    private final class ActivityCImpl extends UtkonosApplication_HiltComponents.ActivityC {
      private final Activity activity;

      private ActivityCImpl(Activity activityParam) {
        this.activity = activityParam;
      }

      // No class uses @ViewModelInject, so no module contributes a view-model factory and the
      // set is empty: activities keep their default factory.
      @Override
      public Set<ViewModelProvider.Factory> getActivityViewModelFactory() {
        return Collections.<ViewModelProvider.Factory>emptySet();
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentCBuilder();
      }

      @Override
      public ViewComponentBuilder viewComponentBuilder() {
        return new ViewCBuilder();
      }

      private final class FragmentCBuilder implements UtkonosApplication_HiltComponents.FragmentC.Builder {
        private Fragment fragment;

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
          this.fragment = Preconditions.checkNotNull(fragment);
          return this;
        }

        @Override
        public UtkonosApplication_HiltComponents.FragmentC build() {
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentCImpl(fragment);
        }
      }

      private final class FragmentCImpl extends UtkonosApplication_HiltComponents.FragmentC {
        private final Fragment fragment;

        private FragmentCImpl(Fragment fragmentParam) {
          this.fragment = fragmentParam;
        }

        /**
         * Empty like the activity set, so fragments also keep their default view-model factory.
         */
        @Override
        public Set<ViewModelProvider.Factory> getFragmentViewModelFactory() {
          return Collections.<ViewModelProvider.Factory>emptySet();
        }

        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
          return new ViewWithFragmentCBuilder();
        }

        /**
         * A view created inside a fragment gets a component nested under that fragment's
         * component, apart from ViewCBuilder, which nests views straight under the activity.
         */
        private final class ViewWithFragmentCBuilder implements UtkonosApplication_HiltComponents.ViewWithFragmentC.Builder {
          private View view;

          @Override
          public ViewWithFragmentCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
          }

          @Override
          public UtkonosApplication_HiltComponents.ViewWithFragmentC build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(view);
          }
        }

        private final class ViewWithFragmentCImpl extends UtkonosApplication_HiltComponents.ViewWithFragmentC {
          private final View view;

          private ViewWithFragmentCImpl(View viewParam) {
            this.view = viewParam;
          }
        }
      }

      /**
       * Builds components for views that are tied to the activity rather than to a fragment; a
       * null view is refused at once.
       */
      private final class ViewCBuilder implements UtkonosApplication_HiltComponents.ViewC.Builder {
        private View view;

        @Override
        public ViewCBuilder view(View view) {
          this.view = Preconditions.checkNotNull(view);
          return this;
        }

        @Override
        public UtkonosApplication_HiltComponents.ViewC build() {
          Preconditions.checkBuilderRequirement(view, View.class);
          return new ViewCImpl(view);
        }
      }

      private final class ViewCImpl extends UtkonosApplication_HiltComponents.ViewC {
        private final View view;

        private ViewCImpl(View viewParam) {
          this.view = viewParam;
        }
      }
    }
  }

  // A new builder comes from each serviceComponentBuilder() call, and build() fails if
  // service(...) was never called.
  private final class ServiceCBuilder implements UtkonosApplication_HiltComponents.ServiceC.Builder {
    private Service service;

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public UtkonosApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(service);
    }
  }

  private final class ServiceCImpl extends UtkonosApplication_HiltComponents.ServiceC {
    private final Service service;

    private ServiceCImpl(Service serviceParam) {
      this.service = serviceParam;
    }

    /**
     * Reached from Hilt_PushMessagingService.inject during onCreate, before the service's own
     * onCreate code runs.
     */
    @Override
    public void injectPushMessagingService(PushMessagingService pushMessagingService) {
      injectPushMessagingService2(pushMessagingService);
    }

    /**
     * getPushNotificationInteractor belongs to the outer application component and is reachable
     * here because this is an inner class.
     */
    private PushMessagingService injectPushMessagingService2(PushMessagingService instance) {
      PushMessagingService_MembersInjector.injectPushNotificationInteractor(instance, getPushNotificationInteractor());
      return instance;
    }
  }
}
