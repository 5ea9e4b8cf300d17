/*
 * Moxy view state standing between RecipesPresenter and its views. Each RecipesView method wraps
 * its arguments in a command and passes it to the command queue's beforeApply. It returns at once
 * when no view is attached; otherwise it calls the same method on every attached view and then
 * calls afterApply. Every command uses SkipStrategy, so a call made while no view is attached is
 * dropped rather than replayed later. The nested command classes hold the arguments and re-issue
 * the call through apply when the framework replays them.
 */
package ru.torletor.lentochka.presentation.recipes;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;

import ru.torletor.lentochka.api.body.RecipeList;

public class RecipesView$$State extends MvpViewState<RecipesView> implements RecipesView {

  @Override
  public void refreshSubcategories() {
    RefreshSubcategoriesCommand refreshSubcategoriesCommand = new RefreshSubcategoriesCommand();
    mViewCommands.beforeApply(refreshSubcategoriesCommand);

    // With no attached views the call ends here and afterApply is skipped.
    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(RecipesView view : mViews) {
      view.refreshSubcategories();
    }

    mViewCommands.afterApply(refreshSubcategoriesCommand);
  }

  @Override
  public void collapseSubcategories() {
    CollapseSubcategoriesCommand collapseSubcategoriesCommand = new CollapseSubcategoriesCommand();
    mViewCommands.beforeApply(collapseSubcategoriesCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(RecipesView view : mViews) {
      view.collapseSubcategories();
    }

    mViewCommands.afterApply(collapseSubcategoriesCommand);
  }

  @Override
  public void showProgressLoadNext(boolean isNew) {
    // The argument is captured in the command, so a replay shows or hides the progress the same
    // way.
    ShowProgressLoadNextCommand showProgressLoadNextCommand = new ShowProgressLoadNextCommand(isNew);
    mViewCommands.beforeApply(showProgressLoadNextCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(RecipesView view : mViews) {
      view.showProgressLoadNext(isNew);
    }

    mViewCommands.afterApply(showProgressLoadNextCommand);
  }

  @Override
  public void notifyAdapters() {
    NotifyAdaptersCommand notifyAdaptersCommand = new NotifyAdaptersCommand();
    mViewCommands.beforeApply(notifyAdaptersCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(RecipesView view : mViews) {
      view.notifyAdapters();
    }

    mViewCommands.afterApply(notifyAdaptersCommand);
  }

  @Override
  public void navigateToDetails(RecipeList.Recipe recipe) {
    // The recipe is stored in the command, but under SkipStrategy a tap made while no view is
    // attached does not navigate later.
    NavigateToDetailsCommand navigateToDetailsCommand = new NavigateToDetailsCommand(recipe);
    mViewCommands.beforeApply(navigateToDetailsCommand);

    if (mViews == null || mViews.isEmpty()) {
      return;
    }

    for(RecipesView view : mViews) {
      view.navigateToDetails(recipe);
    }

    mViewCommands.afterApply(navigateToDetailsCommand);
  }

  public class RefreshSubcategoriesCommand extends ViewCommand<RecipesView> {
    RefreshSubcategoriesCommand() {
      // The tag string and strategy class passed here identify the command to the queue; the
      // strategy is SkipStrategy, as on the interface.
      super("refreshSubcategories", SkipStrategy.class);
    }

    @Override
    public void apply(RecipesView mViewController) {
      mViewController.refreshSubcategories();
    }
  }

  public class CollapseSubcategoriesCommand extends ViewCommand<RecipesView> {
    CollapseSubcategoriesCommand() {
      super("collapseSubcategories", SkipStrategy.class);
    }

    @Override
    public void apply(RecipesView mViewController) {
      mViewController.collapseSubcategories();
    }
  }

  public class ShowProgressLoadNextCommand extends ViewCommand<RecipesView> {
    /**
     * Value replayed by apply: true shows the load-next progress, false hides it.
     */
    public final boolean show;

    ShowProgressLoadNextCommand(boolean show) {
      super("showProgressLoadNext", SkipStrategy.class);
      this.show = show;
    }

    @Override
    public void apply(RecipesView mViewController) {
      mViewController.showProgressLoadNext(show);
    }
  }

  public class NotifyAdaptersCommand extends ViewCommand<RecipesView> {
    NotifyAdaptersCommand() {
      super("notifyAdapters", SkipStrategy.class);
    }

    @Override
    public void apply(RecipesView mViewController) {
      mViewController.notifyAdapters();
    }
  }

  public class NavigateToDetailsCommand extends ViewCommand<RecipesView> {
    public final RecipeList.Recipe recipe;

    NavigateToDetailsCommand(RecipeList.Recipe recipe) {
      super("navigateToDetails", SkipStrategy.class);
      this.recipe = recipe;
    }

    @Override
    public void apply(RecipesView mViewController) {
      mViewController.navigateToDetails(recipe);
    }
  }
}
