import java.util.Vector;

/**
 * 连接路径类
 */
public final class RoutePath implements Drawable {
	public int[] rows, cols;
	public int steps, age;
	private final GameScreen board;

	/**
	 * The path starts at (row, col) and reads directions from the last element to the first; N and
	 * S change the row, E and W change the column.
	 */
	public RoutePath(GameScreen board, int row, int col, Vector directions) {
		this.board = board;
		this.age = 0;
		String direction = null;
		this.steps = directions.size();
		this.rows = new int[this.steps+1];
		this.cols = new int[this.steps+1];
		this.rows[0] = row;
		this.cols[0] = col;
		int idx = 0;
		for (int i = this.steps-1; i >= 0; i--, idx++) {
			direction = (String) directions.elementAt(i);
			if (direction.equals("N")) {
				this.rows[idx+1] = this.rows[idx]-1;
				this.cols[idx+1] = this.cols[idx];
			} else if (direction.equals("S")) {
				this.rows[idx+1] = this.rows[idx]+1;
				this.cols[idx+1] = this.cols[idx];
			} else if (direction.equals("E")) {
				this.rows[idx+1] = this.rows[idx];
				this.cols[idx+1] = this.cols[idx]+1;
			} else if (direction.equals("W")) {
				this.rows[idx+1] = this.rows[idx];
				this.cols[idx+1] = this.cols[idx]-1;
			}
		}
	}

	public final void draw() {
		this.age++;
		GameScreen.screenGraphics.setClip(0, 0, 240, 320);
		GameScreen.screenGraphics.setColor(this.board.lineColor);

		int x0, y0, x1, y1;
		for (int i = 0; i < this.rows.length-1; i++) {
			// x comes from the column and y from the row, at 26 px per cell, with lineOffsetX and
			// lineOffsetY added to reach the middle of the cell.
			x0 = this.board.boardOriginX + this.cols[i] * 26 + this.board.lineOffsetX;
			y0 = this.board.boardOriginY + this.rows[i] * 26 + this.board.lineOffsetY;
			x1 = this.board.boardOriginX + this.cols[i+1] * 26 + this.board.lineOffsetX;
			y1 = this.board.boardOriginY + this.rows[i+1] * 26 + this.board.lineOffsetY;
			
			GameScreen.screenGraphics.drawLine(x0, y0, x1, y1);
			
			// A second line one pixel left of a vertical segment, or one pixel above a horizontal
			// one, makes the route two pixels thick.
			if (this.cols[i] == this.cols[i+1]) {
				GameScreen.screenGraphics.drawLine(x0-1, y0, x1-1, y1);
			} else if (this.rows[i] == this.rows[i+1]) {
				GameScreen.screenGraphics.drawLine(x0, y0-1, x1, y1-1);
			}
		}
	}
}
