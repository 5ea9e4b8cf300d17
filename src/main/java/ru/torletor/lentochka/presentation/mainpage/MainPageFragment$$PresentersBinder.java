package ru.torletor.lentochka.presentation.mainpage;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives Moxy the single presenter field of MainPageFragment and how to create and assign it.
 */
public class MainPageFragment$$PresentersBinder extends PresenterBinder<MainPageFragment> {
    @Override
    public List<PresenterField<MainPageFragment>> getPresenterFields() {
        List<PresenterField<MainPageFragment>> presenters = new ArrayList<>(1);
        presenters.add(new mainPagePresenterBinder());
        return presenters;
    }

    public class mainPagePresenterBinder extends PresenterField<MainPageFragment> {
        public mainPagePresenterBinder() {
            // @InjectPresenter with no arguments: LOCAL type, no tag.
            super("mainPagePresenter", PresenterType.LOCAL, null, MainPagePresenter.class);
        }

        @Override
        public void bind(MainPageFragment target, MvpPresenter presenter) {
            target.mainPagePresenter = (MainPagePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MainPageFragment delegated) {
            return delegated.provideMainPagePresenter();
        }
    }
}
