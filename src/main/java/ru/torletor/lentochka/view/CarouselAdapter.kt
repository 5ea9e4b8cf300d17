/*
 * Base adapter whose item count is items.size. Carousel grows that list and stores the current
 * page in selectedItem.
 */
package ru.torletor.lentochka.view

import androidx.recyclerview.widget.RecyclerView

abstract class CarouselAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedItem = 0
    var items : MutableList<T> = mutableListOf()

    override fun getItemCount(): Int {
        return items.size
    }
}
