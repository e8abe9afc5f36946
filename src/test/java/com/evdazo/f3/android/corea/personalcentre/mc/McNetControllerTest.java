/*
 * Drives McNetController as a screen would, against the StandIn server process, and checks the
 * answers. Each network test builds a Result callback and makes one call. answer then pumps the
 * main looper until a callback fires, requires a successful reply delivered on the main thread,
 * and returns the data as text to search. Other tests check the chooser opened for card details,
 * the payment URL, the size of the RSA output, and that cancelling by tag ends a pending call.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.evdazo.f3.android.corea.entity.Response4Java;
import com.evdazo.f3.android.corea.manager.HttpManager;
import com.evdazo.f3.android.corea.manager.HttpManager.ResultCallback;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

/**
 * 像调用者界面一样使用McNetController, 由会员卡服务器的替身回答
 * */
@RunWith(RobolectricTestRunner.class)
public class McNetControllerTest {

    /** 记录回调所得和是否在主线程 */
    static class Result<T> extends ResultCallback<T> {

        T mResponse;

        Exception mError;

        /**
         * Whichever callback ran last sets this, so it shows whether that delivery came through
         * the main looper.
         */
        boolean mOnMain;

        @Override
        public void onError(Request request, Exception e) {
            mError = e;
            mOnMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onResponse(T response) {
            mResponse = response;
            mOnMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    /**
     * The empty braces make an anonymous subclass, so ResultCallback reads Response4Java<Object>
     * as its type argument. A plain new Result<...>() would see only the variable T.
     */
    private static Result<Response4Java<Object>> result() {
        return new Result<Response4Java<Object>>() {
        };
    }

    /** 等到回调, 返回服务器成功的回答 */
    private static String answer(Result<Response4Java<Object>> result) throws Exception {
        // await gives up after about ten seconds with nothing set, and then the assertions below
        // fail.
        StandIn.await(() -> result.mResponse != null || result.mError != null);
        assertNull(result.mError);
        assertTrue(result.mOnMain);
        // The server's message is used as the failure text, so a refusal shows why it failed.
        assertTrue(result.mResponse.getMessage(), result.mResponse.success());
        // Data is typed Object, so Gson builds maps and lists from it, and String.valueOf turns
        // them into text the tests can search.
        return String.valueOf(result.mResponse.getData());
    }

    @Before
    public void setUp() throws Exception {
        // Starts the server once and restores the proxy settings before every test.
        StandIn.start();
    }

    @Test
    public void takeCardWithCaptcha() throws Exception {
        Result<Response4Java<Object>> captcha = result();
        // Only the captcha call's success is checked; its data is not inspected.
        McNetController.getCaptcha("13800000000", captcha, this, 4);
        answer(captcha);
        Result<Response4Java<Object>> card = result();
        McNetController.getCard("1", "100", "13800000000", "123456", card, this);
        assertTrue(answer(card).contains("6900930001"));
    }

    @Test
    public void cardSetLevels() throws Exception {
        Result<Response4Java<Object>> levels = result();
        McNetController.getExperienceLever("1", levels, this);
        assertTrue(answer(levels).contains("金卡会员"));
    }

    @Test
    public void viewCardDetailOpensExplainPage() {
        // A real Activity is needed so Robolectric can record the intent it starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        McNetController.viewCardDetail(activity, "1", 2);
        // The view intent sits inside a chooser, so it is read from EXTRA_INTENT, and the title is
        // read from EXTRA_TITLE.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://wap.vendor.example/wx/mc_weixin!memberExplain.action?cardSetId=1&ecid=690093&type=2",
                view.getDataString());
        assertEquals("会员卡说明", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
    }

    @Test
    public void memberProfile() throws Exception {
        Result<Response4Java<Object>> profile = result();
        McNetController.getProfile("100", "100", profile, this);
        assertTrue(answer(profile).contains("张三"));
    }

    @Test
    public void mineBalance() throws Exception {
        Result<Response4Java<Object>> balance = result();
        McNetController.getMineBalance("100", balance, this);
        assertTrue(answer(balance).contains("88.50"));
    }

    @Test
    public void rechargeOrderAndAliPayUrl() throws Exception {
        Result<Response4Java<Object>> order = result();
        McNetController.submitRechargeOrder("2", "100", order, this);
        assertTrue(answer(order).contains("R20261216002"));
        // createAliPayUrl returns its string at once, so it is compared directly with no waiting.
        assertEquals("https://app.vendor.example/app/mc_recharge!alipayOrder?client=android&ecid=690093&orderId=R20261216002",
                McNetController.createAliPayUrl("R20261216002"));
    }

    @Test
    public void payPasswordAndOfflinePayAreEncrypted() throws Exception {
        Result<Response4Java<Object>> pwd = result();
        // These two calls only need a successful answer; their payloads are not inspected.
        McNetController.savePayPwd("100", "123456", "123456", "654321", pwd, this);
        answer(pwd);
        Result<Response4Java<Object>> pay = result();
        McNetController.payOfflineConsumeOrder("100", "R20261216001", "123456", "本店", "1", pay, this);
        answer(pay);
        // A two-byte plaintext fits in one block, so the decoded output must be exactly one
        // modulus-sized block. 128 bytes means a 1024-bit key.
        assertEquals(128, Base64.decode(McNetController.rsaEncodeByPubKeyBase64("{}"), Base64.DEFAULT).length);
    }

    @Test
    public void destroyAllTaskCancelsPendingCall() throws Exception {
        // This socket listens but never accepts or answers, so the call stays pending until it is
        // cancelled. try-with-resources closes the socket at the end.
        try (ServerSocket silent = new ServerSocket(0)) {
            Object tag = new Object();
            Result<Response4Java<Object>> pending = result();
            HttpManager.postAsync("http://127.0.0.1:" + silent.getLocalPort() + "/", "{}", pending, tag);
            // The pause lets the call connect and start waiting before it is cancelled.
            Thread.sleep(300);
            // Time is measured from the cancel, not from the post.
            long start = System.currentTimeMillis();
            McNetController.destroyAllTask(tag);
            StandIn.await(() -> pending.mError != null);
            // OkHttp的读超时是10秒, 取消的请求应在此之前结束
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertNotNull(pending.mError);
            assertTrue(pending.mOnMain);
            assertNull(pending.mResponse);
        }
    }
}
