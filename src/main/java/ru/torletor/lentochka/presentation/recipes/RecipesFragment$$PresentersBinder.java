/*
 * Connects RecipesFragment's presenter field to the MVP library. It declares one LOCAL presenter
 * named "presenter" of type RecipesPresenter, creates it in providePresenter and assigns it to the
 * fragment in bind.
 */
package ru.torletor.lentochka.presentation.recipes;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class RecipesFragment$$PresentersBinder extends PresenterBinder<RecipesFragment> {

    public class presenterBinder extends PresenterField<RecipesFragment> {
        public presenterBinder() {
            super("presenter", PresenterType.LOCAL, null, RecipesPresenter.class);
        }

        @Override
        public void bind(RecipesFragment target, MvpPresenter presenter) {
            // Writes straight into the fragment's package-private field, which is why that field
            // must not be private.
            target.presenter = (RecipesPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(RecipesFragment target) {
            // A new presenter per call; the library decides when this is called.
            return new RecipesPresenter();
        }
    }

    @Override
    public List<PresenterField<RecipesFragment>> getPresenterFields() {
        List<PresenterField<RecipesFragment>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }
}
