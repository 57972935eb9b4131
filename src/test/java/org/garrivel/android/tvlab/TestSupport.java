package org.garrivel.android.tvlab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitServiceBuilder;
import org.garrivel.android.tvlab.stubs.server.LocalServer;
import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the running program share. As a rule, {@code @Rule public final TestSupport
 * server = new TestSupport();}, it starts the local server of stubs/ on a free port for each test
 * and points the app at it, with the interface in English. Its static methods wait on the main
 * looper, log in, and read the message of the dialog on screen.
 */
public final class TestSupport extends ExternalResource {

    private LocalServer server;

    @Override
    protected void before() throws IOException {
        server = LocalServer.start(0);
        System.setProperty(RetrofitServiceBuilder.PROPERTY_SERVER, server.getUrl());
        // The interface language the user chose earlier; without it the app switches to Russian.
        Hawk.put("language", "en");
    }

    @Override
    protected void after() {
        System.clearProperty(RetrofitServiceBuilder.PROPERTY_SERVER);
        server.stop();
    }

    public String getUrl() {
        return server.getUrl();
    }

    /**
     * Runs the main looper, with its clock moving on, until the condition holds or 30 s pass.
     *
     * @return whether the condition holds
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 3000 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return met;
    }

    /** Logs in through the data source, as the login screen does. */
    public static void login(String login, String password) throws InterruptedException {
        boolean[] done = new boolean[1];
        App.getComponent().getTvDataSource().login(login, password, () -> done[0] = true,
                e -> { throw new AssertionError(e); });
        if (!waitFor(() -> done[0])) throw new AssertionError("no login");
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }
}
