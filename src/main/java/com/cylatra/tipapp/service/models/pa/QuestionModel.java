/*
 * Gson model of questions, each with a list of answer options carrying a sequence, value,
 * description and input flags; both inner classes are non-static.
 */
package com.cylatra.tipapp.service.models.pa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuestionModel {
    @SerializedName("questionsAnswer") @Expose
    public List<questionItem> questionsAnswer;

    public class answerList{
        @SerializedName("seq") @Expose
        public Integer seq;
        /**
         * The JSON key is valuel, so the field and its annotation must keep that exact name to
         * bind.
         */
        @SerializedName("valuel") @Expose
        public String valuel;
        @SerializedName("desc") @Expose
        public String desc;
        @SerializedName("dataFlag") @Expose
        public String dataFlag;
        /**
         * length and the flag fields are Strings, so any numeric use needs parsing by the caller.
         */
        @SerializedName("length") @Expose
        public String length;
        @SerializedName("idValidate") @Expose
        public String idValidate;
        @SerializedName("numberFlag") @Expose
        public String numberFlag;
    }

    public class questionItem{
        @SerializedName("question") @Expose
        public String question;
        @SerializedName("answerList") @Expose
        public List<answerList> answerList;
    }
}
