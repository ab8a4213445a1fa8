/*
 * Walks the main menu's entries through Emulator: how the selection moves, new game and continue
 * loading into level select, the gallery, the help pages, RulesCanvas scrolling, about, and the
 * confirmation before restarting a game already begun. RulesCanvas keeps its scroll position and
 * line counts in static fields, which rules reads by reflection.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
	@Test
	public void selectionSkipsEntryFourAndOnAFirstRunEntryOneAndWraps() throws Exception {
		Emulator.toMenu();
		// On a first run hasStarted is false, so right from 0 skips entries 1 and 4 and wraps from
		// 7 to 0; left does the same in reverse.
		int[] right = {2, 3, 5, 6, 7, 0};
		for (int i = 0; i < right.length; i++) {
			Emulator.press(-4);
			assertEquals(right[i], GameScreen.menuSelected);
		}
		int[] left = {7, 6, 5, 3, 2, 0};
		for (int i = 0; i < left.length; i++) {
			Emulator.press(-3);
			assertEquals(left[i], GameScreen.menuSelected);
		}
	}

	@Test
	public void newGameAndContinueLoadToLevelSelect() throws Exception {
		GameScreen s = Emulator.toMenu();
		Emulator.press(-5);
		assertEquals(100, GameScreen.screenState);
		assertEquals(-2, s.subState);
		assertTrue(GameScreen.hasStarted);
		// Counting the four frames of the press, 21 frames are still loading and the 22nd reaches
		// level select.
		Emulator.frames(17);
		assertEquals("loading step 20", -2, s.subState);
		Emulator.frame();
		assertEquals(-1, s.subState);

		s = Emulator.toMenu();
		GameScreen.menuSelected = 1;
		// The left soft key selects an entry just as fire does.
		Emulator.press(-6);
		assertEquals(100, GameScreen.screenState);
		Emulator.frames(22);
		assertEquals(-1, s.subState);
	}

	@Test
	public void galleryShowsOnlyUnlockedPortraitsAndTheLockedNoticePastTheEnd() throws Exception {
		GameScreen s = Emulator.toMenu();
		// galleryIndices lists the unlocked characters in order, here 0 and 2.
		s.unlockMask = 1010000000;
		GameScreen.menuSelected = 2;
		Emulator.press(-5);
		assertEquals(8, GameScreen.screenState);
		assertArrayEquals(new int[] {0, 2}, (int[]) Emulator.get("galleryIndices"));
		assertNotNull(s.portraitImages[0]);
		Emulator.press(-4);
		assertEquals(8, GameScreen.screenState);
		assertNotNull(s.portraitImages[2]);
		assertNull("only the shown portrait stays loaded", s.portraitImages[0]);
		assertNull(s.portraitImages[1]);
		// Right past the last portrait, or left before the first, shows the locked notice
		// (screenState 10).
		Emulator.press(-4);
		assertEquals(10, GameScreen.screenState);
		Emulator.press(-7);
		assertEquals(8, GameScreen.screenState);
		Emulator.press(-3);
		Emulator.press(-3);
		assertEquals(10, GameScreen.screenState);
		assertEquals(0, Emulator.get("galleryIndex"));
		Emulator.press(-7);
		Emulator.press(-7);
		assertEquals(2, GameScreen.screenState);
	}

	@Test
	public void helpOpensTheRulesAndTheControlsPageAndGoesBack() throws Exception {
		GameScreen s = Emulator.toMenu();
		GameScreen.menuSelected = 3;
		Emulator.press(-5);
		assertEquals(4, GameScreen.screenState);
		Emulator.press(-5);
		assertEquals(1, Emulator.get("helpState"));
		int max = Math.max(0, rules("lineCount") - rules("visibleLines"));
		// Twelve downs with no frames between them reach the lowest top line, lineCount -
		// visibleLines, or 0 when every line fits.
		for (int i = 0; i < 12; i++)
			s.keyPressed(-2);
		assertEquals(max, RulesCanvas.topLine);
		s.keyPressed(-7);
		assertEquals(0, Emulator.get("helpState"));
		Emulator.press(-2);
		// The help list's second entry opens the controls page (helpState 2), and the entry after
		// it returns to the menu.
		Emulator.press(-5);
		assertEquals(2, Emulator.get("helpState"));
		Emulator.press(-7);
		Emulator.press(-2);
		Emulator.press(-5);
		assertEquals(2, GameScreen.screenState);
	}

	@Test
	public void rulesPageScrollsWithinItsLines() throws Exception {
		Emulator.start();
		RulesCanvas page = new RulesCanvas(40, 75, 160, 40, 240, 320);
		int lines = rules("lineCount"), visible = rules("visibleLines");
		assertTrue(lines > visible);
		page.keyPressed(-1);
		assertEquals(0, RulesCanvas.topLine);
		for (int i = 0; i < lines + 3; i++)
			page.keyPressed(-2);
		assertEquals(lines - visible, RulesCanvas.topLine);
		// Key code 1 moves the page up one line, as -1 does.
		page.keyPressed(1);
		assertEquals(lines - visible - 1, RulesCanvas.topLine);
	}

	@Test
	public void aboutAndBack() throws Exception {
		Emulator.toMenu();
		GameScreen.menuSelected = 5;
		Emulator.press(-5);
		assertEquals(66, GameScreen.screenState);
		Emulator.press(-7);
		assertEquals(2, GameScreen.screenState);
	}

	@Test
	public void resetConfirmationAfterAStartedGame() throws Exception {
		GameScreen s = Emulator.toLevelSelect();
		Emulator.press(-7);
		for (int i = 0; i < 40 && GameScreen.screenState != 2; i++)
			Emulator.frame();
		Emulator.press(-5);
		assertEquals("entry 0 asks first once a game was started", 67, GameScreen.screenState);
		Emulator.press(-7);
		assertEquals(2, GameScreen.screenState);
		assertEquals(0, GameScreen.menuSelected);
		Emulator.press(-5);
		assertEquals(67, GameScreen.screenState);
		GameScreen.scoreTotal = 900;
		s.bombCount = 0;
		s.shuffleCount = 1;
		s.hintCount = 9;
		s.timeItemCount = 0;
		// Confirming resets the score to 0 and the bomb, shuffle, hint and time-item counts to 3,
		// 6, 6 and 3, then loads level select.
		Emulator.press(-6);
		assertEquals(0, GameScreen.scoreTotal);
		assertArrayEquals(new int[] {3, 6, 6, 3}, new int[] {s.bombCount, s.shuffleCount, s.hintCount, s.timeItemCount});
		assertEquals(100, GameScreen.screenState);
		Emulator.frames(22);
		assertEquals(-1, s.subState);
	}

	private static int rules(String name) throws Exception {
		return (Integer) Emulator.field(RulesCanvas.class, null, name);
	}
}
