/*
 * Keeps the current user profile in memory and answers profile queries for the rest of the app.
 * Most getters first check isLogin, which needs a non-empty stored auth token and PhoneConfirmed
 * equal to 1, and return an empty string or false when it fails. userLookup sends a request, and
 * its callback replaces the user with the first entry of the result, pushes user properties to
 * monitoring and analytics, and posts UserChangeEvent. A lookup failure clears the stored token,
 * which logs the user out of every isLogin check. A successful modify triggers a new lookup, and
 * both session-delete callbacks post UserLogoutEvent.
 */
package ru.torletor.lentochka.presenters;

import android.os.Bundle;
import android.text.TextUtils;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import ru.torletor.chat_gui.external.Configuration;
import ru.torletor.lentochka.AppUtils;
import ru.torletor.lentochka.UtkonosApplication;
import ru.torletor.lentochka.analytics.AnalyticsImpl;
import ru.torletor.lentochka.api.body.UserAddressList;
import ru.torletor.lentochka.api.network.UtkonosAnswer;
import ru.torletor.lentochka.api.requests.UserAddressAddRequest;
import ru.torletor.lentochka.api.requests.UserLookupRequest;
import ru.torletor.lentochka.api.requests.UserModifyRequest;
import ru.torletor.lentochka.api.requests.UserSessionDeleteRequest;
import ru.torletor.lentochka.events.UserChangeEvent;
import ru.torletor.lentochka.events.UserLogoutEvent;
import ru.torletor.lentochka.utils.ApplicationKt;
import ru.torletor.lentochka.utils.UserXKt;
import ru.torletor.tools.ToolsModule;
import ru.torletor.tools.analytics.UserProperties;
import ru.torletor.tools.backend.pojo.LoyaltyCard;
import ru.torletor.tools.backend.pojo.User;
import ru.torletor.tools.backend.pojo.UserAddress;
import ru.torletor.tools.backend.pojo.UserLookup;

import timber.log.Timber;

public class UserUtils implements UserLookupRequest.UserLookupListener, UserModifyRequest.UserModifyListener,
        UserAddressAddRequest.UserAddressAddListener, UserSessionDeleteRequest.UserSessionDeleteListener {

    /**
     * Starts as an empty User and is replaced by reinitUser, setUser or a lookup result. setUser
     * may store null, which isLogin treats as not logged in.
     */
    private User user;

    @Inject
    public UserUtils() {
        user = new User();
    }

    public void reinitUser() {
        user = new User();
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void userLookup() {
        new UserLookupRequest(this).get();
    }

    public User getUser() {
        return user;
    }


    public void modify(Bundle extras) {
        new UserModifyRequest(this).modify(extras);
    }

    public boolean isAuth() {
        // Authentication depends only on the stored token, not on the in-memory user, so this can
        // be true while the user is still empty before a lookup finishes.
        return !TextUtils.isEmpty(ToolsModule.INSTANCE.providePreferencesSecApi().getAuthToken(UtkonosApplication.getApp()));
    }

    public boolean isLogin() {
        // An empty User or an unconfirmed phone counts as logged out even when a token exists.
        return isAuth() && user != null && user.PhoneConfirmed == 1;
    }

    public String getUserName() {
        if (isLogin()) {
            // Any exception while reading the field turns into an empty string, the same result as
            // not being logged in.
            try {
                return getUser().Name;
            } catch (Exception e) {
                return "";
            }
        } else return "";
    }

    public String getUserSurname() {
        if (isLogin()) {
            try {
                return getUser().Surname;
            } catch (Exception e) {
                return "";
            }
        } else return "";
    }

    public String getUserDateOfBirth() {
        if (isLogin()) {
            try {
                String bothBithDate = getUser().BirthDate;
                if (bothBithDate != null && !bothBithDate.isEmpty()) {
                    // Keeps everything before the last space, so "A B" yields "A". With no space,
                    // lastIndexOf returns -1, substring throws, and the catch returns "".
                    return bothBithDate.substring(0, bothBithDate.lastIndexOf(' '));
                } else {
                    return "";
                }
            } catch (Exception e) {
                return "";
            }
        } else return "";
    }

    public String getPhone() {
        if (isLogin()) {
            try {
                return getUser().Phone;
            } catch (Exception e) {
                return "";
            }
        } else
            return "";
    }

    public void setPhone(String phone) {
        // The phone is written only when logged in, but the change event is posted either way, so
        // listeners refresh even when nothing changed.
        if (isLogin()) {
            user.Phone = phone;
        }
        EventBus.getDefault().post(new UserChangeEvent());
    }

    public String getLoyaltyCard(String cardType) {
        if (isLogin()) {
            // The first card whose program name matches cardType, ignoring case, wins. Cards with
            // a null program name are skipped, and "" is returned when nothing matches.
            for (LoyaltyCard card : user.loyaltyCards) {
                if (card.getProgramName() != null && card.getProgramName().equalsIgnoreCase(cardType)) {
                    return card.getCardNumber();
                }
            }
        }
        return "";
    }

    public boolean isPhoneConfirmed() {
        return isLogin() && user.PhoneConfirmed == 1;
    }

    public String getEmailChange() {
        if (isLogin()) {
            try {
                return getUser().EmailChange;
            } catch (Exception e) {
                return "";
            }
        } else
            return "";
    }

    public void setEmailChange(String email) {
        // When not logged in, or if the write fails, EmailChange is reset to "" rather than left
        // unchanged.
        if (isLogin()) {
            try {
                getUser().EmailChange = email;
            } catch (Exception e) {
                getUser().EmailChange = "";
            }
        } else {
            getUser().EmailChange = "";
        }
    }

    public String getUserEmail() {
        if (isLogin()) {
            try {
                return getUser().Email;
            } catch (Exception e) {
                return "";
            }
        } else
            return "";
    }

    public String getUserId() {
        if (isLogin()) {
            try {
                // The value reported as the user id, which is also sent to monitoring, is the
                // CardNumber field.
                return getUser().CardNumber;
            } catch (Exception e) {
                return "";
            }
        } else
            return "";
    }

    public boolean hasCertificates() {
        if (isLogin()) {
            return user.HasCertificate;
        }
        return false;
    }

    public String getAvatarUrl() {
        if (isLogin()) {
            try {
                return getUser().Avatar;
            } catch (IndexOutOfBoundsException e) {
                return "";
            }
        } else
            return "";
    }

    @Override
    public void onUserLookupLoaded(UserLookup userLookup) {
        try {
            // Only the first user in the list is kept. A null or empty list throws, and the catch
            // reports it and falls through to the error path, which clears the token.
            user = userLookup.UserList.get(0);
            // Runs after the assignment because getUserId and isPhoneConfirmed read the newly
            // loaded user.
            ToolsModule.INSTANCE.provideMonitoring().setUserProperties(
                    new UserProperties(getUserId(), AppUtils.isConfirmedAdult(), isPhoneConfirmed())
            );
            // Analytics reads from the application-wide userUtils instance, not necessarily from
            // this object.
            AnalyticsImpl.setUserData(UtkonosApplication.getApp().userUtils);
            EventBus.getDefault().post(new UserChangeEvent());
        } catch (Exception e) {
            ToolsModule.INSTANCE.provideMonitoring().exception(e);
            onUserLookupError(e.getMessage());
        }
    }

    @Override
    public void onUserLookupError(String message) {
        // An empty token makes isAuth, and therefore isLogin and every gated getter, fail until a
        // new token is stored.
        ToolsModule.INSTANCE.providePreferencesSecApi().setAuthToken(UtkonosApplication.getApp(), "");
    }

    @Override
    public void onUserSessionDeleted(UtkonosAnswer result) {
        // The logout event is posted on both success and error, so logout proceeds even if the
        // server call fails.
        EventBus.getDefault().post(new UserLogoutEvent());
        AnalyticsImpl.setUserData(UtkonosApplication.getApp().userUtils);
    }

    @Override
    public void onUserSessionDeleteError(String message) {
        Timber.e("userSessionDeleteError: " + message);
        EventBus.getDefault().post(new UserLogoutEvent());
    }

    @Override
    public void onUserModified() {
        // Re-fetches the profile so the in-memory user reflects what the server now holds.
        userLookup();
    }

    @Override
    public void onUserModifyError(String message) {
    }

    @Override
    public void onUserAddressAdded(UserAddressList userAddressList) {

    }

    @Override
    public void onUserAddressModified(String message) {

    }

    @Override
    public void onUserAddressAddError(String message) {

    }

    public boolean hasFullAddress() {
        if (ApplicationKt.selectedAddress() != null) {
            // A selected address counts only if it has a non-empty house number; with no selection
            // the result is false.
            return isFullAddress(ApplicationKt.selectedAddress());
        }
        return false;
    }

    public Configuration toChatConfiguration() {
        return UserXKt.toChatConfiguration(getUser());
    }

    static public boolean isFullAddress(UserAddress address) {
        // The address must be non-null; an empty or null HouseNumber makes it incomplete.
        return !TextUtils.isEmpty(address.HouseNumber);
    }

}
