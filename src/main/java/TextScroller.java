import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 滚动文字框：文字放不下时在框内向左滚动
 */
public final class TextScroller {
	private final Graphics g;
	private final Font font;
	private final int boxX, boxY, boxWidth, boxHeight, startX, startY, step, interval;
	private String text;
	private int textX, ticks;

	/**
	 * layout is {x, y, width, height, textX, textY, step, interval}: the box, where the text
	 * starts, and how many pixels it moves left every interval frames.
	 */
	public TextScroller(Graphics g, String text, int[] layout, Font font) {
		this.g = g;
		this.font = font;
		this.boxX = layout[0];
		this.boxY = layout[1];
		this.boxWidth = layout[2];
		this.boxHeight = layout[3];
		this.startX = layout[4];
		this.startY = layout[5];
		this.step = layout[6];
		this.interval = layout[7];
		setText(text);
	}

	public final void setText(String text) {
		this.text = text;
		this.textX = this.startX;
		this.ticks = 0;
	}

	/**
	 * A text that runs past the right edge of the box moves left; once it has left the box it
	 * comes back in from the right edge.
	 */
	public final void draw() {
		this.g.setClip(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
		this.g.setFont(this.font);
		this.g.drawString(this.text, this.textX, this.startY, Graphics.LEFT | Graphics.TOP);
		int width = this.font.stringWidth(this.text);
		if (this.startX + width > this.boxX + this.boxWidth && ++this.ticks % this.interval == 0) {
			this.textX -= this.step;
			if (this.textX + width < this.boxX)
				this.textX = this.boxX + this.boxWidth;
		}
	}
}
