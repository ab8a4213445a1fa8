/*
 * Checks the pause menu that the left soft key opens during a stage and the item shop that the
 * right soft key opens. It covers moving the selection, resuming, the controls page, returning to
 * the main menu after two confirmations, and buying items with points.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseShopTest {
	@Test
	public void pauseMenuResumesShowsTheControlsAndReturnsToTheMenuOnlyAfterTheSecondConfirmation() throws Exception {
		GameScreen s = Emulator.toStage();
		Emulator.press(-6);
		assertEquals(3, GameScreen.screenState);
		Emulator.press(-5);
		assertEquals(100, GameScreen.screenState);
		assertEquals(0, s.subState);
		Emulator.press(-6);
		Emulator.press(-2);
		Emulator.press(-2);
		Emulator.press(-5);
		assertEquals(7, GameScreen.screenState);
		Emulator.press(-7);
		assertEquals(3, GameScreen.screenState);
		Emulator.press(-1);
		Emulator.press(-1);
		Emulator.press(-1);
		// From entry 2, three ups pass 1 and 0 and then wrap to entry 3, the last of four.
		assertEquals("up wraps to the last entry", 3, Emulator.get("pauseSelection"));
		Emulator.press(-5);
		assertEquals(1, GameScreen.returnConfirm);
		Emulator.press(-2);
		assertEquals("the selection stays while asking", 3, Emulator.get("pauseSelection"));
		Emulator.press(-7);
		assertEquals(0, GameScreen.returnConfirm);
		assertEquals(3, GameScreen.screenState);
		Emulator.press(-5);
		Emulator.press(-5);
		assertEquals(0, GameScreen.screenState);
		for (int i = 0; i < 30 && GameScreen.screenState != 2; i++)
			Emulator.frame();
		assertEquals(2, GameScreen.screenState);
	}

	@Test
	public void shopSelectionBuyingAndItsRules() throws Exception {
		GameScreen s = Emulator.toStage();
		Emulator.press(-7);
		assertEquals(6, GameScreen.screenState);
		Emulator.press(-1);
		assertEquals(3, Emulator.get("toolSelection"));
		Emulator.press(-2);
		Emulator.press(-2);
		assertEquals(1, Emulator.get("toolSelection"));
		// The TextScroller shows the description of the selected tool.
		assertEquals(((String[]) Emulator.get("toolDescriptions"))[1], Emulator.field(TextScroller.class, s.textScroller, "text"));

		Emulator.press(-6);
		assertEquals(12, GameScreen.screenState);
		Emulator.press(-6);
		// While freePurchase is set, the shuffle count goes from 6 to 7 and the score stays at 0.
		assertEquals("free purchase: no points needed", 7, s.shuffleCount);
		assertEquals(0, GameScreen.scoreTotal);
		assertEquals(13, GameScreen.screenState);
		Emulator.press(-7);
		assertEquals(6, GameScreen.screenState);

		GameScreen.freePurchase = false;
		GameScreen.scoreTotal = 1000;
		Emulator.press(-2);
		// Each round opens the purchase (12), buys (13) and goes back (6). Hints cost 100 points,
		// so the four rounds end at 6 + 3 hints and 1000 - 300 points.
		for (int i = 0; i < 4; i++) {
			Emulator.press(-6);
			Emulator.press(-6);
			Emulator.press(-7);
		}
		assertEquals("three a game", 9, s.hintCount);
		assertEquals(700, GameScreen.scoreTotal);
		assertEquals(6, GameScreen.screenState);

		GameScreen.scoreTotal = 150;
		Emulator.press(-1);
		Emulator.press(-6);
		// 150 points do not buy a shuffle: the SmsCanvas offer is shown with purchaseResult 1, and
		// the count stays at 7.
		Emulator.press(-6);
		assertEquals(1, GameScreen.purchaseResult);
		assertSame("too few points: the SMS offer", LLK_MIDlet.menuScreen, Emulator.shown(LLK_MIDlet.menuScreen));
		assertEquals(7, s.shuffleCount);
		assertEquals(13, GameScreen.screenState);
		LLK_MIDlet.menuScreen.keyPressed(-7);
		assertSame(s, Emulator.shown(s));
		Emulator.press(-7);
		Emulator.press(-7);
		assertEquals(100, GameScreen.screenState);
	}
}
