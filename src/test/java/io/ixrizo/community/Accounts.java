package io.ixrizo.community;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.ixrizo.community.accont.AccountManager;
import io.ixrizo.community.server.StandInServer;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;

/**
 * Test helpers: account flows through the app's AccountManager (its callbacks arrive on the main
 * looper) and blocking calls of the app's api classes, against the stand-in server.
 */
public final class Accounts {

    private static final AtomicInteger sPhones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts() {
    }

    /**
     * A phone number no other test has used.
     */
    public static String newPhone() {
        return "139" + String.format("%08d", sPhones.incrementAndGet() % 100000000);
    }

    /**
     * Runs an AccountManager request and idles the main looper until its callback; returns null on
     * success, else the error message.
     */
    public static String await(Request request) {
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        request.run(new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(String msg) {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                result[0] = msg == null ? "" : msg;
                done[0] = true;
            }
        });
        for (int i = 0; i < 2000 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done[0]) {
            throw new AssertionError("no account callback");
        }
        return result[0];
    }

    /**
     * A guest session, then a registered user on a new phone with the code the server sent.
     */
    public static String register(final String pwd) {
        final String phone = newPhone();
        assertNull(await(cb -> AccountManager.getInstance().guestRegister(cb)));
        assertNull(await(cb -> AccountManager.getInstance().sendCode(phone, "86", cb)));
        final String code = StandInServer.start().store().codes.get("86:" + phone).code;
        assertNull(await(cb -> AccountManager.getInstance().register(phone, pwd, code, "", "86", cb)));
        return phone;
    }

    public static <T> T call(Observable<T> request) {
        return request.toBlocking().first();
    }

    public static Throwable error(Observable<?> request) {
        try {
            request.toBlocking().first();
        } catch (RuntimeException e) {
            return e.getCause() != null ? e.getCause() : e;
        }
        throw new AssertionError("request did not fail");
    }

    /**
     * One AccountManager call, given the callback.
     */
    public interface Request {
        void run(AccountManager.AccountCallback callback);
    }
}
