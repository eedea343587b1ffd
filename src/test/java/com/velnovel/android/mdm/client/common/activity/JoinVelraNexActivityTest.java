package com.velnovel.android.mdm.client.common.activity;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.dialog.OnboardingDialog;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.velranex.VelraNexManager;
import app.velranex.handler.VelraNexHelper;
import servers.NarwhalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinVelraNexActivityTest {

    /**
     * Another device's group on the server: a PIN no group has is refused (the error shows, the
     * PIN step stays and takes another PIN); the group's PIN finds it, the chosen name joins it and
     * the summary opens. Its PIN from a link then finds the device already in the group; another
     * group's PIN from a link asks before leaving it.
     */
    @Test
    public void pinOfGroupJoinsItAndWrongPinIsRefused() throws Exception {
        NarwhalServer server = NarwhalServer.start(RuntimeEnvironment.getApplication());
        JoinVelraNexActivity join = open();
        String pin = createGroup("Anna");
        String groupId = server.groupIds().get(server.groupIds().size() - 1);

        enter(join, R.id.pin_entry, "NOPE99", R.id.pin_submit);
        assertEquals(DialogType.VelraNexServerErrorDialog, join.getCurrentDialog().getDialogType());
        assertNull(join.findViewById(R.id.display_name));
        assertEquals(1, server.deviceCount(groupId));

        enter(join, R.id.pin_entry, pin, R.id.pin_submit);
        enter(join, R.id.display_name, "Ben", R.id.display_name_join);

        assertEquals(2, server.deviceCount(groupId));
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());

        // The same PIN from a shared link, once in the group: the screen goes on to the summary.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), JoinVelraNexActivity.class).putExtra("ARG_SHARED_PLAN_PIN", pin);
        JoinVelraNexActivity again = Robolectric.buildActivity(JoinVelraNexActivity.class, link).setup().get();
        idle();
        assertEquals(2, server.deviceCount(groupId));
        assertEquals(SummaryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Another group's PIN from a link: the already-in-a-plan dialog waits for the user's answer,
        // and Continue goes on to the display-name step.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), JoinVelraNexActivity.class).putExtra("ARG_SHARED_PLAN_PIN", createGroup("Cara"));
        JoinVelraNexActivity asked = Robolectric.buildActivity(JoinVelraNexActivity.class, other).setup().get();
        idle();
        assertEquals(DialogType.AlreadyPartOfAPlanDialog, asked.getCurrentDialog().getDialogType());
        assertNull(shadowOf(asked).getNextStartedActivity());
        assertFalse(asked.isFinishing());
        ((OnboardingDialog) asked.getCurrentDialog()).rightButton.performClick();
        idle();
        assertNotNull(asked.findViewById(R.id.display_name));
    }

    private static JoinVelraNexActivity open() throws Exception {
        // Robolectric's mobile network is roaming: the user allows data while roaming.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        StartedServices.run();
        ActivityController<JoinVelraNexActivity> controller = Robolectric.buildActivity(JoinVelraNexActivity.class);
        JoinVelraNexActivity join = controller.setup().get();
        idle();
        return join;
    }

    private static void enter(JoinVelraNexActivity join, int field, String text, int button) throws Exception {
        ((EditText) join.findViewById(field)).setText(text);
        join.findViewById(button).performClick();
        idle();
    }

    /** Runs the main looper while the engine's thread talks to the server (bounded). */
    private static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(100);
        }
    }

    /** Creates a group as another device would, with this app's plan as its plan; returns its PIN. */
    private static String createGroup(String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("device_id", "0123456789abcdef0123456789abcdef");
        body.addProperty("admin_password", "secret");
        body.addProperty("user_display_name", name);
        body.addProperty("device_display_name", "Phone");
        body.addProperty("plan_config", new Gson().toJson(VelraNexHelper.buildPlanConfigEntry(
                VelraNexManager.getInstance().fetchPlanConfig(PlanModeTypeEnum.Mobile))));
        String base = RuntimeEnvironment.getApplication().getSharedPreferences("mdm_preferences", 0).getString("narwhal.base.url", "");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "group").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject group = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        return group.get("group_pin").getAsString();
    }
}
