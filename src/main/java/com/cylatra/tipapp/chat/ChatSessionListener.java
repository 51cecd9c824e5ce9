/*
 * Shared session-state listener that reports the end of a chat as a short toast and ignores state
 * changes in between.
 */
package com.cylatra.tipapp.chat;

import android.content.Context;
import android.widget.Toast;

import com.salesforce.android.chat.core.SessionStateListener;
import com.salesforce.android.chat.core.model.ChatEndReason;
import com.salesforce.android.chat.core.model.ChatSessionState;

public class ChatSessionListener implements SessionStateListener {
    private Context context;

    public ChatSessionListener(Context context){
        this.context = context;
    }

    @Override
    public void onSessionStateChange(ChatSessionState state) {

    }

    @Override
    public void onSessionEnded(ChatEndReason reason) {
        // Produces, for example, "Chat state:" followed by the end reason's toString text.
        showToast(reason.toString());
    }

    private void showToast(String msg) {
        Toast.makeText(this.context, "Chat state:" + msg, Toast.LENGTH_SHORT).show();
    }
}
