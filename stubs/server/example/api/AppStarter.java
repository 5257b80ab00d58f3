// The README's start command: starts the app's launcher activity under Robolectric (the host here),
// with the game-server stand-in running on 127.0.0.1, and prints what the hall shows.
//   mvn -q test -Dtest=AppStarter
package example.api;

import android.content.Context;
import android.content.Intent;

import com.example.littleGame.TestSupport;
import com.example.littleGame.model.DataManager;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
public class AppStarter {
    @Test
    public void start() throws Exception {
        GameServer server = TestSupport.startServer(Files.createTempDirectory("server").toFile());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends android.app.Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        DWebView hall = (DWebView) activity.findViewById(com.calsanex.txmjmxhc.R.id.webview);
        TestSupport.waitFor(() -> DataManager.getInstance().isAndroidLogin());

        System.out.println("launcher      : " + launcher.getName());
        System.out.println("loaded url    : " + TestSupport.shadow(hall).getLastLoadedUrl());
        for (String method : new String[]{"getPushToken", "ls.getLength", "ad.get_android_info", "se.EndService"}) {
            System.out.println("bridge " + method + " : " + TestSupport.call(hall, method, "{\"data\":{\"isHasOpenId\":\"0\"}}"));
        }
        System.out.println("login reply   : " + DataManager.getInstance().getAndroidLoginData());
        server.stop();
    }
}
