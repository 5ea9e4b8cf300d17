package ru.torletor.for_customers.online_store.base.presentation.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_navigation.NavigationFragment
import ru.torletor.R
import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.for_customers.online_store.base.ShowNetworkRequestErrorMessage
import ru.torletor.for_customers.online_store.base.presentation.StringMenuItem
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.view.UtkonosSnackBar.TSnackbar
import ru.torletor.lentochka.view.UtkonosTextView

/**
 * Базовый [Fragment], к которому применяется логика, общая для всех [Fragment]ов:
 * - меню из [menuItems]
 * - вывод сообщения об ошибке сетевого запроса
 *
 * @param [flowClass] класс [Flow], частью которого является данный [Fragment]
 * @param [viewModelClass] класс [ViewModel], ассоциированный с данным [Fragment] (опционально)
 *
 */
abstract class BaseFragment<F : BaseFlow, S : Any>(
    flowClass: Class<F>,
    viewModelClass: Class<out BaseViewModel<F>>? = null,
    isGraphical: Boolean = true
 ) : NavigationFragment<F, S>(flowClass, viewModelClass, isGraphical) {

    //region Properties

    /**
     * Ссылка на [Toolbar] для использования в данном [Fragment]е (заменяет собой ActionBar)
     */
    open val toolbar: Toolbar? = null

    /**
     * Массив с описанием элементов меню, показанного при тапе трех точек справа от заголовка
     */
    open val menuItems: Array<StringMenuItem> = emptyArray()

    //endregion

    //region Overridden members of Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): FrameLayout? {
        val result = super.onCreateView(inflater, container, savedInstanceState)
        // Enabled for every subclass so onCreateOptionsMenu runs; with an empty menuItems the menu
        // simply gets no entries.
        setHasOptionsMenu(true)
        return result
    }

    /**
     * Добавляет в меню элементы из [menuItems]
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        with(menu) {
            menuItems.forEach { stringMenuItem ->
                add(Menu.NONE, stringMenuItem.id, Menu.NONE, stringMenuItem.nameResId)
            }
            AppUtils.setSerifFontForMenu(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Items are matched by id; items with no entry in menuItems are passed to the base class.
        with(menuItems.firstOrNull { itemFromArray -> itemFromArray.id == item.itemId } ?: return super.onOptionsItemSelected(item)) {
            // The selection is always reported as handled.
            eventOccurred(onSelectedListener())
            return true
        }
    }

    /**
     * Выполняет действие на основе аргументов, переданных при вызове
     */
    override fun performAction(action: Action) {
        // Base handling runs first; only the network error message is handled here.
        super.performAction(action)
        when (action) {
            is ShowNetworkRequestErrorMessage -> showErrorBar(action.message)
        }
    }

    //endregion

    //region Public Methods

    fun showPreloading() {
        // Child 0 is the preloader and child 1 the content; nothing happens when there is no view
        // or no viewSwitcher.
        view?.findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild = 0
    }

    fun showContent() {
        view?.findViewById<ViewSwitcher>(R.id.viewSwitcher)?.displayedChild = 1
    }

    /**
     * Отображает строку ошибки со стилем [styleLightRed]
     *
     * @param message описание ошибки
     */
    fun showErrorBar(message: String) {
        // Empty messages show nothing, and neither does a call made while the fragment has no
        // view.
        if (message.isNotEmpty()) {
            view?.let {
                // The message is parsed as HTML.
                val errorBar = TSnackbar.make(it, Html.fromHtml(message), 0)
                errorBar.view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed))
                val errorBarText = errorBar.view.findViewById<TextView>(R.id.snackbar_text)
                errorBarText.setTextColor(resources.getColor(R.color.text_white))
                errorBar.show()
            }
        }
    }

    /**
     * Отображает строку информации со стилем [lightblue]
     *
     * @param message текст сообщения
     * @param colorRes цвет фона
     * @param duration длительность показа
     */
    fun showInfoBar(message: String, @ColorRes colorRes: Int = R.color.lightblue, duration: Int = 0): TSnackbar {
        // Unlike showErrorBar, this throws when the fragment has no view.
        val view = requireView()
        val errorBar = TSnackbar.make(view, Html.fromHtml(message), duration)
        errorBar.view.setBackgroundColor(ContextCompat.getColor(requireContext(), colorRes))
        val errorBarText = errorBar.view.findViewById<UtkonosTextView>(R.id.snackbar_text)
        errorBarText.setTextColor(resources.getColor(R.color.text_white))
        errorBar.show()
        // Returned so the caller can keep a reference to the shown bar.
        return errorBar
    }

    //endregion

    //region Overridden members of Fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The old last_screen is copied before it is overwritten, otherwise both keys would hold
        // this screen; "unknown" covers the first screen.
        SettingsManager.getInstance().setString("previous_screen", SettingsManager.getInstance().getString("last_screen", "unknown"))
        SettingsManager.getInstance().setString("last_screen", javaClass.simpleName)
    }

    //endregion
}
