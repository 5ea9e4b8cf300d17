/*
 * Pages recipes from RecipeRequest into a list the view reads, 30 per request, with the offset
 * taken from the list's size. Categories are copied once, from the first reply that has any. A
 * subcategory choice clears the list and restarts from offset zero. isLoading lets only one
 * request run at a time; a choice made during a request sets reloadAfterLoad, and that request's
 * reply or error then starts the new load instead.
 */
package ru.torletor.lentochka.presentation.recipes;

import com.arellomobile.mvp.MvpPresenter;

import java.util.ArrayList;

import ru.torletor.lentochka.adapter.RecipeAdapter;
import ru.torletor.lentochka.adapter.SubcategoryGoodsAdapter;
import ru.torletor.lentochka.api.body.RecipeList;
import ru.torletor.lentochka.api.requests.RecipeRequest;

import timber.log.Timber;

public class RecipesPresenter extends MvpPresenter<RecipesView> implements RecipeRequest.RecipeListener,
        SubcategoryGoodsAdapter.SubcategoryListener,
        RecipeAdapter.OnRecipeClickListener {

    /**
     * Page size; a reply with fewer recipes than this ends paging.
     */
    private static int COUNT_PORTION_SCROLL = 30;
    private static final String TAG = "RecipesPresenter";

    private ArrayList<RecipeList.Recipe> recipes=new ArrayList<>();
    private ArrayList<RecipeList.CategoryRecipe> categories=new ArrayList<>();
    private int categoryId =0;
    private boolean hasNextRecipes=true;
    private boolean isLoading=false;
    private boolean reloadAfterLoad=false;

    int getCategoryId() {
        return categoryId;
    }

    ArrayList<RecipeList.Recipe> getRecipes() {
        return recipes;
    }

    ArrayList<RecipeList.CategoryRecipe> getCategories() {
        return categories;
    }

    public void onViewCreated() {

        getViewState().refreshSubcategories();
        if (recipes.isEmpty()) {
            loadRecipeList();
        }
    }

    public void onViewResume() {
         getViewState().refreshSubcategories();
     }

    /**
     * The offset equals the count already held, so after two full pages the next request asks for
     * 30 from offset 60, and after a category switch the cleared list gives offset 0.
     */
    private void loadRecipeList() {
        int offset = recipes.size();
        isLoading=true;
        RecipeRequest recipeRequest = new RecipeRequest(this);
        recipeRequest.search("", categoryId, false, false, false, COUNT_PORTION_SCROLL, offset);
    }

    @Override
    public void onRecipeLoaded(RecipeList recipeList) {

        isLoading=false;
        // This reply belongs to the category that was replaced, so it is discarded and the new
        // category is loaded from offset 0.
        if(reloadAfterLoad) {
            reloadAfterLoad=false;
            loadRecipeList();
            return;
        }
        if(recipeList.RecipeList.size()<COUNT_PORTION_SCROLL||recipeList.RecipeList.size()==0)
            hasNextRecipes=false;
        getViewState().showProgressLoadNext(false);
        recipes.addAll(recipeList.RecipeList);
        // Categories are copied only while the list is empty, after addAllCategoriesToBeginning,
        // so later pages do not add them again.
        if(categories.isEmpty()&& !recipeList.Сategory.isEmpty()) {
            recipeList.addAllCategoriesToBeginning();
            categories.addAll(recipeList.Сategory);
             getViewState().refreshSubcategories();
        }
        getViewState().notifyAdapters();
    }

    @Override
    public void onRecipeLoadError(String message) {
        Timber.e(message);
        isLoading=false;
        getViewState().showProgressLoadNext(false);
        if(reloadAfterLoad) {
            reloadAfterLoad=false;
            loadRecipeList();
        }
    }

    @Override
    public void onSubcategorySelect(int categoryId, String subcategoryName) {

        this.categoryId =categoryId;
        recipes.clear();
        getViewState().notifyAdapters();
        hasNextRecipes=true;
         getViewState().collapseSubcategories();
        if(isLoading)
            reloadAfterLoad=true;
        else
            loadRecipeList();
    }

    @Override
    public void onRecipeClick(RecipeList.Recipe recipe) {

        getViewState().navigateToDetails(recipe);
    }

    @Override
    public void onLoadNextRecipes() {

        // Nothing happens once a short page has ended the list, or while a request is running.
        if(hasNextRecipes && !isLoading) {
            getViewState().showProgressLoadNext(true);
            loadRecipeList();
        }
    }

}
