/*
 * Holds the names shared across the app: the private preferences file, the keys and fallback
 * values stored in it, the notification topic and IDs, inquiry field and status names, and folder
 * paths under a storage root. Constants ending in DEFAULT are values to fall back on. The others
 * are key strings under which data is saved, so changing one of those strings leaves data already
 * stored under the old key unreachable. Nested classes of an interface are implicitly public and
 * static, so callers reach them as PreferencesConstants.SessionManager and so on.
 */
package com.mivitra.puchtachbook;

import android.provider.BaseColumns;

/**
 * Extending BaseColumns adds the _ID and _COUNT column name constants to this interface.
 */
public interface PreferencesConstants extends BaseColumns {
    /**
     * The file name passed to getSharedPreferences with MODE_PRIVATE by PlansActivity,
     * ProductsFragment and ProfileFragment.
     */
    String APP_MAIN_PREF = "TuitionClassManagementSystem";

    class SessionManager {
        public static final String DAILY_LIMIT_DEFAULT = "50";
        public static final String ONE_SHOT_LIMIT_DEFAULT = "50";
        public static final String WHATSAPP_DEFAULT = "com.whatsapp";
        public static final String WHATSAPP_BUSINESS_DEFAULT = "com.whatsapp.w4b";
        public static final String FCM_REG_ID = "my_fcm_reg_id";
        public static final String ACCOUNT_SESSION = "my_account_session";
        public static final String ACCOUNT_SESSION_ALERT_1 = "my_account_sessionalert_1";
        /**
         * PlansActivity stores the server's user_id under this key.
         */
        public static final String AUTH_SALT = "user_id";
        public static final String COUNTRY_NAME = "country_name";
        public static final String COUNTRY_CODE = "country_code";
        public static final String COUNTRY_CALLING_CODE = "country_calling_code";
        public static final String COUNTRY_CURRENCY = "country_currency";
        public static final String USER_NAME = "user_name";
        public static final String USER_CODE = "user_code";
        /**
         * PlansActivity writes the same server login counter under both this key and
         * USER_LOGIN_COUNTER_CHECK.
         */
        public static final String USER_LOGIN_COUNTER = "user_login_counter";
        public static final String USER_LOGIN_COUNTER_CHECK = "user_login_counter_check";
        /**
         * Receives the same server SMS balance as USER_SMS_BALANCE whenever a plan update
         * succeeds.
         */
        public static final String ORIFINAL_USER_SMS_BALANCE = "original_user_sms_balance";
        public static final String USER_MOBILE = "user_mobile";
        public static final String SENT_MESSAGE_COUNT = "sent_message_count";
        /**
         * The key string "use_mail" differs from the server field user_email; PlansActivity maps
         * one to the other when copying the reply.
         */
        public static final String USER_EMAIL = "use_mail";
        public static final String USER_BUSINESS_NAME = "user_business_name";
        public static final String USER_BRAND_NAME = "user_brand_name";
        public static final String USER_BACKUP = "user_backup_path";
        public static final String BACKUP_FOLDER = "backup_folder";
        public static final String BACKUP_DATE_TIME = "backup_date_time";
        public static final String USER_BUSINESS_ADDRESS = "user_business_address";
        /**
         * This value, like USER_MOBILE, also serves as a form field name in the plan-update
         * request, so it must match what the server expects.
         */
        public static final String USER_PLAN_NAME = "user_plan_name";
        public static final String USER_PLAN_START_DATE = "user_plan_start_date";
        public static final String USER_PLAN_END_DATE = "user_plan_end_date";
        public static final String USER_SENDER_ID = "user_sender_id";
        public static final String USER_SMS_BALANCE = "user_sms_balance";
        public static final String USER_SMS_CHARGES = "user_sms_charges";
        public static final String VERSION_NAME = "version_name";
        public static final String VERSION_CODE = "version_code";
        public static final String VERSION_REMARKS = "version_remarks";
        public static final String UNSUBSCRIBE_CHECKBOX = "unsubscribe_checkbox";
        public static final String CALL_DIALOG_SHOW = "call_dialog_show";
        public static final String SMS_WAY = "sms_way";
        /**
         * An int default, unlike the string key DUAL_SIM beside it.
         */
        public static final int DEAFULT_SIM = 0;
        public static final String DUAL_SIM = "dual_sim_selection";
        public static final String ONE_SHOT_LIMIT = "one_shot_limits";
        public static final String MESSAGE_SEND_GAP_DEFAULT = "200";
        public static final String MESSAGE_SEND_GAP = "message_send_gap";
        public static final String WHATSAPP_COUNT = "whatsapp_count";
        public static final String SMS_SENDER_KEY = "sender_key";
        /**
         * A date pattern in SimpleDateFormat letters: four-digit year, then two-digit month and
         * day.
         */
        public static final String DATE_FORMAT_DEFAULT = "yyyy-MM-dd";
        public static final String DATE_FORMAT = "date_format";
        /**
         * Keys holding the two plan prices. PlansActivity falls back to "49" and "399" when they
         * are absent.
         */
        public static final String CHOTU_PLAN = "chotu_plan";
        public static final String MOTU_PLAN = "motu_plan";
        public static final String WHATSAPP = "whatsapp";
        public static final String ACCESSIBILITY_SERVICE = "accessibility_service";
        public static final String INQUIRY_INDEX = "inquiry_type_index";
    }

    class PushNotificationConfig {
        public static final String TOPIC_GLOBAL = "global";
        /**
         * Kept distinct from NOTIFICATION_ID (101 against 100), since posting a notification with
         * an ID that is already showing replaces it.
         */
        public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
        public static final String PUSH_NOTIFICATION = "pushNotification";
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
        public static final int NOTIFICATION_ID = 100;
    }

    class InquiryDetails {

        /**
         * ProductsFragment uses these two strings as map keys matched against status values read
         * from the inquiry table, so they must equal the stored status text.
         */
        public static final String OPEN_STAUS = "OPEN";
        public static final String CLOSED_STAUS = "CLOSED";
        public static final String PRODUCT_ID = "inquiry_product_id";
        public static final String PROFESSION = "inquiry_profession";
        public static final String COLOR = "inquiry_color";
        public static final String ADDRESS = "inquiry_address";
        public static final String MODE = "inquiry_mode";
        public static final String NAME = "inquiry_name";
        public static final String VARIENT = "inquiry_varient";
        public static final String AGE = "inquiry_age";
        public static final String MOBILE_NUMER = "inquiry_mobile_number";
        public static final String REFERENCE = "inquiry_reference";
        public static final String WHEN_BUY = "inquiry_when_buy";
        public static final String PRODUCT = "inquiry_product";
        public static final String QUOTATION = "inquiry_quotation";
        public static final String EXCHANGE_MODEL = "exchange_model";
        public static final String EXCHANGE_MODEL_YEAR = "exchange_model_year";
        public static final String EXCHANGE_PRICE = "exchange_price";
        public static final String EMI = "loan_emi";
        public static final String BANK_NAME = "loan_bank_name";
        public static final String ROI = "loan_roi";
        public static final String LOAN_AMOUNT = "loan_amount";
        public static final String TENURE = "tenure";

    }

    class FileManager {
        /**
         * The paths begin with "/" because they are appended to a root directory's string form;
         * for example, ProfileFragment reads root + "/PuchtachBook/Profile Pics".
         */
        public static final String MAIN_DIR = "/PuchtachBook";
        public static final String REPORTS = MAIN_DIR + "/Reports";
        public static final String PROFILE_PIC = MAIN_DIR + "/Profile Pics";
    }
}
