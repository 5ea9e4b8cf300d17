/*
 * Supplies the presenter's view state: each call to getViewState builds a new RecipesView$$State
 * for Moxy to attach views to.
 */
package ru.torletor.lentochka.presentation.recipes;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

@SuppressWarnings("unchecked")public class RecipesPresenter$$ViewStateProvider extends ViewStateProvider {
  @Override
  public MvpViewState<? extends MvpView> getViewState() {
    return new RecipesView$$State();
  }
}
