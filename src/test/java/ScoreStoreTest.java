/*
 * Checks ScoreStore: a write of as many ints as there are records overwrites them, and any other
 * count appends. Closing makes recordCount -1, and reopening the same name finds the five records
 * again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ScoreStoreTest {
	@Test
	public void writeOverwritesWhenTheCountMatchesAndAppendsOtherwise() throws Exception {
		Emulator.start();
		ScoreStore store = new ScoreStore("scores");
		assertNull(store.readInts());
		store.writeInts(new int[] {1, 20, 300});
		assertArrayEquals(new int[] {1, 20, 300}, store.readInts());
		store.writeInts(new int[] {-12, 0, 7});
		assertArrayEquals(new int[] {-12, 0, 7}, store.readInts());
		store.writeInts(new int[] {5, -6});
		assertArrayEquals(new int[] {-12, 0, 7, 5, -6}, store.readInts());
		store.close();
		assertEquals(-1, store.recordCount());
		store.open("scores");
		assertEquals(5, store.recordCount());
		store.writeInts(new int[] {1, 2, 3, 4, 5, 6});
		assertArrayEquals(new int[] {-12, 0, 7, 5, -6, 1, 2, 3, 4, 5, 6}, store.readInts());
	}
}
