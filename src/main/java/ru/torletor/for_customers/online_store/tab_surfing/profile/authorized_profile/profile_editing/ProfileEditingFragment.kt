/*
 * Drives a profile-editing screen: it renders actions from a flow and view-model pair, and sends
 * user input back as events through eventOccurred. performAction is the single entry point. A
 * navigation action inflates the layout and wires the collapsing-header animation, a profile
 * action fills the form, and later actions open dialogs and pickers or update single fields. The
 * picked image comes back through onActivityResult and the cropped one through the event bus,
 * which is registered in onResume and unregistered in onPause. Each onPause also sends the current
 * form values as a save request.
 */
package ru.torletor.for_customers.online_store.tab_surfing.profile.authorized_profile.profile_editing

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.View.GONE
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.nguyenhoanglam.imagepicker.model.Image
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker
import com.squareup.picasso.Picasso
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_navigation.NavigationActivity
import ru.torletor.R
import ru.torletor.for_customers.online_store.entities.Gender
import ru.torletor.for_customers.online_store.base.presentation.fragment.SingleStateBaseFragment
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.dialog.EditUserEmailDialog
import ru.torletor.lentochka.events.AvatarCroppedEvent
import ru.torletor.lentochka.fragment.cabinet.CropPhotoDialogFragment
import ru.torletor.lentochka.fragment.cabinet.PartnerCardVkusvillDialogFragment
import ru.torletor.lentochka.fragment.cabinet.PartnerCardVkusvillViewModel
import ru.torletor.lentochka.fragment.cabinet.UserEmailConfirmationFragment
import ru.torletor.lentochka.view.RoundedImageView
import ru.torletor.lentochka.view.UtkonosDropdownMenu
import ru.torletor.lentochka.view.UtkonosEditText
import ru.torletor.lentochka.view.UtkonosSpinner
import ru.torletor.lentochka.view.UtkonosTextView
import ru.torletor.tools.backend.pojo.ProfileBody
import timber.log.Timber

class ProfileEditingFragment: SingleStateBaseFragment<ProfileEditingFlow>(
    ProfileEditingFlow::class.java,
    ProfileEditingViewModel::class.java
) {

    /**
     * Holds the email dialog that NavigateToEmailChanging showed, so the two email result actions
     * can dismiss that same instance; it stays null until the first email change request.
     */
    private var editUserEmailDialog: DialogFragment? = null
    /**
     * The last vertical offset the app bar listener saw, kept so that a layout pass is requested
     * only when the offset really changes.
     */
    private var lastOffset = 0

    /**
     * Reads the form into a PersonalInformation. Position 0 of the gender dropdown counts as
     * nothing chosen, so position n maps to Gender.values()[n - 1]: position 2 gives the second
     * constant and position 0 gives null. ShowProfileBody applies the inverse, ordinal + 1. An
     * empty birthday field also becomes null. Because it calls requireView, it only works while
     * the view exists.
     */
    private fun getPersonalInformationFormValues() = ProfileBody.PersonalInformation(
        name = requireView().findViewById<UtkonosEditText>(R.id.textUserFirstName).text.toString(),
        surname = requireView().findViewById<UtkonosEditText>(R.id.textUserLastName).text.toString(),
        gender = requireView().findViewById<UtkonosDropdownMenu>(R.id.cabinetDropdownGender).getSelectedItem()?.let { selectedItem ->
            return@let if (selectedItem > 0) Gender.values()[selectedItem - 1] else null
        },
        birthday = requireView().findViewById<UtkonosSpinner>(R.id.textUserDateOfBirth).text.toString().let { birthday ->
            return@let if (birthday.isNotEmpty()) birthday else null
        }
    )

    override fun onResume() {
        super.onResume()
        // Pairs with the unregister call in onPause, so onAvatarCropped receives
        // AvatarCroppedEvent only while the fragment is resumed.
        EventBus.getDefault().register(this)
    }

    /**
     * The base class handles each action first, and then this when picks the screen work by the
     * action's type.
     */
    override fun performAction(action: Action) {
        super.performAction(action)
        when (action) {
            is NavigateToProfileEditing -> {
                // The layout is set here and not at creation, so every other branch that calls
                // requireView relies on this action having run first.
                setView(R.layout.layout_cabinet_authorized_new)
                requireView().findViewById<Toolbar>(R.id.anim_toolbar).setNavigationIcon(R.drawable.ic_back)
                requireView().findViewById<Toolbar>(R.id.anim_toolbar).setNavigationOnClickListener {
                    requireActivity().onBackPressed()
                }
                requireView().findViewById<FloatingActionButton>(R.id.fabNewAvatar).setOnClickListener {
                    eventOccurred(AvatarEditingRequested())
                }
                // The order of the resource list must match the one-position shift used when
                // reading and writing the gender selection.
                requireView().findViewById<UtkonosDropdownMenu>(R.id.cabinetDropdownGender)
                        .createAdapterForGenders(resources.getStringArray(R.array.genderList).toList())
                // The collapse fraction is percentage: 0 when fully expanded, 1 when fully
                // collapsed. With totalScrollRange 400 and offset -200 it is 0.5. The header
                // block's y is then 200 * 0.5 + 30 * 0.5 = 115, and the avatar size is halfway
                // between the avatar and small_avatar dimensions.
                requireView().findViewById<AppBarLayout>(R.id.cabinetAppbar).addOnOffsetChangedListener(OnOffsetChangedListener { _, verticalOffset ->
                    if (requireView().findViewById<AppBarLayout>(R.id.cabinetAppbar) != null) {
                        val maxScroll = requireView().findViewById<AppBarLayout>(R.id.cabinetAppbar).totalScrollRange
                        // The horizontal end position is one eighth of the app bar width, and x
                        // moves from topOffset toward it as the bar collapses.
                        val startVerticalPath = (requireView().findViewById<AppBarLayout>(R.id.cabinetAppbar).width / 8)
                        val startYPosition = maxScroll / 2
                        val percentage = Math.abs(verticalOffset).toFloat() / maxScroll
                        val startHeight = resources.getDimension(R.dimen.avatar).toInt()
                        val endHeight = resources.getDimension(R.dimen.small_avatar).toInt()
                        // оффсет сверху при разворачивании
                        val topOffset = 30
                        val pathY = (startYPosition * percentage + topOffset * (1 - percentage))
                        requireView().findViewById<LinearLayout>(R.id.llToolBar).x = (topOffset + (startVerticalPath - topOffset) * percentage)
                        requireView().findViewById<LinearLayout>(R.id.llToolBar).y = pathY
                        // Height and width use the same formula, so the avatar stays square as it
                        // shrinks.
                        requireView().findViewById<RoundedImageView>(R.id.imageUserAvatar).layoutParams.height = (startHeight - (startHeight - endHeight) * percentage).toInt()
                        requireView().findViewById<RoundedImageView>(R.id.imageUserAvatar).layoutParams.width = (startHeight - (startHeight - endHeight) * percentage).toInt()
                        // New layout params only take effect after a layout pass. Requesting that
                        // pass only when the offset changed avoids repeat passes for the same
                        // scroll position.
                        if (lastOffset != verticalOffset) {
                            lastOffset = verticalOffset
                            requireView().findViewById<LinearLayout>(R.id.llToolBar).requestLayout()
                        }
                    }
                })
                // Tells the flow that the layout and its listeners are ready, so later actions can
                // read the views.
                eventOccurred(NavigationToProfileEditingCompleted())
            }
            is ShowProfileBody -> {
                val profile = action.profileBody
                // The progress overlay is hidden before the fields are filled.
                requireView().findViewById<FrameLayout>(R.id.progressView).visibility = GONE
                // The avatar is loaded only for a non-blank URL. Otherwise the image from the
                // layout stays, and the placeholder shows while loading.
                if (!profile.avatarUrl.isNullOrBlank()) {
                    Picasso.get().load(profile.avatarUrl)
                        .placeholder(R.drawable.ic_account_circle_grey)
                        .centerCrop()
                        .resize(125, 125)
                        .into(requireView().findViewById<RoundedImageView>(R.id.imageUserAvatar))
                }
                // The login label is the login string with the user id appended directly.
                val loginId = getString(R.string.login) + profile.userId
                requireView().findViewById<UtkonosTextView>(R.id.tvCabinetUserID).text = loginId
                requireView().findViewById<UtkonosEditText>(R.id.textUserFirstName).editText.setText(
                    profile.personalInformation.name
                )
                requireView().findViewById<UtkonosEditText>(R.id.textUserLastName).editText.setText(
                    profile.personalInformation.surname
                )
                // A null gender leaves the dropdown as it was. ordinal + 1 skips the placeholder
                // in position 0.
                profile.personalInformation.gender?.let { gender ->
                    requireView().findViewById<UtkonosDropdownMenu>(R.id.cabinetDropdownGender)
                        .setSelectedItem(gender.ordinal + 1)
                }
                profile.personalInformation.birthday?.let { birthday ->
                    requireView().findViewById<UtkonosSpinner>(R.id.textUserDateOfBirth).text = birthday
                }
                // A present phone is shown masked, for example "79161234567" becomes "+7 (916)
                // 123-45-67". An unconfirmed phone gets the error style, and a missing phone shows
                // only a hint.
                profile.contacts.phone?.let { phone ->
                    requireView().findViewById<UtkonosSpinner>(R.id.textUserPhone).text = maskNumber(phone, "+# (###) ###-##-##")
                    if (!profile.contacts.phoneConfirmed) {
                        requireView().findViewById<UtkonosSpinner>(R.id.textUserPhone).setError()
                    } else {
                        requireView().findViewById<UtkonosSpinner>(R.id.textUserPhone).setNormal()
                    }
                } ?: run {
                    requireView().findViewById<UtkonosSpinner>(R.id.textUserPhone).setHint(getString(R.string.fragment_cabinet_phone_number))
                }
                // Email follows the same rule as phone: error style while unconfirmed, normal once
                // confirmed, and a hint when there is none.
                profile.contacts.email?.let { email ->
                    requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).text = email
                    if (!profile.contacts.emailConfirmed) {
                        requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).setError()
                    } else {
                        requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).setNormal()
                    }
                } ?: run {
                    requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).setHint(
                        getString(R.string.fragment_cabinet_email))
                }
                // Shows the card number of the first loyalty card whose programName matches, or
                // null when none does.
                requireView().findViewById<UtkonosSpinner>(R.id.vkusvillLoyaltyCardView).text = profile.loyaltyCards.find {
                    it.programName == "vkusvill"
                }?.cardNumber
                requireView().findViewById<UtkonosSpinner>(R.id.vkusvillLoyaltyCardView).setOnClickListener {
                    eventOccurred(VkusvillLoyaltyCardManagementRequested())
                }
                requireView().findViewById<UtkonosSpinner>(R.id.textUserDateOfBirth).setOnClickListener {
                    eventOccurred(BirthdayEditingRequested())
                }
                requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).setOnClickListener {
                    eventOccurred(EmailChangeRequested())
                }
                obtainAdditionalState()
            }
            is NavigateToAvatarEditing -> {
                // This local context shadows the fragment's context property and wraps it in the
                // dialog theme.
                val context = ContextThemeWrapper(context, R.style.AlertDialogTheme)
                val builder = AlertDialog.Builder(context)
                val select = getString(R.string.select_avatar)
                val delete = getString(R.string.delete_avatar)
                val cancel = getString(R.string.cancel)
                val options = arrayOf(select, delete, cancel)
                // Each item is matched through options.indexOf, so the array order can change
                // safely. The cancel index matches neither branch, so choosing it only closes the
                // dialog.
                builder.setItems(options) { _, item ->
                    when (item) {
                        options.indexOf(select) -> eventOccurred(NewAvatarSelectionRequested())
                        options.indexOf(delete) -> eventOccurred(AvatarDeletionRequested())
                    }
                }
                builder.show()
            }
            is NavigateToNewAvatarSelection -> {
                // The picker allows one image, with a camera option and no folder mode. Its result
                // comes back through onActivityResult.
                ImagePicker.with(this)
                    .setToolbarTextColor("#FFFFFF")
                    .setToolbarIconColor("#FFFFFF")
                    .setProgressBarColor("#4CAF50")
                    .setBackgroundColor(getString(R.color.cool_grey))
                    .setCameraOnly(false)
                    .setMultipleMode(false)
                    .setFolderMode(false)
                    .setShowCamera(true)
                    .setImageTitle("Выберите аватар")
                    .setDoneTitle("Done")
                    .setLimitMessage("You have reached selection limit")
                    .setMaxSize(1)
                    .setSavePath("ImagePicker")
                    .setKeepScreenOn(true)
                    .start()
            }
            is NavigateToAvatarCropping -> {
                // The cropped result does not return here: it arrives as an AvatarCroppedEvent on
                // the event bus, handled by onAvatarCropped.
                CropPhotoDialogFragment.newInstance(action.avatar)
                    .show(childFragmentManager, childFragmentManager::class.java.name)
            }
            is SaveAvatar -> {
                requireView().findViewById<RoundedImageView>(R.id.imageUserAvatar).setImageBitmap(BitmapFactory.decodeFile(action.avatarPath))
            }
            is DeleteAvatar -> {
                requireView().findViewById<RoundedImageView>(R.id.imageUserAvatar).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_account_circle_grey))
            }
            is NavigateToVkusvillLoyaltyCardManagement -> {
                // The view model is scoped to the activity, so the fragment opened by
                // navigateForward can read the card number set here.
                val partnerCardVkusvillViewModel =
                    ViewModelProviders.of(requireActivity()).get(PartnerCardVkusvillViewModel::class.java)
                // The card number comes from app-wide user data, not from the text shown in the
                // field.
                val cardNumber = UtkonosApplication.getApp().userUtils.getLoyaltyCard("vkusvill")
                partnerCardVkusvillViewModel.setCardNumber(cardNumber)
                (requireActivity() as NavigationActivity).primaryNavigationHolderFragment?.let { holder ->
                    holder.navigationController?.let { navigationController ->
                        navigationController.navigateForward(PartnerCardVkusvillDialogFragment::class.java, false, null)
                    }
                }
            }
            is NavigateToBirthdayEditing -> {
                // c is today minus 18 years. It is both the dialog's first date and its maxDate,
                // so no later birthday can be picked.
                val c = Calendar.getInstance()
                c.add(Calendar.YEAR, -18)
                // Builds "day monthName year" from the default locale's month names, with months
                // counted from zero. For day 5, month 2, year 1990 this gives "5 March 1990" in an
                // English locale. This is the same format that is parsed back below.
                val date = DatePickerDialog.OnDateSetListener { _ , year, month, day ->
                    val selectedBirthday = day.toString() + " " + DateFormatSymbols().months[month] + " " + year
                    eventOccurred(NewBirthdaySelected(selectedBirthday))
                }
                try {
                    val datePickerDialog = DatePickerDialog(
                        requireContext(),
                        R.style.DatePickerDialogTheme,
                        date,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH)
                    )
                    // These are the defaults, January 1 of c's year, used when neither source
                    // below gives a date.
                    var year = c.get(Calendar.YEAR)
                    var month = 0
                    var dayOfMonth = 1
                    val birthday = requireView().findViewById<UtkonosSpinner>(R.id.textUserDateOfBirth)
                    if (!TextUtils.isEmpty(birthday.text)) {
                        // Splits the shown text into day, month name and year. monthIntFromString
                        // turns the name back into a zero-based month.
                        val arrFromBirthdayVillage = birthday.text.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        year = arrFromBirthdayVillage[2].toInt()
                        month = monthIntFromString(arrFromBirthdayVillage[1])
                        dayOfMonth = arrFromBirthdayVillage[0].toInt()
                    } else {
                        // With an empty field, the stored date is read in year-month-day order.
                        // Its month is reduced by one to match DatePicker, so "1990-03-05" gives
                        // 1990, 2, 5.
                        val userUtils = UtkonosApplication.getApp().userUtils
                        if (!TextUtils.isEmpty(userUtils.userDateOfBirth)) {
                            val arrFromBirthdayServer =
                                userUtils.userDateOfBirth.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            year = arrFromBirthdayServer[0].toInt()
                            month = arrFromBirthdayServer[1].toInt() - 1
                            dayOfMonth = arrFromBirthdayServer[2].toInt()
                        }
                    }

                    datePickerDialog.updateDate(year, month, dayOfMonth)
                    // The upper limit stops the picker at the date eighteen years back.
                    datePickerDialog.datePicker.maxDate = c.time.time
                    datePickerDialog.show()
                } catch (e: NullPointerException) {
                    Timber.e(e)
                } catch (e: NumberFormatException) {
                    Timber.e(e)
                }
            }
            is NavigateToEmailChanging -> {
                // Runs only while a fragment manager is present, meaning the fragment is attached.
                fragmentManager?.let {
                    val ft = childFragmentManager.beginTransaction()
                    // Looks up the dialog by tag first, so one already in the child manager is
                    // reused and not created twice. A new one gets the current email text and a
                    // callback that sends the new email together with the current form values.
                    editUserEmailDialog = childFragmentManager.findFragmentByTag(
                        "EditUserEmailDialog"
                    ) as DialogFragment?
                    if (editUserEmailDialog == null) {
                        editUserEmailDialog = EditUserEmailDialog.newInstance(
                            requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).text.toString(),
                            object : UserEmailConfirmationFragment.OnUserEmailChanged {
                                override fun onUserEmailChanged(userEmail: String) {
                                    eventOccurred(
                                        EmailSaveRequested(
                                            email = userEmail,
                                            personalInformation = getPersonalInformationFormValues()
                                        )
                                    )
                                }
                            }
                        )
                    }
                    // Non-null is assured here: the lookup or the newInstance call above has just
                    // assigned it.
                    editUserEmailDialog!!.show(ft, "EditUserEmailDialog")
                }
            }
            is ShowSuccessfulEmailSave -> {
                // A saved email is shown in normal style, and the email dialog is closed.
                requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).text = action.email
                requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).setNormal()
                editUserEmailDialog?.dismiss()
            }
            is ShowSuccessfulEmailChangeMessage -> {
                // A changed but not yet confirmed email gets the error style. An info bar shows
                // the confirmation text with the address filled in.
                requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).text = action.email
                requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).setError()
                showInfoBar(String.format(
                    getString(R.string.fragment_cabinet_email_confirmation_sent),
                    action.email)
                )
                editUserEmailDialog?.dismiss()
            }
            is SaveNewBirthday -> {
                requireView().findViewById<UtkonosSpinner>(R.id.textUserDateOfBirth).text = action.birthday
            }
            is UpdateVkusvillLoyaltyCard -> {
                requireView().findViewById<UtkonosSpinner>(R.id.vkusvillLoyaltyCardView).text = action.loyaltyCardNumber
            }
        }
    }

    /**
     * Accepts only an OK result with data for request code 100. The first image in the picker's
     * list is sent on as NewAvatarSelected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val images = data.getParcelableArrayListExtra<Image>("ImagePickerImages")
            if (images != null) {
                images.first()?.let { image ->
                    eventOccurred(NewAvatarSelected(image))
                }
            }
        }
    }

    /**
     * MAIN thread mode delivers the event on the main thread, so eventOccurred and later view work
     * run there whichever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAvatarCropped(event: AvatarCroppedEvent) {
        eventOccurred(
            AvatarCropped(event.path)
        )
    }

    /**
     * Sends the form values and the current email text together as one save request.
     */
    private fun savePersonalInformation() {
        eventOccurred(
            PersonalInformationSaveRequested(
                personalInformation = getPersonalInformationFormValues(),
                email = requireView().findViewById<UtkonosSpinner>(R.id.textUserEmail).text.toString()
            )
        )
    }

    override fun onPause() {
        // Saving runs before unregistering and before super.onPause, while requireView still
        // returns the view.
        savePersonalInformation()
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    /**
     * Parses a month name in the default locale and returns its zero-based index. It is the
     * inverse of DateFormatSymbols().months in the date listener, and both use the default locale,
     * so they agree.
     */
    private fun monthIntFromString(strMonth: String): Int {
        val outputDate = SimpleDateFormat("MMMM", Locale.getDefault()).parse(strMonth)
        val calendar = Calendar.getInstance()
        calendar.time = outputDate
        return calendar.get(Calendar.MONTH)
    }

    /**
     * Each '#' in the mask takes the next character of number, and every other mask character is
     * copied as is. Characters beyond the mask's '#' count are dropped. When number is shorter,
     * the index exception is logged and the part built so far is returned. An empty number gives
     * an empty string.
     */
    private fun maskNumber(number: String, mask: String): String {
        if (TextUtils.isEmpty(number)) {
            return ""
        }
        val result = StringBuilder()
        try {
            var index = 0
            for (m in mask) {
                if (m == '#') {
                    result.append(number[index])
                    index++
                } else {
                    result.append(m)
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            Timber.e(e)
        }
        return result.toString()
    }
}
