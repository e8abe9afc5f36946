/*
 * Launches the two member-card screens with their id extras, as Android would, and checks the text
 * each one puts in info_tv. A request the server refuses and a server that cannot be reached must
 * each end in a toast and leave the text empty.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdazo.f3.ec690093.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class MemberShipCartUITest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    /** 像Android一样带extra启动界面, 等到它弹出Toast */
    private TextView open(Class<? extends Activity> screen, String extra, String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(extra, id);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // open relies on each screen showing a toast when its request ends. Without a toast, await
        // gives up after about ten seconds and the text is read anyway.
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        return activity.findViewById(R.id.info_tv);
    }

    @Test
    public void manualScreenShowsExplainText() throws Exception {
        TextView info = open(MemberShipCartManualInfoUI.class, "card_set_id", "1");
        assertEquals("本会员卡仅限本人使用，可在所有适用门店享受会员价。", info.getText().toString());
    }

    @Test
    public void shopsScreenShowsShopCount() throws Exception {
        TextView info = open(MemberShipCartShopsUI.class, "member_id", "1");
        assertEquals("店铺数量为:2", info.getText().toString());
    }

    @Test
    public void refusalAndUnreachableServerAreToasted() throws Exception {
        TextView info = open(MemberShipCartManualInfoUI.class, "card_set_id", "9");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cardSetId=9"));
        assertEquals("", info.getText().toString());

        // Clears the first screen's toast so the next await waits for a new one.
        ShadowToast.reset();
        // Nothing listens on a port that was taken and released at once, so pointing the HTTPS
        // proxy there makes the connection fail. StandIn.start in setUp restores the port before
        // the next test.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        info = open(MemberShipCartShopsUI.class, "member_id", "1");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_error_server),
                ShadowToast.getTextOfLatestToast());
        assertEquals("", info.getText().toString());
    }
}
