/*
 * Drives the game through GameHarness key presses against a running server to check the account
 * flow: registering, logging in and having the account remembered, asking for a forgotten
 * password, the server list, and creating, deleting and selecting characters before entering the
 * map. boot runs once to start the game and answer the sound question, and onTheTitle backs out of
 * whatever the previous test left open, so each test begins on the title menu with no panel.
 * registered posts request 1001 straight to the server so an account exists without typing it,
 * while title, loginField and logIn combine presses with reflection. Replies come back later, so
 * the tests wait on the shared game and GameState with until and a timeout.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;
import static unnamed.WorldTest.dialogText;
import static unnamed.WorldTest.quickType;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The account jobs: register, log in (remembered), forgotten password, server list, characters
 * (create, list, delete, select) and entering the world. Each test starts on the title menu.
 */
public class AccountTest {
    /**
     * Runs once for the whole class; the sound question is the first screen the game shows, and
     * fire answers it so the title flow can start.
     */
    @BeforeClass
    public static void boot() throws Exception {
        start();
        until("the sound question", 8000, () -> panel() instanceof SoundConfirmScreen);
        press(FIRE);
    }

    @Before
    public void onTheTitle() throws Exception {
        // At most six backing-out steps: an open dialog is confirmed with fire, any other panel is
        // left with the right soft key, and each step waits until GameState.mainScreen is null,
        // which these tests take as the sign that no request is still pending.
        for (int i = 0; i < 6 && (panel() != null || game.dialog != null); i++) {
            press(game.dialog != null ? FIRE : RIGHT_SOFT);
            until("the reply", 5000, () -> GameState.mainScreen == null);
        }
        // If six steps were not enough to reach mode 1 with no panel, the test fails here rather
        // than partway through its own steps.
        assertEquals("the title menu", 1, GameState.getMode());
        assertNull(panel());
    }

    /** Picks a title menu entry: 0 LOGIN, 1 REGISTER. */
    static void title(int index) throws Exception {
        // The current selection is read from GameScreen.selectedIndex by reflection, and the
        // cursor moves by the difference, so the pick works whatever entry was left selected; for
        // example, from 1 to index 0 it presses UP once.
        java.lang.reflect.Field f = GameScreen.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        int at = (Byte) f.get(game);
        press(at < index ? DOWN : UP, Math.abs(index - at));
        press(FIRE);
    }

    /** Registers an account on the stand-in directly (another phone did it). */
    static void registered(String login, String password) throws Exception {
        // Goes through WorldTest.post instead of the register screen, so the account exists before
        // the test touches any screen.
        WorldTest.post(1001, out -> {
            out.writeUTF(login);
            out.writeUTF(password);
            out.writeUTF("");
            out.writeUTF("a@b");
        });
    }

    /**
     * Reads the named field of the current panel by reflection, so the panel must be a LoginScreen
     * when this is called.
     */
    static Object loginField(String name) throws Exception {
        java.lang.reflect.Field f = LoginScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel());
    }

    /** Clears the focused login field (fire deletes one letter there). */
    static void clearLoginField() throws Exception {
        TextEditor input = (TextEditor) loginField("input");
        // Fire removes one letter, so pressing it once per character empties the field, including
        // whatever the remembered account filled in.
        for (int n = input.getText().length(); n > 0; n--) {
            press(FIRE);
        }
        assertEquals("", input.getText());
    }

    /**
     * Focus ends on SUBMIT after the two DOWN presses. No reply is awaited here, so callers wait
     * for the screen or dialog they expect.
     */
    static void logIn(String login, String password) throws Exception {
        title(0);
        assertTrue(panel() instanceof LoginScreen);
        clearLoginField();
        quickType(login);
        press(DOWN);
        clearLoginField();
        quickType(password);
        press(DOWN);
        press(FIRE);                                   // SUBMIT
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void registerChecksItsFieldsThenShowsTheBulletinAndTheServers() throws Exception {
        title(1);
        assertTrue(panel() instanceof RegisterScreen);
        // The check runs on the phone before any request, so the dialog is already there without
        // waiting.
        press(FIRE);                                   // REGISTER with nothing typed
        assertEquals("SORRY, PLEASE INPUT THE CORRECT LOGIN NAME: THE LOGIN NAME IS A REQUIRED FIELD.", dialogText());
        press(FIRE);
        quickType("jagd");
        press(DOWN);
        quickType("pagt");
        press(DOWN);
        quickType("pagd");
        press(FIRE);
        // The third field differs from the second, and the expected text is built by GameText with
        // code 3, so the test follows the game's own wording.
        assertEquals(GameText.fieldValidationMessage("PASSWORD:", 0, 0, (byte) 3), dialogText());
        press(FIRE);
        // Turns "pagd" into "pag"; typing "t" then makes the third field equal the second.
        press(RIGHT_SOFT);                             // CLEAR the last letter
        quickType("t");
        press(DOWN, 2);
        quickType("j@a");
        // Set only around the REGISTER press and cleared in finally, so the bulletin text cannot
        // carry over into other tests even when the wait fails.
        System.setProperty("stub.bulletin", "THE SERVERS RESTART AT NOON.");
        try {
            press(FIRE);
            until("the bulletin", 5000, () -> panel() instanceof BulletinScreen);
        } finally {
            System.clearProperty("stub.bulletin");
        }
        // The bulletin text is held in GameState.playerName while BulletinScreen shows it.
        assertEquals("THE SERVERS RESTART AT NOON.", GameState.playerName);
        press(FIRE);
        assertTrue(panel() instanceof ServerListScreen);
        assertEquals("STAND-IN", ((ListEntry) GameState.itemList.elementAt(0)).title);
    }

    @Test
    public void aTakenLoginNameGetsTheServersAnswer() throws Exception {
        // Because the post already registered "mdgt", registering the same login from the form is
        // refused by the server; the refusal arrives as a dialog and RegisterScreen stays open.
        registered("mdgt", "pagt");
        title(1);
        quickType("mdgt");
        press(DOWN);
        quickType("pagt");
        press(DOWN);
        quickType("pagt");
        press(DOWN, 2);
        quickType("m@d");
        press(FIRE);
        until("the answer", 5000, () -> game.dialog instanceof PopupDialog);
        assertEquals("THAT LOGIN NAME IS ALREADY TAKEN.", dialogText());
        assertTrue(panel() instanceof RegisterScreen);
    }

    @Test
    public void loginRefusesAWrongPasswordAndRemembersTheAccount() throws Exception {
        registered("tapd", "pagt");
        logIn("tapd", "pagm");
        until("the answer", 5000, () -> game.dialog instanceof PopupDialog);
        // "pagm" is not the registered password, so the server's refusal shows errorMessage code
        // 4.
        assertEquals(GameText.errorMessage((byte) 4), dialogText());
        press(FIRE);
        // After logIn the focus is on SUBMIT, so UP goes back to the password field to retype it.
        press(UP);
        clearLoginField();
        quickType("pagt");
        press(DOWN);
        press(FIRE);
        until("the server list", 5000, () -> panel() instanceof ServerListScreen);
        press(RIGHT_SOFT);
        GameState.profile = null;                      // as after starting the game again
        title(0);
        // The profile was just dropped, so the login form must be filling both fields from the
        // account remembered at the successful login.
        String[] values = (String[]) loginField("values");
        assertEquals("tapd", values[0]);
        assertEquals("pagt", values[1]);
        // Two DOWN presses pass the untouched fields and reach SUBMIT, logging in with the
        // remembered values.
        press(DOWN, 2);
        press(FIRE);
        until("the server list", 5000, () -> panel() instanceof ServerListScreen);
        // The server refuses the character list (status 2, as for an account it does not know):
        // the profile is dropped, so the list closes to the title menu.
        GameState.profile.level = -1;
        press(FIRE);
        until("the answer", 5000, () -> game.dialog instanceof PopupDialog);
        // errorMessage(-1) is the text for that refusal; once it is confirmed, the server list is
        // gone and mode is back to 1.
        assertEquals(GameText.errorMessage((byte) -1), dialogText());
        press(FIRE);
        assertNull("the server list is closed", panel());
        assertEquals("the title menu", 1, GameState.getMode());
    }

    @Test
    public void aForgottenPasswordGetsTheServersAnswer() throws Exception {
        registered("gadt", "pagt");
        title(0);
        clearLoginField();
        // "gadm" is not a registered login, so the first request gets the unknown-name answer.
        quickType("gadm");
        press(DOWN, 4);                                // I FORGET MY PASSWORD
        press(FIRE);
        until("the answer", 5000, () -> game.dialog instanceof PopupDialog);
        assertEquals("THAT USERNAME DOESN'T EXIST, PLEASE INPUT AGAIN.", dialogText());
        press(FIRE);
        // UP four times returns to the login field, where fire deletes the "m" and "t" makes it
        // "gadt", the registered login.
        press(UP, 4);
        press(FIRE);                                   // delete the last letter
        quickType("t");
        press(DOWN, 4);
        press(FIRE);
        until("the answer", 5000, () -> game.dialog instanceof PopupDialog);
        assertEquals("THIS TEST SERVER SENDS NO MAIL. YOUR PASSWORD IS: pagt", dialogText());
    }

    @Test
    public void charactersAreCreatedListedDeletedAndOneEntersTheWorld() throws Exception {
        registered("jmpt", "pagt");
        logIn("jmpt", "pagt");
        until("the server list", 5000, () -> panel() instanceof ServerListScreen);
        press(FIRE);
        until("the character list", 5000, () -> panel() instanceof CharacterSelectScreen && game.dialog == null);
        // A new account has no characters, so the focused slot is empty and fire on it opens
        // creation.
        assertTrue(GameState.listB == null || GameState.listB.isEmpty());
        press(FIRE);                                   // an empty slot: create
        until("the create screen", 5000, () -> panel() instanceof MainMenu && game.dialog == null);
        // Three DOWN presses reach the nickname field; with it empty, the validation message uses
        // code 0 and no request is sent.
        press(DOWN, 3);
        press(FIRE);                                   // no nickname
        assertEquals(GameText.fieldValidationMessage("NICKNAME:", 0, 0, (byte) 0), dialogText());
        press(FIRE);
        quickType("jag");
        press(FIRE);
        until("the new character listed", 5000, () -> panel() instanceof CharacterSelectScreen && game.dialog == null);
        assertEquals(1, GameState.listB.size());
        // RIGHT moves from the new character to the next, empty slot.
        press(RIGHT);
        press(FIRE);
        until("the create screen", 5000, () -> panel() instanceof MainMenu && game.dialog == null);
        press(DOWN, 3);
        quickType("jag");                              // taken
        press(FIRE);
        until("the answer", 5000, () -> game.dialog instanceof PopupDialog);
        // "jag" already exists, so the server answers with errorMessage code 1 and the create
        // screen stays open.
        assertEquals(GameText.errorMessage((byte) 1), dialogText());
        press(FIRE);
        press(RIGHT_SOFT, 3);                          // delete the nickname
        quickType("mad");
        press(FIRE);
        until("the second character listed", 5000, () -> panel() instanceof CharacterSelectScreen && game.dialog == null);
        assertEquals(2, GameState.listB.size());
        // The second character goes to index 1, after "jag".
        assertEquals("mad", ((HighScoreEntry) GameState.listB.elementAt(1)).playerName);

        // Fire is pressed on the first slot, "jag"; entry 1 of its menu asks with confirmPrompt
        // code 4 before deleting.
        press(FIRE);                                   // "jag": MENU
        WorldTest.choose(1);                           // DELETE
        assertEquals(GameText.confirmPrompt((byte) 4), dialogText());
        press(FIRE);                                   // YES
        until("the deletion", 5000, () -> GameState.listB.size() == 1 && game.dialog == null);
        assertEquals("mad", ((HighScoreEntry) GameState.listB.elementAt(0)).playerName);
        // Leaving and reopening fetches the list from the server again, so a size of 1 shows the
        // server kept the deletion, not only the local vector.
        press(RIGHT_SOFT);                             // back to the server list: the list comes again
        press(FIRE);
        until("the character list", 5000, () -> panel() instanceof CharacterSelectScreen && game.dialog == null);
        assertEquals("the deleted character stays gone", 1, GameState.listB.size());

        press(FIRE);
        WorldTest.choose(0);                           // SELECT
        // With the story option on, SELECT shows StoryIntro; fire there leaves it and enters the
        // game through CharacterSelectScreen, and WorldTest.onMap waits for the map.
        until("the story", 3000, () -> panel() instanceof StoryIntro);
        press(FIRE);
        WorldTest.onMap(10000);
        // Node, grid width and hero x are the values the server sends for the entered map.
        assertEquals("MEADOW", game.session.selectedNode.label);
        assertEquals("mad", GameState.profile.name);
        assertEquals(40, MapRenderer.getGrid().width);
        assertEquals(20, game.session.mainEntity.getPosition().x);

        WorldTest.menu(10);                            // SETTINGS
        WorldTest.choose(3);                           // CHANGE CHARACTER (9003)
        // Fire answers yes to the change-character confirmation.
        press(FIRE);
        until("the character list", 5000, () -> panel() instanceof CharacterSelectScreen && game.dialog == null);
        press(RIGHT_SOFT);                             // BACK: the server list is fetched again (1013)
        until("the server list", 5000, () -> panel() instanceof ServerListScreen && game.dialog == null);
        // The server list was fetched again, and it holds its single entry.
        assertEquals(1, GameState.itemList.size());
    }
}
