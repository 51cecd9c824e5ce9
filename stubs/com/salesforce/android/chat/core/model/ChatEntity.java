// Stand-in for the Salesforce Chat SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.core.model;

import java.util.ArrayList;
import java.util.List;

/** A Salesforce record (Case, Contact, ...) that a chat finds or creates from its fields. */
public class ChatEntity {
    private final String salesforceObjectType;
    private final boolean showOnCreate;
    private final String linkToTranscriptField;
    private final ChatEntity linkedEntity;
    private final String linkedEntityField;
    private final List<ChatEntityField> chatEntityFields;

    ChatEntity(String salesforceObjectType, Builder builder) {
        this.salesforceObjectType = salesforceObjectType;
        showOnCreate = builder.showOnCreate;
        linkToTranscriptField = builder.linkToTranscriptField;
        linkedEntity = builder.linkedEntity;
        linkedEntityField = builder.linkedEntityField;
        chatEntityFields = new ArrayList<>(builder.chatEntityFields);
    }

    public String getSalesforceObjectType() {
        return salesforceObjectType;
    }

    public boolean showOnCreate() {
        return showOnCreate;
    }

    public String getLinkToTranscriptField() {
        return linkToTranscriptField;
    }

    public ChatEntity getLinkedEntity() {
        return linkedEntity;
    }

    public String getLinkedEntityField() {
        return linkedEntityField;
    }

    public List<ChatEntityField> getChatEntityFields() {
        return chatEntityFields;
    }

    public static class Builder {
        private boolean showOnCreate;
        private String linkToTranscriptField;
        private ChatEntity linkedEntity;
        private String linkedEntityField;
        private final List<ChatEntityField> chatEntityFields = new ArrayList<>();

        public Builder showOnCreate(boolean showOnCreate) {
            this.showOnCreate = showOnCreate;
            return this;
        }

        public Builder linkToTranscriptField(String transcriptField) {
            this.linkToTranscriptField = transcriptField;
            return this;
        }

        /** Writes the record this builder makes into the given field of another entity's record. */
        public Builder linkToAnotherSalesforceObject(ChatEntity entity, String fieldName) {
            this.linkedEntity = entity;
            this.linkedEntityField = fieldName;
            return this;
        }

        public Builder addChatEntityField(ChatEntityField field) {
            chatEntityFields.add(field);
            return this;
        }

        public ChatEntity build(String salesforceObjectType) {
            return new ChatEntity(salesforceObjectType, this);
        }
    }
}
