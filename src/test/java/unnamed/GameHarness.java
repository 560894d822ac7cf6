package unnamed;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Runs the game as a player would, in this JVM: the game-server stand-in on a free local port,
 * MicroEmulator without a window (the MIDlet on the system class loader, record stores in memory),
 * and lq.game.GameMidlet started through it. Frames are painted into an off-screen image, keys go
 * to GameScreen.keyPressed/keyReleased. Surefire gives every test class its own JVM.
 */
public final class GameHarness {
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private static final String[] MULTI_TAP = {" 0", ".,'?!\"1-()@/:_;", "abc2ABC", "def3DEF", "ghi4GHI", "jkl5JKL", "mno6MNO", "pqrs7PQRS", "tuv8TUV", "wxyz9WXYZ"};

    public static GameScreen game;
    /** The last address the game asked the phone to open while it was still the running MIDlet. */
    public static String requested;
    private static Image frame;

    private GameHarness() {
    }

    public static void start() throws Exception {
        if (game != null) {
            return;
        }
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        Class.forName("GameServerStub").getMethod("main", String[].class).invoke(null, (Object) new String[]{String.valueOf(port)});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("java.awt.headless", "true");

        // The harness is the only painter: MicroEmulator's repaint requests are dropped, so the
        // game advances one frame per frame() call and never from two threads at once.
        final DisplayComponent displayComponent = new NoUiDisplayComponent() {
            public void repaintRequest(int x, int y, int width, int height) {
            }
        };
        final InputMethod inputMethod = new J2SEInputMethod();
        final FontManager fontManager = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return GameHarness.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requested = MIDletBridge.getCurrentMIDlet() == game.game ? url : null;
                return false;
            }
        };
        Common common = new Common(context);
        List params = new ArrayList();
        params.add("--usesystemclassloader");
        params.add("--rms");
        params.add("memory");
        params.add("--resizableDevice");
        params.add("240");
        params.add("320");
        params.add("lq.game.GameMidlet");
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        long end = System.currentTimeMillis() + 20000;
        while (game == null && System.currentTimeMillis() < end) {
            if (MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScreen) {
                game = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
            Thread.sleep(50);
        }
        if (game == null) {
            throw new IllegalStateException("the MIDlet did not show GameScreen");
        }
        frame = Image.createImage(240, 320);
    }

    /** Paints one frame, as the device would; the game advances its states while painting. */
    public static void frame() throws InterruptedException {
        Graphics g = frame.getGraphics();
        synchronized (game) {
            game.paint(g);
        }
        Thread.sleep(20);
    }

    public static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Paints frames until the condition holds; fails after the timeout. */
    public static void until(String what, long timeoutMs, Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            frame();
        }
    }

    public static void press(int key) throws InterruptedException {
        synchronized (game) {
            game.keyPressed(key);
            game.keyReleased(key);
        }
        frames(2);
    }

    public static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Types text into the focused TextEditor with multi-tap, as on a phone keypad. */
    public static void type(String text) throws InterruptedException {
        int lastDigit = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            for (int digit = 0; digit < MULTI_TAP.length; digit++) {
                int index = MULTI_TAP[digit].indexOf(c);
                if (index >= 0) {
                    if (digit == lastDigit) {
                        Thread.sleep(1100);
                    }
                    press('0' + digit, index + 1);
                    lastDigit = digit;
                    break;
                }
            }
        }
        Thread.sleep(1100);
    }

    /** The pixels of the last painted frame. */
    public static int[] pixels() {
        int[] rgb = new int[240 * 320];
        frame.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    /** Holds a key down for some frames, then lets it go. */
    public static void hold(int key, int frameCount) throws InterruptedException {
        synchronized (game) {
            game.keyPressed(key);
        }
        frames(frameCount);
        synchronized (game) {
            game.keyReleased(key);
        }
        frames(2);
    }

    /** Writes the last painted frame to a PNG file, to look at what the player sees. */
    public static void save(String file) throws java.io.IOException {
        int[] rgb = pixels();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 240, 320, rgb, 0, 240);
        javax.imageio.ImageIO.write(image, "png", new java.io.File(file));
    }

    /** From the start: answers the sound question, fills the REGISTER form of the title menu and sends it. */
    public static void register(String login, String password) throws InterruptedException {
        until("the sound question", 8000, () -> panel() instanceof SoundConfirmScreen);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        until("the register screen", 3000, () -> panel() instanceof RegisterScreen);
        String[] fields = {login, password, password, "123", "a@b"};
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                press(DOWN);
            }
            type(fields[i]);
        }
        press(FIRE);
    }

    /**
     * From the server list: creates a character in the first empty slot (the nickname takes only
     * letters of keys 3, 7 and 9, as 2/4/6/8/5 move the rows), selects it and stands on the map.
     */
    public static void createAndEnter(String nick) throws InterruptedException {
        until("the server list", 8000, () -> panel() instanceof ServerListScreen);
        press(FIRE);
        until("the character list", 8000, () -> panel() instanceof CharacterSelectScreen);
        press(FIRE);
        until("the creation screen", 8000, () -> panel() instanceof MainMenu);
        press(DOWN, 3);
        type(nick);
        press(FIRE);
        until("the character list again", 8000, () -> panel() instanceof CharacterSelectScreen);
        press(FIRE);
        until("the character menu", 4000, () -> game.menu != null);
        press(FIRE);
        until("the story intro", 8000, () -> panel() instanceof StoryIntro);
        press(FIRE);
        until("the map", 15000, () -> GameState.getMode() == 2 && game.state == 2);
    }

    public static Screen panel() {
        return game.panel;
    }
}
