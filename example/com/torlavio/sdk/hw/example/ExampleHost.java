package com.torlavio.sdk.hw.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torlavio.sdk.cocos.helper.HelperInterface;
import com.torlavio.sdk.hw.LaunchActivity;
import com.torlavio.sdk.hw.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The example host. Under Robolectric it does what Android and the game's scripts do: it launches
 * LaunchActivity as the launcher does, grants the permission that it asks for, lets 1 s pass and
 * opens the activity that LaunchActivity started. Then it calls one HelperInterface static method
 * for each line of the calls file (-Dcalls=..., default example/calls.txt), as the Cocos bridge
 * does, and lets 10 s of app time pass after each call. Run it with -Drobolectric.logging=stdout
 * to see the SDK's log lines, among them each statement handed to callToCocos (tag MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup();
        ShadowActivity launchScreen = shadowOf(launch.get());
        ShadowActivity.PermissionsRequest request = launchScreen.getLastRequestedPermission();
        if (request != null) {
            System.out.println("== user grants " + String.join(", ", request.requestedPermissions));
            shadowOf(launch.get().getApplication()).grantPermissions(request.requestedPermissions);
            launch.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        pass(Duration.ofSeconds(1));
        Intent next = launchScreen.getNextStartedActivity();
        System.out.println("== launch screen opened " + next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        pass(Duration.ofSeconds(10));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isBlank()) continue;
            System.out.println("== " + line);
            Object returned = call(line.trim());
            if (returned != null) {
                System.out.println("== returned " + returned);
            }
            pass(Duration.ofSeconds(10));
        }
    }

    private static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * "method" or "method arg" or, for two arguments, "method arg1 arg2" (the last one may hold
     * spaces).
     */
    private static Object call(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        for (Method method : HelperInterface.class.getMethods()) {
            int count = method.getParameterCount();
            if (!method.getName().equals(parts[0]) || (count == 0) != rest.isEmpty()) continue;
            String[] args = count == 0 ? new String[0] : rest.split("\\s+", count);
            if (args.length != count) continue;
            Object[] values = new Object[count];
            for (int i = 0; i < count; i++) {
                values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
            }
            return method.invoke(null, values);
        }
        throw new IllegalArgumentException("no HelperInterface method for: " + line);
    }
}
