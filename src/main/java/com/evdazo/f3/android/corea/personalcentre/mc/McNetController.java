/*
 * Wraps every membership-card request the screens send to the server, so callers pass only their
 * own values, a ResultCallback and a tag. Most methods build a map of strings, always including
 * fixed client and ecid entries, turn it into JSON with Gson and hand it to HttpManager.postAsync
 * with the callback and tag. Password and offline payment requests instead send the JSON as RSA
 * ciphertext made with PUBLIC_KEY. The tag links requests to their owner, so destroyAllTask can
 * cancel them all later. Two methods only build a URL: one returns it and the other opens it
 * through Engine.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.evdazo.f3.android.corea.manager.Engine;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.manager.HttpManager.ResultCallback;
import com.evdazo.f3.android.util.LogManager;
import com.evdazo.f3.android.util.RSAUtils;
import com.evdazo.f3.ec690093.android.R;

import java.util.HashMap;

/**
 * 会员卡网络请求的封装
 * */
public class McNetController {

    /**
     * Prefix of every server endpoint built here, with a trailing slash so a relative path can be
     * appended directly; viewCardDetail is the one method that uses a different host.
     */
    private static final String HOST_ADDRESS = "https://app.vendor.example/";

    /**
     * Page size sent as a string by getShops and the three history methods; only curPage varies
     * between pages.
     */
    private final static String PAGE_SIZE = "10";

    /**
     * Public key string handed to RSAUtils.encryptByPublicKey by postWithRsa, savePayPwd and
     * rsaEncodeByPubKeyBase64; each of these encrypts the JSON parameters with it before sending
     * or encoding them.
     */
    private final static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsiBdCx1KOXsYyVCnukPWb15QeqpmtMrF6POd8hd0NGS3igUjPzOlhpJMn+pwoL/pzx55//SYrqM229g2hwQUHCjsefG3toeCuNJCiIbMAxKDe31W+3nKvVBq0tEwIQd8TWw4bgN/avpVaZKY3afFR9OegtRfcVjiX3AnRsaw8cQIDAQAB";

    /**
     * Cancels every pending request posted with this tag. The screens pass themselves as the tag
     * and call this from onDestroy, so no callback arrives for a destroyed screen.
     */
    public static void destroyAllTask(Object tag) {
        HttpManager.cancelTag(tag);
    }

    /**
     * RSA加密之后采用http post的方式提交数据
     */
    public static void postWithRsa(String url, String paramStr, ResultCallback callback, Object tag) throws Exception {
        // The string is encrypted as bytes in the platform default charset. If encryption throws,
        // the exception reaches the caller and no request is posted.
        byte[] data = RSAUtils.encryptByPublicKey(paramStr.getBytes(), PUBLIC_KEY);
        HttpManager.postAsync(url, data, callback, tag);
    }

    /**
     * 支付宝网页支付
     */
    public static String createAliPayUrl(String orderId) {
        // Builds the URL only; nothing is sent here, so the caller must load the returned string
        // itself. The orderId goes in exactly as given.
        StringBuilder urlBuilder = new StringBuilder(HOST_ADDRESS);
        urlBuilder.append("app/mc_recharge!alipayOrder").append("?client=").append("android")
                .append("&ecid=").append("690093").append("&orderId=")
                .append(orderId);
        return urlBuilder.toString();
    }

    /**
     * 获取初始数据
     * 
     * @param tag
     * @param callback
     */
    public static void getInitData(String memberId, ResultCallback callback, Object tag) {
        // Every JSON request in this class follows the same steps: fill a string map that always
        // holds client and ecid, serialize it with a new Gson, then post the JSON text with the
        // caller's callback and tag.
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // The member id is sent under the termuserId key, not memberId.
        mapParams.put("termuserId", memberId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->getInitData Params: " + paramStr);

        HttpManager.postAsync(HOST_ADDRESS + "app/mc_card_set!initCardSet.action", paramStr,
                callback, tag);
    }

    /**
     * 获取短信验证码
     * 
     * @param tag
     * @param callback
     */
    public static void getCaptcha(String phone, ResultCallback callback, Object tag, int operType) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // operType is sent as a decimal string, so an int of 4 becomes "4"; getCard sends that
        // same value as a fixed literal.
        mapParams.put("operType", String.valueOf(operType));
        mapParams.put("phone", phone);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->getCaptcha Params: " + paramStr);

        HttpManager.postAsync(HOST_ADDRESS + "app/captcha!getCaptcha.action", paramStr,
                callback, tag);
    }

    /**
     * 领卡
     * 
     * @param tag
     * @param callback
     */
    public static void getCard(String cardSetId, String memberId, String phone, String captcha,
            ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("cardSetId", cardSetId);
        mapParams.put("phone", phone);
        mapParams.put("captchaCode", captcha);
        // Fixed operation type for claiming a card. The phone number is sent twice, once as phone
        // and once as membername.
        mapParams.put("operType", "4");
        mapParams.put("membername", phone);
        mapParams.put("memberId", memberId);

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->getCard Params: " + paramStr);

        HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!getCard.action", paramStr,
                callback, tag);
    }

    /**
     * 获取会籍卡说明
     * 
     * @param cardSetId
     * @param callback
     * @param tag
     */
    public static void getManual(String cardSetId, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("cardSetId", cardSetId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->getManual Params: " + paramStr);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_card_set!getExplain.action", paramStr,
                callback, tag);
    }

    /**
     * 获取适用商圈
     * 
     * @param memberId 会员卡Id
     * @param callback
     * @param tag
     */
    public static void getShops(String memberId, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // Only the first page is requested, so at most PAGE_SIZE shops come back per call.
        mapParams.put("curPage", "1");
        mapParams.put("pageSize", PAGE_SIZE);
        // The memberId argument is sent under the cardSetId key, which is the value the shops
        // screen reads from its intent.
        mapParams.put("cardSetId", memberId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->getShops Params: " + paramStr);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_store!page.action", paramStr,
                callback, tag);
    }

    /**
     * 获取个人资料
     * 
     * @param memberId 会员卡Id
     * @param callback
     * @param tag
     */
    public static void getProfile(String userId, String memberId, ResultCallback callback,
            Object tag) {

        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // Both userId and memberId are sent; a null argument becomes a null map value, which Gson
        // leaves out by default.
        mapParams.put("userId", userId);
        mapParams.put("memberId", memberId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->getProfile Params: " + paramStr);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!getProfile", paramStr,
                callback, tag);
    }

    /**
     * 修改资料
     * 
     * @param tag
     * @param callback
     */
    public static void submitProfile(String memberName, String memberRemark, String memberMobile,
            String captchaCode, String memberId, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // The whole profile goes out in one request together with the captcha code; saveUserName
        // sends only the name.
        mapParams.put("memberId", memberId);
        mapParams.put("memberName", memberName);
        mapParams.put("memberRemark", memberRemark);
        mapParams.put("memberMobile", memberMobile);
        mapParams.put("captchaCode", captchaCode);

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->submitProfile Params: " + paramStr);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!saveProfile",
                paramStr, callback, tag);
    }

    /**
     * 修改个人资料中的用户名
     * 
     * @param tag
     * @param callback
     */
    public static void saveUserName(String userName, String memberId, ResultCallback callback,
            Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("memberId", memberId);
        // The userName argument goes under the memberName key, as submitProfile also does.
        mapParams.put("memberName", userName);

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        LogManager.d("UI--->submitProfile Params: " + paramStr);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!saveMemberName",
                paramStr, callback, tag);
    }

    /**
     * 我的余额
     */
    public static void getMineBalance(String memberId, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("memberId", memberId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        // Unlike the earlier requests, this one and the rest of the JSON requests below are posted
        // without logging their parameters.
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!getAccountBalance",
                paramStr, callback, tag);
    }

    /**
     * 余额明细
     */
    public static void getOrderHistory(int curPage, String memberId, String type,
            ResultCallback callback, Object tag) {

        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("memberId", memberId);
        // type is passed through unchanged, so the caller picks which records are listed under the
        // same memberId.
        mapParams.put("type", type);
        // Pages are numbered by the caller; for example, curPage 3 is sent as "3" next to a
        // pageSize of "10".
        mapParams.put("curPage", String.valueOf(curPage));
        mapParams.put("pageSize", PAGE_SIZE);

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!listRechargeRecord",
                paramStr, callback, tag);
    }

    /**
     * 余额明细 - 积分
     */
    public static void getPointHistory(int curPage, String memberId, ResultCallback callback,
            Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("memberId", memberId);
        // The paging keys and values match getOrderHistory, but this request has no type field.
        mapParams.put("curPage", String.valueOf(curPage));
        mapParams.put("pageSize", PAGE_SIZE);

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_point_log!listPointLog",
                paramStr, callback, tag);
    }

    /**
     * 余额明细 - 经验
     */
    public static void getExperienceHistory(int curPage, String memberId, ResultCallback callback,
            Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("memberId", memberId);
        mapParams.put("curPage", String.valueOf(curPage));
        mapParams.put("pageSize", PAGE_SIZE);

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_experience_level!listExperience",
                paramStr, callback, tag);
    }

    /**
     * 会员充值 - 获取初始数据
     */
    public static void getInitRechargeData(ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        // Only the fixed client and ecid are sent, because this request carries no user value.
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!getInitRechargeInfo",
                paramStr, callback, tag);
    }

    /**
     * 提交会员充值记录
     */
    public static void submitRechargeOrder(String rechargeId, String memberId,
            ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // The caller's rechargeId is sent under the rechargePointSetId key.
        mapParams.put("rechargePointSetId", rechargeId);
        mapParams.put("memberId", memberId);
        // The payment method is always "1", whatever the caller wants.
        mapParams.put("payMethod", "1");
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!submitRechargeOrder",
                paramStr, callback, tag);
    }

    /**
     * 经验等级
     */
    public static void getExperienceLever(String cardSetId, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("cardSetId", cardSetId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_experience_level!page.action",
                paramStr, callback, tag);
    }

    /**
     * 未使用订单列表
     * 
     * @param userId
     * @param callback
     * @param tag
     */
    public static void getNoHanderOrder(String userId, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // The key here is userId, while getPurchaseBalanceInfo sends the same kind of value as
        // termuserId.
        mapParams.put("userId", userId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!getWaitForConsumeOrder",
                paramStr, callback, tag);
    }

    /**
     * 经验等级的权益
     * 
     * @param callback
     * @param tag
     */
    public static void getGradeRights(ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        // Like getInitRechargeData, this sends only client and ecid.
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_module_rights!getGradeRights", paramStr,
                callback, tag);
    }

    /**
     * 设置支付密码
     * 
     * @param userId
     * @param payPassword
     * @param confirmPayPassword
     * @param captchaCode
     * @param callback
     * @param tag
     * @throws Exception
     */
    public static void savePayPwd(String userId, String payPassword, String confirmPayPassword,
            String captchaCode, ResultCallback callback, Object tag) throws Exception {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("userId", userId);
        mapParams.put("payPassword", payPassword);
        mapParams.put("confirmPayPassword", confirmPayPassword);
        mapParams.put("captchaCode", captchaCode);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        // The JSON is encrypted inline instead of through postWithRsa. An encryption failure
        // leaves through the declared throws Exception before anything is posted, so the caller
        // has to handle it.
        byte[] data = RSAUtils.encryptByPublicKey(paramStr.getBytes(), PUBLIC_KEY);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_member!savePayPassword", data,
                callback, tag);
    }

    /**
     * 获取未使用订单和预存款信息
     * 
     * @param userId
     * @param orderType
     * @param callback
     * @param tag
     */
    public static void getPurchaseBalanceInfo(String userId, int orderType,
            ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // The userId argument is sent under termuserId, and orderType is turned into its decimal
        // string.
        mapParams.put("termuserId", userId);
        mapParams.put("orderType", String.valueOf(orderType));

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_purchase_use!init.action",
                paramStr, callback, tag);
    }

    /**
     * 获取所有会籍卡和当前等级的权益说明
     * 
     * @param tag
     * @param callback
     */
    public static void getModuleRights(String memberId, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        // The memberId argument is sent under termuserId, as getInitData does.
        mapParams.put("termuserId", memberId);

        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);

        HttpManager.postAsync(HOST_ADDRESS + "app/mc_module_rights!getLevelRightsByMember.action",
                paramStr, callback, tag);
    }

    /**
     * 获取预存款的订单详情
     * 
     * @param memberId
     * @param orderId
     * @param callback
     * @param tag
     */
    public static void getBalanceOrderDetail(String memberId, String orderId,
            ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("memberId", memberId);
        // The order id is sent under the plain key id.
        mapParams.put("id", orderId);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        HttpManager.postAsync(HOST_ADDRESS + "app/mc_recharge!getRechargeDetail",
                paramStr, callback, tag);
    }

    /**
     * 离线支付预存款未使用订单
     * 
     * @param memberId
     * @param orderId
     * @param payPwd
     * @param ecName
     * @param moduleType
     * @param callback
     * @param tag
     */
    public static void payOfflineConsumeOrder(String memberId, String orderId, String payPwd,
            String ecName, String moduleType, ResultCallback callback, Object tag) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("client", "android");
        mapParams.put("ecid", "690093");
        mapParams.put("memberId", memberId);
        mapParams.put("id", orderId);
        // The pay password travels inside the JSON, which postWithRsa encrypts before posting.
        mapParams.put("payPassword", payPwd);
        mapParams.put("moduleType", moduleType);
        mapParams.put("ecname", ecName);
        Gson gson = new Gson();
        String paramStr = gson.toJson(mapParams);
        // postWithRsa declares a checked Exception, so it is caught here and this method throws
        // nothing. The failure goes to callback.onError with a null Request, the same path a
        // network error takes, and the null check skips reporting when no callback was given.
        try {
            postWithRsa(HOST_ADDRESS + "app/mc_recharge!payOfflineConsumeOrder", paramStr,
                    callback, tag);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(null, e);
            }
        }
    }

    /**
     * 查看申明
     */
    public static void viewCardDetail(Context context, String cardId, int goIndex) {
        // Built on a separate host over plain http, unlike HOST_ADDRESS, and sent as a page URL,
        // not a POST.
        StringBuilder urlBuilder = new StringBuilder("http://wap.vendor.example/");
        urlBuilder.append("wx/mc_weixin!memberExplain.action").append("?cardSetId=")
                .append(cardId).append("&ecid=").append("690093")
                .append("&type=").append(goIndex);
        // The page title comes from a string resource resolved through the given context, so
        // context must be a valid Context.
        Engine.viewUrl(context, urlBuilder.toString(), context.getString(R.string.membership_card_explain));
    }

    /**
     * RSA加密参数后进行base64编码
     */
    public static String rsaEncodeByPubKeyBase64(String paramStr) {
        // Stays null if encryption throws, so callers get null, not an exception, and must check
        // for it.
        String rsaParam = null;
        try {
            // Base64.DEFAULT inserts line breaks into longer output, so the returned string may
            // contain newlines.
            rsaParam = Base64.encodeToString(
                    RSAUtils.encryptByPublicKey(paramStr.getBytes(), PUBLIC_KEY), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rsaParam;
    }

}
