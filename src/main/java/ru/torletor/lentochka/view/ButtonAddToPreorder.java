/*
 * Provides a preorder version of the expanding add button: tapping the collapsed button opens a
 * plus/minus row, and each change updates a local count that is also written into the bound
 * GoodsItem through setInCartCount. Every button first checks login and posts UserNeedLoginEvent
 * when the user is logged out. Two timers restart on each change, and the row collapses 2000 ms
 * after the last one. No listener is notified; callers read getCount and getGoodItem. setGood must
 * come first, since the click handlers dereference the item.
 */
package ru.torletor.lentochka.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.events.UserNeedLoginEvent;

public class ButtonAddToPreorder extends RelativeLayout {

	private UtkonosTextView textPreorderCountSuperscript, textPreorderCount;
	private View buttonPlus, contentButtonLayout, buttonCard;
	private Context mContext;
	private int  count;
	/**
	 * Bound explicitly to the main looper, so posts from the Timer threads always reach the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable collapse, addToPreorder;
	private OnClickListener onClickListener;
	private Timer collapseTimer, addToPreorderTimer;
	private GoodsItem goodItem;

	public ButtonAddToPreorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.button_add_to_preorder, this);
		textPreorderCountSuperscript = findViewById(R.id.textCount);
		textPreorderCount = findViewById(R.id.textShoppingCardCount);
		contentButtonLayout = findViewById(R.id.contentButtons);
		buttonCard = findViewById(R.id.buttonAddToCardLayout);
		buttonPlus = findViewById(R.id.buttonPlus);
		mContext = context;
		// The collapsed button requires login, and adult items never expand here whether or not
		// the age is confirmed. Otherwise it behaves like the cart variant: expand, then either
		// schedule the collapse or make the first increment.
		onClickListener = view -> {
			switch (view.getId()) {
				case R.id.buttonAddToCardLayout:
					if (!checkLogin()) {
						return;
					}
					if (goodItem.isAdultGood()) {
						return;
					}
					expandButton();
					if (count > 0) {
						startCollapseTimer();
					} else {
						increaseCount();
					}
					break;
				case R.id.buttonMinus:
					decreaseCount();
					break;
				case R.id.buttonPlus:
					increaseCount();
					break;
			}
		};


		findViewById(R.id.buttonPlus).setOnClickListener(onClickListener);
		findViewById(R.id.buttonMinus).setOnClickListener(onClickListener);
		findViewById(R.id.buttonAddToCardLayout).setOnClickListener(onClickListener);

		// initial settings
		textPreorderCount.setScaleX(0);
		textPreorderCount.setScaleY(0);

		findViewById(R.id.buttonPlus).setAlpha(0);
		findViewById(R.id.shadowButtonPlus).setAlpha(0);

        collapse = () -> {
            collapseButton();
        };

        // nothing is sent to the cart for preorders
        addToPreorder = () -> {
        };
	}

	private void stopCollapseTimer() {
		stopAddToCartTimer();
		if (collapseTimer != null) {
			collapseTimer.cancel();
			collapseTimer = null;
		}
	}

	private void stopAddToCartTimer() {
		if (addToPreorderTimer != null) {
			addToPreorderTimer.cancel();
			addToPreorderTimer = null;
		}
	}

	/**
	 * Restarts both timers: the collapse runs after 2000 ms, and the preorder task runs its empty
	 * runnable after 1 ms.
	 */
	private void startCollapseTimer() {
		stopCollapseTimer();
		startAddToCartTimer();
		class UpdateTimeTask extends TimerTask {
			public void run() {
				handler.postDelayed(collapse, 0);
			}
		}
		collapseTimer = new Timer();
		collapseTimer.schedule(new UpdateTimeTask(), 2000);
	}

	private void startAddToCartTimer() {
		class UpdateTimeTask extends TimerTask {
			public void run() {
				handler.postDelayed(addToPreorder, 0);
			}
		}
		addToPreorderTimer = new Timer();
		addToPreorderTimer.schedule(new UpdateTimeTask(), 1);
	}

	/**
	 * After the login and adult-confirmation gates, the count goes up by one through
	 * setDisplayCount, which also updates the item; there is no upper bound here.
	 */
	private void increaseCount() {
		if(!checkLogin()){
			return;
		}
		 if (isAdultConfirmationNeeded()) return;

		stopCollapseTimer();

		setDisplayCount(count + 1);

		startCollapseTimer();
	}

	/**
	 * Has a floor of one: 3 becomes 2, but 1 stays 1, so minus never empties the preorder. The
	 * count is still rewritten and the timer restarted.
	 */
	private void decreaseCount() {
		if(!checkLogin()){
			return;
		}
		stopCollapseTimer();

		if (count > 1) {
			count--;
		}
		setDisplayCount(count);

		startCollapseTimer();
	}

	/**
	 * Mirrors the cart expansion without a re-entry flag or events. The plus button and its shadow
	 * fade in while the card button and its shadow fade out, a spring settles the row at x=0, and
	 * the card is removed from layout when the slide ends.
	 */
	private void expandButton() {
		contentButtonLayout.setVisibility(View.VISIBLE);

		if (count > 0) {
			textPreorderCount.animate().scaleX(0f).scaleY(0f)
					.setDuration(150)
					.setListener(null);
		}
		findViewById(R.id.buttonPlus).animate().alpha(1)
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
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});

		findViewById(R.id.shadowButtonPlus).animate().alpha(1)
				.setDuration(50)
				.setListener(null);

		findViewById(R.id.buttonCard).animate().alpha(0)
				.setDuration(50)
				.setListener(null);

		findViewById(R.id.shadowButtonAddToCart).animate().alpha(0)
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
						buttonCard.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});

	}

	/**
	 * Slides the row off by its own width and restores the card button and its shadow at 150 ms.
	 * The badge springs back 160 ms later if the count is positive.
	 */
	private void collapseButton() {
		buttonCard.setVisibility(View.VISIBLE);
		contentButtonLayout.animate()
				.translationX(contentButtonLayout.getWidth())
				.setDuration(150)
				.setListener(null);
		buttonPlus.animate().alpha(0)
				.setDuration(1)
				.setListener(null)
				.setStartDelay(150);

		findViewById(R.id.shadowButtonPlus).animate().alpha(0)
				.setDuration(1)
				.setListener(null)
				.setStartDelay(150);

		findViewById(R.id.buttonCard).animate().alpha(1)
				.setDuration(10)
				.setListener(null)
				.setStartDelay(150);

		findViewById(R.id.shadowButtonAddToCart).animate().alpha(1)
				.setDuration(10)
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
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}
				});

		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (ButtonAddToPreorder.this.count > 0) {
				SpringAnimation anim1 = new SpringAnimation(textPreorderCount, DynamicAnimation.SCALE_X, 1);
				SpringAnimation anim2 = new SpringAnimation(textPreorderCount, DynamicAnimation.SCALE_Y, 1);
				anim1.setStartVelocity(0.7f);
				anim2.setStartVelocity(0.7f);
				anim1.start();
				anim2.start();
			}
		}, 160);
	}

	/**
	 * Always starts at 1, whatever the item already holds, and writes that 1 back into the item;
	 * the badge is shown at full scale.
	 */
	public void setGood(GoodsItem goodItem) {
		this.goodItem = goodItem;
		count = 1;
		setDisplayCount(count);

		textPreorderCount.setScaleX(count > 0 ? 1.0f : 0f);
		textPreorderCount.setScaleY(count > 0 ? 1.0f : 0f);
	}

	/**
	 * When the user is not logged in, posts the login request with a fixed label and returns false
	 * so the caller aborts.
	 */
	private boolean checkLogin() {
		if(!AppUtils.isLoggedIn()) {
			EventBus.getDefault().post(new UserNeedLoginEvent("\u041a\u043d\u043e\u043f\u043a\u0430 \u043f\u0440\u0435\u0434\u0437\u0430\u043a\u0430\u0437\u0430"));
			return false;
		}
		return true;
	}

	/**
	 * The item and the labels are clamped at 0, but the count field keeps i as given; for example,
	 * i=-1 leaves count at -1 while the item and the labels show 0.
	 */
	private void setDisplayCount(int i) {
		this.count = i;

		goodItem.setInCartCount(i > 0 ? i : 0);

		if (i >  0) {
			textPreorderCountSuperscript.setText(String.valueOf(i));
			textPreorderCount.setText(String.valueOf(i));
		} else {
			textPreorderCountSuperscript.setText(String.valueOf(0));
			textPreorderCount.setText(String.valueOf(0));
		}
	}

	public int getCount() {
		return count;
	}

	public GoodsItem getGoodItem() {
		return goodItem;
	}

	private boolean isAdultConfirmationNeeded() {
		return goodItem.isAdultGood() && !AppUtils.isConfirmedAdult();
	}

}
