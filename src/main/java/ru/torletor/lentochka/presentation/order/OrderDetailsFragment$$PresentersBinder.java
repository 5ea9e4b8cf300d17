/*
 * Wires the fragment's one presenter into the Moxy MVP library. getPresenterFields returns a
 * single binder. That binder asks the fragment for a new OrderDetailsPresenter through
 * provideOrderDetailsPresenter and writes it into the fragment's orderDetailsPresenter field.
 */
package ru.torletor.lentochka.presentation.order;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsFragment$$PresentersBinder extends PresenterBinder<OrderDetailsFragment> {

    @Override
    public List<PresenterField<OrderDetailsFragment>> getPresenterFields() {
        List<PresenterField<OrderDetailsFragment>> presenters = new ArrayList<>(1);
        presenters.add(new orderDetailsPresenterBinder());
        return presenters;
    }

    public class orderDetailsPresenterBinder extends PresenterField<OrderDetailsFragment> {
        public orderDetailsPresenterBinder() {
            // The binder is keyed by the field name, and the class literal must match the type
            // that bind casts to.
            super("orderDetailsPresenter", PresenterType.LOCAL, null, OrderDetailsPresenter.class);
        }

        @Override
        public void bind(OrderDetailsFragment target, MvpPresenter presenter) {
            // This cast holds because providePresenter always returns the result of
            // provideOrderDetailsPresenter, which is an OrderDetailsPresenter.
            target.orderDetailsPresenter = (OrderDetailsPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(OrderDetailsFragment delegated) {
            return delegated.provideOrderDetailsPresenter();
        }
    }
}
