package unnamed;

import javax.microedition.lcdui.Graphics;

// Single line of text that scrolls horizontally when it is too wide
public final class ScrollingText {
	private BitmapFont font;
	private String text; // Text to display
	private int scrollOffset; // Scrolling offset
	private int textWidth; // Width of the text
	private long pauseStartTime; // Time when scrolling pause started

	public ScrollingText(BitmapFont font, String text, int width, int height) {
		this.font = font;
		this.text = text;
		// Width is measured once; text must not be null.
		this.textWidth = font.measureText(text.toCharArray());
	}

	// Draw scrolling text within the specified width
	public final boolean drawScrolling(Graphics graphics, int x, int y, int width) {
		boolean complete = false; // Text has finished scrolling

		if (this.textWidth <= width) {
			this.font.drawText(graphics, this.text, x, y, 4);
			complete = true;
		} else {
			// Each scroll cycle starts with a 2 second pause before moving.
			if (this.pauseStartTime == 0L) this.pauseStartTime = System.currentTimeMillis();
			this.font.drawTextClipped(graphics, this.text, x + this.scrollOffset, y, x, width, 4);

			if (System.currentTimeMillis() - this.pauseStartTime >= 2000L) {
				// Moves 2 pixels per draw call, so speed follows the paint rate.
				this.scrollOffset -= 2;
			}

			// Once fully off the left edge it resets and pauses again; returns true then, or
			// always when the text fits.
			if (this.scrollOffset < -this.textWidth) {
				this.scrollOffset = 0;
				this.pauseStartTime = 0L;
				complete = true;
			}
		}
		return complete;
	}
}
