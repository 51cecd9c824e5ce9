// Stand-in for the Salesforce Chat UI SDK (not served by any registry): only the members this app calls.
package com.salesforce.android.chat.ui.model;

import com.salesforce.android.chat.core.model.ChatUserData;

/** A text field of the pre-chat form; what the visitor types becomes the value under the label. */
public class PreChatTextInputField extends ChatUserData {
    private final String prompt;
    private final boolean required;
    private final int inputType;

    PreChatTextInputField(String prompt, String label, boolean required, int inputType, String[] transcriptFields) {
        super(label, "", true, transcriptFields);
        this.prompt = prompt;
        this.required = required;
        this.inputType = inputType;
    }

    public static class Builder {
        private boolean required;
        private int inputType = android.text.InputType.TYPE_CLASS_TEXT;
        private String transcriptFieldName;

        public Builder required(boolean required) {
            this.required = required;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder mapToChatTranscriptFieldName(String transcriptFieldName) {
            this.transcriptFieldName = transcriptFieldName;
            return this;
        }

        public PreChatTextInputField build(String prompt, String label) {
            String[] transcriptFields = transcriptFieldName == null ? new String[0] : new String[]{transcriptFieldName};
            return new PreChatTextInputField(prompt, label, required, inputType, transcriptFields);
        }
    }
}
