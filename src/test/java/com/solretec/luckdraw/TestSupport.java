/*
 * Helpers the Robolectric tests share for driving the app against LotteryServer. Server replies
 * come from background threads onto the main looper, so waitUntil and settle alternate running
 * that looper with short real sleeps; call, nextStarted and the sign-in helpers build on that.
 * Intents are followed by building the named Activity, and screens are read by walking the view
 * tree for visible text.
 */
package com.solretec.luckdraw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solretec.luckdraw.R;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.server.LotteryServer;
import com.solretec.luckdraw.utils.SP;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the server replacement, waiting for replies, following Intents, reading screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server replacement once and points the app's HTTP client at it. */
    public static String server() {
        return LotteryServer.start();
    }

    /** Points the app's HTTP client at a closed port, so each request fails as on a broken network; server() ends it. */
    public static void serverUnreachable() {
        // The image queue's rewriter reads luckdraw.server on each request, so the change applies
        // from the next one.
        System.setProperty("luckdraw.server", "http://127.0.0.1:1");
    }

    /** A new account on the server (password abc123), signed in as LoginActivity stores it: {UserID, Token}. */
    public static String[] signIn(String phone) {
        String[] user = signInWithoutName(phone);
        SP.putStringSP(RuntimeEnvironment.getApplication(), "userName", phone);
        return user;
    }

    /** As signIn, but with no userName stored on the device. */
    public static String[] signInWithoutName(String phone) {
        // Creates the account on the server first, so the stored userID and token are exactly the
        // values the server returned.
        String[] user = LotteryServer.addUser(phone, "abc123");
        Application app = RuntimeEnvironment.getApplication();
        SP.putStringSP(app, "userID", user[0]);
        SP.putStringSP(app, "token", user[1]);
        return user;
    }

    /** Calls the server the way the app does (to make or read data for a test); returns the reply's data. */
    public static String call(String method, String[] names, Object... values) {
        // One-element arrays let the anonymous listener and the lambda write a result that the
        // method can read.
        final String[] reply = new String[1];
        Application app = RuntimeEnvironment.getApplication();
        NetWorkUtils.getResultDoPost(app, method, names, values, new OnPostListener() {
            @Override
            public void onSuccess(String result, int requestType) {
                reply[0] = result;
            }
        }, 0);
        // Only onSuccess sets the reply, so a call the server rejects or never answers fails here
        // after 10 s.
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    /** The Intent of the next Activity the app asks to start, waited for. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the Intent that ended the wait; each check
        // takes one Intent off the queue.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds (server replies arrive on it), failing after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs what is queued on the main looper, then sleeps 20 ms of real time so
        // background threads can post more.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last run lets work posted along with the reply finish before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the replies still on their way land now, while this test's screens are alive (every test class
     * calls it after each test, so that none lands in the next one; a gesture calls it first, to find its
     * list at rest): runs the main looper until no HTTP request is open and nothing has been posted to it
     * for 200 ms, 10 s at most.
     */
    public static void settle() {
        long start = System.currentTimeMillis();
        long quiet = start;
        // Ends after 200 ms with no work and no open request, or after 10 s in any case, and never
        // fails. A reply arriving at 150 ms restarts the 200 ms.
        while (System.currentTimeMillis() - quiet < 200 && System.currentTimeMillis() - start < 10000) {
            // quiet moves forward whenever the looper has work or a request is in flight.
            if (!shadowOf(Looper.getMainLooper()).isIdle() || requestOpen()) {
                quiet = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether a thread is in an HTTP request (the app's HTTP client and image loader use HttpURLConnection). */
    private static boolean requestOpen() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // The JDK's HttpURLConnection implementation lives in this package, so a thread
                // with such a frame is inside a request. Every live thread is checked, not only
                // the app's.
                if (frame.getClassName().startsWith("sun.net.www.protocol.http.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the pull list (the view, or the one in it) still shows its refresh: the replacement's mRefreshing. */
    public static boolean refreshing(View root) {
        // Reads the private field by reflection from the view with id pull_refresh_list under
        // root; the return type supplies the boolean cast.
        return ReflectionHelpers.getField(root.findViewById(R.id.pull_refresh_list), "mRefreshing");
    }

    /** Lets the app's clock run forward (timers, delayed posts). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the Activity an Intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) {
        try {
            // The Intent needs an explicit component, whose class name picks the Activity class.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs the Activity through create, start and resume, and the Intent reaches it
            // as getIntent().
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next Activity the app asked to start, started. */
    public static <T extends Activity> T followNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            fail("no Activity was started");
        }
        return follow(next);
    }

    /** Clicks the view with this id on the Activity's screen. */
    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            // The failure names the id's resource entry, to show which view was not found.
            fail("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        // Runs work the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the TextView with this id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text shown on the Activity's screen, a line each. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Every text shown in the view and its children, a line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden or gone views add nothing, and neither do their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited in order, depth first, so the text follows the layout's
                // order.
                collect(group.getChildAt(i), out);
            }
        }
    }
}
