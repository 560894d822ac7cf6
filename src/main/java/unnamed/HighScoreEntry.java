package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One row of a player list: a character slot, a friend, a party or guild member, a search result.
 * score holds the player's id, playerName the name.
 */
public class HighScoreEntry {
    /**
     * No constructor is declared, so every field starts as zero, null or false until a reader
     * fills it.
     */
    public int score;
    public String playerName;
    public byte rank;
    public byte wave;
    public byte lives;
    public byte difficulty;
    public Image icon;
    public String comment;
    public byte kind;
    public boolean unlocked;
    public boolean hidden;
}
