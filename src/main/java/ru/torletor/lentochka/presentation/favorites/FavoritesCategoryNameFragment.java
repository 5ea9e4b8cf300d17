/*
 * A dialog for entering a shopping-list name that creates, renames or deletes a favorites
 * category, depending on a launch mode passed in its arguments. newInstance packs the category and
 * mode into the arguments, and onCreate reads them back, throwing an Error if the mode is missing
 * or a non-Add mode has no category. onViewCreated then sets the labels, what is visible and the
 * send-button handler for that mode, each handler starting the matching request class. The
 * caller's listener is passed to the request only when it implements that mode's listener
 * interface, and it is cleared before the dialog closes. An input filter drops forbidden
 * characters, emoticons and symbol or surrogate characters as they are typed.
 */
package ru.torletor.lentochka.presentation.favorites;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.Arrays;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.FavoritesCategoriesList;
import ru.torletor.lentochka.api.requests.FavoriteCategoryAddRequest;
import ru.torletor.lentochka.api.requests.FavoriteCategoryDeleteRequest;
import ru.torletor.lentochka.api.requests.FavoriteCategoryModifyRequest;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.UtkonosTextView;

/**
 * Диалог ввода названия списка покупок.
 */
public class FavoritesCategoryNameFragment extends DialogFragment {
    /**
     * Chooses which of the three actions the dialog performs; onViewCreated switches on it to pick
     * the labels and the send handler.
     */
    public enum Mode {
        Add,
        Rename,
        Delete
    }

    private static final String TAG = "FavCatNameFragment";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_LAUNCH_MODE = "launch_mode";
    /**
     * Width in density-independent pixels; onStart converts it to physical pixels with the screen
     * density.
     */
    private static final int DIALOG_WIDTH = 312;

    private FavoritesCategoriesList.FavoriteCategory favoriteCategory;
    private EditText categoryNameEditText;
    private Mode mode;
    /**
     * Typed as Serializable and checked with instanceof when send is pressed, so one field can
     * hold any of the three request listener types. It lives only in this field, not in the
     * arguments bundle.
     */
    private Serializable listener;

    /**
     * The category may be null only with Mode.Add, and onCreate checks this.
     */
    public static FavoritesCategoryNameFragment newInstance(FavoritesCategoriesList.FavoriteCategory category, Mode launchMode) {
        FavoritesCategoryNameFragment fragment = new FavoritesCategoryNameFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        args.putSerializable(ARG_LAUNCH_MODE, launchMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Both values are read from the arguments, which the framework keeps when it recreates the
        // fragment; without arguments both stay null and the mode check below throws.
        favoriteCategory = (getArguments() != null) ? (FavoritesCategoriesList.FavoriteCategory)getArguments().getSerializable(ARG_CATEGORY) : null;
        mode = (getArguments() != null) ? (Mode)getArguments().getSerializable(ARG_LAUNCH_MODE) : null;

        // Throws Error rather than an Exception, so a catch (Exception) around the fragment
        // transaction will not swallow it.
        if (mode == null) {
            Error error = new Error("FavoritesCategoryNameFragment.newInstance: Launch mode not set.");
            throw error;
        }
        // The Rename and Delete handlers read favoriteCategory.Title or Id, so those modes need a
        // category.
        if ((favoriteCategory == null) && (mode != Mode.Add)) {
            Error error = new Error("FavoritesCategoryNameFragment.newInstance: FavoriteCategory object is not set.");
            throw error;
        }
    }

    @Override
    public void onStart(){
        super.onStart();

        // getDialog() is null when the fragment is shown as an embedded view instead of a dialog,
        // and then there is no window to size.
        if (getDialog() == null)
            return;

        if (getContext() != null) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            if (getDialog().getWindow() != null) {
                // For example, at density 2.0 the width is 312 × 2.0 = 624 px, while the height
                // wraps the content.
                int dlgWidth = (int) (DIALOG_WIDTH * metrics.density);
                getDialog().getWindow().setLayout(dlgWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature must run before the window content is set, which is why it is done
            // here and not in onStart. ADJUST_RESIZE shrinks the window so the keyboard does not
            // cover the name field.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_favorite_category_name, container, false);
        return view;
    }

    public void setCategoryChangeListener(Serializable listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FontManager.setFont(view);

        categoryNameEditText = view.findViewById(R.id.editTemplateNewName);
        // setFilters replaces any filters set earlier, including ones from the layout, with this
        // single filter.
        categoryNameEditText.setFilters(new InputFilter[]{filter});
        view.findViewById(R.id.buttonCancel).setOnClickListener((v)->{dismiss();});

        switch (mode) {
            case Add:
                ((UtkonosTextView)view.findViewById(R.id.textDialogTitle)).setText("Новый список");
                ((UtkonosTextView)view.findViewById(R.id.textTemplateNewName)).setText("Введите название");

                // An empty name shows an inline error and keeps the dialog open. Otherwise the add
                // request is sent in every case, with null in place of a listener that does not
                // implement the add interface.
                view.findViewById(R.id.buttonSend).setOnClickListener((x) -> {
                    String categoryName = categoryNameEditText.getText().toString();

                    if (categoryName.isEmpty())
                        categoryNameEditText.setError("Введите название списка");
                    else {
                        if (listener instanceof FavoriteCategoryAddRequest.FavoriteCategoryAddListener) {
                            new FavoriteCategoryAddRequest((FavoriteCategoryAddRequest.FavoriteCategoryAddListener) listener, getContext()).add(categoryName);
                        } else {
                            new FavoriteCategoryAddRequest(null, getContext()).add(categoryName);
                        }
                        // Clearing the listener before dismissing means the dialog holds no
                        // reference to the caller once it closes.
                        listener = null;
                        dismiss();
                    }
                });
                break;
            case Rename:
                ((UtkonosTextView)view.findViewById(R.id.textDialogTitle)).setText("Переименование списка");
                ((UtkonosTextView)view.findViewById(R.id.textTemplateNewName)).setText("Введите новое название");
                // The field starts with the current title fully selected, so typing replaces it.
                categoryNameEditText.setText(favoriteCategory.Title);
                categoryNameEditText.selectAll();

                view.findViewById(R.id.buttonSend).setOnClickListener((x) -> {
                    // The typed text is assigned to the category object before the empty check, so
                    // the object holds it whichever branch follows.
                    favoriteCategory.Title = categoryNameEditText.getText().toString();

                    if (favoriteCategory.Title.isEmpty())
                        categoryNameEditText.setError("Название списка не может быть пустым");
                    else {
                        // Without a modify listener no request is sent, but the dialog still
                        // closes.
                        if (listener instanceof FavoriteCategoryModifyRequest.FavoriteCategoryModifyListener) {
                            FavoriteCategoryModifyRequest request = new FavoriteCategoryModifyRequest(((FavoriteCategoryModifyRequest.FavoriteCategoryModifyListener)listener), getContext());
                            request.modify(favoriteCategory.Id, favoriteCategory.ParentId, favoriteCategory.Title);
                        }
                        listener = null;
                        dismiss();
                    }
                });
                break;
            // The same layout serves as a yes/no confirmation: the caption, the name field and the
            // divider are hidden, and the send button reads "Да".
            case Delete:
                ((UtkonosTextView)view.findViewById(R.id.textDialogTitle)).setText("Удалить список?");
                view.findViewById(R.id.textTemplateNewName).setVisibility(View.GONE);
                categoryNameEditText.setVisibility(View.GONE);
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                ((UtkonosTextView) view.findViewById(R.id.buttonSend)).setText("Да");
                view.findViewById(R.id.buttonSend).setOnClickListener((x) -> {
                    if (listener instanceof FavoriteCategoryDeleteRequest.FavoriteCategoryDeleteListener) {
                        new FavoriteCategoryDeleteRequest((FavoriteCategoryDeleteRequest.FavoriteCategoryDeleteListener)listener, getContext()).delete(favoriteCategory.Id);
                    }
                    listener = null;
                    dismiss();
                });
                break;
        }
    }

    /**
     * Under the InputFilter contract, returning "" discards the inserted text and returning null
     * accepts it unchanged. The first check is a substring test on the whole inserted chunk. For
     * example, typing "#" alone gives source "#", which is found in the forbidden string and is
     * dropped. The emoticon list matches a chunk such as ":-)" that a keyboard inserts in one go.
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        // Rejects input that is one of the forbidden characters or emoticons
        if(source != null && ("~#^|$%*!@/()-+'\":;,?{}=!$^';,?×÷<>{}€£¥₩%~`¤♡♥_|《》¡¿°•○●□■◇◆♧♣▲▼▶◀↑↓←→☆★▪".contains("" + source)
                || Arrays.asList(":-)", ";-)", ":-D", ":-(", ":'(", ":O").contains("" + source))){
            return "";
        }

        // Rejects surrogate pairs and other symbols such as emoji
        if(source != null) {
            // Only the inserted range start..end is scanned. One surrogate half, as in most emoji,
            // or one OTHER_SYMBOL character rejects the whole insertion.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
        }
        return null;
    };
}
