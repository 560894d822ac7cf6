/*
 * Popup that shows a wrapped message and a countdown while waiting for an invite reply. kind picks
 * the timeout and, on CLEAR, the cancel request: 3030 for kind 1, 4003 for kind 2. The countdown
 * is recomputed from startTime on each draw; reaching zero only changes the text to "0 Seconds".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * WaitingAlert - 等待弹窗
 * 发送请求后显示倒计时，等待响应；按 CLEAR 键取消。
 */
public final class WaitingAlert extends Popup {

    /**
     * Returns true for every key, so no key reaches the screen beneath while this popup is
     * handled.
     */
    public final boolean handleKey(int key) {
        // 按 CLEAR 键取消等待
        if (FontRegistry.isClearKey(key)) {
            dismiss();
        }
        return true;
    }

    public final void handleResult(HttpRequestTask event, byte type) { }

    private void dismiss() {
        // The screen's dialog is cleared only if it is still a WaitingAlert, so a newer dialog of
        // another type stays open.
        if (screen.dialog != null && screen.dialog instanceof WaitingAlert) {
            screen.dialog = null;
        }
        message = null;

        // 根据类型取消请求
        switch (kind) {
            case 1:
                // Before sending the cancel request, GameState.saveVersion is reset to 0; any
                // other kind sends no request.
                GameState.saveVersion = 0;
                screen.requestServer((byte) 0, false, false, (short) 3030, GameState.pendingText);
                break;
            case 2:
                GameState.saveVersion = 0;
                screen.requestServer((byte) 0, false, false, (short) 4003, GameState.pendingText);
                break;
        }
    }

    public final void draw(Graphics g) {
        // 绘制背景
        int boxH = 20 + FontRegistry.fontDim.wrap(message, 200).length * (FontRegistry.fontDim.ascent + FontRegistry.fontDim.leading) + (5 + FontRegistry.fontTitle.ascent);
        // Centres the box vertically on a 320-pixel-high area.
        int boxY = (320 - boxH) / 2;
        int[] pal = {0x2F241C, 0x5E5242, 0x594A38, 0x2F241C, 0x3A3125, 0x3A3125};
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, pal, 0x43382A, 20, boxY, 200, boxH);

        // 消息文本
        int textY = boxY + 10;
        FontRegistry.fontDim.drawWrapped(g, message, (240 - 200) / 2 + 10, textY, 200 - 20, 0x4);

        // 倒计时文字
        int countdownY = boxY + boxH - (10 + FontRegistry.fontTitle.ascent);
        // Seconds left are the timeout minus whole elapsed seconds. For example, a 30-second
        // timeout after 12.5 seconds gives 30 - 12 = 18.
        int remaining = (int)(timeoutSeconds - (System.currentTimeMillis() - startTime) / 1000L);

        // Whole minutes are used only when 60 or more seconds remain: 90 shows "1 Minutes", and 59
        // shows "59 Seconds".
        String text = remaining / 60 + " Minutes";
        if (remaining <= 0) {
            text = "0 Seconds";
        } else if (remaining < 60) {
            text = remaining + " Seconds";
        }
        FontRegistry.fontTitle.drawText(g, text, 240 / 2, countdownY, 0x1);

        screen.paintSoftKeys(g, null, "CANCEL", true);
    }

    /**
     * Read by dismiss to choose the cancel request.
     */
    private byte kind;             // 1 或 2，决定取消时发送的请求
    private int timeoutSeconds;    // 超时秒数
    private String message;        // 消息文本
    private long startTime;

    /**
     * The timeout and message are set for kinds 1 and 2 only; the countdown starts when the popup
     * is created.
     */
    public WaitingAlert(GameScreen screen, byte kind) {
        super(screen);
        this.kind = kind;
        System.out.println("-----Notify: Create WaitingAlert-----");
        switch (kind) {
            case 1:
                timeoutSeconds = 0x1E; // 30 秒
                message = "INVITE HAS SENT, PLEASE WAITING FOR RESPONSE.";
                break;
            case 2:
                timeoutSeconds = 0x1E;
                message = "INVITE HAS SENT, PLEASE WAITING FOR RESPONSE.";
                break;
        }
        startTime = System.currentTimeMillis();
    }

    /**
     * Reports the popup as non-blocking.
     */
    public final boolean isBlocking() { return false; }
}
