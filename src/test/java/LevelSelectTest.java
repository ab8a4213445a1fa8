/*
 * Covers level select: moving between the two rows of characters, starting an unlocked character's
 * first stage, and buying a locked one with points or, with too few, through the SMS offer.
 * unlockMask keeps one decimal digit per character, character c at 10^(9 - c), so 1001000000
 * unlocks characters 0 and 3.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelSelectTest {
	@Test
	public void anUnlockedCharacterStartsItsFirstStageAndALockedOneIsBoughtWithPoints() throws Exception {
		GameScreen s = Emulator.toLevelSelect();
		s.unlockMask = 1001000000;
		Emulator.press(-2);
		assertEquals(3, GameScreen.selectedLevel);
		Emulator.press(-5);
		assertEquals(0, s.subState);
		assertEquals("character c starts at stage 3c + 1", 10, s.stageNumber);

		s = Emulator.toLevelSelect();
		Emulator.press(-4);
		Emulator.press(-5);
		assertEquals("character 1 is locked: its price screen", 11, GameScreen.screenState);
		Emulator.press(-7);
		assertEquals(100, GameScreen.screenState);
		assertEquals(-1, s.subState);
		GameScreen.scoreTotal = 600;
		// Two left-soft presses buy character 1 for 500 points (600 to 100) and set its digit.
		Emulator.press(-6);
		Emulator.press(-6);
		assertEquals(13, GameScreen.screenState);
		assertEquals(100, GameScreen.scoreTotal);
		assertEquals(1100000000, s.unlockMask);
		Emulator.press(-7);
		assertEquals(-1, s.subState);
		Emulator.press(-5);
		assertEquals("now it starts", 4, s.stageNumber);
	}

	@Test
	public void selectionMovesWithinTheTwoRows() throws Exception {
		Emulator.toLevelSelect();
		// Left from 0 wraps to 2 within the upper row and down goes to 3. In the lower row left
		// from 3 wraps to 6 and right from 6 wraps back to 3. Up from 4 returns to 0.
		int[] keys = {-3, -3, -3, -2, -3, -4, -4, -1};
		int[] expected = {2, 1, 0, 3, 6, 3, 4, 0};
		for (int i = 0; i < keys.length; i++) {
			Emulator.press(keys[i]);
			assertEquals(expected[i], GameScreen.selectedLevel);
		}
	}

	@Test
	public void unlockSetsOneDecimalDigitOnce() throws Exception {
		GameScreen s = Emulator.fresh();
		// unlock(n) adds 10^(10 - n), the digit of character n - 1: unlock(3) adds 10^7 and
		// unlock(7) adds 10^3. A digit already set is left as it is.
		s.unlock(3);
		assertEquals(1010000000, s.unlockMask);
		s.unlock(3);
		s.unlock(1);
		assertEquals("no carry into the next character", 1010000000, s.unlockMask);
		s.unlock(7);
		assertEquals(1010001000, s.unlockMask);
	}

	@Test
	public void tooFewPointsOpenTheSmsOfferWhoseFailureLeadsBackToTheGame() throws Exception {
		GameScreen s = Emulator.toLevelSelect();
		Emulator.press(-4);
		Emulator.press(-5);
		// With scoreTotal 0 the price cannot be paid, so the left soft key on the price screen
		// hands the display to the SmsCanvas with purchaseResult 3.
		Emulator.press(-6);
		SmsCanvas sms = LLK_MIDlet.menuScreen;
		assertSame(sms, Emulator.shown(sms));
		assertEquals(3, GameScreen.purchaseResult);
		assertEquals(1, sms.screenState);
		Graphics g = Image.createImage(240, 320).getGraphics();
		sms.paint(g);
		sms.keyPressed(-6);
		for (int i = 0; i < 200 && sms.screenState != 27; i++)
			Thread.sleep(10);
		assertEquals("the stand-in answers unpaid", 27, sms.screenState);
		assertArrayEquals(GameLogic.failMessages, (String[]) Emulator.field(SmsCanvas.class, sms, "messageLines"));
		sms.paint(g);
		// Key code 21 opens the scrolled list (screenState 28), whose first row holds nine
		// characters.
		sms.keyPressed(21);
		assertEquals(28, sms.screenState);
		String[] rows = (String[]) Emulator.field(SmsCanvas.class, sms, "messageLines");
		int visible = (Integer) Emulator.field(SmsCanvas.class, sms, "visibleLines");
		assertTrue(rows.length > visible);
		assertEquals(9, rows[0].length());
		sms.keyPressed(-1);
		assertEquals(0, Emulator.field(SmsCanvas.class, sms, "scrollOffset"));
		for (int i = 0; i < rows.length; i++)
			sms.keyPressed(-2);
		assertEquals("stops at the last row", rows.length - visible, Emulator.field(SmsCanvas.class, sms, "scrollOffset"));
		// The visible rows, 16 pixels apart from y 26, must end above a bottom strip one font
		// height tall.
		assertTrue("the rows fit above the soft-key labels", 26 + 16 * visible <= sms.getHeight() - g.getFont().getHeight());
		sms.paint(g);
		sms.keyPressed(-7);
		assertEquals(1, sms.screenState);
		sms.keyPressed(22);
		assertSame(s, Emulator.shown(s));
		assertEquals(13, GameScreen.screenState);
		Emulator.press(-7);
		assertEquals(100, GameScreen.screenState);
		assertEquals(-1, s.subState);
		assertEquals(1000000000, s.unlockMask);
	}

	@Test
	public void trialCount() throws Exception {
		GameScreen s = Emulator.toMenu();
		LLK_MIDlet.playCount = 0;
		Emulator.press(-5);
		// With playCount 0 the fire key keeps the main menu, sets playCount to 6 and payMode to 2.
		// A stage then started at 6 leaves the count alone and sets payMode to 1.
		assertEquals("no plays left: the menu stays", 2, GameScreen.screenState);
		assertEquals(6, LLK_MIDlet.playCount);
		assertEquals(2, LLK_MIDlet.payMode);
		Emulator.press(-5);
		for (int i = 0; i < 40 && s.subState != -1; i++)
			Emulator.frame();
		Emulator.press(-5);
		assertEquals(0, s.subState);
		assertEquals("a play is not counted at 6", 6, LLK_MIDlet.playCount);
		assertEquals(1, LLK_MIDlet.payMode);

		s = Emulator.toLevelSelect();
		LLK_MIDlet.playCount = 1;
		Emulator.press(-5);
		assertEquals(0, LLK_MIDlet.playCount);
		s.subState = -1;
		Emulator.press(-5);
		assertEquals("the count starts over at 6", 6, LLK_MIDlet.playCount);
		assertEquals(0, s.subState);
	}
}
