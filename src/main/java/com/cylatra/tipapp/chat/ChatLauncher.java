/*
 * Builds the user data and the Case and Contact records for a live-chat session, then configures
 * the chat UI and starts the session. Each launchChat call stores the context and fills the
 * chatUserData and chatEntities fields through one of the setupData variants. It then passes those
 * fields to the configuration builder that ServiceSDKUtils returns. The setupData step has to run
 * before the builder reads the fields, because both launch methods share them. Once the SDK has
 * created a client asynchronously, the application-wide ChatSessionListener is registered and the
 * session starts on the launch context, which is treated as a FragmentActivity.
 */
package com.cylatra.tipapp.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;

import androidx.fragment.app.FragmentActivity;

import com.cylatra.tipapp.MainApplication;
import com.cylatra.tipapp.R;
import com.cylatra.tipapp.chat.utils.ServiceSDKUtils;
import com.cylatra.tipapp.chat.utils.Utils;
import com.cylatra.tipapp.constant.ConstantCommon;
import com.cylatra.tipapp.profile.model.InsuranceCard;
import com.cylatra.tipapp.service.common.Session;
import com.cylatra.tipapp.singleton_info.Token;
import com.cylatra.tipapp.singleton_info.User;
import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.model.ChatEntity;
import com.salesforce.android.chat.core.model.ChatEntityField;
import com.salesforce.android.chat.core.model.ChatUserData;
import com.salesforce.android.chat.ui.ChatUI;
import com.salesforce.android.chat.ui.ChatUIClient;
import com.salesforce.android.chat.ui.ChatUIConfiguration;
import com.salesforce.android.chat.ui.model.PreChatTextInputField;
import com.salesforce.android.chat.ui.model.QueueStyle;
import com.salesforce.android.service.common.utilities.control.Async;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps its state in fields that each launch overwrites, so an instance only ever holds the data
 * of its most recent launch.
 */
public class ChatLauncher {
    /**
     * Visitor values sent with the chat request. A setupData variant sets them and the
     * configuration builder reads them; the Case and Contact fields in chatEntities take their
     * values from these same objects.
     */
    private List<ChatUserData> chatUserData;
    /**
     * Case and Contact records the chat SDK finds or creates from the values in chatUserData. They
     * are rebuilt on every launch together with chatUserData.
     */
    private List<ChatEntity> chatEntities;
    /**
     * Context of the latest launch, used for string resources, preferences and the error dialog.
     * It must be assigned before any setupData call reads the locale resource.
     */
    private Context context;


    /**
     * Launches a chat with the card-less data set. A null or blank chatName means no visitor name
     * is set on the builder.
     */
    public void launchChat(Context context, String chatName){
        // Stored first because setupData reads the locale string resource through this field.
        this.context  = context;
        setupData();
        ChatConfiguration chatConfiguration;
        try {
            // StringUtils.isNotBlank treats null, empty and whitespace-only names the same way, so
            // a name of "  " takes the branch that sets no visitor name.
            if(StringUtils.isNotBlank(chatName)){
                chatConfiguration = ServiceSDKUtils.getChatConfigurationBuilder(context)
                        .chatUserData(chatUserData)
                        .chatEntities(this.chatEntities)
                        .visitorName(chatName)
                        .build();
            }else{
                chatConfiguration = ServiceSDKUtils.getChatConfigurationBuilder(context)
                        .chatUserData(chatUserData)
                        .chatEntities(this.chatEntities)
                        .build();
            }

        } catch (IllegalArgumentException ex) {
            // The builder rejected the configuration with an IllegalArgumentException. Its message
            // is shown in a dialog and the launch stops before any client is created.
            showConfigurationErrorAlertDialog(ex.getMessage());
            return;
        }

        // The listener comes from the application object, so every launch registers the same
        // shared instance. This requires the application class to be MainApplication.
        ChatSessionListener chatSessionListener = ((MainApplication) context.getApplicationContext()).getChatSessionListener();

        // The chat opens minimized and shows the queue position. The SDK's own pre-chat view is
        // turned off, so the values prepared by setupData are the only pre-chat input.
        ChatUI.configure(new ChatUIConfiguration.Builder()
                .chatConfiguration(chatConfiguration)
                .queueStyle(QueueStyle.Position)
                .defaultToMinimized(true)
                .disablePreChatView(true)
                .build())
                .createClient(context)
                .onResult(new Async.ResultHandler<ChatUIClient>() {
                @Override
                public void handleResult(Async<?> async, ChatUIClient chatUIClient) {
                    // Registered before startChatSession, so the listener is attached by the time
                    // the session can end.
                    chatUIClient.addSessionStateListener(chatSessionListener);
                    // startChatSession needs a FragmentActivity, so the context given to
                    // launchChat has to be one.
                    FragmentActivity activity = (FragmentActivity) context;
                    chatUIClient.startChatSession(activity);
                }
            });
    }

    private void initializePreChatData() {
        if (!preChatEnabled()) {
            chatUserData = Collections.emptyList();
            chatEntities = Collections.emptyList();
            return;
        }

        PreChatTextInputField first = new PreChatTextInputField.Builder()
                .required(true)
                .build("Please enter your first name", "First Name");

        PreChatTextInputField last = new PreChatTextInputField.Builder()
                .required(true)
                .build("Please enter your last name", "Last Name");

        PreChatTextInputField email = new PreChatTextInputField.Builder()
                .required(true)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .mapToChatTranscriptFieldName("Email__c")
                .build("Please enter your email", "Email Address");

        ChatUserData hiddenSubjectField = new ChatUserData(
                "Hidden Subject Field",
                "Chat case created by sample Android app",
                false,
                new String[]{ }
        );

        chatUserData = Utils.asMutableList(first, last, email, hiddenSubjectField);

        // Build a Case record
        ChatEntityField subjectField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("Subject", hiddenSubjectField);

        ChatEntity chatEntityForCase = new ChatEntity.Builder()
                .showOnCreate(true)
                .linkToTranscriptField("Case")
                .addChatEntityField(subjectField)
                .build("Case");

        // Build a Contact record, which is linked to the case record's ContactId field
        ChatEntityField firstNameField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("FirstName", first);

        ChatEntityField lastNameField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LastName", last);

        ChatEntityField emailField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("Email", email);

        ChatEntity chatEntityForContact = new ChatEntity.Builder()
                .showOnCreate(true)
                .linkToTranscriptField("Contact")
                .linkToAnotherSalesforceObject(chatEntityForCase, "ContactId")
                .addChatEntityField(firstNameField)
                .addChatEntityField(lastNameField)
                .addChatEntityField(emailField)
                .build("Contact");

        // Add the above entities to the configuration
        chatEntities = Utils.asMutableList(chatEntityForCase, chatEntityForContact);
    }

    /**
     * Reads the boolean preference "pref_chat_prechat_enabled" through Utils with the stored
     * context.
     */
    private boolean preChatEnabled() {
        return Utils.getBooleanPref(context, "pref_chat_prechat_enabled");
    }

    private void showConfigurationErrorAlertDialog(String message) {
        // Shows a dialog with one button. Its text is the config_error_prefix resource formatted
        // with the exception message, and the OK button has no listener, so it only dismisses the
        // dialog.
        new AlertDialog.Builder(context)
                .setPositiveButton(context.getString(R.string.ok), null)
                .setMessage(context.getString(R.string.config_error_prefix, message))
                .create()
                .show();
    }

    /**
     * Launches a chat about a specific insurance card. When card is null, the card-less data from
     * the no-argument setupData is used instead.
     */
    public void launchChat(Context context, String chatName , InsuranceCard card){
        // Follows the same steps as the card-less launchChat; only the data set chosen below
        // differs.
        this.context  = context;
        if(card != null){
            setupData(card);
        }else{
            setupData();
        }

        ChatConfiguration chatConfiguration;
        try {
            // Same visitor-name rule as the card-less launch: a blank or null chatName skips
            // visitorName.
            if(StringUtils.isNotBlank(chatName)){
                chatConfiguration = ServiceSDKUtils.getChatConfigurationBuilder(context)
                        .chatUserData(chatUserData)
                        .chatEntities(this.chatEntities)
                        .visitorName(chatName)
                        .build();
            }else{
                chatConfiguration = ServiceSDKUtils.getChatConfigurationBuilder(context)
                        .chatUserData(chatUserData)
                        .chatEntities(this.chatEntities)
                        .build();
            }
        } catch (IllegalArgumentException ex) {
            // A rejected configuration ends this launch with the error dialog, and no client is
            // created.
            showConfigurationErrorAlertDialog(ex.getMessage());
            return;
        }

        // The same shared application listener used by the card-less launch.
        ChatSessionListener chatSessionListener = ((MainApplication) context.getApplicationContext()).getChatSessionListener();

        ChatUI.configure(new ChatUIConfiguration.Builder()
                .chatConfiguration(chatConfiguration)
                .queueStyle(QueueStyle.Position)
                .defaultToMinimized(true)
                .disablePreChatView(true)
                .build())
                .createClient(context)
                .onResult(new Async.ResultHandler<ChatUIClient>() {
                    @Override
                    public void handleResult(Async<?> async, ChatUIClient chatUIClient) {
                        // Added before the session starts, as in the card-less launch.
                        chatUIClient.addSessionStateListener(chatSessionListener);
                        FragmentActivity activity = (FragmentActivity) context;
                        chatUIClient.startChatSession(activity);
                    }
                });
    }

    /**
     * Builds a Case prefilled with the card's policy details, plus a Contact from the signed-in
     * user's name, and stores both lists in the fields. Each ChatUserData starts with an empty
     * value and only takes a card value when that value is not blank, so missing card data is sent
     * as an empty string.
     */
    private void setupData(InsuranceCard card) {
        ChatUserData first = new ChatUserData("FirstName",
                "",
                true,
                new String[]{});
        ChatUserData last = new ChatUserData("LastName",
                "",
                true,
                new String[]{});

        // Names are filled only when an access token is present. Without one, FirstName and
        // LastName stay empty.
        if(StringUtils.isNotBlank(Token.INSTANCE.getMAccessToken())){
            // The locale string resource chooses the name set: "TH" uses the user's first and last
            // name, and any other value uses the English variants. Each name is copied only when
            // it is not blank, so a blank name keeps the empty default.
            if(context.getString(R.string.locale).equals("TH")){
                if(StringUtils.isNotBlank(User.INSTANCE.getFirstName())){
                    first.setValue(User.INSTANCE.getFirstName());
                }

                if(StringUtils.isNotBlank(User.INSTANCE.getLastName())){
                    last.setValue(User.INSTANCE.getLastName());
                }
            }else{
                if(StringUtils.isNotBlank(User.INSTANCE.getFirstNameEn())){
                    first.setValue(User.INSTANCE.getFirstNameEn());
                }

                if(StringUtils.isNotBlank(User.INSTANCE.getLastNameEn())){
                    last.setValue(User.INSTANCE.getLastNameEn());
                }
            }
        }

        // Fixed subject text, used below for both the standard Subject field and the custom
        // Subject__c field of the Case.
        ChatUserData subject = new ChatUserData("Subject",
                "\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e2a\u0e2d\u0e1a\u0e16\u0e32\u0e21\u0e1c\u0e48\u0e32\u0e19 TIP Insure App",
                true,
                new String[]{});

        ChatUserData insureName = new ChatUserData("insureName",
                "",
                true,
                new String[]{});

        // Joins title, first name and last name with single spaces and skips blank parts. For
        // example, title "Mr", a blank first name and last name "Smith" give "Mr Smith". A title
        // alone leaves a trailing space, and all-blank parts leave "".
        String fullName = "";
        if(StringUtils.isNotBlank(card.getTitle())){
            fullName += card.getTitle() + " ";
        }

        if(StringUtils.isNotBlank(card.getFirstname())){
            fullName += card.getFirstname() + " ";
        }

        if(StringUtils.isNotBlank(card.getLastname())){
            fullName += card.getLastname();
        }

        insureName.setValue(fullName);

        ChatUserData policyNo = new ChatUserData("policyNo",
                "",
                true,
                new String[]{});

        if(StringUtils.isNotBlank(card.getPolicyNo())){
            policyNo.setValue(card.getPolicyNo());
        }

        ChatUserData startDate = new ChatUserData("startDate",
                "",
                true,
                new String[]{});

        if(StringUtils.isNotBlank(card.getEffectiveDate())){
            startDate.setValue(card.getEffectiveDate());
        }

        ChatUserData endDate = new ChatUserData("endDate",
                "",
                true,
                new String[]{});

        if(StringUtils.isNotBlank(card.getExpiryDate())){
            endDate.setValue(card.getExpiryDate());
        }

        ChatUserData sumInsured = new ChatUserData("sumInsured",
                "",
                true,
                new String[]{});
        // Sum insured is sent only when it is present and the card's product type differs from
        // ConstantCommon's PRODUCT_TYPE_PA. For that product type the value stays empty.
        if(StringUtils.isNotBlank(card.getSumInsured())){
            if(!card.getProductType().equals(ConstantCommon.INSTANCE.getPRODUCT_TYPE_PA())){
                sumInsured.setValue(card.getSumInsured());
            }
        }

        ChatUserData plan = new ChatUserData("plan",
                "",
                true,
                new String[]{});
        if(StringUtils.isNotBlank(card.getPackageType())){
            plan.setValue(card.getPackageType());
        }

        ChatUserData licenseNo = new ChatUserData("licenseNo",
                "",
                true,
                new String[]{});
        if(StringUtils.isNotBlank(card.getCarLicenseNo())){
            licenseNo.setValue(card.getCarLicenseNo());
        }

        ChatUserData address = new ChatUserData("address",
                "",
                true,
                new String[]{});
        if(StringUtils.isNotBlank(card.getLocation())){
            address.setValue(card.getLocation());
        }

        ChatUserData hotline = new ChatUserData("hotline",
                "",
                true,
                new String[]{});
        if(StringUtils.isNotBlank(card.getSupportContact())){
            hotline.setValue(card.getSupportContact());
        }

        // Origin carries a fixed value and is built with false as its third argument, unlike the
        // card fields above.
        ChatUserData origin = new ChatUserData("Origin",
                "App Live Chat",
                false,
                new String[]{});

        // Build a Case record
        ChatEntityField subjectField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("Subject", subject);

        // Each card value goes to a custom LC_...__c Case field. With doFind, isExactMatch and
        // doCreate all set, the SDK searches on the exact value and creates the record when
        // nothing matches.
        ChatEntityField insureNameField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Insure_Name__c", insureName);

        ChatEntityField policyNoField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Policy_No__c", policyNo);

        ChatEntityField startDateField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Policy_Start_Date__c", startDate);

        ChatEntityField endDateField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Policy_End_Date__c", endDate);

        ChatEntityField sumInsuredField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Policy_Sum_Insure__c", sumInsured);

        ChatEntityField planField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Policy_Plan__c", plan);

        ChatEntityField licenseNoField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_License_No__c", licenseNo);

        ChatEntityField addressField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Address__c", address);

        ChatEntityField hotlineField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LC_Hot_Line__c", hotline);

        // The same subject object feeds a second Case field, so Subject and Subject__c always
        // carry identical text.
        ChatEntityField subjectField_custom = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("Subject__c", subject);

        // Origin is the only Case field in this variant built with doFind(false), so it is written
        // on creation but not used to look up a Case.
        ChatEntityField originField = new ChatEntityField.Builder()
                .doFind(false).isExactMatch(true).doCreate(true)
                .build("Origin", origin);

        // This Case links to the transcript field "Case", while the card-less setup links to
        // "CaseId".
        ChatEntity chatEntityForCase = new ChatEntity.Builder()
                .showOnCreate(true)
                .linkToTranscriptField("Case")
                .addChatEntityField(subjectField)
                .addChatEntityField(insureNameField)
                .addChatEntityField(policyNoField)
                .addChatEntityField(startDateField)
                .addChatEntityField(endDateField)
                .addChatEntityField(sumInsuredField)
                .addChatEntityField(planField)
                .addChatEntityField(licenseNoField)
                .addChatEntityField(addressField)
                .addChatEntityField(hotlineField)
                .addChatEntityField(subjectField_custom)
                .addChatEntityField(originField)
                .build("Case");

        // Build a Contact record, which is linked to the case record's ContactId field
        ChatEntityField firstNameField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("FirstName", first);

        // The Contact is matched and created on first and last name only. Phone and email are not
        // included in this variant.
        ChatEntityField lastNameField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LastName", last);

        // The found or created Contact is written into the Case's ContactId field through
        // linkToAnotherSalesforceObject.
        ChatEntity chatEntityForContact = new ChatEntity.Builder()
                .showOnCreate(true)
                .linkToTranscriptField("Contact")
                .linkToAnotherSalesforceObject(chatEntityForCase, "ContactId")
                .addChatEntityField(firstNameField)
                .addChatEntityField(lastNameField)
                .build("Contact");

        // Add the above entities to the configuration
        chatUserData = Utils.asMutableList(first, last, subject, insureName, policyNo, startDate, endDate, sumInsured, plan, licenseNo, address, hotline);
        // Both fields are replaced together on every call, so no data from an earlier launch
        // remains.
        chatEntities = Utils.asMutableList(chatEntityForCase, chatEntityForContact);
    }

    /**
     * Builds the card-less data set: the signed-in user's contact details, a consent flag and the
     * device token go to a new Case and a linked Contact. Unlike the card variant, most values
     * here also name a transcript field in their last argument; for example, FirstName maps to
     * FirstName__c.
     */
    private void setupData() {
        ChatUserData first = new ChatUserData("FirstName",
                "",
                true,
                new String[]{"FirstName__c"});
        ChatUserData last = new ChatUserData("LastName",
                "",
                true,
                new String[]{"LastName__c"});
        ChatUserData phone = new ChatUserData("phone",
                "",
                true,
                new String[]{"MobilePhone__c"});
        ChatUserData email = new ChatUserData("email",
                "",
                true,
                new String[]{"Email__c"});
        ChatUserData consent = new ChatUserData("consent",
                "",
                true,
                new String[]{});
        ChatUserData deviceToken = new ChatUserData("deviceToken",
                "",
                true,
                new String[]{});

        // Consent starts from the session flag as "Y" or "N"; a sign-in check further down can
        // override it.
        if(Session.isAgreeConsent){
            consent.setValue("Y");
        }else{
            consent.setValue("N");
        }

        // With an access token, the names follow the same locale rule as the card variant, and
        // phone and email are copied when not blank. Without a token, all four stay empty.
        if(StringUtils.isNotBlank(Token.INSTANCE.getMAccessToken())){
            if(context.getString(R.string.locale).equals("TH")){
                if(StringUtils.isNotBlank(User.INSTANCE.getFirstName())){
                    first.setValue(User.INSTANCE.getFirstName());
                }

                if(StringUtils.isNotBlank(User.INSTANCE.getLastName())){
                    last.setValue(User.INSTANCE.getLastName());
                }
            }else{
                if(StringUtils.isNotBlank(User.INSTANCE.getFirstNameEn())){
                    first.setValue(User.INSTANCE.getFirstNameEn());
                }

                if(StringUtils.isNotBlank(User.INSTANCE.getLastNameEn())){
                    last.setValue(User.INSTANCE.getLastNameEn());
                }
            }

            if(StringUtils.isNotBlank(User.INSTANCE.getTelNo())){
                phone.setValue(User.INSTANCE.getTelNo());
            }

            if(StringUtils.isNotBlank(User.INSTANCE.getEmail())){
                email.setValue(User.INSTANCE.getEmail());
            }

            // A present access token always sends consent as "Y", whatever Session.isAgreeConsent
            // holds.
            consent.setValue("Y");
        }

        // The device token is read separately from sign-in, so it is sent even for visitors
        // without an access token.
        if(StringUtils.isNotBlank(Token.INSTANCE.getDeviceToken())){
            deviceToken.setValue(Token.INSTANCE.getDeviceToken());
        }

        // Same fixed subject text as the card variant, here also mapped to the transcript field
        // Subject__c.
        ChatUserData subject = new ChatUserData("Subject",
                "\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e2a\u0e2d\u0e1a\u0e16\u0e32\u0e21\u0e1c\u0e48\u0e32\u0e19 TIP Insure App",
                true,
                new String[]{"Subject__c"});

        ChatUserData origin = new ChatUserData("Origin",
                "App Live Chat",
                false,
                new String[]{});

        // All four Case fields use doFind(false), so the SDK does not search for an existing Case
        // and creates one from these values.
        ChatEntityField subjectField = new ChatEntityField.Builder()
                .doFind(false).isExactMatch(true).doCreate(true)
                .build("Subject", subject);

        ChatEntityField consentField = new ChatEntityField.Builder()
                .doFind(false).isExactMatch(true).doCreate(true)
                .build("Consent__c", consent);

        ChatEntityField deviceTokenField = new ChatEntityField.Builder()
                .doFind(false).isExactMatch(true).doCreate(true)
                .build("Tip_Insure_Mobile_App_token__c", deviceToken);

        ChatEntityField originField = new ChatEntityField.Builder()
                .doFind(false).isExactMatch(true).doCreate(true)
                .build("Origin", origin);

        // Links this Case to the transcript field "CaseId".
        ChatEntity chatEntityForCase = new ChatEntity.Builder()
                .showOnCreate(true)
                .linkToTranscriptField("CaseId")
                .addChatEntityField(subjectField)
                .addChatEntityField(consentField)
                .addChatEntityField(deviceTokenField)
                .addChatEntityField(originField)
                .build("Case");

        // Build a Contact record, which is linked to the case record's ContactId field
        ChatEntityField firstNameField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("FirstName", first);

        // First and last name are the only Contact fields with doFind(true), so the Contact lookup
        // matches on these two exact values.
        ChatEntityField lastNameField = new ChatEntityField.Builder()
                .doFind(true).isExactMatch(true).doCreate(true)
                .build("LastName", last);

        // Phone and email have doFind(false) and doCreate(true). They play no part in the lookup
        // and are written only when a new Contact is created.
        ChatEntityField phoneField = new ChatEntityField.Builder()
                .doFind(false).isExactMatch(false).doCreate(true)
                .build("MobilePhone", phone);

        ChatEntityField emailField = new ChatEntityField.Builder()
                .doFind(false).isExactMatch(false).doCreate(true)
                .build("Email", email);

        // The Contact links to the transcript's ContactId and fills the Case's ContactId field.
        ChatEntity chatEntityForContact = new ChatEntity.Builder()
                .showOnCreate(true)
                .linkToTranscriptField("ContactId")
                .linkToAnotherSalesforceObject(chatEntityForCase, "ContactId")
                .addChatEntityField(firstNameField)
                .addChatEntityField(lastNameField)
                .addChatEntityField(phoneField)
                .addChatEntityField(emailField)
                .build("Contact");

        // Add the above entities to the configuration
        chatUserData = Utils.asMutableList(first, last, phone, email, consent, deviceToken, subject, origin);
        // The user data list above holds all eight values, origin included, and is sent with the
        // chat request alongside these two entities.
        chatEntities = Utils.asMutableList(chatEntityForCase, chatEntityForContact);
    }
}
