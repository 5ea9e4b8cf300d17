/*
 * Connects the fragment's presenter field to the MVP library. getPresenterFields returns a single
 * PresenterField that describes "presenter" as LOCAL, with a null tag and the class
 * RecipeBuyPresenter. The library creates the instance through providePresenter, which calls the
 * fragment's provider method, and then bind assigns it to target.presenter.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.PresenterBinder

/**
 * Helper for binding presenters to [RecipeBuyFragment].
 */
class `RecipeBuyFragment$$PresentersBinder` : PresenterBinder<RecipeBuyFragment>() {

  override fun getPresenterFields(): List<com.arellomobile.mvp.presenter.PresenterField<RecipeBuyFragment>> {
    val presenterFieldList = ArrayList<com.arellomobile.mvp.presenter.PresenterField<RecipeBuyFragment>>(1)
    presenterFieldList.add(presenterBinder())
    return presenterFieldList
  }

  inner class presenterBinder : com.arellomobile.mvp.presenter.PresenterField<RecipeBuyFragment>(
  		"presenter", 
  		com.arellomobile.mvp.presenter.PresenterType.LOCAL, 
  		null, 
  		RecipeBuyPresenter::class.java
		) {
    /**
     * The cast to RecipeBuyPresenter is unchecked.
     */
    override fun bind(target: RecipeBuyFragment, presenter: com.arellomobile.mvp.MvpPresenter<*>) {
      target.presenter  = presenter as RecipeBuyPresenter
    }

    override fun providePresenter(delegated: RecipeBuyFragment): com.arellomobile.mvp.MvpPresenter<*> {
      return delegated.provideRecipeBuyPresenter()
    }
  }
}
