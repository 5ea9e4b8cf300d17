/*
 * Screen contract that the recipes presenter drives; every method uses SkipStrategy, so commands
 * sent while no view is attached are not kept for later.
 */
package ru.torletor.lentochka.presentation.recipes;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import ru.torletor.lentochka.api.body.RecipeList;

@StateStrategyType(SkipStrategy.class)
public interface RecipesView extends MvpView {

    void refreshSubcategories();
    void collapseSubcategories();
    void showProgressLoadNext(boolean isNew);
    void notifyAdapters();
    void navigateToDetails(RecipeList.Recipe recipe);
}
