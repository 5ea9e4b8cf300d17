/*
 * Base for app screens. onViewCreated records screen history in SettingsManager, reads the tablet
 * flag, restores the in-memory keyword list and calls onTabChanged. Between onStart and onStop the
 * fragment is registered on the default EventBus, so its OnButtonCartMaxCount subscriber fires
 * only while the fragment is started. Navigation helpers delegate to the host BaseActivity and log
 * failures instead of throwing. Search history is kept as JSON under the keywords setting, stored
 * oldest first, read newest first and capped at five. The adult-confirmation and alcohol dialogs
 * are child fragments deduplicated by tag, and a confirmed item is added through the application's
 * cartUtils.
 */
package ru.torletor.lentochka.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.livefront.bridge.Bridge;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.SettingsManager;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.analytics.monitoring.Monitoring;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.SearchHintList;
import ru.torletor.lentochka.dialog.AlcoholConditionsDialogFragment;
import ru.torletor.lentochka.dialog.AreYouAdultDialogFragment;
import ru.torletor.lentochka.events.ButtonCartMaxCountEvent;
import ru.torletor.lentochka.moxytemp.MvpAppCompatFragment;
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment;
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar;
import ru.torletor.lentochka.view.UtkonosTextView;
import ru.torletor.tools.ToolsModule;

import timber.log.Timber;

public abstract class BaseFragment extends MvpAppCompatFragment implements AreYouAdultDialogFragment.AreYouAdultDialogListener, OnTabChanged {

    private static final String TAG = "BaseFragment";

    /**
     * False until onViewCreated reads R.bool.isTablet, so isTablet() returns false if called
     * before that.
     */
    private boolean isTablet;

    /**
     * Obtained from ToolsModule when the fragment is constructed, one reference per instance.
     */
    protected Monitoring monitoring = ToolsModule.INSTANCE.provideMonitoring();

    /**
     * In-memory keyword list. onViewCreated replaces it from the saved-state key keywordsArray,
     * which yields null when the key is absent, hence the null checks in addKeyword and
     * deleteKeyword.
     */
    protected ArrayList<String> mKeywordsArray = new ArrayList<>();

    /**
     * Returns the fully qualified name of the runtime subclass, so each subclass gets its own tag,
     * unlike the TAG constant.
     */
    public String getTAG() {
        return this.getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bridge.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Timber.d("onViewCreated: %s", this.getClass().getSimpleName());

        // Shifts the history before overwriting it: previous_screen takes the old last_screen
        // value (unknown on the first screen), then last_screen becomes this class's simple name.
        // Going from screen A to screen B leaves previous_screen=A and last_screen=B; swapping the
        // two calls would make both B.
        SettingsManager.getInstance().setString("previous_screen",
                SettingsManager.getInstance().getString("last_screen",
                        "unknown"));
        SettingsManager.getInstance().setString("last_screen", this.getClass().getSimpleName());

        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (savedInstanceState != null) {
            // Unchecked cast of the serialized list; the result is null when the bundle has no
            // keywordsArray entry.
            mKeywordsArray = (ArrayList<String>) savedInstanceState.getSerializable("keywordsArray");
        }

        // getBaseActivity() casts the host, so the host must be a BaseActivity.
        getBaseActivity().setupKeyboardHideable(view);

        // Invoked once per view creation; the base implementation does nothing.
        onTabChanged();
    }

    @Override
    public void onTabChanged(){
        //override me if needed
    }

    @Override
    public void onPause() {
        Timber.d("onPause: %s", this.getClass().getSimpleName());
        super.onPause();
    }

    public boolean isTablet() {
        Timber.d("isTablet: %s", isTablet);
        return isTablet;
    }

    /**
     * Шаринг контента
     * @param subject Заголовок сообщения
     * @param text Текст перед HTML-частью
     * @param textHtml Текст сообщения в виде HTML строки
     */
    protected void shareContent(String subject, String text, String textHtml) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(subject));
        // Concatenating a String with the Spanned calls toString, so the HTML's markup and spans
        // are dropped and only its plain text follows the newline.
        i.putExtra(Intent.EXTRA_TEXT, text + "\n" + Html.fromHtml(textHtml));
        i.setType("text/plain");
        // The chooser goes through the overridden startActivity below, which adds the slide
        // transition and logs a missing handler.
        startActivity(Intent.createChooser(i, getResources().getText(R.string.send_goods)));
    }

    @Override
    public void onResume() {
        Timber.d("onResume: " + this.getClass().getSimpleName());
        super.onResume();
    }

    /**
     * The transition is applied only after a successful start, and ActivityNotFoundException is
     * logged rather than thrown.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
            FragmentActivity fa = getActivity();
            if (fa != null) {
                fa.overridePendingTransition(R.anim.transform_right_to_left_out, R.anim.transform_right_to_left_in);
            }
        } catch (ActivityNotFoundException ex) {
            Timber.e(ex);
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        Timber.d("onStart: %s", this.getClass().getSimpleName());
        // Registering here and unregistering in onStop keeps the calls paired, because EventBus
        // throws on a second registration of the same subscriber. Registration also needs at least
        // one @Subscribe method, and every subclass inherits OnButtonCartMaxCount.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, so no event is delivered while the fragment is
        // stopping.
        EventBus.getDefault().unregister(this);

        Timber.d("onStop: %s", this.getClass().getSimpleName());

        super.onStop();
    }

    /**
     * Each navigation helper forwards to the host activity. A NullPointerException when the
     * fragment is detached, or an IllegalStateException thrown during the call, is logged, and the
     * call then does nothing.
     */
    public void startFragment(BaseFragment fragment) {
        try {
            getBaseActivity().startFragment(fragment);
        }catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    public void openFragment(BaseFragment fragment) {
        try {
            getBaseActivity().openFragment(fragment);
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    public void startFragmentWithoutAnimation(BaseFragment fragment) {
        try {
            getBaseActivity().startFragmentWithoutAnimation(fragment);
        } catch (NullPointerException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    /**
     * Parses the keywords setting as a JSON list of SearchHint and reverses it, because addKeyword
     * appends the newest entry last. A null result or malformed JSON yields an empty list, which
     * gets one blank SearchHint placeholder; otherwise the list is cut to the five newest.
     * Example: stored a,b,c,d,e,f,g reads as g,f,e,d,c.
     */
    protected List<SearchHintList.SearchHint> getSearchHistory() {

        // загружаем список ключевых слов
        SettingsManager sm = SettingsManager.getInstance(getContext());

        String suggestionList = sm.getString("keywords", "");

        Type listType = new TypeToken<ArrayList<SearchHintList.SearchHint>>() {
        }.getType();
        List<SearchHintList.SearchHint> suggestions = null;
        try {
            suggestions = (new Gson()).fromJson(suggestionList,
                    listType);

            if (suggestions != null) {
                Collections.reverse(suggestions);
            }
        } catch (JsonSyntaxException e) {
            Timber.e(e);
        }

        if (suggestions == null) suggestions = new ArrayList<>();


        if (suggestions.isEmpty())
            suggestions.add(new SearchHintList.SearchHint("", 0, true));


        // subList returns a view of the reversed list, not a copy, and addKeyword removes entries
        // through it, which ArrayList's view supports.
        if (suggestions.size() > 5) suggestions = suggestions.subList(0, 5);

        return suggestions;
    }

    /**
     * Добавление слова в список истории поиска
     */
    protected void addKeyword(String keyword) {
        try {
            // Whitespace-only input is ignored. A null keyword throws NullPointerException here,
            // which is caught below.
            if (TextUtils.isEmpty(keyword.replaceAll("\\s+", ""))) {
                return;
            }

            // удаляем предыдущее упоминание
            deleteKeyword(keyword);

            // добавляем новое слово
            if (mKeywordsArray != null) {
                // Because deleteKeyword ran first, re-adding a word moves it to the end of the
                // in-memory list instead of duplicating it.
                mKeywordsArray.add(keyword);
            }

            // обновляем список ключевых слов
            List<SearchHintList.SearchHint> suggestionSet = getSearchHistory();

            // Removes any stored entry equal to the keyword ignoring case, and the blank
            // placeholder, before the keyword is appended again.
            Iterator<SearchHintList.SearchHint> oit = suggestionSet.iterator();
            while (oit.hasNext()) {
                SearchHintList.SearchHint a = oit.next();
                if (a.getBody().equalsIgnoreCase(keyword) || TextUtils.isEmpty(a.getBody())) {
                    oit.remove();
                }
            }

            // getSearchHistory returned at most five entries, newest first, and reversing restores
            // oldest-first order so the append puts the keyword at the newest end. Example: stored
            // a,b,c,d,e,f reads as f,e,d,c,b, reverses to b,c,d,e,f, and adding x saves
            // b,c,d,e,f,x, dropping a. Re-adding C to stored a,b,c saves a,b,C, so the new casing
            // wins.
            Collections.reverse(suggestionSet);
            suggestionSet.add(new SearchHintList.SearchHint(keyword, 0, true));

            // The stored list therefore holds at most six entries, and anything older than the
            // five newest is discarded on each write.
            SettingsManager.getInstance(getContext()).setString("keywords", new Gson().toJson(suggestionSet));
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }



    /**
     * Удаление слова из списка ключевых слов
     */
    protected void deleteKeyword(String keyword) {
        try {
            if (mKeywordsArray != null) {
                // Only the in-memory list changes; the keywords setting keeps the word. Matching
                // ignores case, and every occurrence is removed through the iterator, which avoids
                // ConcurrentModificationException.
                Iterator<String> it = mKeywordsArray.iterator();
                while (it.hasNext()) {
                    String a = it.next();
                    if (a.equalsIgnoreCase(keyword)) {
                        it.remove();
                    }
                }
            }
        } catch (NullPointerException e) {
            Timber.e(e);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
    }

    public void showInfoMessage(String message) {
        showInfoMessage(Html.fromHtml(message));
    }

    public void showInfoMessage(Spanned message) {
        try {
            // With no view (before onCreateView or after onDestroyView) there is no anchor, so the
            // message is dropped.
            if(getView() == null) return;

            TSnackbar snackbar = TSnackbar.make(getView(), message, 0);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.lightblue));
            UtkonosTextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white));
            snackbar.show();
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    public void showAlertMessage(String message) {
        showAlertMessage(Html.fromHtml(message));
    }

    public void showAlertMessage(Spanned message) {
        try {
            if(getView() == null) return;
            
            TSnackbar snackbar = TSnackbar.make(getView(), message, 0);
            View sbView = snackbar.getView();
            // The red background is the only difference from showInfoMessage.
            sbView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed));
            UtkonosTextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_white));
            snackbar.show();
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * Delivered on the main thread and only between onStart and onStop. The event's count is
     * formatted into max_count_message and shown as an info snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnButtonCartMaxCount(ButtonCartMaxCountEvent ev) {

        String message = getString(R.string.max_count_message, String.valueOf(ev.getCount()));
        showInfoMessage(message);

    }

    protected void showAreYou18Dialog(GoodsItem item, AreYouAdultDialogFragment.AreYouAdultDialogListener listener) {
        try {
            FragmentManager fm = getChildFragmentManager();
            // Looking up by tag prevents stacking a second dialog. If one is already shown, this
            // call does nothing, and its item and listener are ignored.
            AreYouAdultDialogFragment areYouDialog = (AreYouAdultDialogFragment) fm.findFragmentByTag("AreYouAdultDialogFragment");
            if (areYouDialog == null) {
                areYouDialog = AreYouAdultDialogFragment.newInstance();
                Bundle arguments = new Bundle();
                arguments.putSerializable("goodsItem", item);
                areYouDialog.setArguments(arguments);
                // A null listener falls back to the host activity. When the activity is also null,
                // the else branch hands the dialog the null listener.
                if (listener == null && getBaseActivity() != null) {
                    areYouDialog.setListener(getBaseActivity());
                } else {
                    areYouDialog.setListener(listener);
                }

                // Not cancelable, so the back button or a tap outside does not dismiss it.
                areYouDialog.setCancelable(false);
                areYouDialog.show(fm, "AreYouAdultDialogFragment");
            }
        } catch (IllegalStateException e) {
            // show() throws IllegalStateException after the host's state is saved; the exception
            // is logged and no dialog appears.
            Timber.e(e);
        }
    }

    protected void navigateToGoodDetailsWithAdultConfirmation(GoodsItem goodsItem, String source) {
        // Passes its own listener, so confirming opens the details screen for confirmedItem.Id
        // with the given source instead of adding to the cart. Declining does nothing.
        showAreYou18Dialog(goodsItem, new AreYouAdultDialogFragment.AreYouAdultDialogListener() {
            @Override
            public void onAreYouAdultDialogPositiveClick(DialogFragment dialog, GoodsItem confirmedItem) {
                getBaseActivity().startFragmentWithoutAnimation(GoodItemDetailsFragment.newInstance(confirmedItem.Id, source));
            }

            @Override
            public void onAreYouAdultDialogNegativeClick(DialogFragment dialog) {

            }
        });
    }

    public void showAlcoholConditionsDialog(GoodsItem item){
        try {
            FragmentManager fm = getChildFragmentManager();
            // Same tag deduplication as showAreYou18Dialog, but this dialog stays cancelable and
            // gets no listener.
            AlcoholConditionsDialogFragment alcoholConditionsDialogFragment = (AlcoholConditionsDialogFragment) fm.findFragmentByTag("AlcoholConditionsDialogFragment");
            if (alcoholConditionsDialogFragment == null) {
                alcoholConditionsDialogFragment = AlcoholConditionsDialogFragment.newInstance();
                Bundle arguments = new Bundle();
                arguments.putSerializable("goodsItem", item);
                alcoholConditionsDialogFragment.setArguments(arguments);
                alcoholConditionsDialogFragment.show(fm, "AlcoholConditionsDialogFragment");
            }
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onAreYouAdultDialogPositiveClick(DialogFragment dialog, GoodsItem goodsItem) {
        // Used when a caller passes this fragment as the listener; the null-listener default
        // routes to the activity instead. The count is set to 1 on the passed item before
        // itemModify so the cart receives a quantity of one, and the adult flag is stored only
        // after the add.
        goodsItem.setInCartCount(1);
        addToCart(goodsItem);
        AppUtils.setConfirmedAdult(true);
    }

    @Override
    public void onAreYouAdultDialogNegativeClick(DialogFragment dialog) {
    }

    private void addToCart(GoodsItem goodsItem) {
        // Hands the item, already changed in place by the caller, to the application's cartUtils.
        UtkonosApplication.getApp().cartUtils.itemModify(goodsItem);
    }

    public void refreshCart() {
        UtkonosApplication.getApp().cartUtils.refreshCart();
    }

}
