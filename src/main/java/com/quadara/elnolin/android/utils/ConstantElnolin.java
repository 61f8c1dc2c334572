/*
 * Holds string constants shared across the SDK: SharedPreferences keys for guest, account,
 * Facebook and access tokens, Bundle extra keys for phone number and verification data, and
 * payment channel names. Each value is the stored key text itself, so changing a value makes data
 * saved under the old text unreachable through the constant.
 */
package com.quadara.elnolin.android.utils;

public class ConstantElnolin {
    public static final String SDK_CLIENT = "ANDROID";


    //名称引用码在私有文件夹里的存储路径
    public static final String FOLDER_REFERENCE_CODE = "elnolin/reference";
    public static final String PREF_KEY_EMAIL = "email";
    //游客uid
    public static final String PREF_KEY_GUEST_UID ="gust_uid";
    //游客token
    public static final String PREE_KEY_GUEST_TOKEN ="gust_token";
    public static final String PREE_KEY_GUEST_PSW ="guest_psw";
    //游客转yogrt的时候的uid  用来存储上一次游客转yogrt的uid  如果和此uid相同 取此时的游客的psw登陆
    public static final String PREF_KEY_ELNOLIN_UID="elnolin_uid";
    //yogrt的token
    public static final String PREE_KEY_ELNOLIN_TOKEN ="elnolin_token";
    //facebook登陆获取的uid 转yogrt时使用
    public static final String PREF_KEY_FACEBOOK_UID="faceboo_uid";
    //facebook登陆获取的token 转yogrt时使用
    public static final String PREE_KEY_FACEBOOK_TOKEN ="facebook_token";

    /**
     * The v2 and plain access token keys are different strings, so the two tokens are stored
     * apart.
     */
    public static final String PREE_KEY_ACCTOKEN_V2 = "accesstoken_v2";
    public static final String PREE_KEY_ACCTOKEN = "accesstoken";

    /**
     * 上个地址的经纬度暂时存储到preferences
     */
    public static final String  PREF_KEY_LAST_LATITUDE = "last_latitude";
    public static final String  PREF_KEY_LAST_LONGITUDE = "last_longitude";


    /******	bundler消息	*******/
    //地址选择页面 返回当前国家的电话号码匹配规则
    public static final String BUNDLE_PHONE_MATCH = "phone_match";
    //地址选择页面 返回当前国家电话号码的最小长度
    public static final String BUNDLE_PHONE_MIN_LENGTH = "phone_min_length";
    //电话号码页面 电话号码
    public static final String BUNDLE_PHONE_NUMBER = "phone_number";
    //电话号码页面  首次绑定手机的验证码
    public static final String BUNDLE_SECURITY_CODE = "bundle_security_code";
    //电话号码页面  修改手机预埋的 验证码 用来放测试验证码
    public static final String BUNDLE_PHONE_VERIFICODE = "phone_verificode";

    /**
     * The key text is google_play, which is not the same as the google value of the payment type
     * constant.
     */
    public static final String PREF_KEY_GOOGLEPAY ="google_play";

    /**
     * Holds the same text as AppConfig.APP_TOKEN, so both constants address the same key.
     */
    public static final String APP_TOKEN = "elnolin_app_token";
    public static final String APP_USER_COUNTRYCODE = "user_country_code";

    //sharedPre里  存取uid的key
    public static final String PREF_KEY_UID_SDKV1 = "uid";
    public static final String PREF_KEY_DEVELOPER_LOGGER = "developer_logger";

    /**支付渠道**/
    public static final String PAYTYPE_GOOLGE = "google";
    public static final String PAYTYPE_SMS = "sms";
    public static final String PAYTYPE_MOGPAY = "mogplay";
    public static final String PAYTYPE_ATM = "atm";

}
