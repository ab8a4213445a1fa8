/*
 * Draws numbers digit by digit from a sprite sheet of equal cells, and plays a short combo
 * animation. drawNumber sets frameIndex to each digit, and drawFrame clips to one cell and shifts
 * the sheet so that cell lands at the target point. In mode 1, animate needs next (built by
 * initNext) to draw the large digits as they slide in. Mode 2 only runs its countdown.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 数字精灵类
 */
public final class DigitSprite {
	public Image image;
	public byte cellWidth, cellHeight, frameIndex;
	public final int columns;
	public int countdown, value;
	public DigitSprite next;
	public int mode;

	/**
	 * 基本构造器
	 * @param image 图像
	 * @param frameWidth 帧宽
	 * @param frameHeight 帧高
	 */
	public DigitSprite(Image image, byte frameWidth, byte frameHeight) {
		this.image = image;
		this.cellHeight = frameHeight;
		this.cellWidth = frameWidth;
		// Frames are read row by row across the sheet; columns is how many cells fit in one row of
		// the image.
		this.columns = image.getWidth() / frameWidth;
		this.mode = 0;
	}

	/**
	 * 参数构造器
	 * @param image 图像
	 * @param frameWidth 帧宽
	 * @param frameHeight 帧高
	 * @param number 数字
	 */
	public DigitSprite(Image image, byte frameWidth, byte frameHeight, int number, int id) {
		this.image = image;
		this.cellHeight = frameHeight;
		this.cellWidth = frameWidth;
		this.columns = image.getWidth() / frameWidth;
		this.value = number;
		this.mode = id;
		// Mode 1 counts down from 20 and mode 2 from 10; any other mode leaves countdown at 0.
		switch (this.mode) {
			case 1 :
				this.countdown = 20;
				break;
			case 2 :
				this.countdown = 10;
				break;
		}
	}

	public final void initNext() {
		this.next = new DigitSprite(GameScreen.comboNumBigImage, (byte) 60, (byte) 60, this.value, 1);
	}

	public final void animate(Graphics g, int x, int y) {
		switch (this.mode) {
			case 1 :
				this.countdown--;
				if (this.countdown < 0)
					this.countdown = 0;
				// Starting from 20, only the first two calls (countdown 19 and 18) take this
				// branch, while the 60-pixel digits of next slide left: the offset is 26-6=20 and
				// then 14.
				if (this.countdown > 17) {
					for (int i = 0; i < this.countdown / 2 + 1; i++)
						g.drawImage(GameScreen.comboImage, x, y, Graphics.LEFT | Graphics.TOP);
					this.next.drawNumber(g, x + GameScreen.comboImage.getWidth() + 3 + 26 - (20 - this.countdown) * 6, y, this.value);
					break;
				}
				// From countdown 17 down to 0 the label and the small digits rise 2 px per call,
				// up to 34 px at 0. The loop repeats the same draw countdown/2+1 times.
				for (int i = 0; i < this.countdown / 2 + 1; i++) {
					g.drawImage(GameScreen.comboImage, x, y - (17 - this.countdown) * 2, Graphics.LEFT | Graphics.TOP);
					drawNumber(g, x + GameScreen.comboImage.getWidth() + 3, y + 2 - (17 - this.countdown) * 2, this.value);
				}
				break;
			case 2 :
				this.countdown--;
				if (this.countdown < 0)
					this.countdown = 0;
				break;
		}
	}

	/**
	 * 绘制数字
	 * @param g
	 * @param x
	 * @param y
	 * @param number
	 */
	public final void drawNumber(Graphics g, int x, int y, int number) {
		// Counting by division gives 0 digits for 0, which is why zero takes the separate branch
		// below.
		int digitCount = 0;
		for (int temp = number; temp != 0; temp /= 10)
			digitCount++;
		int spacing = this.cellWidth;
		if (this.mode != 0) {
			// In any mode other than 0, digits are placed 10 px closer than the cell width, so
			// neighbouring cells overlap.
			spacing -= 10;
		}
		// Digits are drawn from right to left, starting at the last slot. For 305 with spacing 20
		// the calls draw 5 at x+40, then 0 at x+20, then 3 at x.
		int drawX = x + spacing * (digitCount - 1);
		int remainder = number;
		if (number != 0) {
			for (int i = 0; i < digitCount; i++) {
				this.frameIndex = (byte) (remainder % 10);
				drawFrame(g, drawX, y);
				remainder /= 10;
				drawX -= spacing;
			}
		} else {
			this.frameIndex = 0;
			drawFrame(g, x, y);
		}
	}

	/**
	 * 绘制
	 * @param g
	 * @param x
	 * @param y
	 */
	public final void drawFrame(Graphics g, int x, int y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		// The caller's clip is saved first and restored after, so that only this one cell of the
		// sheet shows.
		g.setClip(x, y, this.cellWidth, this.cellHeight);
		// With 5 columns and 20x20 cells, frame 7 is column 2, row 1, so the sheet is drawn at
		// (x-40, y-20).
		int imageX = x - (this.frameIndex % this.columns * this.cellWidth);
		int imageY = y - (this.frameIndex / this.columns * this.cellHeight);
		g.drawImage(this.image, imageX, imageY, 0);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
