/*
 * Checks the main menu activity under Robolectric. Each test taps its buttons, then inspects
 * either the latest dialog or the intents the shadow activity recorded as started. The options
 * dialog is reached only through the start button. Its play button hands the sound and opponent
 * choices to the game activity as extras.
 */
package visu.suni.snakesandladders10by10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Rebuilt before every test, so no clicks or recorded intents carry over from one test to the
     * next.
     */
    private MainActivity m_menu;

    @Before
    public void openMenu()
    {
        // setup() makes the activity visible, which isShown needs: it is true only when the view
        // and all its ancestors are attached and visible.
        m_menu = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Dialog openOptions()
    {
        m_menu.findViewById(R.id.startGame).performClick();
        // getLatestDialog returns whatever dialog was shown last, so this relies on the start
        // button showing the options dialog at once.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void launcherOpensTheMainMenu()
    {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(m_menu.getPackageName());
        assertEquals(MainActivity.class.getName(), m_menu.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        for (int id : new int[] {R.id.startGame, R.id.rateIt, R.id.apps, R.id.exit})
            assertTrue(m_menu.findViewById(id).isShown());
        assertFalse(m_menu.isFinishing());
    }

    @Test
    public void optionsOpenWithSoundAndAndroidAndBackClosesThem()
    {
        Dialog options = openOptions();
        assertTrue(options.isShowing());
        assertTrue(((CheckBox) options.findViewById(R.id.soundState)).isChecked());
        // With no user choice, the opponent is Android.
        assertEquals(R.id.vsAndroid, ((RadioGroup) options.findViewById(R.id.playerType)).getCheckedRadioButtonId());

        options.findViewById(R.id.optionBack).performClick();
        assertFalse(options.isShowing());
    }

    private Intent play(Dialog options)
    {
        options.findViewById(R.id.optionPlay).performClick();
        assertFalse(options.isShowing());
        // getNextStartedActivity takes the oldest recorded start off the list, so each call
        // consumes one intent.
        return shadowOf(m_menu).getNextStartedActivity();
    }

    private void assertGame(Intent game, boolean sound, byte playerType)
    {
        assertEquals(SnakesAndLadders10By10Activity.class.getName(), m_menu.getPackageManager().resolveActivity(game, 0).activityInfo.name);
        // Each default differs from the expected value, so a missing extra fails the assertion
        // instead of passing by accident. For soundState the default is !sound for the same
        // reason.
        assertEquals(2, game.getByteExtra("visu.suni.snakesandladders10by10.gameType", (byte) 0));
        assertEquals(sound, game.getBooleanExtra("visu.suni.snakesandladders10by10.soundState", !sound));
        assertEquals(playerType, game.getByteExtra("visu.suni.snakesandladders10by10.playerType", (byte) 0));
    }

    @Test
    public void playStartsTheGameWithTheChosenOptions()
    {
        // Defaults give sound on and playerType 1, the vs-Android value.
        assertGame(play(openOptions()), true, (byte) 1);

        Dialog options = openOptions();
        ((RadioGroup) options.findViewById(R.id.playerType)).check(R.id.vsPlayer);
        // The click toggles the checked sound box off, so the second game is expected with sound
        // false and playerType 2 for vs player.
        options.findViewById(R.id.soundState).performClick();
        assertGame(play(options), false, (byte) 2);
    }

    @Test
    public void rateItAndMoreAppsOpenTheMarket()
    {
        m_menu.findViewById(R.id.rateIt).performClick();
        Intent rate = shadowOf(m_menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=visu.suni.snakesandladders10by10", rate.getDataString());

        m_menu.findViewById(R.id.apps).performClick();
        Intent apps = shadowOf(m_menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, apps.getAction());
        assertEquals("market://search?q=pub:Example+Publisher&c=apps", apps.getDataString());
    }

    @Test
    public void exitCloses()
    {
        m_menu.findViewById(R.id.exit).performClick();
        // The exit button finishes the menu activity.
        assertTrue(m_menu.isFinishing());
    }
}
