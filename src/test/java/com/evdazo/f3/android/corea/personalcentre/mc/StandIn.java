/*
 * Starts the member-card server from the stubs folder once per JVM and points this JVM's HTTPS
 * proxy and trust store at it, so the app's requests reach that server. await pumps the
 * Robolectric main looper until a condition holds, which is how tests see callbacks posted to the
 * main thread.
 */
package com.evdazo.f3.android.corea.personalcentre.mc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/**
 * 测试用: 按README启动会员卡服务器的替身, 并把JVM的HTTPS代理指向它, 信任它的自签名证书
 * */
public class StandIn {

    /** 替身所用(不存在时由它生成)的密钥库, 也是本JVM的trustStore */
    private static final String KEYSTORE = "target/stand-in.p12";

    private static String sPort;

    public static void start() throws Exception {
        // The process starts only on the first call. Later calls only reset the properties, which
        // a test may have changed.
        if (sPort == null) {
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/McServerStandIn.java", "0", "stubs/mc-data.txt", KEYSTORE).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Blocks until the child prints the port it listens on as its first output line.
            sPort = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", sPort);
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    /**
     * 处理主线程的消息, 直到条件成立
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up silently after 1000 rounds of 10 ms, about ten seconds, so callers must assert
        // the outcome themselves.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
