/*
 * Starts the SuperGirl MIDlet in MicroEmulator's headless mode with an in-memory record store and
 * checks the game through private fields of VolleyCanvas read and written by reflection. Most
 * tests build their own canvas with fresh(), which first deletes the saved options. They then step
 * it with tick, press and tickUntil, each tick being one handleInput followed by one paint into an
 * offscreen 176×208 image. The canvas that the emulator runs itself, started, is driven only from
 * outside: hold and waitFor poll it while its own game thread advances. The static fields set in
 * startEmulator are shared by every test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.ui.FullCanvas;

/**
 * The game in MicroEmulator's headless mode. The MIDlet that the emulator starts runs its own
 * game thread; other tests drive ticks by hand (handleInput, then paint) on canvases built with
 * that MIDlet. Tests run in name order because the last one destroys the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SuperGirlTest {
    /**
     * The MIDlet that the emulator launched, read from the started canvas's midlet field. Every
     * test canvas is built with it, so they share its display and record store.
     */
    private static MIDlet midlet;
    /**
     * Its game thread ticks it concurrently, so tests only press keys on it and poll its fields,
     * never calling handleInput or paint on it directly.
     */
    private static VolleyCanvas started;
    /**
     * Offscreen target for every tick's paint. Its size matches the 176 screen width checked in
     * test01 and the 208 height in the help scroll bound.
     */
    private final Graphics screen = Image.createImage(176, 208).getGraphics();

    @BeforeClass
    public static void startEmulator() {
        // The system class loader option loads the game with the test's own loader; otherwise the
        // objects read by reflection could not be cast to this VolleyCanvas. The memory record
        // store keeps saved options from outliving the run.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "SuperGirl" });
        // gameCanvas is a static field of SuperGirl, so it is read with a null owner.
        started = (VolleyCanvas) field(SuperGirl.class, null, "gameCanvas");
        midlet = (MIDlet) get(started, "midlet");
    }

    @Test
    public void test01StartShowsBothSplashesThenTitle() {
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == started);
        // The emulator's canvas reaches state 2 by waiting; the hand-driven canvas below gets
        // there with one key press per splash.
        waitFor(() -> state(started) == 2); // the splashes' own 3 s timers

        VolleyCanvas c = fresh();
        tick(c);
        assertEquals(0, state(c));
        press(c, Canvas.KEY_NUM1);
        assertEquals(1, state(c));
        press(c, Canvas.KEY_NUM1);
        assertEquals(2, state(c));
        assertEquals(176, ((Image[]) get(c, "screenImages"))[0].getWidth());
    }

    @Test
    public void test02TitleCursorWrapsAndSelects() {
        VolleyCanvas c = title(fresh());
        // Up from entry 0 wraps to 3, so the menu has four entries; down from 3 wraps back to 0.
        press(c, FullCanvas.KEY_UP_ARROW);
        assertEquals(3, get(c, "cursor"));
        press(c, FullCanvas.KEY_DOWN_ARROW);
        assertEquals(0, get(c, "cursor"));
        // Keys 8 and 2 act as down and up: 0 to 1 to 2, then back to 1. The left soft key then
        // selects entry 1.
        press(c, Canvas.KEY_NUM8);
        press(c, Canvas.KEY_NUM8);
        press(c, Canvas.KEY_NUM2);
        assertEquals(1, get(c, "cursor"));
        press(c, FullCanvas.KEY_SOFTKEY1);
        assertEquals(5, state(c));
    }

    @Test
    public void test03HelpScrollsWithinBoundsAndLeavesToTitle() {
        VolleyCanvas c = title(fresh());
        press(c, FullCanvas.KEY_DOWN_ARROW);
        press(c, Canvas.KEY_NUM5);
        press(c, FullCanvas.KEY_UP_ARROW);
        // At the top, up leaves scrollY at 0.
        assertEquals(0, get(c, "scrollY"));
        c.keyPressed(FullCanvas.KEY_DOWN_ARROW);
        for (int i = 0; i < 100; i++) {
            tick(c);
        }
        c.keyReleased(FullCanvas.KEY_DOWN_ARROW);
        // Held down for 100 ticks, the scroll stops at 208 − 486 − 18 = −296 and goes no further.
        assertEquals(208 - 27 * 18 - 18, get(c, "scrollY"));
        // A press held over two ticks leaves help and stays on the title menu.
        c.keyPressed(Canvas.KEY_NUM5);
        tick(c);
        tick(c);
        c.keyReleased(Canvas.KEY_NUM5);
        assertEquals(2, state(c));
    }

    @Test
    public void test04OptionsAreSavedAndLoaded() {
        VolleyCanvas c = title(fresh());
        assertEquals(true, get(c, "musicEnabled"));
        assertEquals(false, get(c, "smartAi"));
        press(c, FullCanvas.KEY_DOWN_ARROW);
        press(c, FullCanvas.KEY_DOWN_ARROW);
        // Entry 2 opens state 6. Right then changes the first option, and after moving down, left
        // changes the second.
        press(c, Canvas.KEY_NUM5);
        assertEquals(6, state(c));
        press(c, FullCanvas.KEY_RIGHT_ARROW);
        press(c, FullCanvas.KEY_DOWN_ARROW);
        press(c, FullCanvas.KEY_LEFT_ARROW);
        // The right soft key returns to the title. The next assertions show it also saves, because
        // a canvas built afterwards reads the changed values from the record store.
        press(c, FullCanvas.KEY_SOFTKEY2);
        assertEquals(2, state(c));

        VolleyCanvas next = new VolleyCanvas(midlet);
        assertEquals(false, get(next, "musicEnabled"));
        assertEquals(true, get(next, "smartAi"));
    }

    @Test
    public void test05NewMatchPicksCharactersThenServes() {
        VolleyCanvas c = title(fresh());
        press(c, Canvas.KEY_NUM5);
        set(c, "random", new Script(4)); // the random slot picks character 2
        press(c, Canvas.KEY_NUM5);
        assertEquals(4, state(c));
        // Index 1 of a player's row holds the chosen character.
        assertEquals(2, players(c)[0][1]);
        press(c, FullCanvas.KEY_RIGHT_ARROW);
        press(c, FullCanvas.KEY_RIGHT_ARROW);
        press(c, FullCanvas.KEY_RIGHT_ARROW);
        assertEquals(0, get(c, "cursor")); // slot 3 is the player's own
        set(c, "random", new Script(4, 4, 2)); // character 2 twice, then 1
        press(c, Canvas.KEY_NUM5);
        // The first two scripted values repeat the player's character 2, so the opponent only gets
        // character 1 from the third draw.
        assertEquals(1, players(c)[1][1]);

        // State 8 is left by ticking but entered on the game's own clock, hence waitFor before
        // tickUntil.
        waitFor(() -> state(c) == 8);
        tickUntil(c, () -> state(c) == 9);
        assertEquals(0, players(c)[0][4]);
        // At the serve the player stands at x 0 and the opponent at 176 − 14 = 162, with the ball
        // at (12, 52).
        assertEquals(176 - 14, players(c)[1][4]);
        assertArrayEquals(new int[] { 12, 52 }, new int[] { ball(c)[0], ball(c)[1] });
    }

    @Test
    public void test06RallyMovesAndAiFollowsTheLanding() {
        VolleyCanvas c = rally(fresh());
        int[] me = players(c)[0];
        int[] b = ball(c);
        // Resetting the ball before each tick keeps it from landing, so the rally never ends
        // during these checks.
        Runnable parkedTick = () -> { // a tick with the ball kept high on the far side
            setBall(b, 150, 60, 0, 0);
            tick(c);
        };
        c.keyPressed(FullCanvas.KEY_RIGHT_ARROW);
        parkedTick.run();
        parkedTick.run();
        c.keyReleased(FullCanvas.KEY_RIGHT_ARROW);
        // Two ticks of right move the player from 0 to 10, 5 per tick.
        assertEquals(10, me[4]);

        c.keyPressed(FullCanvas.KEY_UP_ARROW);
        // keyPressed changes the player's index 0 at once, without waiting for a tick.
        assertEquals(1, me[0]);
        parkedTick.run();
        c.keyReleased(FullCanvas.KEY_UP_ARROW);
        // One tick after up, y is 154, 16 above the ground value 170.
        assertEquals(170 - 16, me[5]);
        c.keyPressed(Canvas.KEY_NUM8);
        assertEquals(2, me[0]);
        for (int i = 0; i < 5; i++) {
            parkedTick.run();
        }
        c.keyReleased(Canvas.KEY_NUM8);
        // Releasing 8 returns index 0 from 2 to 1. The loop below then waits up to 30 ticks for it
        // to fall to 0 and y to return to 170.
        assertEquals(1, me[0]);
        for (int i = 0; i < 30 && me[0] != 0; i++) {
            parkedTick.run();
        }
        assertEquals(170, me[5]);

        c.keyPressed(Canvas.KEY_NUM9);
        assertEquals(4, me[0]);
        for (int i = 0; i < 5; i++) {
            parkedTick.run();
        }
        c.keyReleased(Canvas.KEY_NUM9);
        assertEquals(0, me[0]);
        // Key 9 sets index 0 to 4, and five ticks carry the player 30 further right.
        assertEquals(10 + 30, me[4]);

        int[] ai = players(c)[1];
        ai[0] = 0;
        ai[4] = 162;
        ai[9] = 162;
        // The ball rises at 130 with no sideways speed, so its landing x stays put. Two ticks
        // store 130 − 7 = 123 in b[9].
        setBall(b, 130, 60, 0, -4);
        tick(c);
        tick(c);
        assertEquals(130 - 7, b[9]);
        // The opponent's target in ai[9] must lie within 8 left and 32 right of that landing,
        // while ai[4] has moved 5 toward it, from 162 to 157.
        assertTrue(ai[9] >= 123 - 8 && ai[9] < 123 + 32);
        assertEquals(157, ai[4]);
    }

    @Test
    public void test07LandingSideLosesThePointAndScorerServes() {
        VolleyCanvas c = rally(fresh());
        int[] b = ball(c);
        b[0] = 40;
        b[1] = 166;
        // A ball at y 166 on the player's half (x 40) gives the point to the opponent, index 7 of
        // its row.
        tick(c);
        assertEquals(1, players(c)[1][7]);
        assertEquals(0, players(c)[0][7]);
        // The scorer serves next: the ball waits at 164, the opponent's serve x 162 plus 7 less 5.
        waitFor(() -> state(c) == 8 && ball(c)[0] == 176 - 14 + 7 - 5);

        tickUntil(c, () -> state(c) == 9);
        players(c)[0][7] = 11;
        ball(c)[0] = 120;
        ball(c)[1] = 166;
        tick(c);
        // Scoring a twelfth point moves to state 7, the result screen, instead of a new serve.
        assertEquals(12, players(c)[0][7]);
        assertEquals(7, state(c));
    }

    @Test
    public void test08ResultScreenOpensThenReturnsToTitle() {
        VolleyCanvas c = rally(fresh());
        set(c, "state", 7);
        set(c, "frame", 0);
        // At frame 0 the result screen ignores key 5. After 30 ticks the same key returns to the
        // title.
        press(c, Canvas.KEY_NUM5);
        assertEquals(7, state(c));
        for (int i = 0; i < 30; i++) {
            tick(c);
        }
        press(c, Canvas.KEY_NUM5);
        assertEquals(2, state(c));
    }

    @Test
    public void test09PauseContinueBackToTitleAndPauseApp() throws Exception {
        VolleyCanvas c = rally(fresh());
        press(c, FullCanvas.KEY_SOFTKEY1);
        // The left soft key pauses a rally into state 12 with cursor 0. Key 5 there resumes state
        // 9, while cursor 1 goes back to the title.
        assertEquals(12, state(c));
        assertEquals(0, get(c, "cursor"));
        press(c, Canvas.KEY_NUM5);
        assertEquals(9, state(c));
        press(c, FullCanvas.KEY_SOFTKEY1);
        press(c, FullCanvas.KEY_RIGHT_ARROW);
        press(c, Canvas.KEY_NUM5);
        assertEquals(2, state(c));

        // The phone pauses the emulator's MIDlet as its serve begins, well before any point.
        hold(Canvas.KEY_NUM5, () -> state(started) == 3);
        hold(Canvas.KEY_NUM5, () -> state(started) == 4);
        hold(Canvas.KEY_NUM5, () -> state(started) > 4);
        waitFor(() -> state(started) == 9);
        // pauseApp sets state 12 and moves the pause cursor to 1 before it returns. Even after
        // startApp brings the canvas back, the game stays in state 12 until a key is pressed.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(12, state(started));
        assertEquals(1, get(started, "cursor"));
        Display.getDisplay(midlet).setCurrent(new Form("call"));
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != started);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() == started);
        assertEquals(12, state(started));
        hold(Canvas.KEY_NUM5, () -> state(started) == 2);
    }

    @Test
    public void test10MatchMusicIsTheMidiResource() throws Exception {
        VolleyCanvas c = rally(fresh());
        // This machine has no sound device, so the music player fails to realize and prints that.
        assertNotNull(get(c, "musicPlayer"));
        // The resource /m parses as a standard MIDI sequence with one track.
        Sequence music = MidiSystem.getSequence(VolleyCanvas.class.getResourceAsStream("/m"));
        assertEquals(1, music.getTracks().length);
    }

    @Test
    public void test12BallBouncesOffGroundWallsCeilingAndNet() {
        VolleyCanvas c = court();
        int[] b = ball(c);
        assertEquals(list(46, 160, 3, 6), move(c, 40, 150, 6, 10)); // step shortened to the ground
        c.updateBall(screen); // rebound with the saved speed
        assertEquals(list(49, 165, 6, -10), list(b[0], b[1], b[4], b[5]));
        // Each update adds 2 to the vertical speed (0 becomes 2). Hitting the left wall at 8
        // moving −6 ends at 5 with the speed reversed.
        assertEquals(list(5, 100, 6, 2), move(c, 8, 100, -6, 0));
        assertEquals(list(171, 100, -4, 2), move(c, 170, 100, 4, 0));
        // The ceiling reflects an upward −6 into a downward 6. The net cases below reverse
        // sideways speed from either side, ending at 79 or 97.
        assertEquals(list(60, 37, 0, 6), move(c, 60, 40, 0, -6));
        assertEquals(list(88, 116, 0, -6), move(c, 88, 112, 0, 4));
        assertEquals(list(79, 150, -6, 2), move(c, 76, 150, 6, 0));
        assertEquals(list(97, 150, 6, 2), move(c, 100, 150, -6, 0));
    }

    @Test
    public void test13LandingPredictionFoldsOffWalls() {
        VolleyCanvas c = court();
        int[] b = ball(c);
        setBall(b, 170, 100, 10, 0);
        // Launched at 170 with speed 10, the landing folds off the right wall to 105. b[8] ends as
        // 7.
        assertEquals(352 - 240 - 7, c.predictLanding());
        assertEquals(7, b[8]);
        setBall(b, 50, 100, -20, 0);
        assertEquals(90 - 7, c.predictLanding());
    }

    @Test
    public void test14RectsTouchingAtEdgesOverlap() {
        VolleyCanvas c = court();
        // A shared edge counts as overlap, and a one-pixel gap does not, on both axes.
        assertTrue(c.rectsOverlap(0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(c.rectsOverlap(0, 0, 10, 10, 11, 0, 10, 10));
        assertTrue(c.rectsOverlap(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(c.rectsOverlap(0, 0, 10, 10, 0, 11, 10, 10));
    }

    @Test
    public void test15ResultMessageRowFollowsCharacterAndWin() {
        VolleyCanvas c = court();
        set(c, "state", 7);
        set(c, "frame", 30);
        // The result text depends on the player's character and on whether the score reached 12.
        // Frame 30 is set so that the message is drawn.
        players(c)[0][1] = 1;
        players(c)[0][7] = 12;
        assertEquals(list("哈哈，你们果然都不", "够看！"), text(c));
        players(c)[0][1] = 2;
        players(c)[0][7] = 5;
        assertEquals(list("赢了有什么了不起，", "拉拉队还是我的多。"), text(c));
    }

    @Test
    public void test16OptionsRecordIsOverwrittenNotAdded() throws Exception {
        VolleyCanvas c = fresh();
        c.saveData("SuperGirl");
        set(c, "smartAi", true);
        c.saveData("SuperGirl");
        RecordStore rs = RecordStore.openRecordStore("SuperGirl", false);
        // A second save replaces the record instead of adding one.
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
        assertEquals(true, get(new VolleyCanvas(midlet), "smartAi"));
    }

    /** Runs last: it destroys the MIDlet that the emulator started. */
    @Test
    public void test99QuitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        // Up from the title's entry 0 wraps to entry 3, and key 5 there sets quitRequested.
        hold(FullCanvas.KEY_UP_ARROW, () -> (Integer) get(started, "cursor") == 3);
        hold(Canvas.KEY_NUM5, () -> started.quitRequested);
        Thread loop = (Thread) field(SuperGirl.class, null, "gameThread");
        // The game thread ends by itself once quit is requested; the join gives it 20 s.
        loop.join(20000);
        assertFalse(loop.isAlive());
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Replays given values from nextInt, then random ones. */
    static class Script extends Random {
        private final int[] values;
        private int next;

        Script(int... values) {
            this.values = values;
        }

        /**
         * Only the no-argument nextInt is scripted. Random.nextInt(int) does not call it, so
         * bounded draws stay random.
         */
        public int nextInt() {
            return next < values.length ? values[next++] : super.nextInt();
        }
    }

    private static VolleyCanvas fresh() {
        try {
            // Deleting the store makes each canvas start from default options. The exception
            // thrown when no store exists yet is swallowed.
            RecordStore.deleteRecordStore("SuperGirl");
        } catch (Exception none) {
            // no options saved yet
        }
        return new VolleyCanvas(midlet);
    }

    private VolleyCanvas title(VolleyCanvas c) {
        // One press per splash brings a fresh canvas to the title menu.
        press(c, Canvas.KEY_NUM5);
        press(c, Canvas.KEY_NUM5);
        return c;
    }

    /** Starts a match with random characters and ticks through the countdown. */
    private VolleyCanvas rally(VolleyCanvas c) {
        title(c);
        // Key 5 starts a new match from the title and then accepts the first two picks. Their
        // values are whatever the canvas's random draws.
        for (int i = 0; i < 3; i++) {
            press(c, Canvas.KEY_NUM5);
        }
        waitFor(() -> state(c) == 8);
        tickUntil(c, () -> state(c) == 9);
        return c;
    }

    /** A canvas with both players on their baselines and the match images loaded. */
    private VolleyCanvas court() {
        VolleyCanvas c = fresh();
        // Skips the menus: the images and serve positions are set up directly, leaving the state
        // untouched.
        c.loadPlayerImages();
        c.resetServe();
        return c;
    }

    private List<Integer> move(VolleyCanvas c, int x, int y, int vx, int vy) {
        int[] b = ball(c);
        setBall(b, x, y, vx, vy);
        c.updateBall(screen);
        return list(b[0], b[1], b[4], b[5]);
    }

    private static void setBall(int[] b, int x, int y, int vx, int vy) {
        b[0] = x;
        b[1] = y;
        b[4] = vx;
        b[5] = vy;
    }

    /** The strings that one paint draws. */
    private List<String> text(VolleyCanvas c) {
        List<String> drawn = new ArrayList<String>();
        // The anonymous Graphics records each string and drops all other drawing.
        c.paint(new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(s);
            }
            public void drawImage(Image img, int x, int y, int anchor) {}
            public void drawRegion(Image i, int a, int b, int w, int h, int t, int x, int y, int n) {}
            public void setClip(int x, int y, int w, int h) {}
            public void setColor(int rgb) {}
            public void setFont(Font font) {}
            public void drawRect(int x, int y, int w, int h) {}
        });
        return drawn;
    }

    @SafeVarargs
    private static <T> List<T> list(T... values) {
        return java.util.Arrays.asList(values);
    }

    private void tickUntil(VolleyCanvas c, BooleanSupplier done) {
        // Gives up after 100 ticks and fails unless the condition holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            tick(c);
        }
        assertTrue(done.getAsBoolean());
    }

    private void tick(VolleyCanvas c) {
        c.handleInput();
        c.paint(screen);
    }

    /** A press held over one tick. */
    private void press(VolleyCanvas c, int key) {
        // The game sees the key as down for exactly one handleInput.
        c.keyPressed(key);
        tick(c);
        c.keyReleased(key);
    }

    /** Holds a key on the emulator's canvas until its game thread has acted on it. */
    private static void hold(int key, BooleanSupplier until) {
        // The emulator's thread ticks at its own pace, so the key stays down until the condition
        // shows that it was handled.
        started.keyPressed(key);
        waitFor(until);
        started.keyReleased(key);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 20 s, then fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static int state(VolleyCanvas c) {
        return (Integer) get(c, "state");
    }

    private static int[][] players(VolleyCanvas c) {
        return (int[][]) get(c, "playerStates");
    }

    private static int[] ball(VolleyCanvas c) {
        return (int[]) get(c, "ball");
    }

    private static Object get(VolleyCanvas c, String name) {
        return field(VolleyCanvas.class, c, name);
    }

    private static void set(VolleyCanvas c, String name, Object value) {
        try {
            reflect(VolleyCanvas.class, name).set(c, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Class<?> type, Object owner, String name) {
        try {
            return reflect(type, name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Field reflect(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that class itself, not inherited ones.
        // setAccessible lets private fields be read and written.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
