/*
 * Provides an add-to-cart control for one GoodsItem that expands from a single cart button into a
 * minus/count/plus row and collapses back after two seconds without input. setGood binds the item
 * and fills the labels. The cart button and the plus/minus buttons refresh the shown count from
 * the item's InCartCount and restart two java.util.Timer tasks. Those tasks post to a Handler, so
 * the collapse animation and the listener report run on the view's thread. A pending change is
 * marked by needSendNewCount and reported through OnAddGoodToCardListener with the new and the
 * previously reported count, while expand and collapse are also broadcast on EventBus.
 */
package ru.torletor.lentochka.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.events.ButtonCartCollapseEvent;
import ru.torletor.lentochka.events.ButtonCartExpandEvent;
import ru.torletor.lentochka.events.ButtonCartMaxCountEvent;

import timber.log.Timber;

public class ButtonAddToCard extends RelativeLayout {

	private TextView textCount, textShoppingCartCount, textCondition;
	private View buttonMinus, buttonPlus, buttonCard,
			buttonCardLayout, contentButtonLayout, priceLayout;
	private GoodsItem mGoodsItem;
	private Context mContext;
	/**
	 * oldCount is the count last reported to the listener, or the count set by setGood; count
	 * mirrors the item's InCartCount as last displayed.
	 */
	private int oldCount, count;
	/**
	 * Set by every plus/minus press and cleared only after a successful report, so whichever of
	 * the two timed runnables fires first sends the update and the other skips it.
	 */
	private boolean needSendNewCount;

	/**
	 * onAddAlcoholTobaccoToCart is called instead of onAddGoodToCard when an adult-only item is
	 * tapped before the adult age has been confirmed.
	 */
	public interface OnAddGoodToCardListener {
		void onAddGoodToCard(int newCount, int oldCount, GoodsItem goodsItem);

		void onAddAlcoholTobaccoToCart(int newCount, int oldCount, GoodsItem goodsItem);
	}

	public ButtonAddToCard(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;

		inflate(context, R.layout.button_add_to_cart, this);
		textCount = findViewById(R.id.textCount);
		textShoppingCartCount = findViewById(R.id.textShoppingCardCount);
		textCondition = findViewById(R.id.textCondition);
		contentButtonLayout = findViewById(R.id.contentButtons);
		priceLayout = findViewById(R.id.priceLayout);
		buttonCard = findViewById(R.id.buttonCard);
		// The cart button gets its own handler because it needs the null-item check and the adult
		// gate before expanding.
		buttonCard.setOnClickListener(view -> onButtonCardClick());
		buttonCardLayout = findViewById(R.id.buttonAddToCardLayout);
		buttonMinus = findViewById(R.id.buttonMinus);
		buttonPlus = findViewById(R.id.buttonPlus);
		needSendNewCount = false;
		// The listener dispatches by view id; buttonCardLayout is also attached, but its id
		// matches no case, so taps on it do nothing.
		onClickListener = view -> {
			switch(view.getId()) {
				case R.id.buttonMinus:
					decreaseCount();
					break;
				case R.id.buttonPlus:
					increaseCount();
					break;
			}
		};
		buttonPlus.setOnClickListener(onClickListener);
		buttonMinus.setOnClickListener(onClickListener);
		buttonCardLayout.setOnClickListener(onClickListener);

		// initial settings
		textShoppingCartCount.setScaleX(0);
		textShoppingCartCount.setScaleY(0);
		buttonPlus.setAlpha(0);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Only the plus button and the card layout take the colour, and the count area gets a
		// fixed white drawable; super is not called, so the layout's own background is left
		// unchanged.
		findViewById(R.id.textCountLayout).setBackground(ContextCompat.getDrawable(mContext, R.drawable.add_to_cart_bg_count_white));
		buttonPlus.setBackgroundColor(color);
		buttonCardLayout.setBackgroundColor(color);
	}

	public void showCartButton() {
		buttonCard.setVisibility(View.VISIBLE);
		textShoppingCartCount.setVisibility(View.VISIBLE);
	}

	public void hideCartButton() {
		buttonCard.setVisibility(View.INVISIBLE);
		textShoppingCartCount.setVisibility(View.INVISIBLE);
	}

	/**
	 * With no item bound this does nothing. An unconfirmed adult item goes to the listener, and
	 * the count is recorded as reported without expanding. Otherwise the row expands: an item
	 * already in the cart only schedules the collapse, and an empty one gets its first increment.
	 */
	private void onButtonCardClick() {
		if (mGoodsItem == null) {
			return;
		}
		if (mGoodsItem.isAdultGood() && !AppUtils.isConfirmedAdult()) {
			onAddGoodToCardListener.onAddAlcoholTobaccoToCart(count, oldCount, mGoodsItem);
			oldCount = count;
			return;
		}
		expandButton();
		if (count > 0) {
			startCollapseTimer();
		} else {
			increaseCount();
		}
	}

	/**
	 * Stopping the collapse timer also stops the report timer, so both pending tasks are cancelled
	 * together; Timer.cancel drops a task that has not run yet.
	 */
	private void stopCollapseTimer() {
		stopAddToCartTimer();
		if (collapseTimer != null) {
			collapseTimer.cancel();
			collapseTimer = null;
		}
	}

	private void stopAddToCartTimer() {
		if (addToCartTimer != null) {
			addToCartTimer.cancel();
			addToCartTimer = null;
		}
	}

	/**
	 * Cancelling first means each tap pushes the 2000 ms deadline back instead of stacking timers.
	 * TimerTask.run executes on the Timer's background thread, so the work is handed to the
	 * handler.
	 */
	private void startCollapseTimer() {
		stopCollapseTimer();
		startAddToCartTimer();
		class UpdateTimeTask extends TimerTask {
			public void run() {
				handler.post(collapse);
			}
		}
		collapseTimer = new Timer();
		collapseTimer.schedule(new UpdateTimeTask(), 2000);
	}

	private void startAddToCartTimer() {
		class UpdateTimeTask extends TimerTask {
			public void run() {
				handler.post(addToCart);
			}
		}
		addToCartTimer = new Timer();
		addToCartTimer.schedule(new UpdateTimeTask(), 2000);
	}

	private OnClickListener onClickListener;
	private OnAddGoodToCardListener onAddGoodToCardListener;

	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the view.
	 */
	private Handler handler = new Handler();

	private Timer collapseTimer;
	private Timer addToCartTimer;

	/**
	 * Reports without collapsing. If the listener is unset, the NullPointerException is logged and
	 * the flag stays set, so the collapse runnable tries again.
	 */
	private Runnable addToCart = () -> {
		if (needSendNewCount) {
			try {
				onAddGoodToCardListener.onAddGoodToCard(count, oldCount, mGoodsItem);
				oldCount = count;
				needSendNewCount = false;
			} catch (NullPointerException e) {
				Timber.e(e);
			}
		}
	};

	/**
	 * Always animates back to the collapsed state, then reports only if a change is still pending.
	 */
	private Runnable collapse = () -> {
		collapseButton();
		if (needSendNewCount) {
			try {
				onAddGoodToCardListener.onAddGoodToCard(count, oldCount, mGoodsItem);
				oldCount = count;
				needSendNewCount = false;
			} catch(NullPointerException e) {
				Timber.e(e);
			}
		}
	};

	/**
	 * Unconfirmed adult items are ignored. A max-count event is posted when the item's Count is 0
	 * or canIncreaseQuantity is false. The displayed value is then reread from the item's
	 * InCartCount.
	 */
	private void increaseCount() {
		if (isConfirmationAdultNeed()) return;

		stopCollapseTimer();

		needSendNewCount = true;
		if (mGoodsItem.Count != 0) {
			if (!mGoodsItem.canIncreaseQuantity()) {
				EventBus.getDefault().post(new ButtonCartMaxCountEvent(mGoodsItem.getMaxCount()));
			}
		} else {
			EventBus.getDefault().post(new ButtonCartMaxCountEvent(mGoodsItem.getMaxCount()));
		}
		setCount(mGoodsItem);

		startCollapseTimer();
	}

	private boolean isConfirmationAdultNeed() {
		return mGoodsItem.isAdultGood() && !AppUtils.isConfirmedAdult();
	}

	/**
	 * The display refreshes only while the item has at least one unit in the cart. A pending send
	 * is still flagged and the timers are still restarted at zero.
	 */
	private void decreaseCount() {
		stopCollapseTimer();

		needSendNewCount = true;
		if (mGoodsItem.InCartCount > 0) {
			mGoodsItem.decreaseQuantity();
			setCount(mGoodsItem);
		}

		startCollapseTimer();
	}

	/**
	 * Blocks re-entry while the expand animations run; it is cleared only when the plus-button
	 * fade ends.
	 */
	private boolean expanding;
	private void expandButton() {
		if (expanding) {
			return;
		}
		expanding = true;

		contentButtonLayout.setVisibility(View.VISIBLE);
		EventBus.getDefault().post(new ButtonCartExpandEvent());
		mGoodsItem.expandCartButton();

		// Order: the price fades out in 20 ms and the badge shrinks if count > 0. The plus button
		// fades in over 50 ms and then a spring settles the row at x=0. The card button fades out,
		// and the row slides to x=0 after a 50 ms delay over 150 ms, after which the card layout
		// is removed from layout.
		priceLayout.animate().alpha(0)
				.setDuration(20)
				.setListener(null);
		if (count > 0) {
			textShoppingCartCount.animate().scaleX(0f).scaleY(0f)
					.setDuration(150)
					.setListener(null);
		}
		buttonPlus.animate().alpha(1)
				.setDuration(50)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						SpringAnimation animation = new SpringAnimation(contentButtonLayout, DynamicAnimation.TRANSLATION_X, 0);
						animation.setStartVelocity(0.4f);
						animation.start();
						expanding = false;
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});
		buttonCardLayout.animate().alpha(0)
				.setDuration(50)
				.setListener(null);
		contentButtonLayout.animate()
				.translationX(0)
				.setStartDelay(50)
				.setDuration(150)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						buttonCardLayout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});
	}

	/**
	 * The row slides right by its own width, out of view, over 150 ms, and the price fades back.
	 * The plus button disappears and the card button reappears at the 150 ms mark; when the card
	 * fade ends, the item is told and a collapse event is posted.
	 */
	private void collapseButton() {
		buttonCardLayout.setVisibility(View.VISIBLE);
		contentButtonLayout.animate()
				.translationX(contentButtonLayout.getWidth())
				.setDuration(150)
				.setListener(null);
		priceLayout.animate().alpha(1)
				.setDuration(200)
				.setListener(null);
		buttonPlus.animate().alpha(0)
				.setDuration(1)
				.setListener(null)
				.setStartDelay(150);
		buttonCardLayout.animate().alpha(1)
				.setDuration(10)
				.setListener(null)
				.setStartDelay(150)
				.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						mGoodsItem.collapseCartButton();
						EventBus.getDefault().post(new ButtonCartCollapseEvent());
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});
		// The 160 ms delay lets the 150 ms slide finish before the badge springs back to full
		// size, and only when something is in the cart.
		new Handler().postDelayed(() -> {
			if (ButtonAddToCard.this.count > 0) {
				SpringAnimation anim1 = new SpringAnimation(textShoppingCartCount, DynamicAnimation.SCALE_X, 1);
				SpringAnimation anim2 = new SpringAnimation(textShoppingCartCount, DynamicAnimation.SCALE_Y, 1);
				anim1.setStartVelocity(0.7f);
				anim2.setStartVelocity(0.7f);
				anim1.start();
				anim2.start();
			}
		}, 160);
	}

	/**
	 * For example, with InCartCount 0 and a minimum sale quantity of 3, the "from" text shows 3
	 * and the unit name. Otherwise a positive maximum shows the "to" text: weight items show
	 * maxSaleQuantity × net weight formatted by AppUtils.getNetWeight, and other items show the
	 * raw maximum.
	 */
	public void setGood(GoodsItem goodsItem) {
		this.mGoodsItem = goodsItem;
		int countItems = this.mGoodsItem.InCartCount;
		int minQuantity  = mGoodsItem.getMinSaleQuantity();
		int maxSaleQuantity  = mGoodsItem.getMaxSaleQuantity();
		textCondition.setVisibility(GONE);

		String minUnitName = mGoodsItem.getMinUnitName();

		if (countItems == 0 && minQuantity > 1) {
			textCondition.setText(String.format(getContext().getString(R.string.condition_add_good_from), minQuantity, minUnitName));
			textCondition.setVisibility(VISIBLE);
		} else if(maxSaleQuantity > 0) {
			if(this.mGoodsItem.isWeight()) {
				String weight = AppUtils.getNetWeight(maxSaleQuantity * this.mGoodsItem.getNetWeight());
				textCondition.setText(String.format(getContext().getString(R.string.condition_add_good_to), weight, minUnitName));
			} else {
				textCondition.setText(String.format(getContext().getString(R.string.condition_add_good_to), maxSaleQuantity, minUnitName));
			}
			textCondition.setVisibility(VISIBLE);
		}


		// Resets oldCount so the next report is relative to the bound item's current cart count.
		oldCount = countItems;
		setCount(mGoodsItem);

		// The badge scale is set directly without animation, so rebinding to a different item
		// shows or hides it at once.
		textShoppingCartCount.setScaleX(countItems > 0 ? 1.0f : 0f);
		textShoppingCartCount.setScaleY(countItems > 0 ? 1.0f : 0f);

		final Drawable bottomBarIconRegular = ContextCompat.getDrawable(mContext, R.drawable.shape_cart_good_count);
		final Drawable bottomBarIconWeight = ContextCompat.getDrawable(mContext, R.drawable.shape_cart_good_count_weight);

		Drawable drawable = this.mGoodsItem.isWeight() ? bottomBarIconWeight : bottomBarIconRegular;

		textShoppingCartCount.setBackground(drawable);
	}

	/**
	 * Weight items display count × net weight with the unit name; for example, count 2 and net
	 * weight 500 passes 1000 to getNetWeight. A zero count shows "0" and hides the badge by
	 * scaling it to 0.
	 */
	private void setCount(GoodsItem goodsItem) {
		count = goodsItem.InCartCount;
		if (count > 0) {
			if(goodsItem.isWeight()) {
				String weight = String.format("%s %s", AppUtils.getNetWeight(count * goodsItem.getNetWeight()), goodsItem.getMinUnitName());
				textCount.setText(weight);
				textShoppingCartCount.setText(weight);
			} else {
				textCount.setText(String.valueOf(count));
				textShoppingCartCount.setText(String.valueOf(count));
			}
		} else {
			textCount.setText(String.valueOf(0));
			textShoppingCartCount.setText(String.valueOf(0));
			textShoppingCartCount.setScaleX(0f);
			textShoppingCartCount.setScaleY(0f);
		}
	}

	public void setOnAddGoodToCardListener(OnAddGoodToCardListener onAddGoodToCardListener) {
		this.onAddGoodToCardListener = onAddGoodToCardListener;
	}
}
