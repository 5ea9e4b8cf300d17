/*
 * Declares the contract that a main-page screen implements, so a presenter can push banners, goods
 * lists, orders, navigation requests and cart or address updates to it through Moxy. The
 * interface-level SkipStrategy delivers a call only to views attached at that moment. The two
 * methods annotated with OneExecutionStateStrategy are held instead, until a view can run them
 * once.
 */
package ru.torletor.lentochka.presentation.mainpage

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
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
 * Any method added here without its own annotation inherits SkipStrategy. MainPageView$$State must
 * be kept in step with each signature and strategy in this interface.
 */
@StateStrategyType(SkipStrategy::class)
interface MainPageView : MvpView {
    fun initBanner(bannerMainList: ArrayList<BannerMain>)
    fun initActiveOrders(orders: ArrayList<Order>)
    fun initTrendGoods(items: ArrayList<GoodsItem>)
    fun initSpecialGoods(specialList: ArrayList<GoodsItem>)
    fun initOurOffers(items: ArrayList<GoodsItem>)
    fun initNovelties(items: ArrayList<GoodsItem>)
    fun initFavoriteBrands(items: ArrayList<FavoriteBrand>)
    fun initPromoactions(promoactionList: ArrayList<PromoactionList.Promoaction>)

    fun refreshDataSets()
    fun refreshExclusiveGoods()
    fun startLandingDeliveryOneDayFragment(banner: BannerMain)

    fun startPromoaction(banner: BannerMain)
    fun startProductSetsAction(banner: BannerMain)
    fun startCatalog(banner: BannerMain)
    fun startGoodsDetails(banner: BannerMain)
    fun startInternalWebViewLanding(banner: BannerMain)
    fun startExternalWebViewLanding(banner: BannerMain)

    fun showProgressScreen()
    fun hideProgressScreen()

    fun refreshCart()

    /**
     * Overrides the default, so a banner refresh issued while no view is attached is replayed once
     * on the next attach.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun refreshBanner()

    fun configureBannersScrolling(scrolling: Scrolling)

    fun setContent()
    fun setClientVersionSupportCheck(version: ClientVersionSupportCheck?)
    fun refreshTotalPricePanel(cartList: CartList)
    fun showOperationTimeSchedule(openingTime: Calendar, closingTime: Calendar)
    fun updateAddress(selectedAddress: UserAddress?)

    /**
     * Overrides the default, so full-screen content requested while detached is delivered once
     * when a view attaches.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun showFullScreens(screensCompany: FullScreensResponseBody)
}
