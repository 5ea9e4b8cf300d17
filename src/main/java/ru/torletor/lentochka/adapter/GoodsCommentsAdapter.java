/*
 * Shows a product's comments in a RecyclerView, with one empty placeholder entry in the list
 * standing for a non-comment row: in GOOD_COMMENTS mode a header at position 0 with the product's
 * rating, vote count and write-comment button, in GOOD_ITEM_DETAILS mode a footer at the last
 * position with just that button. getItemViewType turns the mode and position into 0, 1 or 2, and
 * onCreateViewHolder and onBindViewHolder both switch on that number. Thumb buttons on each
 * comment send a CommentRateRequest with this adapter as its callback, and success or error both
 * ask the listener to reload the comments.
 */
package ru.torletor.lentochka.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.CommentList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.requests.CommentRateRequest;
import ru.torletor.lentochka.view.FontManager;
import ru.torletor.lentochka.view.RatingView;

import timber.log.Timber;

public class GoodsCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommentRateRequest.CommentRateListener {
    private Context mContext;

    /**
     * Comments plus exactly one placeholder; its place, first or last, must agree with
     * adapterType, or a real comment would take the header or footer slot.
     */
    private List<CommentList.Comment> items;
    private GoodsItem goodsItem;

    private GoodsCommentsListener mListener;

    private Type adapterType;

    public GoodsCommentsAdapter(Context context, GoodsCommentsListener listener, GoodsItem goodsItem, List<CommentList.Comment> commentList) {
        this.mContext = context;
        this.goodsItem = goodsItem;
        this.items = new ArrayList<>();
        this.items.addAll(commentList);
        // The placeholder at index 0 becomes the header row in the default GOOD_COMMENTS mode.
        this.items.add(0, new CommentList.Comment());
        this.mListener = listener;
        this.adapterType = Type.GOOD_COMMENTS;
    }

    /**
     * Replaces all comments and re-adds the placeholder at the end in details mode or at the front
     * otherwise.
     */
    public void setCommentsList(List<CommentList.Comment> commentList) {
        this.items.clear();
        this.items.addAll(commentList);
        if (adapterType == Type.GOOD_ITEM_DETAILS) {
            items.add(new CommentList.Comment());
        } else {
            this.items.add(0, new CommentList.Comment());
        }
        notifyDataSetChanged();
    }

    /**
     * Switching to details mode moves the placeholder from front to back, e.g. [P, c1, c2] becomes
     * [c1, c2, P]. It always removes index 0, so a second call with GOOD_ITEM_DETAILS would drop a
     * real comment; nothing notifies the RecyclerView here, and GOOD_COMMENTS leaves the list as
     * it is.
     */
    public void setAdapterType(Type adapterType) {
        this.adapterType = adapterType;
        if (this.adapterType == Type.GOOD_ITEM_DETAILS) {
            items.remove(0);
            items.add(new CommentList.Comment());
        }
    }

    public enum Type {
        GOOD_ITEM_DETAILS, GOOD_COMMENTS,
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types: 0 inflates the header, 2 the footer, any other value a comment row.
        switch (viewType) {
            case 0:
                View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_good_comments, parent, false);
                return new HeaderGoodsCommentViewHolder(viewHeader);
            case 2:
                View viewBottom = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_good_comments, parent, false);
                return new BottomGoodsCommentViewHolder(viewBottom);
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_good_comments, parent, false);
                return new GoodsCommentViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (adapterType == Type.GOOD_COMMENTS) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (position == items.size()-1) {
                return 2;
            } else {
                return 1;
            }
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CommentList.Comment currentComment;
        switch (holder.getItemViewType()) {
            // The header binds from goodsItem, not from the placeholder comment at this position.
            case 0: {
                ((HeaderGoodsCommentViewHolder) holder).goodsTotalRating.setText(AppUtils.getRating(goodsItem.getRating()));
                ((HeaderGoodsCommentViewHolder) holder).goodsRating.setRating(goodsItem.getRating());
                // A missing Rating object throws NullPointerException, which is logged, leaving
                // the vote text unset for this bind.
                try {
                    ((HeaderGoodsCommentViewHolder) holder).votesCount.setText(MessageFormat.format("{0} {1}", goodsItem.Rating.Votes, AppUtils.getVotesCount(goodsItem.Rating.Votes)));
                } catch (NullPointerException e) {
                    Timber.e(e);
                }
                ((HeaderGoodsCommentViewHolder) holder).buttonWriteComment.setOnClickListener(view -> {
                    // A null listener is logged instead of crashing the click.
                    try {
                        mListener.onCreateComment();
                    } catch (NullPointerException e) {
                        Timber.e(e);
                    }
                });
                break;
            }
            case 1:
                // Comment rows read the comment at the same position, since the placeholder
                // already occupies the header or footer slot.
                currentComment = items.get(position);
                ((GoodsCommentViewHolder) holder).textCreated.setText(currentComment.getDate());
                ((GoodsCommentViewHolder) holder).orderStatus.setText(currentComment.Text);
                ((GoodsCommentViewHolder) holder).rating.setRating(currentComment.Stars);
                ((GoodsCommentViewHolder) holder).textRateDown.setText(currentComment.RateDown);
                ((GoodsCommentViewHolder) holder).buttonRateDown.setOnClickListener(view -> rateDown(currentComment));
                ((GoodsCommentViewHolder) holder).textRateUp.setText(currentComment.RateUp);
                ((GoodsCommentViewHolder) holder).buttonRateUp.setOnClickListener(view -> rateUp(currentComment));

                final Context context = holder.itemView.getContext();

                // The sign of SelfCommentRate shows the user's own vote: positive fills the
                // thumb-up icon, negative fills the thumb-down, zero leaves both empty.
                final Drawable drawableRateThumbUpEmpty = ContextCompat.getDrawable(context, R.drawable.button_feedback_positive);
                final Drawable drawableRateThumbDownEmpty = ContextCompat.getDrawable(context, R.drawable.button_feedback_negative);
                final Drawable drawableRateThumbUpFilled = ContextCompat.getDrawable(context, R.drawable.button_feedback_positive_self);
                final Drawable drawableRateThumbDownFilled = ContextCompat.getDrawable(context, R.drawable.button_feedback_negative_self);

                ((GoodsCommentViewHolder) holder).rateUpIcon.setImageDrawable(currentComment.SelfCommentRate > 0 ? drawableRateThumbUpFilled : drawableRateThumbUpEmpty);
                ((GoodsCommentViewHolder) holder).rateDownIcon.setImageDrawable(currentComment.SelfCommentRate < 0 ? drawableRateThumbDownFilled : drawableRateThumbDownEmpty);

                // Picasso loads the avatar asynchronously into this holder's ImageView.
                Picasso.get().load(currentComment.UserPic).into(((GoodsCommentViewHolder) holder).avatar);

                break;
            // The footer only wires the write-comment button, with the same null-listener handling
            // as the header.
            case 2: {
                ((BottomGoodsCommentViewHolder) holder).buttonWriteComment.setOnClickListener(view -> {
                    try {
                        mListener.onCreateComment();
                    } catch (NullPointerException e) {
                        Timber.e(e);
                    }
                });
            }
        }
    }


    /**
     * Header row: product rating as text and stars, vote count and the write-comment button.
     */
    private static class HeaderGoodsCommentViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView buttonWriteComment;

        TextView goodsTotalRating;
        TextView votesCount;
        RatingView goodsRating;

        HeaderGoodsCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            FontManager.setFont(itemView);
            this.buttonWriteComment = itemView.findViewById(R.id.buttonWriteComment);
            this.goodsTotalRating = itemView.findViewById(R.id.textGoodsRating);
            this.votesCount = itemView.findViewById(R.id.votesCount);
            this.goodsRating = itemView.findViewById(R.id.goodsRating);
        }
    }

    /**
     * Footer row used in GOOD_ITEM_DETAILS mode, holding only the write-comment button.
     */
    private static class BottomGoodsCommentViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView buttonWriteComment;

        public BottomGoodsCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            this.buttonWriteComment = itemView.findViewById(R.id.buttonWriteComment);
        }
    }

    /**
     * Comment row: date, text, avatar, stars, both vote counts and the thumb buttons with their
     * icons.
     */
    private static class GoodsCommentViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView textCreated;
        TextView orderStatus;
        ImageView avatar;
        RatingView rating;
        TextView textRateDown;
        TextView textRateUp;
        View buttonRateDown;
        View buttonRateUp;
        ImageView rateUpIcon;
        ImageView rateDownIcon;

        GoodsCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            FontManager.setFont(itemView);
            this.textCreated = itemView.findViewById(R.id.textCreated);
            this.orderStatus = itemView.findViewById(R.id.orderStatus_textText);
            this.avatar = itemView.findViewById(R.id.imageIcon);
            this.rating = itemView.findViewById(R.id.rating);
            this.textRateDown = itemView.findViewById(R.id.textRateDown);
            this.textRateUp = itemView.findViewById(R.id.textRateUp);
            this.buttonRateDown = itemView.findViewById(R.id.buttonRateDown);
            this.buttonRateUp = itemView.findViewById(R.id.buttonRateUp);
            this.rateUpIcon = itemView.findViewById(R.id.rateUpIcon);
            this.rateDownIcon = itemView.findViewById(R.id.rateDownIcon);
        }
    }


    /**
     * A second down vote on a comment the user already rated down resets it; otherwise, including
     * after an up vote, a down vote is sent. Each click builds a new request with this adapter as
     * its callback.
     */
    private void rateDown(CommentList.Comment currentComment) {
        if (currentComment.SelfCommentRate < 0) {
            final CommentRateRequest commentRateRequest = new CommentRateRequest(GoodsCommentsAdapter.this, mContext);
            commentRateRequest.reset(currentComment.Id);
        } else {
            final CommentRateRequest commentRateRequest = new CommentRateRequest(GoodsCommentsAdapter.this, mContext);
            commentRateRequest.down(currentComment.Id);
        }
    }

    /**
     * Mirror of rateDown: a positive own rate is reset, anything else sends an up vote.
     */
    private void rateUp(CommentList.Comment currentComment) {
        if (currentComment.SelfCommentRate > 0) {
            final CommentRateRequest commentRateRequest = new CommentRateRequest(GoodsCommentsAdapter.this, mContext);
            commentRateRequest.reset(currentComment.Id);
        } else {
            final CommentRateRequest commentRateRequest = new CommentRateRequest(GoodsCommentsAdapter.this, mContext);
            commentRateRequest.up(currentComment.Id);
        }
    }

    @Override
    public void onCommentRateComplete() {
        mListener.onRefreshComments();
    }

    @Override
    public void onCommentRateError(String responseString) {
        mListener.onRefreshComments();
    }


    /**
     * Implemented by the hosting screen: opens comment creation and reloads the comment list after
     * a vote.
     */
    public interface GoodsCommentsListener {
        void onCreateComment();

        void onRefreshComments();
    }
}
