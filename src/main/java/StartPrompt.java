import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 启动时询问是否开启声音
 */
public final class StartPrompt extends Canvas {
	/** True until the player answers; GameScreen's constructor spins on it. */
	public static volatile boolean waiting = true;
	public static boolean musicDefault = false;

	public StartPrompt(LLK_MIDlet midlet, GameScreen screen) {
		setFullScreenMode(true);
		Display.getDisplay(midlet).setCurrent(this);
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.drawString("是否开启声音？", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
		g.drawString("是", 2, getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("否", getWidth() - 2, getHeight() - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * The left soft key (-6 or 21) turns the music on and the right one (-7 or 22) off; either
	 * ends the wait.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == 21) {
			musicDefault = true;
			waiting = false;
		} else if (keyCode == -7 || keyCode == 22) {
			musicDefault = false;
			waiting = false;
		}
	}
}
