/*
 * Drives the main menu's exit entry to its second confirmation, then restarts the MIDlet through
 * MicroEmulator. It checks that the unlocks, item counts, playCount and payMode come back as they
 * were at exit.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class ExitTest {
	@Test
	public void exitTakesTwoConfirmationsAndAStartAgainGetsTheSavedValuesBack() throws Exception {
		GameScreen s = Emulator.toMenu();
		GameScreen.menuSelected = 7;
		Emulator.press(-5);
		assertEquals(1, GameScreen.exitConfirm);
		Emulator.press(-7);
		assertEquals("back cancels the first question", 0, GameScreen.exitConfirm);
		Emulator.press(-5);
		Emulator.press(-5);
		assertEquals(2, GameScreen.exitConfirm);
		assertNotNull(GameScreen.aboutLogo);
		s.unlockMask = 1100100000;
		s.bombCount = 7;
		s.shuffleCount = 2;
		s.hintCount = 0;
		s.timeItemCount = 5;
		LLK_MIDlet.playCount = 4;
		LLK_MIDlet.payMode = 2;
		// The right soft key at exitConfirm 2 ends the game with these values; zeroing the two
		// static counts before initMIDlet shows that they are restored from what was saved.
		Emulator.press(-7);

		LLK_MIDlet.playCount = 0;
		LLK_MIDlet.payMode = 0;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		GameScreen again = LLK_MIDlet.gameScreen;
		assertNotSame(s, again);
		Emulator.stopLoop(again);
		assertEquals(1100100000, again.unlockMask);
		assertArrayEquals(new int[] {7, 2, 0, 5},
				new int[] {again.bombCount, again.shuffleCount, again.hintCount, again.timeItemCount});
		assertEquals(4, LLK_MIDlet.playCount);
		assertEquals(2, LLK_MIDlet.payMode);
	}
}
