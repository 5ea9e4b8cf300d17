/*
 * Connects the fragment's presenter field to Moxy. getPresenterFields returns a list holding one
 * PresenterField, which describes the LOCAL field named "presenter" of type
 * RecipeDetailsPresenter. Its providePresenter delegates creation to the fragment's own factory
 * method, and bind writes the resulting presenter into the fragment.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import java.util.ArrayList

class `RecipeDetailsFragment$$PresentersBinder` : PresenterBinder<RecipeDetailsFragment>() {

    override fun getPresenterFields(): MutableList<PresenterField<RecipeDetailsFragment>> {
        val result =
            ArrayList<PresenterField<RecipeDetailsFragment>>(1)
        val presenterBinder: PresenterField<RecipeDetailsFragment> =
            presenterBinder()
        result.add(presenterBinder)
        return result
    }

    inner class presenterBinder :
        PresenterField<RecipeDetailsFragment>("presenter", PresenterType.LOCAL, null, RecipeDetailsPresenter::class.java as Class<out MvpPresenter<*>>) {
        override fun bind(
            target: RecipeDetailsFragment,
            presenter: MvpPresenter<*>
        ) {
            // The cast throws if Moxy hands over a presenter of another type.
            target.presenter = presenter as RecipeDetailsPresenter
        }

        override fun providePresenter(delegated: RecipeDetailsFragment): MvpPresenter<*> {
            // The presenter is created with whatever recipe and recipeId the fragment holds at
            // this moment.
            return delegated.provideRecipeDetailsPresenter()
        }
    }
}
