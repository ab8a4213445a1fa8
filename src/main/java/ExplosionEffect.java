/*
 * Plays a five-frame explosion centred on one board cell. Each draw call shows bomImages[frame],
 * clipped to a box the size of one tile.
 */
import javax.microedition.lcdui.Graphics;

public final class ExplosionEffect implements Drawable {
	public int x, y, frame;
	public boolean active;
	private final GameScreen board;

	public ExplosionEffect(GameScreen board, int row, int col, int count) {
		this.board = board;
		this.active = true;
		// Both coordinates are pulled back by half of the 26-pixel cell; col 2 with boardOriginX 10
		// gives 10 + 52 - 13 = 49.
		this.x = board.boardOriginX + col * 26 - 13;
		this.y = board.boardOriginY + row * 26 - 13;
	}

	public final void draw(Graphics g) {
		if (this.active) {
			if (this.frame >= 0) {
				g.setClip(this.x, this.y, this.board.tileWidth, this.board.tileHeight);
				g.drawImage(this.board.bomImages[this.frame], this.x, this.y, Graphics.LEFT | Graphics.TOP);
			}
		}
		// frame advances on every call, so active turns false once frames 0 through 4 have each
		// been drawn a single time.
		this.frame++;
		if (this.frame >= 5)
			this.active = false;
	}
}
