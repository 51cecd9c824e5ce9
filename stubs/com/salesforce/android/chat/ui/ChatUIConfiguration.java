// Stand-in for the Salesforce Chat UI SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.ui;

import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.ui.model.QueueStyle;

/** The chat configuration and how the chat window behaves. */
public class ChatUIConfiguration {
    private final ChatConfiguration chatConfiguration;
    private final QueueStyle queueStyle;
    private final boolean defaultToMinimized;
    private final boolean disablePreChatView;

    ChatUIConfiguration(Builder builder) {
        chatConfiguration = builder.chatConfiguration;
        queueStyle = builder.queueStyle;
        defaultToMinimized = builder.defaultToMinimized;
        disablePreChatView = builder.disablePreChatView;
    }

    public ChatConfiguration getChatConfiguration() {
        return chatConfiguration;
    }

    public QueueStyle getQueueStyle() {
        return queueStyle;
    }

    public boolean isDefaultToMinimized() {
        return defaultToMinimized;
    }

    public boolean isPreChatViewDisabled() {
        return disablePreChatView;
    }

    public static class Builder {
        private ChatConfiguration chatConfiguration;
        private QueueStyle queueStyle;
        private boolean defaultToMinimized;
        private boolean disablePreChatView;

        public Builder chatConfiguration(ChatConfiguration chatConfiguration) {
            this.chatConfiguration = chatConfiguration;
            return this;
        }

        public Builder queueStyle(QueueStyle queueStyle) {
            this.queueStyle = queueStyle;
            return this;
        }

        public Builder defaultToMinimized(boolean defaultToMinimized) {
            this.defaultToMinimized = defaultToMinimized;
            return this;
        }

        public Builder disablePreChatView(boolean disablePreChatView) {
            this.disablePreChatView = disablePreChatView;
            return this;
        }

        public ChatUIConfiguration build() {
            return new ChatUIConfiguration(this);
        }
    }
}
