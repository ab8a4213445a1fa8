/*
 * Plays stages through Emulator: removing a pair and its link line, the four items on keys 1, 3, *
 * and #, passing a stage and unlocking the next character, running out of time, and pausing when
 * the screen is hidden. The helpers tiles and kinds count the cells in paddedBoard's inner 8 by 7
 * area.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {
	@Test
	public void anEqualPairIsRemovedAndTheLinkLineClearsItFromTheBoard() throws Exception {
		GameScreen s = Emulator.toStage();
		Emulator.board(new int[][] {{3, 3, 1}, {3, 4, 1}, {6, 4, 2}, {6, 5, 2}});
		Emulator.pick(3, 3);
		assertTrue(s.hasSelection);
		s.cursorRow = 2;
		s.cursorCol = 3;
		// Board cell (2, 3) is padded cell (3, 4), the pair's second tile.
		s.keyPressed(-5);
		Emulator.frame();
		assertEquals(-1, s.paddedBoard[3][3]);
		assertEquals(-1, s.paddedBoard[3][4]);
		assertEquals("drawn until the line ends", 1, s.board[2][2]);
		assertEquals(1, s.linkLines.size());
		// The pair scores 2 and starts a combo of 1; once the combo lapses it adds 1 more.
		assertEquals(2, GameScreen.scoreTotal);
		assertEquals(1, s.comboHits);
		assertEquals(54, s.remainingTiles);
		Emulator.frames(3);
		assertEquals(0, s.linkLines.size());
		assertEquals(-1, s.board[2][2]);
		assertEquals(-1, s.board[2][3]);
		s.keyReleased(-5);
		Emulator.frames(40);
		assertEquals("the combo's bonus follows when it ends", 3, GameScreen.scoreTotal);
	}

	@Test
	public void itemsAndTheirCounts() throws Exception {
		GameScreen s = Emulator.toStage();
		// 49, the 1 key, starts the bomb (subState 100), whose animation runs until play resumes
		// at 0.
		s.keyPressed(49);
		Emulator.frame();
		assertEquals(100, s.subState);
		assertEquals(2, s.bombCount);
		for (int i = 0; i < 60 && s.subState != 0; i++)
			Emulator.frame();
		assertEquals("the bomb removes three pairs", 50, tiles(s));
		assertEquals(50, s.remainingTiles);

		int[] kinds = kinds(s);
		// 51, the 3 key, shuffles the board, and every kind keeps its count.
		Emulator.press(51);
		assertEquals(5, s.shuffleCount);
		assertArrayEquals(kinds, kinds(s));
		assertEquals(50, tiles(s));

		s.keyPressed(42);
		Emulator.frame();
		assertEquals(5, s.hintCount);
		assertEquals("the hint draws a line", 1, s.linkLines.size());
		Emulator.frames(4);
		assertEquals("and removes nothing", 50, tiles(s));

		// 35, the # key: the frame that uses the time item turns 600 into 101, and 300 into 1.
		s.elapsedTime = 600;
		s.keyPressed(35);
		Emulator.frame();
		assertEquals(2, s.timeItemCount);
		assertEquals(101, s.elapsedTime);
		Emulator.frames(3);
		s.elapsedTime = 300;
		s.keyPressed(35);
		Emulator.frame();
		assertEquals("never below 0", 1, s.elapsedTime);

		s.hintCount = 0;
		s.bombCount = 0;
		// With a count of 0, the * and 1 keys do nothing.
		Emulator.press(42);
		Emulator.press(49);
		assertEquals(0, s.hintCount);
		assertEquals(0, s.bombCount);
		assertEquals(0, s.linkLines.size());
		assertEquals(0, s.subState);
	}

	@Test
	public void theLastPairPassesTheStageAndEveryThirdStageUnlocksTheNextCharacter() throws Exception {
		GameScreen s = Emulator.toStage();
		Emulator.board(new int[][] {{4, 3, 1}, {4, 4, 1}});
		// remainingTiles is set to 2, so this pair ends the stage (subState 2).
		s.remainingTiles = 2;
		Emulator.pick(4, 3);
		Emulator.pick(4, 4);
		assertEquals(2, s.subState);
		int score = GameScreen.scoreTotal;
		assertEquals("pair and combo", 3, score);
		Emulator.press(-5);
		assertEquals("the result waits 20 frames", 2, s.subState);
		Emulator.frames(20);
		int left = s.timeLimit - s.elapsedTime;
		Emulator.press(-5);
		// Passing adds the time left, timeLimit - elapsedTime, to the score and deals stage 2 with
		// a full board of 56.
		assertEquals(score + left, GameScreen.scoreTotal);
		assertEquals(2, s.stageNumber);
		assertEquals(0, s.subState);
		assertEquals(56, s.remainingTiles);

		// Passing stage 3, the last of character 0, returns to level select and sets character 1's
		// digit.
		s.stageNumber = 3;
		Emulator.board(new int[][] {{4, 3, 1}, {4, 4, 1}});
		s.remainingTiles = 2;
		Emulator.pick(4, 3);
		Emulator.pick(4, 4);
		Emulator.frames(20);
		Emulator.press(-5);
		assertEquals(-1, s.subState);
		assertEquals(1100000000, s.unlockMask);
	}

	@Test
	public void theClockPassingTheLimitFailsTheStageAndBackReturnsToLevelSelect() throws Exception {
		GameScreen s = Emulator.toStage();
		// One frame brings the clock to the limit and the stage still runs; the next frame fails
		// it (subState 3), where fire is ignored and back leaves.
		s.elapsedTime = s.timeLimit - 1;
		Emulator.frame();
		assertEquals(0, s.subState);
		Emulator.frame();
		assertEquals(3, s.subState);
		Emulator.press(-5);
		assertEquals(3, s.subState);
		Emulator.press(-7);
		assertEquals(100, GameScreen.screenState);
		assertEquals(-1, s.subState);
	}

	@Test
	public void hidingARunningStagePausesItUntilTheResumeKey() throws Exception {
		GameScreen s = Emulator.toStage();
		int elapsed = s.elapsedTime;
		s.hideNotify();
		// hideNotify pauses the stage (screenState 99) and stops the clock. The right soft key
		// then resumes the stage without being recorded in the back key's slot 6.
		assertEquals(99, GameScreen.screenState);
		Emulator.frames(5);
		assertEquals(elapsed, s.elapsedTime);
		s.keyPressed(-7);
		assertEquals(100, GameScreen.screenState);
		assertEquals(0, s.subState);
		assertEquals("the resume key is no back key", 0, GameScreen.keyPressedState[6]);
	}

	static int tiles(GameScreen s) {
		int n = 0;
		for (int r = 1; r <= 8; r++)
			for (int c = 1; c <= 7; c++)
				if (s.paddedBoard[r][c] != -1)
					n++;
		return n;
	}

	static int[] kinds(GameScreen s) {
		int[] n = new int[36];
		for (int r = 1; r <= 8; r++)
			for (int c = 1; c <= 7; c++)
				if (s.paddedBoard[r][c] != -1)
					n[s.paddedBoard[r][c]]++;
		return n;
	}
}
