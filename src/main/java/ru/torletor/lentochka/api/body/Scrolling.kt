package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Информация о настройках автоскроллинга
 */
data class Scrolling(
    /**
     * Включен ли автоскроллинг
     */
    @field:SerializedName("IsAutoScrollingEnabled")
    val isAutoScrollingEnabled: Boolean,
    /**
     * Частота скроллинга
     */
    @field:SerializedName("AutoScrollingRate")
    val autoScrollingRate: Int
) : Serializable
