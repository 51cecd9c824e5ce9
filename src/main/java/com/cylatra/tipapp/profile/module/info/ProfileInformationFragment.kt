/*
 * Shows the user's profile, read from User, and links buttons to the edit and change-password
 * screens. onCreateView inflates the layout, and onViewCreated then fills every field in one pass.
 * The values shown are those User held at that moment. Name and sex come from the Thai or the
 * English fields, depending on the locale string resource.
 */
package com.cylatra.tipapp.profile.module.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.CalendarUtil
import com.cylatra.tipapp.profile.module.changepassword.activity.ProfileChangePasswordActivity
import com.cylatra.tipapp.profile.module.edit.activity.ProfileEditActivity
import com.cylatra.tipapp.singleton_info.User
import me.grantland.widget.AutofitTextView
import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class ProfileInformationFragment : Fragment(), AnkoLogger {
    /**
     * Inflates without attaching, because the fragment host adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_profile_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        info { "birth date : ${User.birthDate}" }
        info { "Address : ${User.getFullAddress(getString(R.string.locale))}" }

        // Birth dates longer than a plain date are converted to display form
        if (StringUtils.isNotBlank(User.birthDate)
                && User.birthDate?.length!! > 10){
            // The blank check rules out null, so the !! only sees a non-null value. A 10-character
            // value such as 1990-01-01 is kept as it is. Anything longer is converted and written
            // back into User.birthDate, so later readers get the converted value.
            User.birthDate = CalendarUtil.convert(User.birthDate)
        }

        // Only the exact value TH picks the Thai fields, and any other locale value uses the
        // English ones. A null prefix becomes an empty string, which leaves a leading space before
        // the first name.
        if (getString(R.string.locale) == "TH") {
            requireView().findViewById<AutofitTextView>(R.id.tvProfileInfoName)
                    .text = "${User.prefix ?: ""} ${User.firstName} ${User.lastName}"
            requireView().findViewById<TextView>(R.id.tvProfileInfoSex)
                    .text = User.gender
        } else {
            requireView().findViewById<AutofitTextView>(R.id.tvProfileInfoName)
                    .text = "${User.prefixEn ?: ""} ${User.firstNameEn} ${User.lastNameEn}"
            requireView().findViewById<TextView>(R.id.tvProfileInfoSex)
                    .text = User.genderEn
        }

        requireView().findViewById<TextView>(R.id.tvProfileInfoBirthDate)
                .text = User.birthDate

        requireView().findViewById<TextView>(R.id.tvProfileInfoThaiId)
                .text = User.citizenId

        requireView().findViewById<TextView>(R.id.tvProfileInfoTelNo)
                .text = User.telNo

        requireView().findViewById<TextView>(R.id.tvProfileInfoEmail)
                .text = User.email

        var userAddress: String
        // The same locale string decides which form of the address is built.
        userAddress = User.getFullAddress(getString(R.string.locale))

        requireView().findViewById<TextView>(R.id.tvProfileInfoAddress)
                .text = userAddress

        // A linked Facebook id disables the button, so the click listener set below never fires
        // for those users.
        if (StringUtils.isNotBlank(User.userFacebookId)) {
            requireView().findViewById<Button>(R.id.btnChangePassword).isEnabled = false
        }

        // Only the exact value passport relabels the ID field; other card types keep the label
        // from the layout.
        if (User.cardType == "passport") {
            requireView().findViewById<TextView>(R.id.titleIdCard).text = getText(R.string.profile_form_pass_port_label)
        }

        requireView().findViewById<Button>(R.id.btnChangePassword).setOnClickListener {

            // activity is null once the fragment is detached, and then the click does nothing.
            activity?.let {
                it.startActivity<ProfileChangePasswordActivity>()
            }

        }

        requireView().findViewById<Button>(R.id.btnEditProfile).setOnClickListener{

            activity?.let {
                it.startActivity<ProfileEditActivity>()

            }
        }
    }
}
