package com.dorrivik.xiangxianshangchengpartner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.dorrivik.xiangxianshangchengpartner.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts a fresh stubs/server for each test on a free port and points the JVM's standard proxy settings
 * at it, as the README's runs do; a guard refuses any route that would leave the loopback. HTTPS goes
 * through the server's CONNECT tunnel; its certificate is trusted by the trust store pom.xml names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StubServer server;
    private static final List<Activity> started = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        server = StubServer.start(0);
        useAsHttpProxy(server.port());
    }

    @After
    public void stopServer() throws IllegalAccessException {
        idle();
        server.stop();
        // The code countdowns run on a java.util.Timer that the screens cancel only in onDestroy, which
        // these tests don't reach: stop them, so that their ticks don't reach the next test's main looper.
        for (Activity a : started) {
            for (Field f : a.getClass().getDeclaredFields()) {
                if (f.getType() == Timer.class) {
                    f.setAccessible(true);
                    Timer t = (Timer) f.get(a);
                    if (t != null) t.cancel();
                }
            }
        }
        started.clear();
    }

    public static void useAsHttpProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
        synchronized (ServerTestBase.class) {
            if (!(ProxySelector.getDefault() instanceof LoopbackGuard)) {
                ProxySelector.setDefault(new LoopbackGuard(ProxySelector.getDefault()));
            }
        }
    }

    /** Refuses every route off the loopback, and a direct fallback when the proxy fails. */
    static final class LoopbackGuard extends ProxySelector {
        private final ProxySelector jdkDefault;

        LoopbackGuard(ProxySelector jdkDefault) {
            this.jdkDefault = jdkDefault;
        }

        @Override
        public List<Proxy> select(URI uri) {
            List<Proxy> l = jdkDefault.select(uri);
            for (Proxy p : l) {
                String host = p.type() == Proxy.Type.DIRECT ? uri.getHost()
                        : ((InetSocketAddress) p.address()).getHostString();
                if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) {
                    throw new IllegalStateException("guard: " + uri + " would go to " + p);
                }
            }
            return l;
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            throw new IllegalStateException("guard: proxy " + sa + " failed for " + uri, ioe);
        }
    }

    protected static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as the given seeded partner, as LoginActivity saves it. */
    protected static void signIn(String uid, String account) {
        SPUtils.put(context(), "uid", uid);
        SPUtils.put(context(), "userAccount", account);
        SPUtils.put(context(), "loginTimestamp", System.currentTimeMillis());
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        started.add(activity);
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
        idle();
    }

    /** Clicks, then lets ButterKnife re-enable clicks (it posts that to the main looper). */
    protected static void click(View v) {
        v.performClick();
        idle();
    }

    /** Runs the main looper until cond holds: OkHttp and Glide answer from their own threads. */
    protected static void waitFor(BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the step while the backend refuses every cmd, and waits for the refusal's toast. */
    protected void refused(Runnable step) {
        server.outOfService("系统维护中");
        step.run();
        waitFor(() -> "系统维护中".equals(ShadowToast.getTextOfLatestToast()));
        server.outOfService(null);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Intent waitForStarted(Activity activity) {
        Intent[] seen = new Intent[1];
        waitFor(() -> (seen[0] = nextStarted(activity)) != null);
        return seen[0];
    }
}
