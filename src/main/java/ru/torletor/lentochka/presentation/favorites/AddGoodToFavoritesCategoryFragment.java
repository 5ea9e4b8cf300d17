/*
 * Shows a dialog listing the app-wide favorite categories and moves the given goods item's
 * favorite entry into the category the user taps. The goods item travels in the arguments, so it
 * is restored after recreation. The result listener is a plain field set through the setter and
 * may be absent. The move runs as a FavoriteItemMoveRequest, and its outcome is forwarded to that
 * listener. The list also offers creating a new category, which closes this dialog and opens
 * FavoritesCategoryNameFragment in Add mode with the same listener.
 */
package ru.torletor.lentochka.presentation.favorites;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.adapter.FavoriteCategoryListAdapter;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.requests.FavoriteItemMoveRequest;

public class AddGoodToFavoritesCategoryFragment extends DialogFragment {

    private static final String ARG_GOOD_ITEM = "good_item";
    private static final String ARG_LISTENER = "listener";
    private static final int DIALOG_WIDTH = 312;

    /**
     * The height is in dp and is recalculated in onStart each time the dialog is started.
     */
    private int dialogHeight = 360;

    private GoodsItem goodsItem;
    private RecyclerView favoriteCategoryList;
    private FavoriteCategoryListAdapter favoriteCategoryAdapter;
    private AddGoodToFavoriteCategoryFragmentListener listener;

    public static AddGoodToFavoritesCategoryFragment newInstance(GoodsItem goodItem) {
        AddGoodToFavoritesCategoryFragment fragment = new AddGoodToFavoritesCategoryFragment();
        // The style is set before the dialog is created, so it applies to the window built in
        // onCreateDialog.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaseDialog);
        Bundle args = new Bundle();
        args.putSerializable(ARG_GOOD_ITEM, goodItem);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAddGoodToFavoriteCategoryFragmentListener(AddGoodToFavoriteCategoryFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        goodsItem = (getArguments() != null) ? (GoodsItem) getArguments().getSerializable(ARG_GOOD_ITEM) : null;

        if (goodsItem == null) {
            // Opening the dialog without a goods item is treated as a programming error and stops
            // with an Error.
            throw new Error("FavoritesCategoryNameFragment.newInstance: GoodItem not set.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        // For example, at density 3 an empty category list gives a height of 170 × 3 = 510 px, and
        // otherwise 360 × 3 = 1080 px. The width is always 312 × 3 = 936 px.
        if (UtkonosApplication.getApp().FavoritesCategoriesList.FavoriteCategoryList.size() == 0) {
            // если список категорий пустой, делаем диалог ниже
            dialogHeight = 170;
        } else {
            dialogHeight = 360;
        }

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int) (DIALOG_WIDTH * metrics.density), (int) (dialogHeight * metrics.density));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists here, because onCreateDialog runs before onCreateView.
        // Touching outside it closes it.
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.fragment_dialog_add_good_to_favorite_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter receives the application's shared category list, the same list onStart
        // checks for size.
        favoriteCategoryAdapter = new FavoriteCategoryListAdapter(onCategoryClickListener, UtkonosApplication.getApp().FavoritesCategoriesList.FavoriteCategoryList);

        favoriteCategoryList = view.findViewById(R.id.list);
        favoriteCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        favoriteCategoryList.setAdapter(favoriteCategoryAdapter);
    }

    private FavoriteCategoryListAdapter.OnCategoryClickListener onCategoryClickListener = new FavoriteCategoryListAdapter.OnCategoryClickListener() {
        @Override
        public void onClick(final FavoritesCategoriesList.FavoriteCategory category) {
            // The favorite entry's id is looked up in the app-wide favorites by the goods item's
            // Id. The move is sent only for a positive id.
            int id = UtkonosApplication.getApp().favoriteItemList.findFavoriteItemIdByGoodsItemId(goodsItem.Id);
            // категория с Id -1 не принимает перенос
            if ((id > 0) && (category.Id != -1)) {
                new FavoriteItemMoveRequest(favoriteItemMoveListener, getContext())
                        .move(id, category.Id);
            }

            // The dialog closes whatever the case, so the move result can arrive after it is gone.
            // The results are forwarded through favoriteItemMoveListener.
            dismiss();
        }

        @Override
        public void closeFragment() {
            dismiss();
        }

        @Override
        public void createCategory() {
            dismiss();

            // The name dialog is shown on the activity's fragment manager, since this dialog has
            // just been dismissed. This requires the context to be a BaseActivity.
            BaseActivity homeActivity = (BaseActivity) getContext();
            FragmentManager fragmentManager = homeActivity.getSupportFragmentManager();
            FavoritesCategoryNameFragment addCategoryFragmentSecond = FavoritesCategoryNameFragment.newInstance(null, FavoritesCategoryNameFragment.Mode.Add);
            // The listener set on this fragment must also be Serializable, or this cast throws
            // ClassCastException.
            addCategoryFragmentSecond.setCategoryChangeListener((Serializable) listener);
            addCategoryFragmentSecond.show(fragmentManager, fragmentManager.getClass().getName());
        }
    };

    /**
     * Results are forwarded only when a listener was set; otherwise they are dropped.
     */
    private FavoriteItemMoveRequest.FavoriteItemMoveListener favoriteItemMoveListener = new FavoriteItemMoveRequest.FavoriteItemMoveListener() {

        @Override
        public void onFavoriteItemMoveCompleted() {
            if (listener != null) {
                listener.onAddGoodToFavoriteCategoryCompleted();
            }
        }

        @Override
        public void onFavoriteItemMoveError(String errorInfo) {
            if (listener != null) {
                listener.onAddGoodToFavoriteCategoryError(errorInfo);
            }
        }
    };

    public interface AddGoodToFavoriteCategoryFragmentListener {
        void onAddGoodToFavoriteCategoryCompleted();

        void onAddGoodToFavoriteCategoryError(String errorInfo);
    }
}
