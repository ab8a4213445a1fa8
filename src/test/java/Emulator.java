import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts LLK_MIDlet once per test JVM in MicroEmulator's headless mode, answers the sound
 * question with the left soft key and stops the game loop, so that a test drives GameScreen
 * frame by frame with the key codes a phone sends.
 */
final class Emulator {
	static StartPrompt prompt;
	static GameScreen screen;
	private static Graphics g;

	static synchronized void start() throws Exception {
		if (LLK_MIDlet.gameScreen != null)
			return;
		System.setProperty("java.awt.headless", "true");
		Thread host = new Thread() {
			public void run() {
				Headless.main(new String[] {"--appclassloader", "system", "--device",
						"org/microemu/device/large/device.xml", "LLK_MIDlet"});
			}
		};
		host.setDaemon(true);
		host.start();
		while (!(current() instanceof StartPrompt))
			Thread.sleep(10);
		prompt = (StartPrompt) current();
		prompt.keyPressed(-6);
		while (LLK_MIDlet.gameScreen == null)
			Thread.sleep(10);
		screen = LLK_MIDlet.gameScreen;
		stopLoop(screen);
		g = Image.createImage(240, 320).getGraphics();
	}

	static Displayable current() {
		return LLK_MIDlet.midlet == null ? null : Display.getDisplay(LLK_MIDlet.midlet).getCurrent();
	}

	/** The current screen once it is d, or after two seconds; setCurrent may take effect later. */
	static Displayable shown(Displayable d) throws InterruptedException {
		for (int i = 0; i < 200 && current() != d; i++)
			Thread.sleep(10);
		return current();
	}

	static void stopLoop(GameScreen s) throws InterruptedException {
		while (s.gameThread == null)
			Thread.sleep(10);
		GameScreen.runningThread = null;
		s.gameThread.join();
	}

	/** A new GameScreen, as startApp builds it, with the shared static state of a fresh start. */
	static GameScreen fresh() throws Exception {
		start();
		GameScreen.scoreTotal = 0;
		GameScreen.hasStarted = false;
		GameScreen.freePurchase = false;
		GameScreen.menuSelected = 0;
		GameScreen.exitConfirm = 0;
		GameScreen.returnConfirm = 0;
		GameScreen.purchaseResult = 0;
		GameScreen.lastKey = -1;
		for (int i = 0; i < GameScreen.keyPressedState.length; i++) {
			GameScreen.keyPressedState[i] = 0;
			GameScreen.keyPendingState[i] = 0;
		}
		screen = new GameScreen(LLK_MIDlet.midlet);
		LLK_MIDlet.gameScreen = screen;
		return screen;
	}

	static void frame() {
		screen.update();
		screen.paint(g);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** One press and release, then enough frames that the next press counts as new. */
	static void press(int keyCode) {
		screen.keyPressed(keyCode);
		frame();
		screen.keyReleased(keyCode);
		frames(3);
	}

	/** Frames until the main menu takes keys. */
	static GameScreen toMenu() throws Exception {
		fresh();
		for (int i = 0; i < 400 && !(GameScreen.screenState == 2 && (Integer) get("introState") == 2); i++)
			frame();
		return screen;
	}

	/** From the main menu through the loading steps to level select. */
	static GameScreen toLevelSelect() throws Exception {
		toMenu();
		press(-5);
		for (int i = 0; i < 40 && screen.subState != -1; i++)
			frame();
		return screen;
	}

	/** Level select, character 0: the first stage. */
	static GameScreen toStage() throws Exception {
		toLevelSelect();
		press(-5);
		return screen;
	}

	/** A board of distinct kinds 10 * row + col (padded coordinates) with the given pairs. */
	static void board(int[][] pairs) {
		for (int r = 0; r < 10; r++)
			for (int c = 0; c < 9; c++)
				screen.paddedBoard[r][c] = r == 0 || r == 9 || c == 0 || c == 8 ? -1 : 10 * r + c;
		for (int i = 0; i < pairs.length; i++)
			screen.paddedBoard[pairs[i][0]][pairs[i][1]] = pairs[i][2];
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 7; c++)
				screen.board[r][c] = screen.paddedBoard[r + 1][c + 1];
	}

	/** Fires on board cell (row, col) in padded coordinates, as the cursor keys would. */
	static void pick(int row, int col) {
		screen.cursorRow = row - 1;
		screen.cursorCol = col - 1;
		press(-5);
	}

	static Object get(String name) throws Exception {
		return field(GameScreen.class, screen, name);
	}

	/** A field of o, or a static field of c where o is null, that the test cannot reach. */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
