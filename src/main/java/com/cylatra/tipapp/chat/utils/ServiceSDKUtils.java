/*
 * Turns four stored chat endpoint values into a chat configuration builder and returns it unbuilt,
 * leaving further options and the build call to the caller.
 */
package com.cylatra.tipapp.chat.utils;

import android.content.Context;

import com.cylatra.tipapp.R;
import com.salesforce.android.chat.core.ChatConfiguration;

/**
 * Builds the chat configuration from the chat endpoint settings (organisation, button, deployment,
 * agent pod). Each setting is read from the default preferences, with the app's string resource
 * as the default.
 */
public class ServiceSDKUtils {

    /**
     * Each value is resolved on its own, so a stored preference for one setting overrides only
     * that setting's resource default; the four go to the builder in the order organisation,
     * button, deployment, agent pod.
     */
    public static ChatConfiguration.Builder getChatConfigurationBuilder(Context context) {
        String orgId = Utils.getStringPref(context, "pref_chat_org_id", context.getString(R.string.pref_chat_org_id_default));
        String buttonId = Utils.getStringPref(context, "pref_chat_button_id", context.getString(R.string.pref_chat_button_id_default));
        String deploymentId = Utils.getStringPref(context, "pref_chat_deployment_id", context.getString(R.string.pref_chat_deployment_id_default));
        String agentPod = Utils.getStringPref(context, "pref_chat_agent_pod", context.getString(R.string.pref_chat_agent_pod_default));
        return new ChatConfiguration.Builder(orgId, buttonId, deploymentId, agentPod);
    }
}
