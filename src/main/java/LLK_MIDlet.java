import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LLK_MIDlet extends MIDlet {
	public static LLK_MIDlet midlet = null;
	public static GameScreen gameScreen = null;
	public static SmsCanvas menuScreen;
	public Display display;

	public static int playCount= 3, payMode=0;
	public LLK_MIDlet() {
		midlet = this;
		if (display == null)
			display = Display.getDisplay(this);
		menuScreen = new SmsCanvas();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public final void destroyApp(boolean arg0) {
		// Six game values go to store "LLK", then playCount and payMode go to "check". Each store is
		// closed before the next is opened because one ScoreStore holds one RecordStore at a time.
		gameScreen.recordStorage.open("LLK");
		int[] dataInts = new int[]{gameScreen.unlockMask,gameScreen.bombCount,gameScreen.shuffleCount,gameScreen.hintCount,gameScreen.timeItemCount, GameScreen.scoreTotal};
		gameScreen.recordStorage.writeInts(dataInts);
		gameScreen.recordStorage.close();
		
		gameScreen.recordStorage.open("check");
		gameScreen.recordStorage.writeInts(new int[]{playCount,payMode});
		gameScreen.recordStorage.close();
		
		Display.getDisplay(this).setCurrent(null);
		this.notifyDestroyed();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public final void pauseApp() {
		gameScreen.hideNotify();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public final void startApp() {
		// A null current screen means a first start; a resume after pauseApp keeps the existing
		// GameScreen and its state instead of building a new one.
		if (Display.getDisplay(this).getCurrent() == null) {
			gameScreen = new GameScreen(midlet);
			gameScreen.start();
		}
		Display.getDisplay(midlet).setCurrent(gameScreen);
	}

	public final static void showGame() {
		Display.getDisplay(midlet).setCurrent(gameScreen);
	}

	public final void showMenu() {
		Display.getDisplay(midlet).setCurrent(menuScreen);
	}

}
