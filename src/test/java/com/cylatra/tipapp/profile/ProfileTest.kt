/*
 * Drives the profile tab through showing the user, editing the profile and address, and changing
 * the password, then checks what the server keeps. profile opens the tab and waits for the user's
 * name. editForm and addressStep take the edit flow to its address fragment. changePasswordScreen
 * and changePassword cover the password flow. The User and Token singletons hold the client's copy
 * of the user, so tests clear User before reopening the profile. Only then is the shown data
 * reloaded rather than cached.
 */
package com.cylatra.tipapp.profile

import android.app.Activity
import android.app.Application
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.TipDatePicker
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep4Fragment
import com.cylatra.tipapp.profile.module.changepassword.activity.ProfileChangePasswordActivity
import com.cylatra.tipapp.profile.module.edit.activity.ProfileEditActivity
import com.cylatra.tipapp.profile.module.edit.fragment.ProfileEditAddressFragment
import com.cylatra.tipapp.profile.module.main.MainProfileActivity
import com.cylatra.tipapp.profile.module.main.MainProfileStatus
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.util.concurrent.Executor

/**
 * Seeing and editing the profile, the address and the password, from the profile screen as the
 * dashboard opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileTest : ProfileTestBase() {

    /**
     * Null when the view is missing, so wait conditions can poll before the layout exists.
     */
    private fun text(a: Activity, id: Int): String? = a.findViewById<TextView?>(id)?.text?.toString()

    /** The profile screen as the dashboard's profile menu opens it, once the server's user is shown. */
    private fun profile(name: String = "Miss Ann Lee"): MainProfileActivity {
        // Must be set before opening; false selects the profile tab rather than the policy list.
        MainProfileStatus.isMypolicy = false
        val main = open(MainProfileActivity::class.java)
        // The name label only matches once the server's user has been shown, e.g. "Miss Ann Lee"
        // for the default sign-in.
        waitFor("the profile of $name") { text(main, R.id.tvProfileInfoName) == name }
        return main
    }

    private fun field(a: Activity, id: Int): TipEditText = a.findViewById(id)

    /** The edit form from the profile's edit button, filled from the user. */
    private fun editForm(): ProfileEditActivity {
        val main = profile()
        main.findViewById<Button>(R.id.btnEditProfile).performClick()
        val edit = next(main) as ProfileEditActivity
        // The prefix spinner showing "Miss" marks that the form has been filled from the user and
        // its lists have loaded.
        waitFor("the form filled") {
            edit.findViewById<TipSpinner>(R.id.spnProfileEditNamePrefix).spn.selectedItem == "Miss"
        }
        return edit
    }

    /** The address step after the form's next button, with the stored address selected. */
    private fun addressStep(edit: ProfileEditActivity): ProfileEditAddressFragment {
        // Next moves to the address fragment only when the first step's checks pass.
        edit.findViewById<Button>(R.id.btnProfileEditNext).performClick()
        waitFor("the address step") {
            edit.supportFragmentManager.findFragmentById(R.id.fragmentContainerEditProfile) is ProfileEditAddressFragment
        }
        val address = edit.supportFragmentManager.findFragmentById(R.id.fragmentContainerEditProfile) as ProfileEditAddressFragment
        // state(address) is handed to the wait alongside the condition. The stored sub-district
        // "Bang Na Nuea" being selected shows that the whole province, district and sub-district
        // chain has loaded.
        waitFor("the stored sub-district", { state(address) }) {
            edit.findViewById<TipSpinner>(R.id.spnProfileEditAddressSubdistrict).spn.selectedItem == "Bang Na Nuea"
        }
        return address
    }

    /**
     * Gathers the fragment's names and IDs for each level, the other-language names, the three
     * loading flags and haveOneOtherLang into one string.
     */
    private fun state(f: ProfileEditAddressFragment) = listOf(f.provinceName, f.provinceNameAnother, f.provinceId,
            f.amphurName, f.amphurNameAnother, f.amphurId, f.districtName, f.districtNameAnother, f.districtId,
            f.isLoadProvinceAnother, f.isLoadAmphurAnother, f.isLoadDistrictAnother, f.haveOneOtherLang).toString()


    @Test
    fun job1_theProfileShowsTheUserTheServerHolds() {
        signIn()
        val main = profile()
        // The greeting holds two spaces between the first and last name.
        assertEquals("Hi Ann  Lee", text(main, R.id.tvMainProfileNameSurname))
        assertEquals("Female", text(main, R.id.tvProfileInfoSex))
        assertEquals("01/01/1990", text(main, R.id.tvProfileInfoBirthDate))
        assertEquals("1101700203450", text(main, R.id.tvProfileInfoThaiId))
        assertEquals("0812345678", text(main, R.id.tvProfileInfoTelNo))
        assertEquals("ann@example.org", text(main, R.id.tvProfileInfoEmail))
        // The address line is built from the stored parts in the order house, road, sub-district,
        // district, province.
        assertTrue(text(main, R.id.tvProfileInfoAddress)!!.contains("9 Sukhumvit Road, Bang Na Nuea, Bang Na, Bangkok"))
    }

    @Test
    fun aPassportHolderWithNoAddressYetSeesTheProfile() {
        signIn("""{"username":"bo@example.org","password":"secret-123","email":"bo@example.org","firstNameEn":"Bo",
            "lastNameEn":"Lee","prefixEn":"Mr.","cardType":"passport","citizenId":"AB1234567"}""")
        val main = profile("Mr. Bo Lee")
        // For a passport card type the ID label reads as a passport number, and the passport
        // number is shown in the same field.
        assertEquals("Passport number", text(main, R.id.titleIdCard))
        assertEquals("AB1234567", text(main, R.id.tvProfileInfoThaiId))
        // A user with no stored address gets a blank address line, not an error.
        assertTrue(text(main, R.id.tvProfileInfoAddress)!!.isBlank())
    }

    @Test
    fun aTokenTheServerRefusesIsCleared() {
        signIn()
        server.passTime(7 * 24 * 3600)
        MainProfileStatus.isMypolicy = false
        open(MainProfileActivity::class.java)
        // A login refused after a week clears the stored access token.
        waitFor("the token cleared") { Token.mAccessToken == "" }
    }

    @Test
    fun job2_theEditedProfileIsKeptByTheServerAndShown() {
        signIn()
        val edit = editForm()
        type(field(edit, R.id.etProfileEditNameEn), "Anna Mae")
        choose(edit.findViewById(R.id.spnProfileEditNamePrefix), "Mrs.")
        type(field(edit, R.id.etProfileEditNationalId), "3100600123450")
        type(field(edit, R.id.etProfileEditTelephoneNumber), "0898765432")
        // The date picker's value is given as dd/MM/yyyy, the same format the server holds.
        edit.findViewById<TipDatePicker>(R.id.btnProfileEditBirthday).setDate("02/02/1991")
        // Passing through the address step is required, since the save button lives there.
        addressStep(edit)
        edit.findViewById<Button>(R.id.btnSave).performClick()
        waitFor("the saved message") { alert(edit) == "Your profile has been saved." }

        val held = serverUser("ann@example.org", "secret-123")
        assertEquals("Anna Mae", held.get("firstNameEn").asString)
        assertEquals("Mrs.", held.get("prefixEn").asString)
        // The gender stays Female after the prefix changes to Mrs.
        assertEquals("Female", held.get("genderEn").asString)
        assertEquals("3100600123450", held.get("citizenId").asString)
        assertEquals("0898765432", held.get("telNo").asString)
        assertEquals("02/02/1991", held.get("birthDate").asString)
        // Clears the cached user so the profile is reloaded from the server's saved record.
        User.clear()
        val main = profile("Mrs. Anna Mae Lee")
        assertEquals("0898765432", text(main, R.id.tvProfileInfoTelNo))
    }

    @Test
    fun theFormRefusesBadValues() {
        signIn()
        val edit = editForm()
        val nameEn = field(edit, R.id.etProfileEditNameEn)
        // The English name field refuses Thai letters, leaving it empty; the Thai name field below
        // likewise refuses Latin letters.
        type(nameEn, "แอน")
        assertEquals("", nameEn.editTextString)
        type(field(edit, R.id.etProfileEditName), "Ann")
        assertEquals("", field(edit, R.id.etProfileEditName).editTextString)

        edit.findViewById<Button>(R.id.btnProfileEditNext).performClick()
        assertEquals("Please fill in your name.", alert(edit))
        type(nameEn, "Ann")
        type(field(edit, R.id.etProfileEditEmail), "ann-at-example")
        edit.findViewById<Button>(R.id.btnProfileEditNext).performClick()
        assertEquals("Please enter a valid email address.", alert(edit))
        // After the email error the form must still be on its first step.
        assertTrue(edit.supportFragmentManager.findFragmentById(R.id.fragmentContainerEditProfile) !is ProfileEditAddressFragment)
    }

    @Test
    fun aPrefixChosenBeforeTheListLoadsSetsTheSex() {
        signIn()
        profile()
        val held = mutableListOf<Runnable>()
        // Queued background tasks are collected but never run, so the prefix list never finishes
        // loading.
        ShadowPausedAsyncTask.overrideExecutor(Executor { held.add(it) })
        try {
            val edit = open(ProfileEditActivity::class.java)
            val prefix = edit.findViewById<TipSpinner>(R.id.spnProfileEditNamePrefix)
            // Position 2 is picked while the list is still unloaded, yet it must show "Miss" and
            // set the sex to Female.
            prefix.spn.setSelection(2)
            idle()
            assertEquals("Miss", prefix.spn.selectedItem)
            assertEquals("Female", edit.findViewById<TipSpinner>(R.id.spnProfileEditSex).spn.selectedItem)
        } finally {
            // Restores the default executor so later tests run their background tasks.
            ShadowPausedAsyncTask.overrideExecutor(null)
        }
    }

    @Test
    fun job3_theAddressChainIsSavedInBothLanguagesAndTheEmailKept() {
        signIn()
        val edit = editForm()
        val address = addressStep(edit)
        // Each choice waits, as a user would, for its list and for the other-language names the
        // last choice asked for.
        fun pick(id: Int, label: String) {
            val spinner = edit.findViewById<TipSpinner>(id)
            waitFor("$label in the list, the other language's names in", { state(address) }) {
                (0 until spinner.spn.count).any { spinner.spn.getItemAtPosition(it) == label } &&
                        !address.isLoadProvinceAnother && !address.isLoadAmphurAnother && !address.isLoadDistrictAnother
            }
            choose(spinner, label)
        }
        pick(R.id.spnProfileEditAddressProvince, "Chiang Mai")
        pick(R.id.spnProfileEditAddressDistrict, "Mueang Chiang Mai")
        pick(R.id.spnProfileEditAddressSubdistrict, "Si Phum")
        waitFor("the zip code and the Thai names", { state(address) }) {
            // The sub-district choice fills the zip code and must also bring its Thai name before
            // saving.
            field(edit, R.id.etProfileEditAddressPostOfficeAddress).editTextString == "50200" && address.districtNameAnother == "ศรีภูมิ"
        }
        // Each language's village, soi and road, typed as on a keyboard.
        val typed = listOf("หมู่บ้านสุขใจ", "Suk Jai Village", "ซอยหนึ่ง", "Soi Nueng", "บางนา-ตราด", "Bang Na Trat")
        listOf(R.id.etProfileEditAddressVillage, R.id.etProfileEditAddressVillageEn, R.id.etProfileEditAddressSoi,
                R.id.etProfileEditAddressSoiEn, R.id.etProfileEditAddressRoad, R.id.etProfileEditAddressRoadEn)
                .forEachIndexed { i, id -> type(field(edit, id), typed[i]) }
        edit.findViewById<Button>(R.id.btnSave).performClick()
        waitFor("the saved message") { alert(edit) == "Your profile has been saved." }

        val held = serverUser("ann@example.org", "secret-123")
        // Each level must be saved with its English name, its Thai name and its ID, e.g. "50",
        // "5001" and "500101" down the chain, plus the postal code 50200.
        assertEquals(listOf("Chiang Mai", "Mueang Chiang Mai", "Si Phum", "เชียงใหม่", "เมืองเชียงใหม่", "ศรีภูมิ", "50", "5001", "500101", "50200"),
                listOf("provinceEn", "districtEn", "subDistrictEn", "province", "district", "subDistrict",
                        "provinceId", "districtId", "subDistrictId", "postalCode").map { held.get(it)?.asString })
        assertEquals(typed, listOf("villageName", "villageNameEn", "lane", "laneEn", "road", "roadEn").map { held.get(it)?.asString })
        assertEquals("ann@example.org", held.get("email").asString)
        // Saving the address must not change the email, neither on the server nor in the User
        // singleton.
        assertEquals("ann@example.org", User.email)
        User.clear()
        // The house number 9 is kept, and the typed English village, soi and road join the chosen
        // sub-district in the address line.
        assertTrue(text(profile(), R.id.tvProfileInfoAddress)!!.contains("9 Suk Jai Village Soi Nueng Bang Na Trat Road, Si Phum"))
    }

    /** Job 3's rule: saving the address keeps the stored email, also when the server refuses the save. */
    @Test
    fun aRefusedSaveShowsTheServersReasonAndKeepsTheEmail() {
        signIn("""{"username":"bo@example.org","password":"secret-123","email":"bo@example.org"}""")
        signIn()
        val edit = editForm()
        // Ann's email is changed to Bo's, which the server refuses on save.
        type(field(edit, R.id.etProfileEditEmail), "bo@example.org")
        addressStep(edit)
        edit.findViewById<Button>(R.id.btnSave).performClick()
        waitFor("the refusal") { alert(edit) == "This email is already registered" }
        // After the refusal, neither the client nor the server takes the refused email.
        assertEquals("ann@example.org", User.email)
        assertEquals("ann@example.org", serverUser("ann@example.org", "secret-123").get("email").asString)
    }

    private fun changePasswordScreen(): ProfileChangePasswordActivity {
        val main = profile()
        main.findViewById<Button>(R.id.btnChangePassword).performClick()
        return next(main) as ProfileChangePasswordActivity
    }

    /**
     * The confirm field defaults to the new password, so only the mismatch test passes a third
     * value.
     */
    private fun changePassword(screen: ProfileChangePasswordActivity, old: String, new: String, confirm: String = new) {
        type(field(screen, R.id.etProfileChangePasswordOldPassword), old)
        type(field(screen, R.id.etProfileChangePasswordNewPassword), new)
        type(field(screen, R.id.etProfileChangePasswordConfirmPassword), confirm)
        screen.findViewById<Button>(R.id.btnProfileChangePasswordConfirm).performClick()
    }

    @Test
    fun job4_theNewPasswordIsTheOneThatLogsIn() {
        signIn()
        val screen = changePasswordScreen()
        changePassword(screen, "secret-123", "better-456")
        waitFor("the completion page") {
            // Success shows the lost-password flow's completion fragment in this screen's
            // container.
            screen.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is LoginLostPasswordStep4Fragment
        }
        // The user is signed out after the change: only the new password logs in, and the old one
        // gets null.
        assertNull(User.id)
        assertNull(login("ann@example.org", "secret-123"))
        assertNotNull(login("ann@example.org", "better-456"))
    }

    @Test
    fun aWrongOldPasswordIsRefusedByTheServer() {
        signIn()
        val screen = changePasswordScreen()
        changePassword(screen, "guessed-000", "better-456")
        waitFor("the refusal") { alert(screen) == "The old password is not correct." }
        assertNotNull(login("ann@example.org", "secret-123"))
        // A refused change must leave the old password working and the new one unused.
        assertNull(login("ann@example.org", "better-456"))
    }

    @Test
    fun theClientChecksStopTheChangeBeforeTheServer() {
        signIn()
        val screen = changePasswordScreen()
        changePassword(screen, "secret-123", "secret-123")
        // Each check fails on the client, and the server password stays unchanged.
        assertEquals("The new password must differ from the old one.", alert(screen))
        // The alert dialog is removed between attempts, so the next alert read belongs to the next
        // attempt.
        dismiss(screen)
        changePassword(screen, "secret-123", "better-456", "better-457")
        assertEquals("The new passwords do not match.", alert(screen))
        dismiss(screen)
        changePassword(screen, "secret-123", "short", "short")
        // A short new password shows no alert dialog here, and the change does not reach the
        // server: the old password still logs in.
        assertNull(alert(screen))
        assertNotNull(login("ann@example.org", "secret-123"))
    }

    private fun dismiss(a: FragmentActivity) {
        a.supportFragmentManager.findFragmentByTag("tag_dialog")?.let {
            // commitNow removes the dialog at once, before the next clicks.
            a.supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
    }
}
