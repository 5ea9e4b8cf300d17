/*
 * Shows one recipe's details: a toolbar, a header with name, difficulty, persons and image, and
 * two switchable lists of ingredients and steps. The recipe, or only its id, arrives through
 * arguments built by newInstance, is read back in onAttach and reaches the presenter through
 * provideRecipeDetailsPresenter. On recreation, onViewCreated takes the id and recipe from saved
 * state instead. The presenter drives the screen through updateUI, showProgress, showAlert,
 * navigateToGoods and shareRecipe. Both adapters are built over the presenter's ingredients and
 * steps, and updateUI only tells them to refresh.
 */
package ru.torletor.lentochka.presentation.recipes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.PresenterType
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.google.android.material.appbar.AppBarLayout
import com.squareup.picasso.Picasso

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import java.io.Serializable

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.RecipeIngredientsAdapter
import ru.torletor.lentochka.adapter.RecipeStepsAdapter
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.RecipeList
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.view.UtkonosTextView

class RecipeDetailsFragment : BaseFragment(), RecipeDetailsView {

    /**
     * The generated binder sets this field; being lateinit, reading it before binding throws.
     */
    @InjectPresenter(type = PresenterType.LOCAL)
    internal lateinit var presenter: RecipeDetailsPresenter

    /**
     * Besides saved state, this is used only for the view analytics event; navigation uses
     * recipe?.Name instead.
     */
    var recipeName: String? = null
    private var recipeIngredientsAdapter: RecipeIngredientsAdapter? = null
    private var recipeStepsAdapter: RecipeStepsAdapter? = null
    var recipe: RecipeList.Recipe? = null
    var recipeId: String? = null

    @ProvidePresenter
    fun provideRecipeDetailsPresenter(): RecipeDetailsPresenter {
        // Reads the fields as they stand when called, so they must already be filled, by
        // newInstance directly or by onAttach from arguments.
        return RecipeDetailsPresenter(recipe, recipeId)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val arguments = this.arguments
        if (arguments != null) {
            // The cast is to a nullable type, so the null stored by the id-only newInstance
            // passes. getString with a default returns "" when the key is missing or holds null,
            // so after this block recipeId is never null.
            this.recipe = arguments.getSerializable("recipe") as RecipeList.Recipe?
            this.recipeId = arguments.getString("recipeId", "")
            this.recipeName = arguments.getString("recipeName", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only recipeId and recipe are read back in onViewCreated; recipeName keeps whatever
        // onAttach set from arguments.
        outState.putString("recipeId", recipeId)
        outState.putString("recipeName", recipeName)
        outState.putSerializable("ingredients", presenter.ingredients as Serializable)
        outState.putSerializable("steps", presenter.steps as Serializable)
        outState.putSerializable("recipe", recipe as Serializable?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Lets the fragment take part in the options menu; attachToRoot is false because the
        // fragment manager attaches the view itself.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_recipe_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar becomes the activity's action bar. Its title is cleared because updateUI
        // writes the name into a separate toolbar_title view.
        baseActivity.setSupportActionBar(requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar))
        requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar).setNavigationIcon(R.drawable.ic_back)
        requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar).title = ""
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.ingredientsListView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.stepsListView).layoutManager =
            LinearLayoutManager(context)
        // Saved values override what onAttach took from arguments. Here getString has no default,
        // so recipeId can be null if the key held null.
        if (savedInstanceState != null) {
            recipeId = savedInstanceState.getString("recipeId")
            recipe = savedInstanceState.getSerializable("recipe") as RecipeList.Recipe?
        }
        // Logged on every view creation, including after rotation.
        AnalyticsImpl.logViewRecipeEvent(recipeId, recipeName)
        // Runs before the adapters exist, so if it calls updateUI synchronously the ?. calls there
        // skip the refresh.
        presenter.onViewCreated()
        // These casts throw ClassCastException if the presenter does not implement the listener
        // interfaces.
        recipeIngredientsAdapter =
            RecipeIngredientsAdapter(presenter as RecipeIngredientsAdapter.OnRecipeIngredientsClickListener, presenter.ingredients)
        recipeStepsAdapter =
            RecipeStepsAdapter(presenter as RecipeStepsAdapter.OnRecipeStepsClickListener, presenter.steps)
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.ingredientsListView).adapter =
            recipeIngredientsAdapter
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.stepsListView).adapter = recipeStepsAdapter
        requireView().findViewById<Button>(ru.torletor.R.id.buttonBuyIngredients).setOnClickListener {
            // With only an id known, recipe is null and the event gets a null name.
            AnalyticsImpl.logBuyRecipeIngredients(recipeId, recipe?.Name)
            presenter.showGoods()
        }
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonIngrediends).setOnClickListener {
            showIngredients()
        }
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonSteps).setOnClickListener {
            showSteps()
        }
        // Starts on the ingredients tab. buttonSteps is left untouched here, since a newly
        // inflated view has it unselected.
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.ingredientsListView).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.stepsListView).visibility = View.GONE
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonIngrediends).isSelected = true
        // A known recipe fills the header at once. With an id but no recipe, the screen waits for
        // the presenter. With neither, it alerts. Example: an id-only start passes "42" and null,
        // so nothing is drawn yet.
        if (recipe != null) {
            updateUI(recipe!!)
        } else if (recipeId == null) {
            showAlert()
        }
    }

    /**
     * Collapses the app bar with animation so the list gains room; showSteps mirrors this with the
     * visibility and selection swapped.
     */
    private fun showIngredients() {
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.ingredientsListView).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.stepsListView).visibility = View.GONE
        requireView().findViewById<AppBarLayout>(ru.torletor.R.id.appbar).setExpanded(false, true)
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonIngrediends).isSelected = true
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonSteps).isSelected = false
    }

    private fun showSteps() {
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.ingredientsListView).visibility = View.GONE
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.stepsListView).visibility = View.VISIBLE
        requireView().findViewById<AppBarLayout>(ru.torletor.R.id.appbar).setExpanded(false, true)
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonIngrediends).isSelected = false
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonSteps).isSelected = true
    }

    /**
     * Example: complexity 3 and NumberPersons 4 give "Сложность приготовления 3" and "Блюдо на 4 "
     * followed by AppUtils.getPersonCount(4). Picasso loads the image asynchronously into
     * recipeImage.
     */
    override fun updateUI(recipe: RecipeList.Recipe) {
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title)?.text = recipe.Name
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.recipeNameTextView)?.text = recipe.Name
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.recipeDifficult)?.text = "Сложность приготовления ${recipe.complexity}"
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.recipePersons)?.text = "Блюдо на ${recipe.NumberPersons} ${AppUtils.getPersonCount(recipe.NumberPersons.toInt())}"
        Picasso.get().load(recipe.Image).into(requireView().findViewById<AppCompatImageView>(ru.torletor.R.id.recipeImage))
        recipeIngredientsAdapter?.notifyDataSetChanged()
        recipeStepsAdapter?.notifyDataSetChanged()
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress).visibility = View.GONE
        }
    }

    override fun showAlert() {
        baseActivity.showAlertMessage("Не удалось загрузить рецепт")
    }

    override fun navigateToGoods(goodsIds: String?) {
        // A null goodsIds returns early and nothing is opened.
        startFragment(RecipeBuyFragment.newInstance(goodsIds ?: return, recipeId, recipe?.Name))
    }

    override fun shareRecipe(subject: String, articleUrl: String, description: String) {
        shareContent(subject, articleUrl, description)
    }

    companion object {
        /**
         * Fields cover this instance directly. The bundle survives system recreation, where fields
         * start empty and onAttach refills them.
         */
        fun newInstance(recipe: RecipeList.Recipe): RecipeDetailsFragment {
            val fragment = RecipeDetailsFragment()
            fragment.recipe = recipe
            fragment.recipeId = recipe.Id
            fragment.recipeName = recipe.Name
            val bundle = Bundle()
            bundle.putSerializable("recipe", fragment.recipe as Serializable?)
            bundle.putString("recipeId", fragment.recipeId)
            bundle.putString("recipeName", fragment.recipeName)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Stores an explicit null recipe so onAttach reads null and the presenter has only the id
         * to work from.
         */
        fun newInstance(recipeId: String, recipeName: String): RecipeDetailsFragment {
            val fragment = RecipeDetailsFragment()
            fragment.recipe = null
            fragment.recipeId = recipeId
            fragment.recipeName = recipeName
            val bundle = Bundle()
            bundle.putSerializable("recipe", fragment.recipe as Serializable?)
            bundle.putString("recipeId", fragment.recipeId)
            bundle.putString("recipeName", fragment.recipeName)
            fragment.arguments = bundle
            return fragment
        }
    }
}
