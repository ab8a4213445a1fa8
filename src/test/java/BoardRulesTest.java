/*
 * Checks the board rules of a running stage through Emulator: which picked pairs are removed, how
 * the remaining tiles move in each fall mode, and how many tiles of each kind a character's first
 * board deals. Emulator.board fills GameScreen.paddedBoard directly, keeping rows 0 and 9 and
 * columns 0 and 8 empty, and Emulator.pick fires on a cell given in those padded coordinates.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BoardRulesTest {
	@Test
	public void aPathHasAtMostThreeSegmentsAndMayRunAlongTheEmptyBorder() throws Exception {
		GameScreen s = Emulator.toStage();
		// The kind-2 pair at (5,2) and (7,4) is joined only by a right, down, right, down path
		// through the emptied cells. The kind-1 pair at (2,2) and (3,4) is joined by right, down,
		// right. The kind-3 pair at (8,1) and (8,7) is joined by going down into empty row 9,
		// across and back up.
		Emulator.board(new int[][] {{5, 2, 2}, {5, 3, -1}, {6, 3, -1}, {6, 4, -1}, {7, 4, 2},
				{2, 2, 1}, {2, 3, -1}, {3, 3, -1}, {3, 4, 1}, {8, 1, 3}, {8, 7, 3}, {4, 6, 9}, {4, 7, 9}});
		Emulator.pick(5, 2);
		Emulator.pick(7, 4);
		assertEquals("a fourth segment is too many", 2, s.paddedBoard[5][2]);
		assertEquals(2, s.paddedBoard[7][4]);
		Emulator.pick(1, 6);
		Emulator.pick(1, 7);
		assertEquals("different kinds", 16, s.paddedBoard[1][6]);
		// A second pick of a different kind leaves both tiles in place and becomes the selection;
		// selectedRow and selectedCol count from 0 without the border, hence the + 1.
		assertEquals(1, s.selectedRow + 1);
		assertEquals(7, s.selectedCol + 1);
		// Emulator.board emptied cells, but remainingTiles is still 56; it drops by 2 only for
		// each removed pair, to 52 after the two pairs below.
		assertEquals(56, s.remainingTiles);
		Emulator.pick(2, 2);
		Emulator.pick(3, 4);
		assertEquals("three segments through emptied cells", -1, s.paddedBoard[2][2]);
		assertEquals(-1, s.paddedBoard[3][4]);
		Emulator.pick(8, 1);
		Emulator.pick(8, 7);
		assertEquals("three segments along the border", -1, s.paddedBoard[8][1]);
		assertEquals(-1, s.paddedBoard[8][7]);
		assertEquals(52, s.remainingTiles);
	}

	/**
	 * For each fall mode the pair removed (padded coordinates, on a board of kinds 10 * row + col)
	 * and the lines that change: "r2=..." is row 2 from column 1, "c3=..." column 3 from row 1.
	 */
	private static final String[][] FALLS = {
		{"1", "2 2 2 3", "c2=-1,12", "c3=-1,13"},
		{"2", "2 2 2 3", "c2=12,32,42,52,62,72,82,-1", "c3=13,33,43,53,63,73,83,-1"},
		{"3", "2 2 2 3", "r2=21,24,25,26,27,-1,-1"},
		{"4", "2 2 2 3", "r2=-1,-1,21,24,25,26,27"},
		{"5", "2 1 2 2", "r2=23,-1,-1,24,25,26,27"},
		{"6", "1 2 2 2", "c2=32,42,-1,-1,52,62,72,82"},
		{"7", "2 2 2 3", "r2=21,24,25,26,27,36,37", "c6=16,36,46,56,66,76,86,-1", "c7=17,37,47,57,67,77,87,-1"},
		{"8", "2 2 2 3", "r1=11,12,13,14,15,-1,-1", "r2=21,24,25,26,27,16,17"},
		{"9", "2 2 2 3", "r2=31,32,21,24,25,26,27", "c1=11,31,41,51,61,71,81,-1", "c2=12,32,42,52,62,72,82,-1"},
		{"10", "2 2 2 3", "r1=-1,-1,13,14,15,16,17", "r2=11,12,21,24,25,26,27"},
		{"11", "2 2 2 3", "r1=-1,-1,13,14,15,16,17", "r2=11,12,21,24,25,26,27"},
		{"12", "2 2 2 3", "r2=21,32,33,24,25,26,27", "c2=12,32,42,-1", "c3=13,33,43,-1"},
	};

	@Test
	public void fallModesMoveTheRemainingTiles() throws Exception {
		GameScreen s = Emulator.toStage();
		for (int i = 0; i < FALLS.length; i++) {
			String[] p = FALLS[i][1].split(" ");
			int r1 = Integer.parseInt(p[0]), c1 = Integer.parseInt(p[1]);
			int r2 = Integer.parseInt(p[2]), c2 = Integer.parseInt(p[3]);
			Emulator.board(new int[][] {{r1, c1, 5}, {r2, c2, 5}, {6, 4, 9}, {6, 5, 9}});
			int[][] expected = new int[10][];
			for (int r = 0; r < 10; r++)
				expected[r] = (int[]) s.paddedBoard[r].clone();
			expected[r1][c1] = -1;
			expected[r2][c2] = -1;
			// Each "r" or "c" entry overwrites one line of the expected board. In mode 1, for
			// example, c2=-1,12 says tile 12 drops from row 1 into the emptied (2,2), leaving row
			// 1 empty.
			for (int j = 2; j < FALLS[i].length; j++) {
				int line = FALLS[i][j].charAt(1) - '0';
				String[] v = FALLS[i][j].substring(3).split(",");
				for (int k = 0; k < v.length; k++) {
					if (FALLS[i][j].charAt(0) == 'r')
						expected[line][k + 1] = Integer.parseInt(v[k]);
					else
						expected[k + 1][line] = Integer.parseInt(v[k]);
				}
			}
			// fallMode is set before the picks so that the removal already uses it.
			s.fallMode = Integer.parseInt(FALLS[i][0]);
			Emulator.pick(r1, c1);
			Emulator.pick(r2, c2);
			for (int r = 0; r < 10; r++)
				assertArrayEquals("fall mode " + s.fallMode + ", row " + r, expected[r], s.paddedBoard[r]);
		}
	}

	@Test
	public void aCharactersFirstBoardHoldsEveryKindTilesPerKindTimes() throws Exception {
		int[] character = {0, 4};
		int[] perKind = {4, 2};
		for (int i = 0; i < perKind.length; i++) {
			GameScreen s = Emulator.toLevelSelect();
			// 1111111111 sets every character's digit, so any character may start; 56 cells give
			// character 0 fourteen kinds four times each and character 4 twenty-eight kinds twice.
			s.unlockMask = 1111111111;
			GameScreen.selectedLevel = character[i];
			Emulator.press(-5);
			int kinds = 0;
			int[] n = PlayTest.kinds(s);
			for (int k = 0; k < n.length; k++) {
				if (n[k] != 0) {
					kinds++;
					assertEquals(perKind[i], n[k]);
				}
			}
			assertEquals(56 / perKind[i], kinds);
		}
	}
}
