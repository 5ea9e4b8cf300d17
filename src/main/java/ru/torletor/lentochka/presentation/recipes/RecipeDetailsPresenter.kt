/*
 * Drives the recipe details screen: onViewCreated starts a RecipeRequest for recipeId, and the
 * result comes back through the RecipeListener callbacks on this presenter. onRecipeLoaded refills
 * the ingredient, step and marking lists and pushes the first recipe to the view, while showGoods
 * and shareRecipe read those same lists afterwards. All output goes through viewState, so the view
 * sees only progress, recipe, navigation and share commands. showGoods gives a non-empty id string
 * only after a load has filled the marking list.
 */
package ru.torletor.lentochka.presentation.recipes

import android.text.TextUtils
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import java.util.Collections
import ru.torletor.lentochka.adapter.RecipeIngredientsAdapter
import ru.torletor.lentochka.adapter.RecipeStepsAdapter
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.RecipeCookingList
import ru.torletor.lentochka.api.body.RecipeIngredientList
import ru.torletor.lentochka.api.body.RecipeIngredientMarkingList
import ru.torletor.lentochka.api.body.RecipeList
import ru.torletor.lentochka.api.requests.RecipeRequest

@InjectViewState
class RecipeDetailsPresenter : MvpPresenter<RecipeDetailsView>, RecipeRequest.RecipeListener, RecipeIngredientsAdapter.OnRecipeIngredientsClickListener,
        RecipeStepsAdapter.OnRecipeStepsClickListener {

    private val TAG = "RecipeDetailsPresenter"

    var recipe: RecipeList.Recipe? = null
    var recipeId: String? = null
    var ingredients = ArrayList<RecipeIngredientList>()
    var steps = ArrayList<RecipeCookingList>()
    /**
     * Filled only from a loaded response; getGoodsIds reads it to build the id string for
     * navigation.
     */
    private val recipeIngredientMarkingList = ArrayList<RecipeIngredientMarkingList>()

    /**
     * Replaced by the response's GoodsItemList object on each load rather than copied into.
     */
    var goods = ArrayList<GoodsItem>()

    /**
     * ingredients and steps default to new empty lists; if a caller passes its own lists,
     * onRecipeLoaded later clears and refills those same list objects.
     */
    constructor(
        recipe: RecipeList.Recipe?,
        recipeId: String?,
        ingredients: ArrayList<RecipeIngredientList> = ArrayList(),
        steps: ArrayList<RecipeCookingList> = ArrayList()
    ) {
        this.recipe = recipe
        this.recipeId = recipeId
        this.ingredients = ingredients
        this.steps = steps
    }

    /**
     * Joins each marking's GoodsItemId with ", " in list order, e.g. ids 12 and 34 give "12, 34";
     * with no markings the result is an empty string.
     */
    private fun getGoodsIds(): String {
        var goodsIds = ""
        for (i in recipeIngredientMarkingList.indices) {
            if (!TextUtils.isEmpty(goodsIds)) goodsIds += ", "
            goodsIds += recipeIngredientMarkingList[i].GoodsItemId
        }
        return goodsIds
    }

    fun onViewCreated() {
        loadRecipe()
    }

    /**
     * Progress is turned on before the request so that either onRecipeLoaded or onRecipeLoadError
     * can turn it off; the request reports back to this presenter as its listener.
     */
    private fun loadRecipe() {
        viewState.showProgress(true)
        val listener = RecipeRequest(this)
        listener.search(recipeId, 0, true, true, true, 10, 0)
    }

    fun showGoods() {
        val goodsIds = getGoodsIds()
        viewState.navigateToGoods(goodsIds)
    }

    /**
     * Builds the description from complexity, persons and text, then numbered ingredients and
     * steps each counting from 1, e.g. two ingredients give "<br/>1 ..." then "<br/>2 ..."; a null
     * recipe sends nothing to the view.
     */
    private fun shareRecipe(recipe: RecipeList.Recipe?) {
        if (recipe != null) {
            val subject = recipe.Name
            val articleUrl = "https://www.grocery.example/recipe/" + recipe.Id

            // The shared description is HTML markup
            val description = StringBuffer()
            description.append("Сложность: ").append(recipe.complexity)
            description.append("<br/>Количество персон: ").append(recipe.NumberPersons)
            description.append("<br/>").append(recipe.Description)
            description.append("<br/><br/>Ингредиенты:")

            // Sorts the presenter's own ingredients list in place by the element type's natural
            // order, so the new order stays for later readers of the list.
            Collections.sort(ingredients)

            var i = 1
            for (ingredient in ingredients) {
                description.append("<br/>").append(i).append(" ").append(ingredient.Name).append(" ").append(ingredient.HowMany).append(" ").append(ingredient.HowManyUnit)
                i++
            }

            description.append("<p>Способ приготовления:<p>")

            i = 1
            for (step in steps) {
                description.append("<p>").append(i).append(" ").append(step.Description).append("<p>")
                i++
            }

            viewState.shareRecipe(subject, articleUrl, description.toString())
        }
    }

    override fun onRecipeIngredientsClick(ingredient: RecipeIngredientList?) {

    }

    override fun onRecipeIngredientsClick(step: RecipeCookingList?) {

    }

    /**
     * Hides progress first, then takes entry 0 of RecipeList as the recipe; the lists are cleared
     * before addAll so a repeated load replaces their contents instead of appending.
     */
    override fun onRecipeLoaded(recipeList: RecipeList) {
        viewState.showProgress(false)
        recipe = recipeList.RecipeList.get(0)
        goods = recipeList.GoodsItemList
        ingredients.clear()
        ingredients.addAll(recipeList.RecipeIngredientList)
        steps.clear()
        steps.addAll(recipeList.RecipeCookingList)
        recipeIngredientMarkingList.clear()
        recipeIngredientMarkingList.addAll(recipeList.RecipeIngredientMarkingList)

        // updateUI takes a non-null recipe, so the view is not updated when the first entry is
        // null.
        if (recipe != null) {
            viewState.updateUI(recipe!!)
        }
    }

    /**
     * Only hides the progress indicator that loadRecipe turned on.
     */
    override fun onRecipeLoadError(error: String?) {
        viewState.showProgress(false)
    }
}
