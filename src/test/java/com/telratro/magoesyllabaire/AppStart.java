package com.telratro.magoesyllabaire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telratro.magoesyllabaire.activity.LaunchScreenActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not part of the test suite: the README's start command runs it (mvn test -Dtest=AppStart).
 * Starts the app from its launcher activity, lets the splash pass and saves what each screen
 * shows as PNG files under target/screens/.
 */
public class AppStart extends JobTestSupport {

    @Test
    public void start() throws IOException {
        LaunchScreenActivity splash = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
        save(splash, "1-splash");
        MainActivity home = startToHomeAfterSplash();
        save(home, "2-home");
        System.out.println("Screens saved under target/screens/");
    }

    private static MainActivity startToHomeAfterSplash() {
        waitNext(15000);
        next(com.telratro.magoesyllabaire.activity.AccueilActivity.class);
        return next(MainActivity.class);
    }

    static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
