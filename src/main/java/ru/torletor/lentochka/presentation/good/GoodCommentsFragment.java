/*
 * Shows a product's comments in a vertical RecyclerView and reloads them after a new review is
 * sent. The product travels in the arguments and in the saved state. When the view is created, a
 * comment search is started for its Id, and the search callback builds the adapter. The adapter
 * calls back here to open the review dialog, through the host activity's navigateToPrivateSection,
 * or to reload the list. When an AddGoodsCommentEvent arrives, the product details are fetched
 * again and the adapter is rebuilt from the returned item and its comments.
 */
package ru.torletor.lentochka.presentation.good;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.torletor.lentochka.R;
import ru.torletor.lentochka.adapter.GoodsCommentsAdapter;
import ru.torletor.lentochka.api.body.CommentList;
import ru.torletor.lentochka.api.body.GoodsItem;
import ru.torletor.lentochka.api.body.GoodsItemDetails;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.api.requests.CommentSearchRequest;
import ru.torletor.lentochka.api.requests.GoodsItemSearchByidRequest;
import ru.torletor.lentochka.events.AddGoodsCommentEvent;
import ru.torletor.lentochka.fragment.BaseFragment;
import ru.torletor.lentochka.view.UtkonosTextView;

import timber.log.Timber;

/**
 * Страница списка комментариев товара
 */
public class GoodCommentsFragment extends BaseFragment implements GoodsCommentsAdapter.GoodsCommentsListener, GoodsItemSearchByidRequest.GoodsItemSearchByidListener, CommentSearchRequest.CommentSearchListener {
    private GoodsItem goodsItem;

    private RecyclerView commentsListView;
    private GoodsCommentsAdapter goodsCommentsAdapter;

    /**
     * The product is set on the field for immediate use and also stored under "goodsItem", so
     * onAttach can restore it when the system recreates the fragment.
     */
    public static GoodCommentsFragment newInstance(GoodsItem goodsItem, ArrayList<CommentList.Comment> commentsList) {
        GoodCommentsFragment fragment = new GoodCommentsFragment();
        fragment.goodsItem = goodsItem;

        Bundle arguments = new Bundle();
        arguments.putSerializable("goodsItem", fragment.goodsItem);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on every attach, so the field is refilled from the arguments before onCreate.
        if (getArguments() != null)
            goodsItem = (GoodsItem)getArguments().getSerializable("goodsItem");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onCreate runs after onAttach, so a saved value overrides the argument. The key
        // "goodItem" differs from the argument key "goodsItem" and must match onSaveInstanceState.
        if (savedInstanceState != null) {
            goodsItem = (GoodsItem)savedInstanceState.getSerializable("goodItem");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("goodItem", goodsItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_good_comments_main, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        getBaseActivity().setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        ((UtkonosTextView)view.findViewById(R.id.toolbar_title)).setText(getString(R.string.title_activity_good_comment));

        commentsListView = view.findViewById(R.id.commentsList);
        LinearLayoutManager layout = new LinearLayoutManager(this.getContext(), RecyclerView.VERTICAL, false);
        commentsListView.setLayoutManager(layout);

        // Called after the list view and its layout manager exist, because the search callback
        // sets the adapter on commentsListView.
        loadComments();
    }

    private void loadComments() {
        CommentSearchRequest request = new CommentSearchRequest(this);
        // Requires goodsItem to be non-null here; the result arrives in onCommentSearchComplete or
        // onCommentSearchError.
        request.get(goodsItem.Id);
    }

    @Override
    public void onCommentSearchComplete(CommentList body) {
        // Each successful search builds a new adapter instead of updating the old one.
        goodsCommentsAdapter = new GoodsCommentsAdapter(getContext(), this, goodsItem, body.CommentList);
        commentsListView.setAdapter(goodsCommentsAdapter);
    }

    @Override
    public void onCommentSearchError(String message) {
        Timber.e(message);
    }

    /**
     * Delivered on the main thread, because the details callback it triggers touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshUserRating(AddGoodsCommentEvent event) {
        getBaseActivity().showInfoMessage("Отзыв отправлен");

        GoodsItemSearchByidRequest request = new GoodsItemSearchByidRequest(this);
        request.goodsItemSearchById(goodsItem.Id);
    }

    @Override
    public void onCreateComment() {
        // The lambda returns Unit.INSTANCE because navigateToPrivateSection takes a Kotlin
        // function that returns Unit; the "create_comment" string is passed along with it.
        getBaseActivity().navigateToPrivateSection(() -> {
            navigateToRateFragment();
            return Unit.INSTANCE;
        }, "create_comment");
    }

    @Override
    public void onRefreshComments() {
        loadComments();
    }

    private void navigateToRateFragment() {
        // Диалог ввода отзыва
        try {
            FragmentManager manager = getChildFragmentManager();
            // The child fragment manager ties the dialog to this fragment. show throws
            // IllegalStateException if state has already been saved, which is caught and logged.
            RateFragment.Companion.newInstance(goodsItem).show(manager, manager.getClass().getName());
        } catch (IllegalStateException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onGoodsItemDetailsLoaded(UtkonosAnswer answer) {
        GoodsItemDetails goodsItemDetails = (GoodsItemDetails) answer.getBody(GoodsItemDetails.class);
        // The first entry of the returned item list is used as the product for the rebuilt
        // adapter.
        goodsCommentsAdapter = new GoodsCommentsAdapter(getContext(), this, goodsItemDetails.GoodsItemList.get(0), goodsItemDetails.CommentList);
        commentsListView.setAdapter(goodsCommentsAdapter);
    }

    @Override
    public void onGoodsItemDetailsError(String message) {
        Timber.e(message);
    }
}
