import java.util.Vector;

/**
 * 连接路径类
 */
public final class RoutePath implements Drawable {
	public int[] xs, ys;
	public int steps, age;
	private final GameScreen board;

	/**
	 * xs holds rows and ys holds columns. The path starts at (row, col) and reads directions from
	 * the last element to the first; N and S change the row, E and W change the column.
	 */
	public RoutePath(GameScreen board, int row, int col, Vector directions) {
		this.board = board;
		this.age = 0;
		String direction = null;
		this.steps = directions.size();
		this.xs = new int[this.steps+1];
		this.ys = new int[this.steps+1];
		this.xs[0] = row;
		this.ys[0] = col;
		int idx = 0;
		for (int i = this.steps-1; i >= 0; i--, idx++) {
			direction = (String) directions.elementAt(i);
			if (direction.equals("N")) {
				this.xs[idx+1] = this.xs[idx]-1;
				this.ys[idx+1] = this.ys[idx];
			} else if (direction.equals("S")) {
				this.xs[idx+1] = this.xs[idx]+1;
				this.ys[idx+1] = this.ys[idx];
			} else if (direction.equals("E")) {
				this.xs[idx+1] = this.xs[idx];
				this.ys[idx+1] = this.ys[idx]+1;
			} else if (direction.equals("W")) {
				this.xs[idx+1] = this.xs[idx];
				this.ys[idx+1] = this.ys[idx]-1;
			}
		}
	}

	public final void draw() {
		this.age++;
		GameScreen.screenGraphics.setClip(0, 0, 240, 320);
		GameScreen.screenGraphics.setColor(this.board.lineColor);

		int x0, y0, x1, y1;
		for (int i = 0; i < this.xs.length-1; i++) {
			// x comes from the column and y from the row, at 26 px per cell, with gridLimitX and
			// gridLimitY added as pixel offsets.
			x0 = this.board.boardOriginX + this.ys[i] * 26 + this.board.gridLimitX;
			y0 = this.board.boardOriginY + this.xs[i] * 26 + this.board.gridLimitY;
			x1 = this.board.boardOriginX + this.ys[i+1] * 26 + this.board.gridLimitX;
			y1 = this.board.boardOriginY + this.xs[i+1] * 26 + this.board.gridLimitY;
			
			GameScreen.screenGraphics.drawLine(x0, y0, x1, y1);
			
			// A second line one pixel left of a vertical segment, or one pixel above a horizontal
			// one, makes the route two pixels thick.
			if (this.ys[i] == this.ys[i+1]) {
				GameScreen.screenGraphics.drawLine(x0-1, y0, x1-1, y1);
			} else if (this.xs[i] == this.xs[i+1]) {
				GameScreen.screenGraphics.drawLine(x0, y0-1, x1, y1-1);
			}
		}
	}
}
