package ru.torletor.lentochka.presentation.useraddresslist

import com.yandex.mapkit.geometry.Point

/**
 * Уровень приближения карты по умолчанию
 */
private const val DEFAULT_ZOOM = 17.0f

/**
 * Начальный уровень приближения карты
 */
private const val START_ZOOM = 9.0f

/**
 * Москва, ЦАО
 */
internal val DEFAULT_POINT = Point(55.752319, 37.623534)
