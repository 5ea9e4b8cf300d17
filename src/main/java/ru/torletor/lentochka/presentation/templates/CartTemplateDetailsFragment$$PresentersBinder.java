package ru.torletor.lentochka.presentation.templates;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives Moxy the single presenter field of CartTemplateDetailsFragment and how to create and
 * assign it.
 */
public class CartTemplateDetailsFragment$$PresentersBinder extends PresenterBinder<CartTemplateDetailsFragment> {
    @Override
    public List<PresenterField<CartTemplateDetailsFragment>> getPresenterFields() {
        List<PresenterField<CartTemplateDetailsFragment>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField<CartTemplateDetailsFragment> {
        public presenterBinder() {
            // @InjectPresenter with no arguments: LOCAL type, no tag.
            super("presenter", PresenterType.LOCAL, null, CartTemplateDetailsPresenter.class);
        }

        @Override
        public void bind(CartTemplateDetailsFragment target, MvpPresenter presenter) {
            target.presenter = (CartTemplateDetailsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(CartTemplateDetailsFragment delegated) {
            // The @ProvidePresenter method passes the fragment's cart template to the presenter.
            return delegated.provideGoodsListPresenter();
        }
    }
}
