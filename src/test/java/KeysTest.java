/*
 * Calls keyPressed, keyReleased and updateKeys directly to check the states in keyPressedState: 1
 * is a new press, 2 held, -1 released, 0 idle, and 3 a press soon after a release.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class KeysTest {
	@Test
	public void keyStatesPressHoldRepeatAndRelease() throws Exception {
		GameScreen s = Emulator.fresh();
		byte[] k = GameScreen.keyPressedState;
		s.keyPressed(-5);
		assertEquals(1, k[4]);
		GameScreen.updateKeys();
		assertEquals("held", 2, k[4]);
		s.keyReleased(-5);
		assertEquals(-1, k[4]);
		GameScreen.updateKeys();
		assertEquals(0, k[4]);
		s.keyPressed(-5);
		assertEquals("again within four frames", 3, k[4]);
		s.keyReleased(-5);
		for (int i = 0; i < 4; i++)
			GameScreen.updateKeys();
		// 53, the 5 key, shares slot 4 with fire (-5).
		s.keyPressed(53);
		assertEquals("a new press after four frames", 1, k[4]);
		GameScreen.updateKeys();

		s.keyPressed(-1);
		s.keyReleased(-1);
		assertEquals("a release before any frame keeps the press", 1, k[0]);
		GameScreen.updateKeys();
		assertEquals(-1, k[0]);
		s.keyPressed(-2);
		// This press of up waits until updateKeys has moved the earlier release on; only then does
		// the slot become 1.
		s.keyPressed(-1);
		assertEquals("a press before the release was seen waits", -1, k[0]);
		GameScreen.updateKeys();
		assertEquals(1, k[0]);

		s.keyPressed(-6);
		s.keyPressed(42);
		assertEquals(1, k[5]);
		assertEquals(1, k[8]);
		GameScreen.updateKeys();
		assertEquals("soft and item keys last one frame", 0, k[5]);
		assertEquals(0, k[8]);
	}
}
