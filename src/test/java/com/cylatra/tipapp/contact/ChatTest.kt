package com.cylatra.tipapp.contact

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.PopupChat.ChatPopupActivity
import com.cylatra.tipapp.PopupChat.ChatTerm2Activity
import com.cylatra.tipapp.PopupChat.ChatTermActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.salesforce.android.chat.core.ChatCore
import com.salesforce.android.chat.ui.ChatUIClient
import com.salesforce.android.chat.ui.ChatUIConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/**
 * Live chat from the dashboard's chat tile through the Salesforce stand-in (no agent unless a test
 * gives one), the guests' consent screen, the chat popup page and its terms.
 */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * One server per test: started in setUp, stopped in tearDown.
     */
    private lateinit var server: StandInServer
    /**
     * The registration body for job5; tokenOfNewUser reads its username and password to sign in.
     */
    private val ANN = """{"username":"ann@example.org","password":"secret-123","email":"ann@example.org",
        "telNo":"0812345678","firstName":"Ann","lastName":"Lee","firstNameEn":"Ann","lastNameEn":"Lee"}"""

    @Before
    fun setUp() {
        startProviders()
        server = StandInServer.start()
        // Publishes the server's URL under LocalServerInterceptor's key; tearDown clears it so the
        // next test sets its own.
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        Token.reset()
        User.clear()
        // These Session fields are static and outlive a test, so each is set to a known value
        // before the screens read it.
        Session.isCheckedPin = true
        Session.isOpenChat = false
        Session.isAgreeConsent = true
    }

    @After
    fun tearDown() {
        // Tests switch agents on, so this resets them before the next test.
        ChatCore.setAgentsAvailableForStandIn(false)
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }




    /**
     * The applicationType extra is present but null; the controller is returned so a test can
     * pause and resume the dashboard.
     */
    private fun dashboard() = Robolectric.buildActivity(DashboardActivity::class.java,
            Intent().putExtra("applicationType", null as String?)).setup()

    private fun tapChat(dashboard: DashboardActivity) {
        dashboard.findViewById<View>(R.id.btnDashboardChat).performClick()
        // The click may only post work, so idle runs it before the test looks at the result.
        idle()
    }

    /** The values the chat session was started with, by their label and by the record field they fill. */
    private fun sent(session: ChatUIConfiguration): Map<String, Any?> =
            session.chatConfiguration.chatUserData.associate { it.agentLabel to it.value } +
                    session.chatConfiguration.chatEntities.flatMap { it.chatEntityFields }
                            .associate { it.fieldName to it.chatUserData.value }

    /**
     * sent joins the labelled values with the entity field values; on a clash the field's value
     * wins, because the right side of + replaces equal keys.
     */
    @Test
    fun job5_loggedInUserChatsWithTheirOwnDetails() {
        ChatCore.setAgentsAvailableForStandIn(true)
        Token.mAccessToken = tokenOfNewUser(server, ANN)
        User.firstNameEn = "Ann"
        User.lastNameEn = "Lee"
        User.telNo = "0812345678"
        User.email = "ann@example.org"
        // Consent is cleared, yet the assertions below expect Consent__c "Y" for this signed-in
        // user.
        Session.isAgreeConsent = false
        // Kept so that assertNotSame proves the tap started a new session rather than finding an
        // old one.
        val before = ChatUIClient.lastSessionForStandIn()
        val dashboard = dashboard().get()
        tapChat(dashboard)
        val session = ChatUIClient.lastSessionForStandIn()
        assertNotSame(before, session)
        // The visitor name is the English first and last names joined by one space: "Ann" and
        // "Lee" give "Ann Lee".
        assertEquals("Ann Lee", session.chatConfiguration.visitorName)
        val values = sent(session)
        assertEquals("Ann", values["FirstName"])
        assertEquals("0812345678", values["phone"])
        assertEquals("ann@example.org", values["email"])
        assertEquals("Y", values["Consent__c"])
        // The pre-chat form stays hidden, since the user's details are already filled in.
        assertTrue(session.isPreChatViewDisabled)
    }

    @Test
    fun guestConsentsFirstAndChatsAsAGuest() {
        ChatCore.setAgentsAvailableForStandIn(true)
        // A leftover name with no token: the empty FirstName expected below shows that a guest's
        // chat ignores User.
        User.firstNameEn = "Stale"
        val before = ChatUIClient.lastSessionForStandIn()
        val controller = dashboard()
        val dashboard = controller.get()
        tapChat(dashboard)
        // Without a token the tap starts the consent screen instead of a chat.
        val terms = next(dashboard) as ChatTermActivity
        assertTrue(terms.findViewById<TextView>(R.id.tvLoginAcceptTermDetail).text.isNotBlank())
        terms.findViewById<View>(R.id.btnAcceptTermGoBack).performClick()
        assertTrue(terms.isFinishing)
        // Back on the dashboard the chat opens, without a user's details and without consent.
        controller.pause().resume()
        idle()
        assertNotSame(before, ChatUIClient.lastSessionForStandIn())
        val values = sent(ChatUIClient.lastSessionForStandIn())
        assertEquals("", values["FirstName"])
        assertEquals("N", values["Consent__c"])
        // A guest's session carries no visitor name at all, not an empty one.
        assertEquals(null, ChatUIClient.lastSessionForStandIn().chatConfiguration.visitorName)
    }

    @Test
    fun job6_noAgentOffersTheChatPopupWithItsFormAndTerms() {
        // Agents stay off here, so assertSame below shows the tap started no session.
        val before = ChatUIClient.lastSessionForStandIn()
        val dashboard = dashboard().get()
        tapChat(dashboard)
        assertSame(before, ChatUIClient.lastSessionForStandIn())
        // The offer appears as the dialog tagged "tag_dialog", and its text is in the
        // "key_message" argument.
        val dialog = dashboard.supportFragmentManager.findFragmentByTag("tag_dialog")!!
        assertEquals(dashboard.getString(R.string.form_online_popup), dialog.arguments!!.getString("key_message"))
        dialog.requireView().findViewById<View>(R.id.tip_library_dialog_btn_positive).performClick()
        val popup = next(dashboard) as ChatPopupActivity

        // The title and the form page fill the screen under the back arrow.
        val title = popup.findViewById<TextView>(R.id.tvDashboardTitle)
        assertEquals(popup.getString(R.string.form_online), title.text.toString())
        // A width above zero shows the title was laid out, not merely marked visible.
        assertTrue(title.isShown && title.width > 0)
        val page = popup.findViewById<WebView>(R.id.webView)
        // The page must take more than half the screen's height, e.g. over 960 px of a 1920 px
        // root view.
        assertTrue(page.isShown && page.measuredHeight > page.rootView.height / 2)
        assertEquals(server.url() + "/new_servonline.asp", shadowOf(page).lastLoadedUrl)

        // Sending the form answers with the dialog that confirms the chat mail.
        popup.findViewById<View>(R.id.btnSend).performClick()
        idle()
        assertEquals(popup.getString(R.string.popup_after_send_chat_mail), (popup as FragmentActivity).supportFragmentManager
                .findFragmentByTag("tag_dialog")!!.arguments!!.getString("key_message"))

        popup.findViewById<View>(R.id.btnReadTerms).performClick()
        val terms = next(popup) as ChatTerm2Activity
        val text = terms.findViewById<TextView>(R.id.tvLoginAcceptTermDetail)
        // The terms text arrives from the server on another thread, so the looper is run until it
        // shows, for at most 30 s.
        waitFor("terms") { text.text.isNotBlank() }
        assertTrue(text.text.startsWith("Terms of use and privacy policy"))

        popup.findViewById<View>(R.id.btnDashboardBack).also { assertTrue(it.isShown) }.performClick()
        assertTrue(popup.isFinishing)
    }

    @Test
    fun aChatThatFindsNoAgentEndsWithAToast() {
        // Agents are on while the dashboard is built and off when the chat is launched, so the new
        // session finds none.
        ChatCore.setAgentsAvailableForStandIn(true)
        Token.mAccessToken = "a-token"
        val dashboard = dashboard().get()
        val before = ChatUIClient.lastSessionForStandIn()
        ChatCore.setAgentsAvailableForStandIn(false)
        // Calls the launcher directly with a visitor name, without the tile or its checks.
        com.cylatra.tipapp.chat.ChatLauncher().launchChat(dashboard, "Ann Lee")
        idle()
        assertNotSame(before, ChatUIClient.lastSessionForStandIn())
        // The state reaches the user only as this toast text.
        assertEquals("Chat state:NoAgentsAvailable", ShadowToast.getTextOfLatestToast())
    }

}
