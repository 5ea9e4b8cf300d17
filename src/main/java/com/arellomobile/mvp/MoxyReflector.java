package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.torletor.lentochka.presentation.goodslist.GoodsFragment;
import ru.torletor.lentochka.presentation.goodslist.GoodsFragment$$PresentersBinder;
import ru.torletor.lentochka.presentation.goodslist.GoodsListPresenter;
import ru.torletor.lentochka.presentation.goodslist.GoodsListPresenter$$ViewStateProvider;
import ru.torletor.lentochka.presentation.mainpage.MainPageFragment;
import ru.torletor.lentochka.presentation.mainpage.MainPageFragment$$PresentersBinder;
import ru.torletor.lentochka.presentation.mainpage.MainPagePresenter;
import ru.torletor.lentochka.presentation.mainpage.MainPagePresenter$$ViewStateProvider;
import ru.torletor.lentochka.presentation.order.OrderDetailsFragment;
import ru.torletor.lentochka.presentation.order.OrderDetailsFragment$$PresentersBinder;
import ru.torletor.lentochka.presentation.order.OrderDetailsPresenter;
import ru.torletor.lentochka.presentation.order.OrderDetailsPresenter$$ViewStateProvider;
import ru.torletor.lentochka.presentation.recipes.RecipeBuyFragment;
import ru.torletor.lentochka.presentation.recipes.RecipeBuyFragment$$PresentersBinder;
import ru.torletor.lentochka.presentation.recipes.RecipeBuyPresenter;
import ru.torletor.lentochka.presentation.recipes.RecipeBuyPresenter$$ViewStateProvider;
import ru.torletor.lentochka.presentation.recipes.RecipeDetailsFragment;
import ru.torletor.lentochka.presentation.recipes.RecipeDetailsFragment$$PresentersBinder;
import ru.torletor.lentochka.presentation.recipes.RecipeDetailsPresenter;
import ru.torletor.lentochka.presentation.recipes.RecipeDetailsPresenter$$ViewStateProvider;
import ru.torletor.lentochka.presentation.recipes.RecipesFragment;
import ru.torletor.lentochka.presentation.recipes.RecipesFragment$$PresentersBinder;
import ru.torletor.lentochka.presentation.recipes.RecipesPresenter;
import ru.torletor.lentochka.presentation.recipes.RecipesPresenter$$ViewStateProvider;
import ru.torletor.lentochka.presentation.templates.CartTemplateDetailsFragment;
import ru.torletor.lentochka.presentation.templates.CartTemplateDetailsFragment$$PresentersBinder;
import ru.torletor.lentochka.presentation.templates.CartTemplateDetailsPresenter;
import ru.torletor.lentochka.presentation.templates.CartTemplateDetailsPresenter$$ViewStateProvider;

/**
 * The app's registry of Moxy's generated classes, in the form moxy-compiler gives it: Moxy looks
 * up here the view state of a presenter class (MvpPresenter), the presenter binders of a view class
 * (MvpProcessor, walking up the view's superclasses) and the shared instance of a state strategy
 * (ViewCommands). No annotation processor runs in this build, so every entry is listed by hand: a
 * new presenter with @InjectViewState or a new view with @InjectPresenter must be added here.
 */
public final class MoxyReflector {

	private static Map<Class<?>, Object> sViewStateProviders;
	private static Map<Class<?>, List<Object>> sPresenterBinders;
	private static Map<Class<?>, Object> sStrategies;

	static {
		sViewStateProviders = new HashMap<>();
		sViewStateProviders.put(GoodsListPresenter.class, new GoodsListPresenter$$ViewStateProvider());
		sViewStateProviders.put(MainPagePresenter.class, new MainPagePresenter$$ViewStateProvider());
		sViewStateProviders.put(OrderDetailsPresenter.class, new OrderDetailsPresenter$$ViewStateProvider());
		sViewStateProviders.put(RecipeBuyPresenter.class, new RecipeBuyPresenter$$ViewStateProvider());
		sViewStateProviders.put(RecipeDetailsPresenter.class, new RecipeDetailsPresenter$$ViewStateProvider());
		sViewStateProviders.put(RecipesPresenter.class, new RecipesPresenter$$ViewStateProvider());
		sViewStateProviders.put(CartTemplateDetailsPresenter.class, new CartTemplateDetailsPresenter$$ViewStateProvider());

		sPresenterBinders = new HashMap<>();
		sPresenterBinders.put(GoodsFragment.class, Arrays.<Object>asList(new GoodsFragment$$PresentersBinder()));
		sPresenterBinders.put(MainPageFragment.class, Arrays.<Object>asList(new MainPageFragment$$PresentersBinder()));
		sPresenterBinders.put(OrderDetailsFragment.class, Arrays.<Object>asList(new OrderDetailsFragment$$PresentersBinder()));
		sPresenterBinders.put(RecipeBuyFragment.class, Arrays.<Object>asList(new RecipeBuyFragment$$PresentersBinder()));
		sPresenterBinders.put(RecipeDetailsFragment.class, Arrays.<Object>asList(new RecipeDetailsFragment$$PresentersBinder()));
		sPresenterBinders.put(RecipesFragment.class, Arrays.<Object>asList(new RecipesFragment$$PresentersBinder()));
		sPresenterBinders.put(CartTemplateDetailsFragment.class, Arrays.<Object>asList(new CartTemplateDetailsFragment$$PresentersBinder()));

		sStrategies = new HashMap<>();
		sStrategies.put(AddToEndStrategy.class, new AddToEndStrategy());
		sStrategies.put(OneExecutionStateStrategy.class, new OneExecutionStateStrategy());
		sStrategies.put(SkipStrategy.class, new SkipStrategy());
	}

	/**
	 * @return a new view state for the presenter class, or null when the presenter has none.
	 */
	public static Object getViewState(Class<?> presenterClass) {
		ViewStateProvider viewStateProvider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
		if (viewStateProvider == null) {
			return null;
		}

		return viewStateProvider.getViewState();
	}

	/**
	 * @return the binders of the view class itself (not of its superclasses), or null.
	 */
	public static List<Object> getPresenterBinders(Class<?> delegated) {
		return sPresenterBinders.get(delegated);
	}

	public static Object getStrategy(Class<?> strategyClass) {
		return sStrategies.get(strategyClass);
	}
}
