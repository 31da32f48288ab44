/*
 * Holds the string keys under which user and app settings are stored and read. TbroadDB reads
 * "adult" and "push_token" through PrefUtil with these constants.
 */
package com.mirenia.tbroad.data;

public class UserData {

    public static final String autologin = "autologin";
    public static final String name = "name";

    public static final String userIpKr = "userIpKr";

    public static final String birthdate = "birthdate";
    /**
     * TbroadDB reads this with a default of "y". Adult categories are hidden only when a stored
     * value is something other than y or Y.
     */
    public static final String adult = "adult";
    public static final String setting_alram = "setting_alram";
    public static final String setting_event_alram = "setting_event_alram";
    public static final String setting_content_alram = "setting_content_alram";

    public static final String play_content = "play_content";


    public static final String setting_data = "setting_data";


    /**
     * TbroadDB.subCategory applies adult filtering only when a value is stored under this key.
     */
    public static final String push_token = "push_token";
    public static final String user_no = "user_no";

    public static final String user_id = "user_id";
    public static final String pwd = "pwd";

    public static final String user_adult = "user_adult";

    public static final String auth_id = "auth_id";
    public static final String auth_adult_movie = "auth_adult_movie";

    public static final String auth_adult_time ="auth_adult_time";
    public static final String master_pwd = "master_pwd";
    public static final String category_banner = "category_banner";

    public static final String banner_list = "banner_list";


    public static final String main_refresh = "main_refresh";

    public static final String buypwdsetting ="buypwdsetting";
    public static final String buy_pwd ="buy_pwd";

    public static final String authorized = "authorized";
    public static final String otp_authorized = "otp_authorized";
    /**
     * The stored key "isFirstPopup" differs from the field name. Code that reads or writes it must
     * use this constant rather than the field name as a string.
     */
    public static final String first_popup = "isFirstPopup";


    public static final String profile_user_group = "profile_user_group";
    public static final String profile_user_id = "profile_user_id";

    public static final String compel_version = "compel_version";
    public static final String new_version = "new_version";
    public static final String maket_url = "maket_url";



    public static final String device_del = "device_del";
    public static final String device_cnt = "device_cnt";
}
