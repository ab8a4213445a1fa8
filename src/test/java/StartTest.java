/*
 * Starts the emulator, which answers the sound question with the left soft key, and runs frames
 * until the main menu (screenState 2) shows.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test(timeout = 60000)
	public void soundQuestionAnswerBecomesMusicOnAndTheGameReachesTheMainMenu() throws Exception {
		Emulator.start();
		assertNotNull("the sound question was shown", Emulator.prompt);
		assertFalse(StartPrompt.waiting);
		assertTrue("left soft key: sound on", Emulator.screen.musicOn);
		assertSame(Emulator.screen, Emulator.current());
		for (int i = 0; i < 100 && GameScreen.screenState != 2; i++)
			Emulator.frame();
		assertEquals(2, GameScreen.screenState);
	}
}
