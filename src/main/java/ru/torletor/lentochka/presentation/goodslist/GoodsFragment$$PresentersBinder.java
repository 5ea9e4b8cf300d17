/*
 * Tells the Moxy MVP library how to create a GoodsListPresenter for a GoodsFragment and attach it.
 * getPresenterFields returns one field descriptor. Its providePresenter asks the fragment to build
 * the presenter, and its bind writes the result into the fragment's goodsListPresenter field.
 */
package ru.torletor.lentochka.presentation.goodslist;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class GoodsFragment$$PresentersBinder extends PresenterBinder<GoodsFragment> {
    @Override
    public List<PresenterField<GoodsFragment>> getPresenterFields() {
        List<PresenterField<GoodsFragment>> presenters = new ArrayList<>(1);
        presenters.add(new goodsListPresenterBinder());
        return presenters;
    }


    public class goodsListPresenterBinder extends PresenterField<GoodsFragment> {
        public goodsListPresenterBinder() {
            // The first argument names the fragment field that bind assigns. LOCAL is passed with
            // no explicit tag.
            super("goodsListPresenter", PresenterType.LOCAL, null, GoodsListPresenter.class);
        }

        @Override
        public void bind(GoodsFragment target, MvpPresenter presenter) {
            // The cast assumes the presenter came from provideGoodsListPresenter.
            target.goodsListPresenter = (GoodsListPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(final GoodsFragment target) {
            return target.provideGoodsListPresenter();
        }
    }

}
