/*
 * Drives the game activity under Robolectric. It swaps the activity's private Random for a
 * scripted one and reads or sets private fields by reflection. It also advances the paused main
 * looper in 100 ms steps so that posted animations and turns run. Each test opens the game from an
 * intent shaped like the menu's, scripts the dice and taps player 1's dice button. It then checks
 * positions, the info text, the drawables on the board cells and the end dialog.
 */
package visu.suni.snakesandladders10by10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.media.SoundPool;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class SnakesAndLadders10By10ActivityTest
{
    /**
     * Resolves to the game activity. Play-again intents are also expected to carry this action.
     */
    static final String ACTION = "visu.suni.snakesandladders10by10.SnakesAndLadders10By10Activity";
    /**
     * These values match the playerType extra that the menu sends.
     */
    static final byte VS_ANDROID = 1, VS_PLAYER = 2;

    private SnakesAndLadders10By10Activity m_game;

    private static Field field(String name) throws Exception
    {
        // getDeclaredField sees only fields declared on the activity class itself. setAccessible
        // opens private ones to reading and writing.
        Field f = SnakesAndLadders10By10Activity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object get(String name) throws Exception
    {
        // Primitive fields come back boxed, so assertEquals with an int literal compares two
        // Integers.
        return field(name).get(m_game);
    }

    private void set(String name, Object value) throws Exception
    {
        field(name).set(m_game, value);
    }

    private void open(Intent intent)
    {
        m_game = Robolectric.buildActivity(SnakesAndLadders10By10Activity.class, intent).setup().get();
    }

    private void open(byte playerType, boolean sound)
    {
        open(new Intent(ACTION).putExtra("visu.suni.snakesandladders10by10.gameType", (byte) 2)
                .putExtra("visu.suni.snakesandladders10by10.soundState", sound)
                .putExtra("visu.suni.snakesandladders10by10.playerType", playerType));
    }

    /** The dice give these values, in order; once they run out a roll throws and the turn stops. */
    private void dice(Integer... rolls) throws Exception
    {
        Deque<Integer> left = new ArrayDeque<>(Arrays.asList(rolls));
        set("m_ranNum", new Random()
        {
            @Override
            public int nextInt(int bound)
            {
                // left.remove() takes the front value and throws NoSuchElementException once the
                // deque is empty. The bound is ignored. Subtracting one makes the face shown equal
                // the scripted number: a scripted 3 shows d3 and moves three cells.
                return left.remove() - 1;
            }
        });
    }

    private TextView text(int id)
    {
        return (TextView) m_game.findViewById(id);
    }

    /** The drawable resource an ImageView shows, 0 for none. */
    private int shown(int id)
    {
        Drawable d = ((ImageView) m_game.findViewById(id)).getDrawable();
        // getCreatedFromResId gives the resource the drawable was loaded from. Cells are therefore
        // compared by resource id.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private void tick()
    {
        // idleFor moves the main looper's clock forward and runs every message that falls due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps the dice and runs the turns that follow until input is needed; gives each info text shown. */
    private List<String> roll()
    {
        m_game.findViewById(R.id.player1Dice).performClick();
        List<String> texts = new ArrayList<>();
        // 300 ticks come to 30 seconds of looper time, enough for a move and any turn Android
        // plays after it.
        for (int i = 0; i < 300; i++)
        {
            tick();
            String now = text(R.id.infoBox).getText().toString();
            // Only changes are recorded, so a text that stays up across many ticks appears once.
            if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(now))
                texts.add(now);
        }
        return texts;
    }

    private String last(List<String> texts)
    {
        return texts.get(texts.size() - 1);
    }

    @Test
    public void opensFromTheActionWithoutExtrasAsVsAndroidWithSoundOff() throws Exception
    {
        Intent intent = new Intent(ACTION);
        assertEquals(SnakesAndLadders10By10Activity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        open(intent);

        List<Integer> cells = new ArrayList<>();
        // The 100 ids must be distinct ImageViews, one for each square of the 10-by-10 board.
        for (int id : (int[]) get("m_aiGameCells"))
        {
            assertTrue(m_game.findViewById(id) instanceof ImageView);
            assertFalse(cells.contains(id));
            cells.add(id);
        }
        assertEquals(100, cells.size());
        assertEquals(R.drawable.d1, shown(R.id.diceRes));
        assertTrue(m_game.findViewById(R.id.player1OutBox).isShown());
        assertTrue(m_game.findViewById(R.id.player2OutBox).isShown());
        assertTrue(m_game.findViewById(R.id.player1Dice).isEnabled());

        // Player 1 rolls 2 and Android then rolls 1 by itself. An intent with no extras therefore
        // plays against Android, and sound off leaves m_playSound null.
        dice(2, 1);
        assertEquals("It's Player1's turn", last(roll()));
        assertEquals(1, get("m_iPlayer2Pos"));
        assertNull(get("m_playSound"));
    }

    @Test
    public void aRollFromHomeAnimatesTheDiceAndStepsCellByCell() throws Exception
    {
        open(VS_PLAYER, false);
        dice(3);
        m_game.findViewById(R.id.player1Dice).performClick();
        List<Integer> faces = new ArrayList<>(), steps = new ArrayList<>();
        // 40 ticks come to four seconds of looper time, enough for the dice animation and three
        // steps.
        for (int i = 0; i < 40; i++)
        {
            tick();
            if (!faces.contains(shown(R.id.diceRes)))
                faces.add(shown(R.id.diceRes));
            if (!steps.contains(get("m_iPlayer1Pos")))
                steps.add((Integer) get("m_iPlayer1Pos"));
        }
        // Faces are listed in the order they first appear: three rolling frames, then the final
        // d3.
        assertEquals(Arrays.asList(R.drawable.roll1, R.drawable.roll2, R.drawable.roll3, R.drawable.d3), faces);
        // Position 0 is off the board in the out box. The token then passes through each cell in
        // turn.
        assertEquals(Arrays.asList(0, 1, 2, 3), steps);
        assertFalse(m_game.findViewById(R.id.player1OutBox).isShown());
        // Position n on the bottom row is r10c(n). Cells the token leaves are cleared.
        assertEquals(0, shown(R.id.r10c1));
        assertEquals(0, shown(R.id.r10c2));
        assertEquals(R.drawable.player1, shown(R.id.r10c3));
    }

    @Test
    public void snakeHeadDropsToItsTailAndLadderFootClimbsToItsTop() throws Exception
    {
        open(VS_PLAYER, false);
        set("m_iPlayer1Pos", 13);
        set("m_iPlayer2Pos", 1);
        // 13+4=17, a snake head, drops player 1 to 7, shown at r10c7. 1+3=4, a ladder foot, lifts
        // player 2 to 14. Row 9 runs right to left, so 14 is r9c7 and 17 is r9c4.
        dice(4, 3);
        assertTrue(roll().contains("Oops! Player1 is bitten by the snake"));
        assertEquals(7, get("m_iPlayer1Pos"));
        assertEquals(0, shown(R.id.r9c4));
        assertEquals(R.drawable.player1, shown(R.id.r10c7));

        assertTrue(roll().contains("Oops! Player2 has climbed the ladder"));
        assertEquals(14, get("m_iPlayer2Pos"));
        assertEquals(0, shown(R.id.r10c4));
        assertEquals(R.drawable.player2, shown(R.id.r9c7));
    }

    @Test
    public void aRollPast100LosesTheMove() throws Exception
    {
        open(VS_PLAYER, false);
        set("m_iPlayer1Pos", 97);
        // 97+4=101 passes 100, so player 1 stays on 97 and the turn passes on.
        dice(4);
        List<String> texts = roll();
        assertTrue(texts.contains("oops! Player1 can't make a move"));
        assertEquals("It's Player2's turn", last(texts));
        assertEquals(97, get("m_iPlayer1Pos"));
    }

    @Test
    public void aSixGivesTheSamePlayerAnotherRoll() throws Exception
    {
        open(VS_ANDROID, false);
        // A six keeps the turn with player 1, so Android never rolls and one scripted value is
        // enough.
        dice(6);
        assertEquals("It's again Player1's turn", last(roll()));
        assertEquals(6, get("m_iPlayer1Pos"));
        assertEquals(0, get("m_iPlayer2Pos"));
        assertTrue(m_game.findViewById(R.id.player1Dice).isEnabled());
    }

    @Test
    public void twoTokensOnOneCellShowTheSharedToken() throws Exception
    {
        open(VS_PLAYER, false);
        // Both players roll 5 and share r10c5, shown by the both drawable. Player 1 then rolls 1
        // to 6, leaving player 2 alone on 5.
        dice(5, 5, 1);
        roll();
        roll();
        assertEquals(R.drawable.both, shown(R.id.r10c5));
        roll();
        assertEquals(R.drawable.player2, shown(R.id.r10c5));
        assertEquals(R.drawable.player1, shown(R.id.r10c6));
    }

    @Test
    public void androidPlaysItsOwnTurnAndTapsDuringItAreIgnored() throws Exception
    {
        open(VS_ANDROID, false);
        dice(2, 3, 4);
        m_game.findViewById(R.id.player1Dice).performClick();
        // Ticks until m_iWhoseTurn is 2, Android's turn. This loops forever if that turn never
        // comes.
        while (!Integer.valueOf(2).equals(get("m_iWhoseTurn")))
            tick();
        assertEquals("It's Android's turn", text(R.id.infoBox).getText().toString());
        assertFalse(m_game.findViewById(R.id.player1Dice).isEnabled());
        // Android uses the scripted 3, and the 4 is never used. Player 1 staying on 2 shows that
        // the tap during Android's turn did not roll.
        assertEquals("It's Player1's turn", last(roll()));
        assertEquals(2, get("m_iPlayer1Pos"));
        assertEquals(3, get("m_iPlayer2Pos"));
        assertTrue(m_game.findViewById(R.id.player1Dice).isEnabled());
    }

    @Test
    public void twoPlayersShareTheDiceTurnByTurn() throws Exception
    {
        open(VS_PLAYER, false);
        dice(2, 3);
        assertEquals("It's Player2's turn", last(roll()));
        // In two-player play, the same player1Dice button stays enabled for player 2.
        assertTrue(m_game.findViewById(R.id.player1Dice).isEnabled());
        assertEquals(0, get("m_iPlayer2Pos"));
        assertEquals("It's Player1's turn", last(roll()));
        assertEquals(2, get("m_iPlayer1Pos"));
        assertEquals(3, get("m_iPlayer2Pos"));
    }

    private Dialog win() throws Exception
    {
        // From 77 a 3 reaches 80, which these assertions expect to end the game. Sound is on so
        // play-again can be checked to keep it.
        open(VS_PLAYER, true);
        set("m_iPlayer1Pos", 77);
        dice(3);
        assertEquals("The game is over!!!", last(roll()));
        assertFalse(m_game.findViewById(R.id.player1Dice).isEnabled());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reaching100EndsTheGameAndItsDialogCloses() throws Exception
    {
        Dialog end = win();
        assertEquals("Player1 won!!!", ((TextView) end.findViewById(R.id.info)).getText().toString());
        end.findViewById(R.id.closeGame).performClick();
        assertTrue(m_game.isFinishing());
    }

    @Test
    public void theEndDialogRatesAndPlaysAgainWithTheSameOptions() throws Exception
    {
        Dialog end = win();
        end.findViewById(R.id.rateGame).performClick();
        Intent rate = shadowOf(m_game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=visu.suni.snakesandladders10by10", rate.getDataString());
        // Rating opens the store view but leaves the game running; only play-again and close
        // finish it.
        assertFalse(m_game.isFinishing());

        end.findViewById(R.id.playAgain).performClick();
        Intent again = shadowOf(m_game).getNextStartedActivity();
        assertEquals(ACTION, again.getAction());
        // Play again reopens the game with the same type, sound and opponent extras it was started
        // with, then finishes the current activity.
        assertEquals(2, again.getByteExtra("visu.suni.snakesandladders10by10.gameType", (byte) 0));
        assertTrue(again.getBooleanExtra("visu.suni.snakesandladders10by10.soundState", false));
        assertEquals(VS_PLAYER, again.getByteExtra("visu.suni.snakesandladders10by10.playerType", (byte) 0));
        assertTrue(m_game.isFinishing());
    }

    @Test
    public void backLeavesTheGame()
    {
        open(VS_ANDROID, false);
        m_game.onBackPressed();
        assertTrue(m_game.isFinishing());
    }

    @Test
    public void soundsPlayOnlyWithSoundOn() throws Exception
    {
        open(VS_PLAYER, true);
        // The sound pool exists only because sound is on. wasResourcePlayed checks plays by raw
        // resource id.
        ShadowSoundPool pool = shadowOf((SoundPool) get("m_playSound"));
        // A 4 from home lands on the ladder foot at 4, so one roll plays all three checked sounds.
        dice(4);
        roll();
        assertTrue(pool.wasResourcePlayed(R.raw.diceroll));
        assertTrue(pool.wasResourcePlayed(R.raw.simple));
        assertTrue(pool.wasResourcePlayed(R.raw.bitten));

        // Reopening replaces m_game. The same roll still reaches 14 with sound off and no pool
        // created.
        open(VS_PLAYER, false);
        dice(4);
        roll();
        assertEquals(14, get("m_iPlayer1Pos"));
        assertNull(get("m_playSound"));
    }
}
