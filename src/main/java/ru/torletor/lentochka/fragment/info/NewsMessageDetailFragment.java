/*
 * Shows one news message: its title, its date and its HTML body in a WebView. If no message is
 * held, it loads one by messageId, and with no id it pops itself off the back stack. Once the
 * message is shown, an unread one is marked read on the server for logged-in users.
 */
package ru.torletor.lentochka.fragment.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.R;
import ru.torletor.lentochka.api.body.NewsMessage;
import ru.torletor.lentochka.api.body.NewsMessageList;
import ru.torletor.lentochka.api.requests.NewsMessageRequest;
import ru.torletor.lentochka.api.requests.UserMessageModifyRequest;
import ru.torletor.lentochka.fragment.BaseFragment;

import timber.log.Timber;

public class NewsMessageDetailFragment extends BaseFragment
		implements UserMessageModifyRequest.UserMessageModifyListener,
		NewsMessageRequest.NewsMessageListener
{
	private TextView textMessageTitle, textDate;
	private WebView textLong;

	protected NewsMessage newsMessage;
	protected String messageId;

	public static NewsMessageDetailFragment newInstance(String messageId) {
		final NewsMessageDetailFragment newsMessageDetailFragment = new NewsMessageDetailFragment();
		newsMessageDetailFragment.messageId = messageId;
		return newsMessageDetailFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_message_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		textMessageTitle = (TextView) view.findViewById(R.id.textMessageTitle);
		textDate = (TextView) view.findViewById(R.id.textDate);
		textLong = (WebView)view.findViewById(R.id.textLong);

		// newsMessage survives a view recreation of the same instance, so a rebuilt view is
		// refilled without a new request.
		if (newsMessage == null) {
			if (!TextUtils.isEmpty(messageId)) {
				NewsMessageRequest request = new NewsMessageRequest(this, getContext());
				request.get(messageId);
			} else {
				getBaseActivity().popFragment();
			}
		} else {
			refreshNews();
		}
	}

	private void refreshNews() {
		// The getView check also covers a load callback that arrives after the view is gone,
		// because the method writes to the views.
		if (newsMessage == null || getView() == null)
			return;

		final String url = "http://shop.example";
		textMessageTitle.setText(newsMessage.Title);
		textDate.setText(newsMessage.getDate());
		// The shop base address is put before every src=" in the body, so relative image paths
		// resolve against the shop host. The MIME type carries the charset so non-ASCII text
		// renders.
		textLong.loadData(newsMessage.Text.replace("src=\"", "src=\"" + url), "text/html; charset=utf-8", null);

		// Read is the string "1" for read messages. The complete callback does not update the
		// local object, so each run of refreshNews on an unread copy sends the request again.
		if (!newsMessage.Read.equals("1") && AppUtils.isLoggedIn()) {
			UserMessageModifyRequest request = new UserMessageModifyRequest(this, getContext());
			request.setAsRead(newsMessage.Id);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onUserMessageModifyComplete() {
	}

	@Override
	public void onUserMessageModifyError(String error) {
		Timber.e(error);
	}

	@Override
	public void onNewsMessageLoaded(NewsMessageList newsMessageList) {
		// Only the first message of the list is used; an empty list leaves the screen blank.
		if (!newsMessageList.NewsMessageList.isEmpty()) {
			newsMessage = newsMessageList.NewsMessageList.get(0);
			refreshNews();
		}
	}

	@Override
	public void onNewsMessageError(String error) {
		Timber.e(error);
	}
}
