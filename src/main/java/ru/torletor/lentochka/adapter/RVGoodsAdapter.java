/*
 * Turns a list of goods, optional advertising slots and an optional promotion banner into
 * RecyclerView rows for list, grid, mini-grid and tablet-grid layouts. fillRvItems builds a flat
 * row model (RVItem) that points back into the goods and ads lists, and every data change must
 * rebuild it before notifying the view. onCreateViewHolder picks a layout from the row type and
 * the display mode, and onBindViewHolder fills goods cards, the promotion header and padding cells
 * from that model. Clicks, cart changes, scroll impressions and next-page loading are passed to
 * the caller's listeners rather than handled here.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.activity.BaseActivity;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.AdvertisingItem;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.PromoactionList;
import ru.torletor.lentochka.api.requests.PromoactionParticipateRequest;
import ru.torletor.lentochka.presentation.usersettings.SettingsNotificationsFragment;
import ru.torletor.lentochka.view.ButtonAddToCard;
import ru.torletor.lentochka.view.GoodCounterButton;
import ru.torletor.lentochka.view.RatingView;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 * The display flags and the listener set through the setters are read only while rows are bound,
 * so a change to them shows only on rows bound after it.
 */
public class RVGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every method has an empty default body, so a caller implements only the events it cares
     * about; callbacks for a missing listener are logged or skipped at each call site.
     */
    public interface GoodsMiniCardListener {
        /**
         * Receives the tapped good and the current source tag when the card root is clicked and
         * the adult check passes or does not apply.
         */
        default void onGoodClick(Object goods, String source) {
        }

        default void onGoodLongClick(GoodsItem item) {
        }

        default void onDeleteFromList(Object item) {
        }

        default void onAddToCart(GoodsItem item) {
        }

        /**
         * Called instead of onGoodClick when an adult-only good is opened before adulthood is
         * confirmed.
         */
        default void onAdulthoodUnconfirmedViewDetails(GoodsItem item, String source) {

        }

        /**
         * Called from the cart and counter buttons when an alcohol or tobacco good is added before
         * adulthood is confirmed.
         */
        default void onAdulthoodUnconfirmed(GoodsItem item, String source) {

        }

        default void onAlcoholConditions(GoodsItem item, String source) {

        }

        default void onFavoriteClick(GoodsItem item) {
        }

        /**
         * Fired whenever the last row is bound, if that row is a good or a padding cell; it can
         * fire again each time that last row is bound.
         */
        default void onLoadNextGoods() {
        }

        /**
         * The position passed in is read from the holder at click time, not at bind time.
         */
        default void onPreorderButtonClick(GoodsItem item, int position) {
        }

        default void onPersonalDiscountClick(GoodsItem item, String source) {
        }
    }

    /**
     * Receives a good the first time a row beyond the furthest row bound so far is bound.
     */
    public interface OnScrollListener {
        void onItemView(GoodsItem item, String source);
    }

    /**
     * Row types stored in RVItem.viewType and returned by getItemViewType.
     */
    public static final int GOOD = 0;
    public static final int PROMOACTION_HEADER = 1;
    public static final int EMPTY_CELL = 2;
    public static final int ADVERTISING_CELL = 3;

    /**
     * Display modes for mModeView; they share numbers with the row types but are a separate set of
     * values.
     */
    public static final int GRID_VIEW = 0;
    public static final int LINE_VIEW = 1;
    public static final int GRID_VIEW_MINI = 2;
    public static final int GRID_VIEW_TABLET = 3;

    /**
     * The caller's own list: setItemsList clears and refills this same object, so the caller's
     * reference sees those changes too.
     */
    private ArrayList<GoodsItem> items;
    /**
     * Ads whose position field names the goods index they should appear before.
     */
    private ArrayList<AdvertisingItem> adsItems = new ArrayList<>();
    private int mModeView = GRID_VIEW;
    /**
     * The flat row model the RecyclerView sees; each entry holds a row type and an index into
     * items or adsItems.
     */
    private ArrayList<RVItem> rvItems;
    private Context mContext;
    private GoodsMiniCardListener listener;
    private OnScrollListener mScrollListener;
    /**
     * Tag passed to analytics and listener callbacks to say where the card was shown.
     */
    private String sourceAddToCart = "unknown";
    /**
     * Only forwarded to add-to-cart analytics; it stays null unless set.
     */
    private String promoactionName = null;
    private boolean mShowOldPrice = true;
    private boolean mShowRating = true;
    private boolean mShowGoodsName = true;
    private boolean mShowAlternativeButton = false;
    private boolean mShowSaleUnitPrice = false;
    private boolean mShowFavoriteButton = true;
    private boolean mUseExternalClickListener = false;
    private boolean isOnCartScreen = false;
    /**
     * Columns per grid row; used to pad the row model with empty cells and to pick tablet borders.
     */
    private int spanCount = 1;
    private Picasso imageLoader;
    /**
     * When true, fillRvItems puts a header row at index 0, which shifts every other row down by
     * one.
     */
    private boolean hasPromoactionHeader;
    private List<PromoactionList.Promoaction> promoactionList;
    /**
     * Scaled banner bitmap kept after the first successful load, so later header binds reuse it
     * without another network request.
     */
    private Bitmap actionHeader;
    /**
     * Highest goods row position bound so far; it is never reset, so impressions fire once per
     * position for the adapter's whole life.
     */
    private int maxScrolledPosition = 0;

    /**
     * Uses the default spanCount of 1, so no padding cells are added.
     */
    public RVGoodsAdapter(Context context, ArrayList<GoodsItem> goods, GoodsMiniCardListener goodsListener, int modeView) {
        mContext = context;
        rvItems = new ArrayList<>();
        items = goods;
        mModeView = modeView;
        listener = goodsListener;
        imageLoader = Picasso.get();
        fillRvItems();
    }

    /**
     * Sets spanCount before fillRvItems so the padding uses the given column count; for example 7
     * goods in 3 columns gives 9 rows.
     */
    public RVGoodsAdapter(Context context, ArrayList<GoodsItem> goods, GoodsMiniCardListener goodsListener, int modeView, int numColumns) {
        mContext = context;
        rvItems = new ArrayList<>();
        items = goods;
        mModeView = modeView;
        listener = goodsListener;
        imageLoader = Picasso.get();
        spanCount = numColumns;
        fillRvItems();
    }

    /**
     * The delegated constructor already filled rows without a header; filling again after setting
     * the flag adds the header row at index 0.
     */
    public RVGoodsAdapter(Context context, ArrayList<GoodsItem> goods, GoodsMiniCardListener goodsListener, int modeView, boolean hasPromoactionHeader, List<PromoactionList.Promoaction> promoactionList) {
        this(context, goods, goodsListener, modeView);
        this.hasPromoactionHeader = hasPromoactionHeader;
        this.promoactionList = promoactionList;
        fillRvItems();
    }

    /**
     * The second argument is not read; the ad list is left as it was and only the goods are
     * replaced.
     */
    public void setItemsList(ArrayList<GoodsItem> newItems, ArrayList<AdvertisingItem> newAdvertisting) {
        items.clear();
        items.addAll(newItems);
        fillRvItems();
        notifyDataSetChanged();
    }

    /**
     * Drops every ad row, then rebuilds and redraws the goods and padding rows.
     */
    public void swapData() {
        adsItems.clear();
        fillRvItems();
        notifyDataSetChanged();
    }

    /**
     * Replaces the ads wholesale; each ad must have a position that matches a goods index to be
     * shown.
     */
    public void swapData(ArrayList<AdvertisingItem> newData) {
        adsItems.clear();
        adsItems.addAll(newData);
        fillRvItems();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the row model in four steps: goods in order, ads inserted before their target good,
     * empty cells to fill the last grid row, then the header at the very front.
     */
    private void fillRvItems() {
        rvItems.clear();
        // Goods rows store their own index in items, so later ad insertions shift row positions
        // but not these indices.
        for (int i = 0; i < items.size(); i++) {
            rvItems.add(new RVItem(GOOD, i));
        }
        // For each ad, scans for the GOOD row whose source index matches the ad's position and
        // inserts the ad just before it; an ad with no matching good is left out.
        for (int i = 0; i < adsItems.size(); i++) {
            for (int j = 0; j < rvItems.size(); j++) {
                // Matching on posInSource instead of the row index keeps earlier insertions from
                // moving later targets: ads for goods 2 and 4 land before those goods even after
                // the first ad shifts the rows.
                if (rvItems.get(j).viewType == GOOD && rvItems.get(j).posInSource == adsItems.get(i).position) {
                    // Ad rows store the ad's index in adsItems, not a goods index.
                    rvItems.add(j, new RVItem(ADVERTISING_CELL, i));
                    break;
                }
            }
        }
        // Pads after ads are inserted so ads count toward full rows; for example 5 goods and 1 ad
        // in 4 columns gives 6 rows, so 2 empty cells are added.
        if (rvItems.size() % spanCount != 0) {
            int toAdd = spanCount - rvItems.size() % spanCount;
            for (int i = 0; i < toAdd; i++) {
                rvItems.add(new RVItem(EMPTY_CELL, 0));
            }
        }
        // The header is added after padding, so it is not counted when filling grid rows.
        if (hasPromoactionHeader) {
            rvItems.add(0, new RVItem(PROMOACTION_HEADER, 0));
        }
    }

    /**
     * Only GOOD rows hold an index into items; an empty or header row holds 0 and maps to the
     * first good, and an ad row holds its ad index. It throws when the position or that index is
     * out of range.
     */
    public Object get(int position) throws IndexOutOfBoundsException {
        int pos = rvItems.get(position).posInSource;
        return items.get(pos);
    }

    /**
     * This and the following setters store flags only; they neither rebuild rows nor notify the
     * view.
     */
    public void showName(boolean show) {
        mShowGoodsName = show;
    }

    public void showOldPrice(boolean show) {
        mShowOldPrice = show;
    }

    public void showRating(boolean show) {
        mShowRating = show;
    }

    public void setOnCartScreen(boolean onCartScreen) {
        isOnCartScreen = onCartScreen;
    }

    public void showAlternativeButton(boolean show) {
        mShowAlternativeButton = show;
    }

    public void showSaleUnitPrice(boolean show) {
        mShowSaleUnitPrice = show;
    }

    public void setSource(String source) {
        sourceAddToCart = source;
    }

    /**
     * Does not rebuild the rows, so padding for the new column count takes effect only at the next
     * fillRvItems call, while tablet borders use it at the next bind.
     */
    public void setNumColumns(int numColumns) {
        spanCount = numColumns;
    }

    public void setPromoactionName(String promoactionName) {
        this.promoactionName = promoactionName;
    }

    public void setShowFavoriteButton(boolean show) {
        mShowFavoriteButton = show;
    }

    public void setUseExternalClickListener(boolean use) {
        mUseExternalClickListener = use;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    /**
     * Removes only the row, not the good in items, so the other rows' indices stay valid and the
     * good returns on the next rebuild.
     */
    public void remove(int position) {
        rvItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Positions past the row model are reported as empty cells instead of throwing.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < rvItems.size()) return rvItems.get(position).viewType;
        else return EMPTY_CELL;
    }

    /**
     * The switch relies on fall-through: an empty cell outside tablet mode continues into the
     * advertising branch, and an advertising or empty cell in a mode with no ad layout continues
     * into the goods branch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            // Breaking here sends the header to the inflation after the switch.
            case PROMOACTION_HEADER:
                break;
            case EMPTY_CELL:
                // Only the tablet grid has its own empty layout; in GRID_VIEW or LINE_VIEW an
                // empty cell gets the ad layout, and in GRID_VIEW_MINI a goods card layout.
                if (mModeView == GRID_VIEW_TABLET) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_good_grid_tablet_empty, parent, false);
                    return new EmptyGoodsViewHolder(view);
                }
            case ADVERTISING_CELL:
                // GRID_VIEW_MINI has no ad layout, so ad rows in that mode fall through and get a
                // goods card holder.
                if (mModeView == GRID_VIEW) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_advertising_grid, parent, false);
                    return new AdvertisingViewHolder(view);
                } else if (mModeView == LINE_VIEW) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_advertising_list, parent, false);
                    return new AdvertisingViewHolder(view);
                } else if (mModeView == GRID_VIEW_TABLET) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_advertising_grid_tablet, parent, false);
                    return new AdvertisingViewHolder(view);
                }
            case GOOD:
            default:
                // Any mode value other than the three checked ones, including GRID_VIEW, uses the
                // standard grid card.
                if (mModeView == LINE_VIEW) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_good_list, parent, false);
                } else if (mModeView == GRID_VIEW_MINI) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_good_grid_mini, parent, false);
                } else if (mModeView == GRID_VIEW_TABLET) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_good_grid_tablet, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_good_grid, parent, false);
                }
                return new GoodsViewHolder(view);
        }
        // Only reached for PROMOACTION_HEADER, the one case that breaks out of the switch.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_promoaction_header, parent, false);
        return new PromoactionHeaderHolder(view);
    }

    /**
     * Branches on the row type; goods rows read their good through posInSource, ads are left
     * unbound, empty cells only check for paging, and the header binds the first promotion. In
     * tablet mode, borders are applied to every row afterwards.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (getItemViewType(position)) {
            case ADVERTISING_CELL:
                break;
            case GOOD:
            default:
                GoodsViewHolder holder = (GoodsViewHolder) viewHolder;
                // Keeps goods holders out of the recycle pool, so each bound goods row uses a
                // holder that no other row has already changed.
                holder.setIsRecyclable(false);

                // Only the first adapter row in standard grid mode gets the extra left margin; a
                // missing dimension is logged and the current margins are kept.
                if (position == 0 && mModeView == GRID_VIEW) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.root.getLayoutParams();
                    try {
                        layoutParams.leftMargin = holder.itemView.getResources().getDimensionPixelSize(R.dimen.main_page_good_list_tablet_margin);
                    } catch (Resources.NotFoundException e) {
                        Timber.e(e);
                    }
                    holder.root.setLayoutParams(layoutParams);
                }

                // Row position and source index differ once ads or a header are present; for
                // example with a header, row 1 holds good 0.
                int pos = rvItems.get(position).posInSource;
                final GoodsItem item = items.get(pos);

                // Fires only when the position is strictly above the highest so far, so scrolling
                // back up does not repeat impressions, and position 0 alone never fires since the
                // counter starts at 0.
                if (position > maxScrolledPosition) {
                    maxScrolledPosition = position;

                    OnScrollListener scrollListener = mScrollListener;

                    if (scrollListener != null) {
                        scrollListener.onItemView(item, sourceAddToCart);
                    }
                }

                final String name = item.Name;
                // Fills the size placeholder of the resample template to ask for a 250x250 image.
                String imageUrl = item.getImageResampleUrlTemplate().replace("{size}", "250x250");
                GoodsItem.Rating rating = item.Rating;
                final double oldPrice = item.getOldPrice();
                String price;
                String totalPrice = "";

                // With unit prices shown, the cart screen shows the line total and other screens
                // the unit price, both without the split below.
                if (mShowSaleUnitPrice) {
                    if (isOnCartScreen) {
                        price = item.getTotalPrice();
                    } else {
                        price = item.getPriceForMinimalUnit();
                    }
                } else {
                    // Splits the unit price at its last slash so the unit part can be shown in its
                    // own view: "12/kg" gives price "12" and totalPrice "/kg"; with no slash, or
                    // one only at index 0, the whole string stays in price.
                    price = item.getPriceForMinimalUnit();
                    int index = price.lastIndexOf("/");
                    if (index > 0) {
                        totalPrice = price.substring(index);
                        price = price.substring(0, index);
                    }
                }

                // The preorder quantity and date are shown only for goods out of stock that
                // already have a preorder.
                if (item.Count == 0 && item.getPreorderCount() > 0 && holder.textQuantity != null) {
                    holder.textQuantity.setText(String.format(Locale.getDefault(), "%d шт.", item.getPreorderCount()));
                    holder.textQuantity.setVisibility(View.VISIBLE);

                    if (holder.textPreorderDate != null) {
                        try {
                            // Formats with the device locale, giving a day and full month name
                            // such as 5 followed by the month.
                            SimpleDateFormat format = new SimpleDateFormat("d MMMM", Locale.getDefault());
                            String preorderDate = format.format(item.getPreorderDeliveryDate());

                            holder.textPreorderDate.setText(mContext.getResources().getString(R.string.label_delivery_date_preorder_item, preorderDate));
                            holder.textPreorderDate.setVisibility(View.VISIBLE);
                        } catch (NumberFormatException e) {
                            holder.textPreorderDate.setText("");
                        }
                    }
                }

                // These steps run in order and share one catch, so a null view in an earlier step
                // skips every later step for this row.
                try {
                    setImageAndLabel(holder, item);
                    setPriceColor(holder, item);
                    setButtonAddToFavorite(holder, item);
                    setButtonAddToPersonalDiscount(holder, item);
                    setButtonAddToCart(holder, item);
                    setButtonCreatePreorder(holder, item);
                } catch (NullPointerException e) {
                    Timber.e(e);
                }

                // The struck-through old price uses the numeric getOldPrice, while setPriceColor
                // checks the OldPrice string.
                if (holder.textPriceOld != null) {
                    if (mShowOldPrice && oldPrice > 0) {
                        holder.textPriceOld.setText(item.getOldPriceForMinimalUnit());
                        holder.textPriceOld.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.textPriceOld.setVisibility(View.VISIBLE);
                    } else {
                        holder.textPriceOld.setVisibility(View.GONE);
                    }
                }

                // When an outside click handler is in use, the card root gets no click or
                // long-click handler here.
                if (!mUseExternalClickListener) {
                    // Adult-only goods go to a separate callback until adulthood is confirmed;
                    // nothing happens when no listener is set.
                    holder.root.setOnClickListener(view -> {
                        if (listener != null)
                            if (item.isAdultGood() && !AppUtils.isConfirmedAdult()) {
                                listener.onAdulthoodUnconfirmedViewDetails(item, sourceAddToCart);
                            } else {
                                listener.onGoodClick(item, sourceAddToCart);
                            }
                    });

                    // Returns true either way, so the long press is consumed even without a
                    // listener.
                    holder.root.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null)
                                listener.onGoodLongClick(item);
                            else
                                Timber.e("Listener not found (root)");

                            return true;
                        }
                    });
                }

                // The name is set even when hidden, so the text is there if the view is shown
                // again.
                if (holder.textName != null) {
                    holder.textName.setVisibility(mShowGoodsName ? View.VISIBLE : View.GONE);
                    holder.textName.setText(name);
                }

                if (holder.textPrice != null) {
                    holder.textPrice.setText(price);

                    // Outside the cart screen the price size comes from a dimension resource:
                    // getDimension returns pixels, dividing by density gives dp, which is then
                    // applied as sp, e.g. 32 px at density 2 gives 16 sp.
                    if (!isOnCartScreen) {
                        float textSize = mContext.getResources().getDimension(R.dimen.price_text_size_catalog) /
                                mContext.getResources().getDisplayMetrics().density;
                        holder.textPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    }
                }

                // Receives the unit suffix split off above, or an empty string when no split was
                // made.
                if (holder.textMinUnit != null) {
                    holder.textMinUnit.setText(totalPrice);
                }

                if (holder.priceForUnit != null) {
                    holder.priceForUnit.setText(AppUtils.getPrice(item.getPrice(), ""));
                }

                if (holder.unit != null) {
                    holder.unit.setText("/" + item.getMinUnitName());
                }

                // The unit price block is shown only on the cart screen; its divider appears only
                // when there is an old price.
                if (holder.priceForUnitContainer != null) {
                    holder.priceDivider.setVisibility(item.getOldPrice() > 0d ? View.VISIBLE : View.GONE);
                    holder.priceForUnitContainer.setVisibility(isOnCartScreen ? View.VISIBLE : View.GONE);
                }

                // Adult-only goods show a fixed age icon instead of loading the photo until
                // adulthood is confirmed.
                if (holder.imageIcon != null) {
                    if (item.isAdultGood() && !AppUtils.isConfirmedAdult()) {
                        holder.imageIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_over_eighteen));
                    } else {
                        imageLoader
                                .load(imageUrl)
                                .placeholder(R.drawable.placeholder_good_photo)
                                .into(holder.imageIcon);
                    }
                    holder.imageIcon.setContentDescription(name);
                }

                // The rating is hidden on the cart screen or when the good has none; otherwise
                // mShowRating decides.
                if (holder.ratingBarSet != null) {
                    if (isOnCartScreen || rating == null) {
                        holder.ratingBarSet.setVisibility(View.GONE);
                    } else {
                        holder.ratingBarSet.setRating(rating.Rate);

                        if (mShowRating) {
                            holder.ratingBarSet.setVisibility(View.VISIBLE);
                        } else {
                            holder.ratingBarSet.setVisibility(View.GONE);
                        }
                    }
                }

                // Binding the last row of the whole model asks for the next page; with padding,
                // that last row is an empty cell, which the EMPTY_CELL branch covers.
                if (isLastGoodsItem(position)) {
                    if (listener != null) listener.onLoadNextGoods();
                }
                break;
            case EMPTY_CELL:
                if (isLastGoodsItem(position)) {
                    if (listener != null) listener.onLoadNextGoods();
                }
                break;
            case PROMOACTION_HEADER:
                PromoactionHeaderHolder promoactionHeaderHolder = (PromoactionHeaderHolder) viewHolder;
                // Only the first promotion in the list is shown; a null or empty list leaves the
                // header views untouched.
                if (promoactionList != null && promoactionList.size() > 0) {
                    PromoactionList.Promoaction promoaction = promoactionList.get(0);

                    if (!TextUtils.isEmpty(promoaction.BannerImage)) {
                        // A cached scaled banner is set directly and the time label moved to the
                        // bottom at once, as the load callback does on success.
                        if (actionHeader != null) {
                            promoactionHeaderHolder.banner.setImageBitmap(actionHeader);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) promoactionHeaderHolder.textActionTimeEnd.getLayoutParams();
                            layoutParams.gravity = Gravity.BOTTOM;
                            promoactionHeaderHolder.textActionTimeEnd.setLayoutParams(layoutParams);
                        } else {
                            // Both caches are bypassed, so each uncached header bind downloads the
                            // banner again; an invalid image path makes Picasso throw
                            // IllegalArgumentException, which is logged.
                            try {
                                Picasso.get()
                                        .load(promoaction.BannerImage)
                                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                                        .networkPolicy(NetworkPolicy.NO_CACHE)
                                        .placeholder(R.drawable.placeholder_good_photo)
                                        .transform(new Transformation() {
                                            @Override
                                            public Bitmap transform(Bitmap source) {
                                                // Uses the banner's current width, which is 0 before
                                                // the view is laid out.
                                                int targetWidth = promoactionHeaderHolder.banner.getWidth();

                                                // Keeps the aspect ratio: a 1000x500 source and a
                                                // 720-px banner give a ratio of 0.5 and a 720x360
                                                // result.
                                                double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                                                int targetHeight = (int) (targetWidth * aspectRatio);
                                                Bitmap result = null;
                                                try {
                                                    // A successful scale is also kept in actionHeader
                                                    // for later binds.
                                                    result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
                                                    if (result != null) {
                                                        actionHeader = result;
                                                    } else {
                                                        result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                                                    }
                                                } catch (IllegalArgumentException e) {
                                                    // A zero width makes createScaledBitmap throw, so a
                                                    // 1x1 bitmap is returned instead.
                                                    result = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                                                }
                                                // Picasso requires a transformation that returns a
                                                // new bitmap to recycle the source itself.
                                                if (result != source) {
                                                    // Same bitmap is returned if sizes are the same
                                                    source.recycle();
                                                }
                                                return result;
                                            }

                                            // Picasso uses this key to tell transformed results
                                            // apart.
                                            @Override
                                            public String key() {
                                                return "transformation to desiredWidth";
                                            }
                                        })
                                        .into(promoactionHeaderHolder.banner, new Callback() {
                                            // Once the banner is in place, the time label is moved
                                            // to the bottom of the frame.
                                            @Override
                                            public void onSuccess() {
                                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) promoactionHeaderHolder.textActionTimeEnd.getLayoutParams();
                                                layoutParams.gravity = Gravity.BOTTOM;
                                                promoactionHeaderHolder.textActionTimeEnd.setLayoutParams(layoutParams);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                Timber.e(e);
                                            }
                                        });
                            } catch (IllegalArgumentException e) {
                                Timber.e(e);
                            }
                        }
                    }

                    // Description HTML is rendered with clickable links; empty or missing text
                    // hides the view.
                    if (!TextUtils.isEmpty(promoaction.Description)) {
                        promoactionHeaderHolder.textDescription.setText(Html.fromHtml(promoaction.Description));
                        promoactionHeaderHolder.textDescription.setMovementMethod(LinkMovementMethod.getInstance());

                        try {
                            // The cast only holds when TextView stores the text as a
                            // SpannableString; otherwise the links keep their default handling and
                            // the error is logged.
                            SpannableString current = (SpannableString) promoactionHeaderHolder.textDescription.getText();

                            // Each link span is replaced by one with the same range and URL but
                            // its own click handling.
                            URLSpan[] urls = current.getSpans(0, current.length(), URLSpan.class);
                            for (URLSpan span : urls) {
                                int start = current.getSpanStart(span);
                                int end = current.getSpanEnd(span);
                                current.removeSpan(span);
                                // Two fixed URLs open in-app screens: one opens the notification
                                // settings and the other the user's account area; a logged-out
                                // user is sent to sign-in with a label naming the target.
                                URLSpan myURLSpan = new URLSpan(span.getURL()) {
                                    @Override
                                    public void onClick(View widget) {
                                        // The in-app handling needs a BaseActivity context; in any
                                        // other context these two links do nothing when clicked.
                                        if ("https://www.utkonos.ru/settings".equals(getURL())) {
                                            if (mContext instanceof BaseActivity) {
                                                if (AppUtils.isLoggedIn()) {
                                                    ((BaseActivity) mContext).startFragmentFromTopToBottom(SettingsNotificationsFragment.newInstance());
                                                } else {
                                                    ((BaseActivity) mContext).startAuth("Настройки уведомлений");
                                                }
                                            }
                                        } else if ("https://www.utkonos.ru/profile".equals(getURL())) {
                                            if (mContext instanceof BaseActivity) {
                                                if (AppUtils.isLoggedIn()) {
                                                    ((BaseActivity) mContext).startCabinet();
                                                } else {
                                                    ((BaseActivity) mContext).startAuth("Профиль");
                                                }
                                            }
                                        } else {
                                            // Any other URL keeps URLSpan's default click
                                            // behavior.
                                            super.onClick(widget);
                                        }
                                    }
                                };
                                // Flag 0 is passed here as the span flags.
                                current.setSpan(myURLSpan, start, end, 0);
                            }
                        } catch (ClassCastException e) {
                            Timber.e(e);
                        }

                        promoactionHeaderHolder.textDescription.setVisibility(View.VISIBLE);
                    } else {
                        promoactionHeaderHolder.textDescription.setVisibility(View.GONE);
                    }
                    // The join button is shown only when the promotion offers it and the user has
                    // not joined yet.
                    if (promoaction.showParticipateButton && !promoaction.isParticipant) {
                        promoactionHeaderHolder.buttonParticipate.setVisibility(View.VISIBLE);
                        promoactionHeaderHolder.buttonParticipate.setOnClickListener(v -> {
                            // Signed-in users send the join request at once; others are sent to
                            // sign-in with a label naming the promotion signup.
                            if (UtkonosApplication.getApp().userUtils.isAuth()) {
                                // On success the user sees a confirmation and the button is
                                // hidden; the error callback is empty, so the button stays visible
                                // after a failure.
                                new PromoactionParticipateRequest(new PromoactionParticipateRequest.PromoactionParticipateListener() {
                                    @Override
                                    public void onPromoactionParticipateSuccess() {
                                        if (mContext instanceof BaseActivity) {
                                            ((BaseActivity) mContext).showInfoMessage("Поздравляем! Вы участвуете в акции.");
                                        }
                                        promoactionHeaderHolder.buttonParticipate.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onPromoactionParticipateError(String error) {
                                    }
                                }, mContext).save(promoaction.Id);
                            } else {
                                if (mContext instanceof BaseActivity) {
                                    ((BaseActivity) mContext).startAuth("Акция/Подписка на участие");
                                }
                            }
                        });
                    } else {
                        promoactionHeaderHolder.buttonParticipate.setVisibility(View.GONE);
                    }
                    // Builds the countdown as a fixed title followed by the remaining time.
                    String remainingTime = promoaction.getRemainingTime();
                    String timerTitle = "Осталось: ";
                    Spannable spannable = new SpannableString(timerTitle + remainingTime);
                    // The title and the time each get their own white span; the ranges meet at the
                    // title length.
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(promoactionHeaderHolder.itemView.getContext(), R.color.text_white)),
                            0, timerTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(promoactionHeaderHolder.itemView.getContext(), R.color.text_white)), timerTitle.length(),
                            remainingTime.length() + timerTitle.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    promoactionHeaderHolder.textActionTimeEnd.setText(spannable);
                }
                break;
        }
        // Runs after any row type, so empty and ad cells in the tablet grid get borders too.
        if (mModeView == GRID_VIEW_TABLET)
            setRoundedCorners(viewHolder, position, spanCount);
    }

    /**
     * Picks a border drawable by the row's place in the grid: the first row gets top corners, the
     * last row bottom corners, the left column side borders and other cells a right-corner piece.
     * The header is subtracted from the position first and gets no border.
     */
    private void setRoundedCorners(RecyclerView.ViewHolder holder, int position, int spanCount) {
        int positionInList = position;
        if (hasPromoactionHeader)
            positionInList--;
        if (positionInList < 0)
            return;


        // A single full row, with item count equal to spanCount, rounds the left end and the right
        // end on both top and bottom.
        if (spanCount == getItemCount()) {
            // The first-row checks require no header, so with a header the first goods row falls
            // through to the later checks.
            if (!hasPromoactionHeader && positionInList == 0)
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_top_bottom_left_corners));
            else if (!hasPromoactionHeader && positionInList == spanCount - 1)
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_top_bottom_right_corners));
        } else {
            // With 8 rows in 4 columns and no header, position 0 gets top-left, 3 top-right, 4
            // bottom-left, 7 bottom-right, and 5 and 6 the right-corner piece.
            if (!hasPromoactionHeader && positionInList == 0)
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_top_left_corner));
            else if (!hasPromoactionHeader && positionInList == spanCount - 1)
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_top_right_corner));
            else if (position == getItemCount() - spanCount)
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_bottom_left_corner));
            else if (position == getItemCount() - 1)
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.rounded_bottom_right_corner));
            else if (positionInList % spanCount == 0)
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.left_right_bottom_borders));
            else
                holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bottom_right_corner));
        }

        // Runs last and overrides what was set above: with more than two columns, the inner cells
        // of the first row, e.g. 1 and 2 of 4, get top, right and bottom borders.
        if (spanCount > 2 && positionInList >= 1 && positionInList <= spanCount - 2)
            holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.top_right_bottom_borders));
    }

    /**
     * True only for the final row of the whole model, header, ads and padding included.
     */
    private boolean isLastGoodsItem(int position) {
        return getItemCount() > 0 && position >= getItemCount() - 1;
    }

    /**
     * Counts every row, so a header, ads and padding cells are all included.
     */
    @Override
    public int getItemCount() {
        return rvItems.size();
    }

    /**
     * Sets the corner badge by priority: a discount label for goods in stock, then an unavailable
     * label, then a preorder label that replaces it when alternatives are shown.
     */
    private void setImageAndLabel(GoodsViewHolder holder, GoodsItem item) {
        try {
            // Clears the background first so a badge style from an earlier bind does not stay on a
            // hidden label.
            holder.textIconText.setBackground(null);
            // A discount label needs the good to be in stock; out-of-stock goods with a label go
            // to the checks below.
            if (!TextUtils.isEmpty(item.IconText) && item.Count != 0) {
                holder.textIconText.setVisibility(View.VISIBLE);
                holder.textIconText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.goods_minicard_discount_background));
                holder.textIconText.setText(item.IconText);
            } else {
                // Goods out of stock with no preorder show the unavailable label; everything else
                // hides the label but keeps its space.
                if (item.Count == 0 && item.getPreorderCount() == 0) {
                    holder.textIconText.setText(holder.itemView.getContext().getString(R.string.label_unavailable_title));
                    holder.textIconText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.goods_minicard_discount_background));
                    holder.textIconText.setVisibility(View.VISIBLE);
                } else {
                    holder.textIconText.setVisibility(View.INVISIBLE);
                }
                // Runs after the check above, so for preorderable goods out of stock it replaces
                // the unavailable label.
                if (item.Count == 0 && mShowAlternativeButton && item.isPreorder()) {
                    holder.textIconText.setText("Предзаказ");
                    holder.textIconText.setBackground(ContextCompat.getDrawable(mContext, R.drawable.goods_minicard_preorder_background));
                    holder.textIconText.setVisibility(View.VISIBLE);
                }
            }
        } catch (NullPointerException e) {
            Timber.e(e);
        }
    }

    /**
     * A non-empty OldPrice string marks a discount and turns both price views red; otherwise both
     * use the standard brown.
     */
    private void setPriceColor(GoodsViewHolder holder, GoodsItem item) {
        if (TextUtils.isEmpty(item.OldPrice)) {
            if (holder.textPrice != null)
                holder.textPrice.setTextColor(ContextCompat.getColor(mContext, R.color.greyish_brown));
            if (holder.textMinUnit != null)
                holder.textMinUnit.setTextColor(ContextCompat.getColor(mContext, R.color.greyish_brown));
        } else {
            if (holder.textPrice != null)
                holder.textPrice.setTextColor(ContextCompat.getColor(mContext, R.color.styleLightRed));
            if (holder.textMinUnit != null)
                holder.textMinUnit.setTextColor(ContextCompat.getColor(mContext, R.color.styleLightRed));
        }
    }

    /**
     * Goods that cannot be liked have the button hidden; for the rest the icon shows the current
     * isLiked state.
     */
    private void setButtonAddToPersonalDiscount(GoodsViewHolder holder, GoodsItem goodsItem) {
        if (holder.buttonAddToPersonalDiscount != null) {
            if (goodsItem.ableLiked) {
                if (goodsItem.isLiked) {
                    holder.buttonAddToPersonalDiscount.setImageResource(R.drawable.ic_icon_personal_discount_active);
                } else {
                    holder.buttonAddToPersonalDiscount.setImageResource(R.drawable.ic_icon_personal_discount);
                }

                // The icon flips at once against isLiked as it was when clicked; isLiked itself is
                // not changed here, so a later bind shows whatever the listener left in it.
                holder.buttonAddToPersonalDiscount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called whether or not the icon changed.
                        if (goodsItem.isLiked) {
                            holder.buttonAddToPersonalDiscount.setImageResource(R.drawable.ic_icon_personal_discount);
                        } else {
                            holder.buttonAddToPersonalDiscount.setImageResource(R.drawable.ic_icon_personal_discount_active);
                        }

                        if (listener != null) {
                            listener.onPersonalDiscountClick(goodsItem, sourceAddToCart);
                        } else
                            Timber.e("Listener not found (buttonAddToPersonalDiscount)");
                    }
                });

            } else {
                holder.buttonAddToPersonalDiscount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The active icon marks goods with a favorite category id above 0.
     */
    private void setButtonAddToFavorite(GoodsViewHolder holder, GoodsItem goodsItem) {
        if (holder.buttonAddToFavorite != null) {
            if (mShowFavoriteButton) {
                holder.buttonAddToFavorite.setVisibility(View.VISIBLE);

                if (goodsItem.FavoriteCategoryId > 0) {
                    holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new_active);
                } else {
                    holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new);
                }

                // Clicking flips the icon only for signed-in users, and the add-to-favorites
                // analytics event is logged only when turning it on.
                holder.buttonAddToFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isLoggedIn()) {
                            if (goodsItem.FavoriteCategoryId > 0) {
                                holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new);
                            } else {
                                holder.buttonAddToFavorite.setImageResource(R.drawable.ic_bold_fav_new_active);
                                AnalyticsImpl.INSTANCE.logAddToFavorites(sourceAddToCart, goodsItem);
                            }
                        }
                        // The listener is called for signed-out users too.
                        if (listener != null) {
                            listener.onFavoriteClick(goodsItem);
                        } else
                            Timber.e("Listener not found (buttonAddToFavorite)");
                    }
                });
            } else {
                holder.buttonAddToFavorite.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cart screen uses the quantity counter and hides the plain add button; other screens use
     * the add button, hidden for goods out of stock. Either way the listener gets the bound item.
     */
    private void setButtonAddToCart(GoodsViewHolder holder, GoodsItem item) {
        // On the cart screen cartGoodCounterButton must exist in the layout, and elsewhere
        // buttonAddToCard must; otherwise the NullPointerException is caught in onBindViewHolder.
        if (isOnCartScreen) {
            // The listener is set before setGood, so it is in place before the good is assigned to
            // the counter.
            holder.cartGoodCounterButton.setOnAddGoodToCardListener(new GoodCounterButton.OnAddGoodToCardListener() {
                @Override
                public void onAddGoodToCard(int previousQuantity, int currentQuantity, GoodsItem goodItem) {
                    AnalyticsImpl.INSTANCE.logAddToCartEvent(
                            sourceAddToCart,
                            previousQuantity,
                            currentQuantity,
                            goodItem,
                            promoactionName
                    );

                    if (listener != null) {
                        listener.onAddToCart(item);
                    } else {
                        Timber.e("Listener not found (buttonAddToCard)");
                    }
                }

                @Override
                public void onAddAlcoholTobaccoToCart(int previousQuantity, int currentQuantity, GoodsItem goodsItem) {
                    if (!AppUtils.isConfirmedAdult()) {
                        if (listener != null) {
                            listener.onAdulthoodUnconfirmed(goodsItem, sourceAddToCart);
                        } else {
                            Timber.e("Listener not found (buttonAddToCard)");
                        }
                    }
                }

                // Keeps the price text in step with the counter by showing the new line total
                // after each quantity change.
                @Override
                public void onTotalPriceChanged(int previousQuantity, int currentQuantity, GoodsItem goodsItem) {
                    if (isOnCartScreen) {
                        holder.textPrice.setText(goodsItem.getTotalPrice());
                    }
                }
            });
            holder.cartGoodCounterButton.setGood(item);

            holder.cartGoodCounterButton.setVisibility(View.VISIBLE);
            holder.buttonAddToCard.setVisibility(View.GONE);
            return;
        }
        // The good is set first; then its stock decides whether the cart control is shown.
        holder.buttonAddToCard.setGood(item);
        if (item.Count == 0) {
            holder.buttonAddToCard.hideCartButton();
        } else {
            holder.buttonAddToCard.showCartButton();
        }
        // Each add is logged with the old and new quantity, the source tag and the promotion name,
        // then passed to the listener as the bound item.
        holder.buttonAddToCard.setOnAddGoodToCardListener(new ButtonAddToCard.OnAddGoodToCardListener() {
            @Override
            public void onAddGoodToCard(int previousQuantity, int currentQuantity, GoodsItem goodItem) {
                AnalyticsImpl.INSTANCE.logAddToCartEvent(
                        sourceAddToCart,
                        previousQuantity,
                        currentQuantity,
                        goodItem,
                        promoactionName
                );

                if (listener != null) {
                    listener.onAddToCart(item);
                } else {
                    Timber.e("Listener not found (buttonAddToCard)");
                }
            }

            @Override
            public void onAddAlcoholTobaccoToCart(int previousQuantity, int currentQuantity, GoodsItem goodsItem) {
                if (!AppUtils.isConfirmedAdult()) {
                    if (listener != null) {
                        listener.onAdulthoodUnconfirmed(goodsItem, sourceAddToCart);
                    } else {
                        Timber.e("Listener not found (buttonAddToCard)");
                    }
                }
            }
        });
    }

    /**
     * Shows at most one action icon for goods out of stock, by priority: preorder, then an
     * alternatives icon, then a notification icon; with none of them the button stays hidden.
     */
    private void setButtonCreatePreorder(GoodsViewHolder holder, Object item) {
        if (item instanceof GoodsItem && holder.buttonCreatePreorder != null) {
            // Hidden first, so a good that meets none of the conditions below shows no icon.
            holder.buttonCreatePreorder.setVisibility(View.GONE);
            GoodsItem goodsItem = (GoodsItem) item;

            // Preorder applies only to goods that allow it, have no preorder yet and are out of
            // stock.
            boolean showPreorder = goodsItem.isPreorder() && goodsItem.getPreorderCount() == 0 && goodsItem.Count == 0;
            // The alternatives icon needs the alternatives flag on and at least one alternative
            // id.
            boolean showChange = mShowAlternativeButton && goodsItem.Count == 0 && goodsItem.AlternativesGoodsIds != null && !goodsItem.AlternativesGoodsIds.isEmpty();
            // Excludes the alternatives case, so in alternatives mode every good out of stock
            // shows exactly one of these two icons unless preorder wins.
            boolean showNotification = mShowAlternativeButton && goodsItem.Count == 0 && !showChange;

            if (showPreorder) {
                holder.buttonCreatePreorder.setVisibility(View.VISIBLE);
                holder.buttonCreatePreorder.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_good_preorder, null));

                // Only the preorder case clears the long-click handler.
                holder.buttonCreatePreorder.setOnLongClickListener(null);
            } else if (showChange) {
                holder.buttonCreatePreorder.setVisibility(View.VISIBLE);
                holder.buttonCreatePreorder.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_good_change, null));
            } else if (showNotification) {
                holder.buttonCreatePreorder.setVisibility(View.VISIBLE);
                holder.buttonCreatePreorder.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_good_notification, null));
            }

            // The click handler is set even when the button is hidden.
            holder.buttonCreatePreorder.setOnClickListener(view -> {
                if (listener != null) {
                    // getAdapterPosition is read at click time and can be -1 (NO_POSITION) if the
                    // holder is no longer attached.
                    listener.onPreorderButtonClick((GoodsItem) item, holder.getAdapterPosition());
                }
            });
        }
    }

    /**
     * Returns the live list, not a copy, so changes to it show only after a rebuild such as
     * swapData.
     */
    public ArrayList<GoodsItem> getItems() {
        return items;
    }

    /**
     * One row in the adapter: for goods posInSource is an index into items, for ads an index into
     * adsItems, and for empty and header rows it is 0.
     */
    private class RVItem {
        public int viewType;
        public int posInSource;

        public RVItem(int viewType, int posInSource) {
            this.viewType = viewType;
            this.posInSource = posInSource;
        }
    }

    /**
     * Fields for views that a layout lacks stay null; bind code checks most of them before use,
     * and the rest are caught as NullPointerException in onBindViewHolder.
     */
    static class GoodsViewHolder extends RecyclerView.ViewHolder {
        FrameLayout root;
        AppCompatTextView textName;
        TextView textPreorderDate;
        TextView textMinUnit;
        AppCompatTextView textPrice;
        ImageView imageIcon;
        TextView textIconText;
        TextView textPriceOld;
        RatingView ratingBarSet;
        ButtonAddToCard buttonAddToCard;
        GoodCounterButton cartGoodCounterButton;
        AppCompatImageView buttonCreatePreorder;
        AppCompatImageView buttonAddToFavorite;
        AppCompatImageView buttonAddToPersonalDiscount;
        TextView textQuantity;
        TextView priceForUnit;
        LinearLayout priceForUnitContainer;
        TextView unit;
        TextView priceDivider;

        /**
         * Every lookup is made against the card's own layout; root is read unguarded, since
         * binding changes its margins and click handlers.
         */
        GoodsViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item);
            if (itemView.findViewById(R.id.textName) != null) {
                textName = itemView.findViewById(R.id.textName);
            }
            if (itemView.findViewById(R.id.textPreorderDate) != null) {
                textPreorderDate = itemView.findViewById(R.id.textPreorderDate);
            }
            if (itemView.findViewById(R.id.textMinUnit) != null) {
                textMinUnit = itemView.findViewById(R.id.textMinUnit);
            }
            textPrice = itemView.findViewById(R.id.textPrice);
            imageIcon = itemView.findViewById(R.id.imageIcon);
            textIconText = itemView.findViewById(R.id.textIconText);
            if (itemView.findViewById(R.id.textPriceOld) != null) {
                textPriceOld = itemView.findViewById(R.id.textPriceOld);
            }
            if (itemView.findViewById(R.id.ratingBarSet) != null) {
                ratingBarSet = itemView.findViewById(R.id.ratingBarSet);
            }
            if (itemView.findViewById(R.id.buttonAddToCard) != null) {
                buttonAddToCard = itemView.findViewById(R.id.buttonAddToCard);
            }
            if (itemView.findViewById(R.id.cartGoodCounterButton) != null) {
                cartGoodCounterButton = itemView.findViewById(R.id.cartGoodCounterButton);
            }
            if (itemView.findViewById(R.id.buttonCreatePreorder) != null) {
                buttonCreatePreorder = itemView.findViewById(R.id.buttonCreatePreorder);
            }
            if (itemView.findViewById(R.id.buttonAddToFavorite) != null) {
                buttonAddToFavorite = itemView.findViewById(R.id.buttonAddToFavorite);
            }
            if (itemView.findViewById(R.id.buttonPersonalDiscount) != null) {
                buttonAddToPersonalDiscount = itemView.findViewById(R.id.buttonPersonalDiscount);
            }
            if (itemView.findViewById(R.id.textQuantity) != null) {
                textQuantity = itemView.findViewById(R.id.textQuantity);
            }
            priceForUnit = itemView.findViewById(R.id.priceForUnit);
            priceForUnitContainer = itemView.findViewById(R.id.priceForUnitContainer);
            unit = itemView.findViewById(R.id.unit);
            priceDivider = itemView.findViewById(R.id.priceDivider);
        }
    }

    /**
     * Holds an ad layout with no bound data; onBindViewHolder does nothing for ad rows.
     */
    static class AdvertisingViewHolder extends RecyclerView.ViewHolder {

        AdvertisingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds a padding cell used to fill the last grid row; its layout depends on the mode.
     */
    static class EmptyGoodsViewHolder extends RecyclerView.ViewHolder {

        EmptyGoodsViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Views for the promotion banner, countdown, description and join button; a missing id leaves
     * the field null.
     */
    static class PromoactionHeaderHolder extends RecyclerView.ViewHolder {

        private UtkonosTextView textActionTimeEnd;
        private UtkonosTextView textDescription;
        private UtkonosTextView buttonParticipate;
        private ImageView banner;

        /**
         * The header binding uses all four views without null checks, so item_promoaction_header
         * must hold each of them.
         */
        public PromoactionHeaderHolder(View itemView) {
            super(itemView);
            if (itemView.findViewById(R.id.banner) != null) {
                banner = itemView.findViewById(R.id.banner);
            }
            if (itemView.findViewById(R.id.textActionTimeEnd) != null) {
                textActionTimeEnd = itemView.findViewById(R.id.textActionTimeEnd);
            }
            if (itemView.findViewById(R.id.textDescription) != null) {
                textDescription = itemView.findViewById(R.id.textDescription);
            }
            if (itemView.findViewById(R.id.buttonParticipate) != null) {
                buttonParticipate = itemView.findViewById(R.id.buttonParticipate);
            }
        }
    }

}
