/*
 * Provides one shared helper for sliding a view horizontally. It also exposes the system display
 * size in pixels, read once when the object is first used.
 */
package ru.torletor.lentochka.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.view.View
import ru.torletor.lentochka.CompletionBlock

object AnimationHelper {

    val displayWidth = Resources.getSystem().displayMetrics.widthPixels.toFloat()
    val displayHeight = Resources.getSystem().displayMetrics.heightPixels.toFloat()

    /**
     * Moves the view's translationX from one value to the other over the given number of
     * milliseconds (150 by default), then calls the optional completion block once the animation
     * ends.
     */
    fun startAnimationX(view: View, from: Float, to: Float, completionBlock: CompletionBlock?, duration: Long = 150L) {
        val animator = ObjectAnimator.ofFloat(view, "translationX", from, to)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                completionBlock?.onComplete()
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.duration = duration
        animatorSet.play(animator)
        animatorSet.start()
    }
}
