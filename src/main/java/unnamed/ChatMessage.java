/*
 * Plain record for one chat line, queued per channel by ChatMessageQueue.
 */
package unnamed;

public final class ChatMessage {
   public boolean read;
   public byte type;
   public int senderId;
   public String senderName;
   public int channel;
   public String targetName;
   public String text;
}
