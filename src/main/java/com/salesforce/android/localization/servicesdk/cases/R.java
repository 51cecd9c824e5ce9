package com.salesforce.android.localization.servicesdk.cases;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int case_discard_case_confirmation_dialog_message_text = 2131755334;

        public static final int case_notification_channel_id = 2131755335;

        public static final int case_notification_channel_name = 2131755336;

        public static final int cases_cancel_button_text = 2131755337;

        public static final int cases_case_create_error_snackbar_text = 2131755338;

        public static final int cases_case_created_success_message_sub_text = 2131755339;

        public static final int cases_case_created_success_message_text = 2131755340;

        public static final int cases_case_feed_default_title_text = 2131755341;

        public static final int cases_case_list_item_removed_snackbar_message_text = 2131755342;

        public static final int cases_case_list_out_of_date_snackbar_text = 2131755343;

        public static final int cases_case_list_view_empty_message_text = 2131755344;

        public static final int cases_case_publisher_view_title = 2131755345;

        public static final int cases_close_button_text = 2131755346;

        public static final int cases_continue_button_text = 2131755347;

        public static final int cases_create_new_case_button_content_description = 2131755348;

        public static final int cases_creating_case_progress_dialog_message_text = 2131755349;

        public static final int cases_creating_case_progress_dialog_title_text = 2131755350;

        public static final int cases_discard_case_confirmation_dialog_title_text = 2131755351;

        public static final int cases_generic_error_subtitle_text = 2131755352;

        public static final int cases_generic_error_title_text = 2131755353;

        public static final int cases_horizontal_rule_today_text = 2131755354;

        public static final int cases_list_view_error_subtitle_text = 2131755355;

        public static final int cases_navigate_back_content_description = 2131755356;

        public static final int cases_network_error_subtitle_text = 2131755357;

        public static final int cases_network_error_title_text = 2131755358;

        public static final int cases_post_comment_error_snackbar_text = 2131755359;

        public static final int cases_send_item_title_text = 2131755360;

        public static final int cases_snackbar_refresh_action_text = 2131755361;

        public static final int cases_snackbar_retry_action_text = 2131755362;

        public static final int cases_snackbar_undo_action_text = 2131755363;

        public static final int cases_timestamp_just_now_text = 2131755364;

        public static final int cases_unread_indicator_content_description = 2131755365;

        public static final int cases_validation_error_field_required_text = 2131755366;

        public static final int cases_validation_error_invalid_field_text = 2131755367;

        public static final int cases_validation_error_length_invalid_text = 2131755368;

        public static final int salesforce_message_input_hint = 2131756782;

        public static final int salesforce_received_message_footer_separator = 2131756783;

        public static final int salesforce_select_photo_content_description = 2131756784;

        public static final int salesforce_send_message_content_description = 2131756785;

        public static final int salesforce_sent_photo_content_description = 2131756786;
    }
}
