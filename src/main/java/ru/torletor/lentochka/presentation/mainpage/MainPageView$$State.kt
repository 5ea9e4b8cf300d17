/*
 * Relays every MainPageView call through Moxy's view-state machinery, so a presenter can talk to
 * zero, one or several attached views. Each override wraps its arguments in a matching inner
 * ViewCommand and hands it to mViewCommands.beforeApply, so the command's strategy can record it.
 * It then forwards the call to every view in mViews and finishes with afterApply. Each inner
 * command keeps the arguments and a tag equal to the method name, and its apply replays the call
 * when Moxy restores queued commands into a newly attached view. The strategies match
 * MainPageView: SkipStrategy for most calls, and OneExecutionStateStrategy for refreshBanner and
 * showFullScreens.
 */
package ru.torletor.lentochka.presentation.mainpage

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import ru.torletor.lentochka.api.body.BannerMain
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.ClientVersionSupportCheck
import ru.torletor.lentochka.api.body.FavoriteBrand
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.Order
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.api.body.Scrolling
import ru.torletor.tools.backend.pojo.FullScreensResponseBody
import ru.torletor.tools.backend.pojo.UserAddress
import java.util.ArrayList
import java.util.Calendar

/**
 * The base MvpViewState supplies mViews, the set of attached views, and mViewCommands, the command
 * queue. Every override below shares both, and touches them only through beforeApply, afterApply
 * and iteration over mViews.
 */
class `MainPageView$$State` : MvpViewState<MainPageView>(), MainPageView {

    /**
     * The order of steps is the same in every override: beforeApply runs first, so the strategy
     * sees the command even when no view is attached. Under SkipStrategy nothing is queued. With
     * two views attached, both receive initBanner; with none, the banner list is dropped, and a
     * view attached later never gets it.
     */
    override fun initBanner(bannerMainList: ArrayList<BannerMain>) {
        val command = InitBannerCommand(bannerMainList)
        mViewCommands.beforeApply(command)

        // A null or empty set means no view is attached. Returning here also skips afterApply,
        // which only matters for strategies that queue the command in beforeApply.
        if (mViews == null || mViews.isEmpty()) return

        // Views are called one after another in the set's iteration order, and all of them get the
        // same list instance, so a view that changes the list changes what later views receive.
        for (view in mViews) {
            view.initBanner(bannerMainList)
        }
        // afterApply lets the strategy keep or drop the command once the views have run it; under
        // SkipStrategy nothing was stored, so there is nothing to remove.
        mViewCommands.afterApply(command)
    }

    /**
     * The skip-and-forward pattern applies here too: the orders reach only views attached now, and
     * a view attached later sees them only if the presenter calls this again.
     */
    override fun initActiveOrders(orders: ArrayList<Order>) {
        val command = InitActiveOrdersCommand(orders)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.initActiveOrders(orders)
        }
        mViewCommands.afterApply(command)
    }

    override fun initTrendGoods(items: ArrayList<GoodsItem>) {
        val command = InitTrendGoodsCommand(items)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.initTrendGoods(items)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The special list goes to every attached view as one shared reference; a call made while
     * detached leaves no trace.
     */
    override fun initSpecialGoods(specialList: ArrayList<GoodsItem>) {
        val command = InitSpecialGoodsCommand(specialList)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.initSpecialGoods(specialList)
        }
        mViewCommands.afterApply(command)
    }

    override fun initOurOffers(items: ArrayList<GoodsItem>) {
        val command = InitOurOffersCommand(items)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.initOurOffers(items)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The novelties list is sent as is; an empty list is forwarded like any other value.
     */
    override fun initNovelties(items: ArrayList<GoodsItem>) {
        val command = InitNoveltiesCommand(items)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.initNovelties(items)
        }
        mViewCommands.afterApply(command)
    }

    override fun initFavoriteBrands(items: ArrayList<FavoriteBrand>) {
        val command = InitFavoriteBrandsCommand(items)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.initFavoriteBrands(items)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Promoaction entries are forwarded unchanged; like the other init calls, this is not replayed
     * on reattach.
     */
    override fun initPromoactions(promoactionList: ArrayList<PromoactionList.Promoaction>) {
        val command = InitPromoactionsCommand(promoactionList)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.initPromoactions(promoactionList)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Carries no arguments, so the command only marks that a refresh happened; a refresh requested
     * with no view attached is lost.
     */
    override fun refreshDataSets() {
        val command = RefreshDataSetsCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.refreshDataSets()
        }
        mViewCommands.afterApply(command)
    }

    override fun refreshExclusiveGoods() {
        val command = RefreshExclusiveGoodsCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.refreshExclusiveGoods()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Navigation requests use SkipStrategy, so a recreated view does not restart the landing
     * screen; a request made while no view is attached is dropped.
     */
    override fun startLandingDeliveryOneDayFragment(banner: BannerMain) {
        val command = StartLandingDeliveryOneDayFragmentCommand(banner)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.startLandingDeliveryOneDayFragment(banner)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The same banner object that triggered the navigation is passed to each attached view.
     */
    override fun startPromoaction(banner: BannerMain) {
        val command = StartPromoactionCommand(banner)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.startPromoaction(banner)
        }
        mViewCommands.afterApply(command)
    }

    override fun startProductSetsAction(banner: BannerMain) {
        val command = StartProductSetsActionCommand(banner)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.startProductSetsAction(banner)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * With several views attached, each one receives startCatalog, so each one may navigate.
     */
    override fun startCatalog(banner: BannerMain) {
        val command = StartCatalogCommand(banner)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.startCatalog(banner)
        }
        mViewCommands.afterApply(command)
    }

    override fun startGoodsDetails(banner: BannerMain) {
        val command = StartGoodsDetailsCommand(banner)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.startGoodsDetails(banner)
        }
        mViewCommands.afterApply(command)
    }

    override fun startInternalWebViewLanding(banner: BannerMain) {
        val command = StartInternalWebViewLandingCommand(banner)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.startInternalWebViewLanding(banner)
        }
        mViewCommands.afterApply(command)
    }

    override fun startExternalWebViewLanding(banner: BannerMain) {
        val command = StartExternalWebViewLandingCommand(banner)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.startExternalWebViewLanding(banner)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Neither show nor hide is queued. A view attached after showProgressScreen does not get the
     * progress screen replayed, and a hideProgressScreen issued with no view attached is lost.
     */
    override fun showProgressScreen() {
        val command = ShowProgressScreenCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showProgressScreen()
        }
        mViewCommands.afterApply(command)
    }

    override fun hideProgressScreen() {
        val command = HideProgressScreenCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.hideProgressScreen()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The cart refresh fires only for views attached at this moment.
     */
    override fun refreshCart() {
        val command = RefreshCartCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.refreshCart()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * OneExecutionStateStrategy adds the command in beforeApply and removes it in afterApply.
     * Called twice with no view attached, both commands stay queued, because the early return
     * skips afterApply. The next view to attach replays refreshBanner twice, and the strategy then
     * removes them, so a later attach sees none.
     */
    override fun refreshBanner() {
        val command = RefreshBannerCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.refreshBanner()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The scrolling settings reach only the views attached now and are not stored for later ones.
     */
    override fun configureBannersScrolling(scrolling: Scrolling) {
        val command = ConfigureBannersScrollingCommand(scrolling)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.configureBannersScrolling(scrolling)
        }
        mViewCommands.afterApply(command)
    }

    override fun setContent() {
        val command = SetContentCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.setContent()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * A null version is wrapped and forwarded unchanged; any null handling belongs to the views.
     */
    override fun setClientVersionSupportCheck(version: ClientVersionSupportCheck?) {
        val command = SetClientVersionSupportCheckCommand(version)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.setClientVersionSupportCheck(version)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * The cart list is passed through as given, to refresh the price panel on each attached view.
     */
    override fun refreshTotalPricePanel(cartList: CartList) {
        val command = RefreshTotalPricePanelCommand(cartList)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.refreshTotalPricePanel(cartList)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Both Calendar references are handed to each view as they are, in opening-then-closing order.
     */
    override fun showOperationTimeSchedule(openingTime: Calendar, closingTime: Calendar) {
        val command = ShowOperationTimeScheduleCommand(openingTime, closingTime)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showOperationTimeSchedule(openingTime, closingTime)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * A null address is forwarded as null to every attached view.
     */
    override fun updateAddress(selectedAddress: UserAddress?) {
        val command = UpdateAddressCommand(selectedAddress)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.updateAddress(selectedAddress)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Queued by OneExecutionStateStrategy, so screens requested while no view is attached are
     * replayed once, on the next attach.
     */
    override fun showFullScreens(screensCompany: FullScreensResponseBody) {
        val command = ShowFullScreensCommand(screensCompany)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) return

        for (view in mViews) {
            view.showFullScreens(screensCompany)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Keeps the list reference for apply. The tag is the method name. Moxy calls apply only for
     * commands held in the queue, which SkipStrategy never does.
     */
    inner class InitBannerCommand(val bannerMainList: ArrayList<BannerMain>) :
            ViewCommand<MainPageView>(
                    "initBanner",
                    SkipStrategy::class.java
            ) {
        /**
         * Replays the call with the captured list on a view that Moxy passes in.
         */
        override fun apply(view: MainPageView) = view.initBanner(bannerMainList)
    }

    inner class InitActiveOrdersCommand(val orders: ArrayList<Order>) :
            ViewCommand<MainPageView>(
                    "initActiveOrders",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.initActiveOrders(orders)
    }

    inner class InitTrendGoodsCommand(val items: ArrayList<GoodsItem>) :
            ViewCommand<MainPageView>(
                    "initTrendGoods",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.initTrendGoods(items)
    }

    inner class InitSpecialGoodsCommand(val specialList: ArrayList<GoodsItem>) :
            ViewCommand<MainPageView>(
                    "initSpecialGoods",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.initSpecialGoods(specialList)
    }

    inner class InitOurOffersCommand(val items: ArrayList<GoodsItem>) :
            ViewCommand<MainPageView>(
                    "initOurOffers",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.initOurOffers(items)
    }

    inner class InitNoveltiesCommand(val items: ArrayList<GoodsItem>) :
            ViewCommand<MainPageView>(
                    "initNovelties",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.initNovelties(items)
    }

    inner class InitFavoriteBrandsCommand(val items: ArrayList<FavoriteBrand>) :
            ViewCommand<MainPageView>(
                    "initFavoriteBrands",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.initFavoriteBrands(items)
    }

    inner class InitPromoactionsCommand(val promoactionList: ArrayList<PromoactionList.Promoaction>) :
            ViewCommand<MainPageView>(
                    "initPromoactions",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.initPromoactions(promoactionList)
    }

    /**
     * A command with no arguments; apply just repeats the call.
     */
    inner class RefreshDataSetsCommand :
            ViewCommand<MainPageView>(
                    "refreshDataSets",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.refreshDataSets()
    }

    inner class RefreshExclusiveGoodsCommand :
            ViewCommand<MainPageView>(
                    "refreshExclusiveGoods",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.refreshExclusiveGoods()
    }

    /**
     * Keeps the banner so that apply can repeat the same navigation request.
     */
    inner class StartLandingDeliveryOneDayFragmentCommand(val banner: BannerMain) :
            ViewCommand<MainPageView>(
                    "startLandingDeliveryOneDayFragment",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.startLandingDeliveryOneDayFragment(banner)
    }

    inner class StartPromoactionCommand(val banner: BannerMain) :
            ViewCommand<MainPageView>(
                    "startPromoaction",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.startPromoaction(banner)
    }

    inner class StartProductSetsActionCommand(val banner: BannerMain) :
            ViewCommand<MainPageView>(
                    "startProductSetsAction",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.startProductSetsAction(banner)
    }

    inner class StartCatalogCommand(val banner: BannerMain) :
            ViewCommand<MainPageView>(
                    "startCatalog",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.startCatalog(banner)
    }

    inner class StartGoodsDetailsCommand(val banner: BannerMain) :
            ViewCommand<MainPageView>(
                    "startGoodsDetails",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.startGoodsDetails(banner)
    }

    inner class StartInternalWebViewLandingCommand(val banner: BannerMain) :
            ViewCommand<MainPageView>(
                    "startInternalWebViewLanding",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.startInternalWebViewLanding(banner)
    }

    inner class StartExternalWebViewLandingCommand(val banner: BannerMain) :
            ViewCommand<MainPageView>(
                    "startExternalWebViewLanding",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.startExternalWebViewLanding(banner)
    }

    /**
     * The progress commands use SkipStrategy, matching the interface default.
     */
    inner class ShowProgressScreenCommand :
            ViewCommand<MainPageView>(
                    "showProgressScreen",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.showProgressScreen()
    }

    inner class HideProgressScreenCommand :
            ViewCommand<MainPageView>(
                    "hideProgressScreen",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.hideProgressScreen()
    }

    inner class RefreshCartCommand :
            ViewCommand<MainPageView>(
                    "refreshCart",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.refreshCart()
    }

    /**
     * This strategy must match the OneExecutionStateStrategy annotation on
     * MainPageView.refreshBanner. afterApply removes this same command instance, so each call is
     * replayed at most once.
     */
    inner class RefreshBannerCommand :
            ViewCommand<MainPageView>(
                    "refreshBanner",
                    OneExecutionStateStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.refreshBanner()
    }

    /**
     * Captures the scrolling settings so that apply forwards the same object.
     */
    inner class ConfigureBannersScrollingCommand(val scrolling: Scrolling) :
            ViewCommand<MainPageView>(
                    "configureBannersScrolling",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.configureBannersScrolling(scrolling)
    }

    inner class SetContentCommand :
            ViewCommand<MainPageView>(
                    "setContent",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.setContent()
    }

    /**
     * The nullable version is kept as given, so a replay would pass null through.
     */
    inner class SetClientVersionSupportCheckCommand(val version: ClientVersionSupportCheck?) :
            ViewCommand<MainPageView>(
                    "setClientVersionSupportCheck",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.setClientVersionSupportCheck(version)
    }

    inner class RefreshTotalPricePanelCommand(val cartList: CartList) :
            ViewCommand<MainPageView>(
                    "refreshTotalPricePanel",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.refreshTotalPricePanel(cartList)
    }

    /**
     * Keeps both Calendar references in the same order that showOperationTimeSchedule expects.
     */
    inner class ShowOperationTimeScheduleCommand(val openingTime: Calendar, val closingTime: Calendar) :
            ViewCommand<MainPageView>(
                    "showOperationTimeSchedule",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.showOperationTimeSchedule(openingTime, closingTime)
    }

    /**
     * The nullable address is captured as is.
     */
    inner class UpdateAddressCommand(val selectedAddress: UserAddress?) :
            ViewCommand<MainPageView>(
                    "updateAddress",
                    SkipStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.updateAddress(selectedAddress)
    }

    /**
     * Uses OneExecutionStateStrategy, matching the showFullScreens annotation. It keeps the
     * response body until a view has run the command once.
     */
    inner class ShowFullScreensCommand(val screensCompany: FullScreensResponseBody) :
            ViewCommand<MainPageView>(
                    "showFullScreens",
                    OneExecutionStateStrategy::class.java
            ) {
        override fun apply(view: MainPageView) = view.showFullScreens(screensCompany)
    }
}
