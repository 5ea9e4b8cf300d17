/*
 * Promo code row for a shopping cart: an editable code field, apply and cancel buttons, and a list
 * of notices describing what the code gives. User actions go to an OnPromocodeListener. Both the
 * apply button and the keyboard's done action report the typed code, while cancel clears the field
 * and reports cancellation. refreshPromoCode redraws the whole row from the cart state the caller
 * passes in, locking the field and swapping the buttons once a code is applied.
 */
package ru.torletor.lentochka.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.Cart;

public class UtkonosPromocodeView extends LinearLayout {

    private View root;
    private ClearableEditText editPromoCode;
    private View buttonApply;
    private View buttonCancel;
    private LinearLayout actionList;
    private OnPromocodeListener listener;

    public void setOnPromocodeListener(OnPromocodeListener listener) {
        this.listener = listener;
    }

    public UtkonosPromocodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = inflate(getContext(), R.layout.view_shopping_cart_promocode_apply, this);
        editPromoCode = root.findViewById(R.id.editPromoCode);
        buttonApply = root.findViewById(R.id.buttonApply);
        buttonCancel = root.findViewById(R.id.buttonCancel);
        actionList = (LinearLayout) root.findViewById(R.id.actionList);

        editPromoCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The apply button is enabled only while the field holds at least one character.
                buttonApply.setEnabled(!s.toString().isEmpty());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        buttonApply.setOnClickListener(v -> {
            String code = editPromoCode.getText().toString();
            if (listener != null)
                listener.onButtonApplyClick(code);
        });
        buttonCancel.setOnClickListener(v -> {
            // The field is cleared before the listener is notified, so the listener already sees
            // it empty.
            editPromoCode.setText("");
            if (listener != null) listener.onButtonCancelClick();
        });
        // Returning true consumes the done action; any other action returns false so default
        // editor handling still runs.
        editPromoCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (listener != null) {
                    listener.onButtonApplyClick(v.getText().toString());
                }
                return true;
            }
            return false;
        });
    }

    public EditText getEditText() {
        return editPromoCode;
    }

    /**
     * promocode must not be null, since isEmpty is called on it directly; promocodeActions is
     * iterated only when the code is non-empty.
     */
    public void refreshPromoCode(String promocode, ArrayList<Cart.PromocodeAction> promocodeActions, boolean isPromoAppayed) {
        editPromoCode.setHint(getContext().getString(R.string.have_promocode));
        editPromoCode.setText(promocode);
        editPromoCode.setEnabled(!isPromoAppayed);
        editPromoCode.setClearVisible(!isPromoAppayed && !promocode.isEmpty());
        editPromoCode.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Old notices are removed first, so repeated refreshes don't stack duplicates.
        actionList.removeAllViews();
        if (!TextUtils.isEmpty(promocode)) {
            for (Cart.PromocodeAction promocodeAction : promocodeActions) {
                String discount = "";
                String freeDelivery = "";
                String condition = "";
                // For discount type "Procent" the promo value gets a percent sign (10 becomes
                // "10%"); any other type shows the discount amount through AppUtils.getPrice.
                String discountByPromocode = promocodeAction.getDiscountType().equals("Procent") ? promocodeAction.getDiscountByPromocode() + "%" : AppUtils.getPrice(promocodeAction.getDiscount(), "");
                String minCost =
                        promocodeAction.getMinCost() > 0 ? " на заказы от " + AppUtils.getPrice(promocodeAction.getMinCost(), "") : "";

                if (promocodeAction.getDiscount() > 0) {
                    discount = "Скидка " + discountByPromocode + minCost;
                }
                if (promocodeAction.isFreeDelivery()) {
                    freeDelivery = "Бесплатная доставка";
                }
                // Without a discount, the minimum-order clause moves onto the free delivery text,
                // giving "Бесплатная доставка на заказы от" followed by the price.
                if (TextUtils.isEmpty(discount)) {// если скидки нет
                    freeDelivery += minCost;
                }
                // The ". " separator is added only when both parts are present, e.g. "Скидка 10%"
                // then ". " then "Бесплатная доставка".
                if (!TextUtils.isEmpty(discount) && !TextUtils.isEmpty(freeDelivery)) {
                    condition = ". ";
                }
                UtkonosTextView promoNotice = (UtkonosTextView) LayoutInflater.from(getContext()).inflate(R.layout.item_promo_notice, null);
                promoNotice.setText(String.format("%s%s%s", discount, condition, freeDelivery));
                actionList.addView(promoNotice);
            }
        }

        // INVISIBLE rather than GONE keeps both button slots reserved, so the row doesn't shift
        // when the buttons swap.
        buttonApply.setVisibility(isPromoAppayed ? View.INVISIBLE : View.VISIBLE);
        buttonCancel.setVisibility(isPromoAppayed ? View.VISIBLE : View.INVISIBLE);
    }

    public interface OnPromocodeListener {
        void onButtonApplyClick(String promocode);

        void onButtonCancelClick();
    }
}
