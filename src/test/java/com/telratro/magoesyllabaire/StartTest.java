/*
 * Reaches the home grid, checks that it has seven tiles, and taps each in turn to confirm it
 * starts the screen at the same index in screens. This order is the tile numbering the quiz tests
 * use: 1 Audio, 2 Quiz, 4 scores, 6 parents.
 */
package com.telratro.magoesyllabaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import com.telratro.magoesyllabaire.activity.AudioAlphabetActivity;
import com.telratro.magoesyllabaire.activity.ChantListeActivity;
import com.telratro.magoesyllabaire.activity.ExosPlayListeActivity;
import com.telratro.magoesyllabaire.activity.LectureLettreActivity;
import com.telratro.magoesyllabaire.activity.MainActivity;
import com.telratro.magoesyllabaire.activity.MonProfilActivity;
import com.telratro.magoesyllabaire.activity.ParentActivity;
import com.telratro.magoesyllabaire.activity.QuizWelcomeActivity;

import org.junit.Test;

public class StartTest extends JobTestSupport {

    @Test
    public void startReachesHomeGridWhoseTilesOpenTheirScreens() {
        MainActivity home = startToHome();
        GridView grid = home.findViewById(R.id.gridView);
        assertEquals(7, grid.getAdapter().getCount());
        Class<?>[] screens = {LectureLettreActivity.class, AudioAlphabetActivity.class, QuizWelcomeActivity.class,
                ChantListeActivity.class, ExosPlayListeActivity.class, MonProfilActivity.class, ParentActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapTile(home, i);
            // The raw Class cast lets one array of mixed activity types pass through next's
            // generic parameter.
            assertNotNull(screens[i].getSimpleName(), next((Class) screens[i]));
        }
    }
}
