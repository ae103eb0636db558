/*
 * Tests HttpEngine with RequestErrorHandler end to end. Each test starts a JDK HttpServer on a
 * loopback port that answers /api/discovery/all with whatever JSON the test put in reply, points
 * HttpEngine at it, and subscribes to DiscoverApi.discoverAll. A code-0 reply reaches the
 * subscriber as FeatureDataJson, and the nonzero codes tried here arrive as ClientErrorException
 * with code, message and data. The EventBus subscription records each AuthRefreshEvent posted
 * along the way.
 */
package io.ixrizo.community.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.galbelor.appbase.network.HttpEngine;

import com.sun.net.httpserver.HttpServer;

import io.ixrizo.community.api.discover.DiscoverApi;
import io.ixrizo.community.json.tag.feature.FeatureDataJson;
import io.ixrizo.community.network.AuthRefreshEvent;
import io.ixrizo.community.network.RequestErrorHandler;
import io.ixrizo.community.network.exception.ClientErrorException;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.observers.TestSubscriber;

/**
 * The network layer: an api call through HttpEngine with the app's RequestErrorHandler, against a
 * local server that answers in the reply envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private HttpServer server;
    /**
     * Written by the test thread and read on the HttpServer's handler thread, hence volatile; it
     * must be set before discover() or the handler's getBytes fails on null.
     */
    private volatile String reply;
    private final List<AuthRefreshEvent> authEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 has the OS pick a free port; setUp reads it back for HttpEngine's base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/discovery/all", exchange -> {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        HttpEngine.initialize("http://127.0.0.1:" + server.getAddress().getPort(), new OkHttpClient(),
                null, new RequestErrorHandler());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop(0);
    }

    @Subscribe
    public void onAuthRefresh(AuthRefreshEvent event) {
        authEvents.add(event);
    }

    private TestSubscriber<FeatureDataJson> discover() {
        TestSubscriber<FeatureDataJson> subscriber = new TestSubscriber<>();
        new DiscoverApi().discoverAll().subscribe(subscriber);
        subscriber.awaitTerminalEvent();
        // Idling the main looper after the terminal event runs whatever the call posted to the
        // main thread before the test checks authEvents.
        shadowOf(Looper.getMainLooper()).idle();
        return subscriber;
    }

    @Test
    public void goodReplyArrivesAsTheJsonClass() {
        reply = "{\"code\":0,\"msg\":\"\",\"data\":{\"hot_games_list\":[{\"uid\":\"u7\",\"user_name\":\"Ann\"}]}}";
        TestSubscriber<FeatureDataJson> subscriber = discover();
        subscriber.assertNoErrors();
        FeatureDataJson data = subscriber.getOnNextEvents().get(0);
        assertEquals("Ann", data.hot_games_list.get(0).user_name);
        assertTrue(authEvents.isEmpty());
    }

    @Test
    public void errorCodeReachesTheSubscriberAndExpiredSessionAsksForAuth() {
        reply = "{\"code\":-11,\"msg\":\"session expired\",\"data\":{\"uid\":\"u7\"}}";
        TestSubscriber<FeatureDataJson> subscriber = discover();
        // The first error event is cast; an error of any other type fails the test here with a
        // ClassCastException.
        ClientErrorException error = (ClientErrorException) subscriber.getOnErrorEvents().get(0);
        assertEquals(-11, error.errCode());
        assertEquals("session expired", error.errMessage());
        assertEquals("u7", error.errData().optString("uid"));
        assertEquals(1, authEvents.size());

        reply = "{\"code\":-2009,\"msg\":\"gone\"}";
        assertEquals(-2009, ((ClientErrorException) discover().getOnErrorEvents().get(0)).errCode());
        // Code -2009 still reaches the subscriber as an error but posts no AuthRefreshEvent, so
        // the count stays at the 1 from the -11 reply.
        assertEquals(1, authEvents.size());
    }
}
