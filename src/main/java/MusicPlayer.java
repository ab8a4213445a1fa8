import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐播放器
 */
public final class MusicPlayer {
	/** True only while the music plays. */
	public boolean playing;
	private Player player;

	/**
	 * format names the content type: "MIDI" is audio/midi. A failure (no such resource, no sound
	 * device) is ignored and leaves no player.
	 */
	public MusicPlayer(String resource, String format) {
		this.playing = false;
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(resource),
					"audio/" + format.toLowerCase());
		} catch (Exception e) {
			this.player = null;
		}
	}
}
