/*
 * Keeps four static, bounded chat histories, one each for world, private, team and guild (channels
 * 0 to 3), plus an unread flag per channel. addMessage appends to a channel's vector, drops the
 * oldest entry once the vector is full, and raises that channel's flag. markChannelRead lowers the
 * flag and reports the count. pollChatLines hands out one unread message per call, checking the
 * channels in fixed order. getMessage reads a message by position, and all of this state is shared
 * by every caller.
 */
package unnamed;

import java.util.Vector;

public final class ChatMessageQueue {
  /**
   * One byte per channel: addMessage sets it to 1 and markChannelRead resets it to 0.
   */
  public static byte[] channelUnread = new byte[4];
  /**
   * Created with capacity 10, which addMessage treats as the history limit.
   */
  public static Vector worldMessages = new Vector(10);
  public static Vector privateMessages = new Vector(10);
  public static Vector teamMessages = new Vector(10);
  public static Vector guildMessages = new Vector(10);

  /**
   * Channel -1 or a null message is ignored, and channels outside 0..3 reach the default case and
   * do nothing. When a history is full, removeElementAt(0) evicts the oldest entry before the
   * append, so an eleventh world message drops the first and the size stays at 10.
   */
  public static void addMessage(byte channel, ChatMessage message) {
    if (channel != -1 && message != null) {
      switch (channel) {
        case 0:
          channelUnread[0] = 1;
          if (worldMessages.size() < worldMessages.capacity()) {
            worldMessages.addElement(message);
            return;
          }

          worldMessages.removeElementAt(0);
          worldMessages.addElement(message);
          return;
        case 1:
          channelUnread[1] = 1;
          if (privateMessages.size() < privateMessages.capacity()) {
            privateMessages.addElement(message);
            return;
          }

          privateMessages.removeElementAt(0);
          privateMessages.addElement(message);
          return;
        case 2:
          channelUnread[2] = 1;
          if (teamMessages.size() < teamMessages.capacity()) {
            teamMessages.addElement(message);
            return;
          }

          teamMessages.removeElementAt(0);
          teamMessages.addElement(message);
          return;
        case 3:
          channelUnread[3] = 1;
          if (guildMessages.size() < worldMessages.capacity()) {
            guildMessages.addElement(message);
            return;
          }

          guildMessages.removeElementAt(0);
          guildMessages.addElement(message);
        default:
      }
    }
  }

  /**
   * Returns the channel's current message count. An unknown channel returns 0 and leaves
   * channelUnread untouched.
   */
  public static int markChannelRead(byte channel) {
    switch (channel) {
      case 0:
        channelUnread[0] = 0;
        return worldMessages.size();
      case 1:
        channelUnread[1] = 0;
        return privateMessages.size();
      case 2:
        channelUnread[2] = 0;
        return teamMessages.size();
      case 3:
        channelUnread[3] = 0;
        return guildMessages.size();
      default:
        return 0;
    }
  }

  /**
   * Returns the first unread message found as a tag, a sender line, the text and a kind. If
   * nothing qualifies, all four slots stay null.
   */
  public static String[] pollChatLines() {
    String[] lines = new String[4];

    int index;
    ChatMessage message;
    for(index = 0; index < worldMessages.size(); ++index) {
      if (!(message = (ChatMessage)worldMessages.elementAt(index)).read) {
        // The message is marked read before the unlock check. Messages in a channel whose
        // ToggleFlags slot is locked are therefore consumed silently and never returned later.
        message.read = true;
        if (ToggleFlags.slotsUnlocked[2]) {
          lines[0] = "[WORLD]";
          lines[1] = message.senderName + ":";
          lines[2] = message.text;
          // The kind slot is "0" when senderId is -1 and "1" otherwise.
          if (message.senderId == -1) {
            lines[3] = "0";
          } else {
            lines[3] = "1";
          }

          return lines;
        }
      }
    }

    for(index = 0; index < privateMessages.size(); ++index) {
      if (!(message = (ChatMessage)privateMessages.elementAt(index)).read) {
        message.read = true;
        if (ToggleFlags.slotsUnlocked[3]) {
          // A sender id equal to GameState.profile.score marks a message the player sent, shown as
          // "You tell ..." with kind "2".
          if (message.senderId == GameState.profile.score) {
            lines[0] = "[PRIVATE]";
            lines[1] = "You tell " + message.targetName + ":";
            lines[2] = message.text;
            lines[3] = "2";
          } else {
            lines[0] = "[PRIVATE]";
            lines[1] = message.senderName + " tell you:";
            lines[2] = message.text;
            lines[3] = "1";
          }

          return lines;
        }
      }
    }

    for(index = 0; index < teamMessages.size(); ++index) {
      if (!(message = (ChatMessage)teamMessages.elementAt(index)).read) {
        message.read = true;
        if (ToggleFlags.slotsUnlocked[4]) {
          lines[0] = "[TEAM]";
          lines[1] = message.senderName + ":";
          lines[2] = message.text;
          if (message.senderId == -1) {
            lines[3] = "0";
          } else {
            lines[3] = "1";
          }

          return lines;
        }
      }
    }

    for(index = 0; index < guildMessages.size(); ++index) {
      if (!(message = (ChatMessage)guildMessages.elementAt(index)).read) {
        message.read = true;
        if (ToggleFlags.slotsUnlocked[5]) {
          lines[0] = "[GUILD]";
          lines[1] = message.senderName + ":";
          lines[2] = message.text;
          if (message.senderId == -1) {
            lines[3] = "0";
          } else {
            lines[3] = "1";
          }

          return lines;
        }
      }
    }

    return lines;
  }

  /**
   * An index at or past the channel's size gives null, and so does an unknown channel. A negative
   * index reaches elementAt, which throws ArrayIndexOutOfBoundsException.
   */
  public static ChatMessage getMessage(byte channel, int index) {
    switch (channel) {
      case 0:
        return getWorldMessage(index);
      case 1:
        return getPrivateMessage(index);
      case 2:
        return getTeamMessage(index);
      case 3:
        return getGuildMessage(index);
      default:
        return null;
    }
  }

  private static ChatMessage getWorldMessage(int index) {
    if (index >= worldMessages.size()) {
      return null;
    } else {
      return (ChatMessage)worldMessages.elementAt(index);
    }
  }

  private static ChatMessage getPrivateMessage(int index) {
    if (index >= privateMessages.size()) {
      return null;
    } else {
      return (ChatMessage)privateMessages.elementAt(index);
    }
  }

  private static ChatMessage getTeamMessage(int index) {
    if (index >= teamMessages.size()) {
      return null;
    } else {
      return (ChatMessage)teamMessages.elementAt(index);
    }
  }

  private static ChatMessage getGuildMessage(int index) {
    if (index >= guildMessages.size()) {
      return null;
    } else {
      return (ChatMessage)guildMessages.elementAt(index);
    }
  }
}
