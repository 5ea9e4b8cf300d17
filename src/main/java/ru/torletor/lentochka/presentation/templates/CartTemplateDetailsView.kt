/*
 * A view contract for showing progress and refreshing data. Under SkipStrategy, commands reach
 * only attached views and are never replayed.
 */
package ru.torletor.lentochka.presentation.templates

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(SkipStrategy::class)
interface CartTemplateDetailsView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun refreshDataSets()
}
