/*
 * Splits a string into lines that fit a given width, keeps the layout in static fields, and paints
 * the visible lines with a shadow and an optional scroll bar. The constructor calls showText,
 * which runs layoutText once or twice to fill that shared state. paint then calls drawText, which
 * reads it. keyPressed moves topLine and repaints. Because every field is static, each instance
 * shows whichever text was laid out last.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏规则界面
 *
 */
public final class RulesCanvas extends Canvas {
	public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static int screenWidth = 176;
	private static int screenHeight = 208;
	private static int scrollBarWidth = 8;
	private static int scrollBarHeight;
	private static int scrollMargin = 7;
	private static int arrowWidth = scrollBarWidth - 2;
	private static int arrowHeight = scrollMargin - 2;
	private static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static final int lineHeight = textFont.getHeight();
	private static String text = null;
	private static int textColor, areaX, areaY, areaWidth, maxLineWidth,
			areaHeight;
	private static boolean scrolling = false;
	private static int offsetY = 0;
	private static int alignFlags = 0;
	private static int lineSpacing;
	/** 顶端显示行 */
	public static int topLine;
	/** 总行数 和 可见行数*/
	private static int lineCount, visibleLines = 0;
	/**
	 * Holds pairs of offsets into text: the start of each line, then its end (exclusive).
	 */
	private static int[] lineOffsets = null;

	//构造界面
	public RulesCanvas(int x, int y, int width, int height, int rowSpacing, int idx) {
		// Lays out the rules text over the whole given area, with no extra line spacing, white
		// (0xFFFFFF) as textColor, no alignment flags, and a scroll bar allowed.
		showText("\u3010\u6e38\u620f\u89c4\u5219\u3011\uff1a\u5c06\u6e38\u620f\u753b\u9762\u4e2d\u76842\u4e2a\u76f8\u540c\u56fe\u6849\u8fde\u63a5\u8d77\u6765\uff0c\u8fde\u63a5\u7ebf\u4e0d\u591a\u4e8e3\u6761\u76f4\u7ebf\uff0c\u5373\u53ef\u5c06\u5bf9\u5b50\u6210\u529f\u6d88\u9664\u3002\n\u3010\u80dc\u5229\u6761\u4ef6\u3011\uff1a\u5c06\u68cb\u76d8\u4e0a\u7684\u5bf9\u5b50\u5168\u90e8\u6d88\u9664\u6389\uff0c\u5224\u5b9a\u4e3a\u5f53\u524d\u5173\u80dc\u5229\u3002", x, y,
				width, height, 0, 16777215, 0, true);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(int type) {
		switch (type) {
			case -2 :// 6
			case 6 :
				// Scrolling down stops when the last line reaches the bottom. With 10 lines and 4
				// visible, topLine goes no higher than 6.
				if (topLine + visibleLines < lineCount)
					topLine++;
				break;
			case -1 :// 1
			case 1 :
				if (topLine > 0)
					topLine--;
				break;
		}
		repaint();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	public final void keyReleased(int keyCode) {
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	public final void paint(Graphics g) {
		drawText(g);
	}

	public static final void showText(String str, int x, int y, int width, int height, int rowSpacing,
			int foreColor, int align, boolean scrollVisible) {
		scrolling = false;
		layoutText(str, x, y, width, height, rowSpacing, foreColor, align);
		if (scrollVisible) {
			if (visibleLines < lineCount) {
				scrolling = true;
				// The text did not fit, so it is laid out again with 8 px less width to leave room
				// for the bar. topLine is reset as well.
				layoutText(str, x, y, width - scrollBarWidth, height, rowSpacing, foreColor, align);
			}
		}
	}

	public static final void layoutText(String t, int x, int y, int width, int height, int rowSpacing, int foreColor, int align) {
		text = t;
		textColor = foreColor;
		areaWidth = width;
		areaHeight = height;
		areaX = x;
		areaY = y;
		maxLineWidth = 0;
		alignFlags = align;
		lineCount = 0;
		topLine = 0;
		lineSpacing = rowSpacing;
		// Integer division, so a partly fitting line at the bottom is not counted as visible.
		visibleLines = height / (lineHeight + rowSpacing);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bout);
		int index = 0;
		int lineWidth = 0;
		int lineOffset = 0;
		int size = t.length();
		try {
			do {
				if (index >= size)
					break;
				int charWidth = textFont.charWidth(t.charAt(index));
				char ch = t.charAt(index);
				int newLine = ch == '\n' || ch == '\r' ? 1 : 0;
				// A character that makes the line wider than width, or a line break, ends the
				// current line.
				if ((lineWidth += charWidth) <= width && newLine == 0) {
					index++;
				} else {
					out.writeInt(lineOffset);
					if (newLine != 0) {
						out.writeInt(index);
						index++;
						if (index < t.length()) {
							char next = t.charAt(index);
							// A CR LF or LF CR pair counts as one break, but two identical break
							// characters give an empty line between them.
							if (ch != next && (next == '\r' || next == '\n')) {
								index++;
							}
						}
					} else {
						lineWidth -= charWidth;
						// At 10 px per character and width 30, "abcd" overflows at 'd'. The end is
						// written as 2, so the line is "ab" and the next line starts again at 'c'.
						index--;
						out.writeInt(index);
					}
					if (lineWidth > maxLineWidth)
						maxLineWidth = lineWidth;
					lineWidth = 0;
					lineOffset = index;
				}
			} while (true);
			// A trailing line is kept only if it has width, so text ending in a break adds no
			// empty last line. maxLineWidth is not updated for this line.
			if (lineWidth > 0) {
				out.writeInt(lineOffset);
				out.writeInt(t.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		byte[] offsets = bout.toByteArray();
		lineOffsets = new int[offsets.length / 4];
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				offsets));
		try {
			for (int i = 0; i < offsets.length / 4; i++)
				lineOffsets[i] = in.readInt();
			lineCount = lineOffsets.length / 2;
		} catch (Exception e) {
			lineOffsets = null;
		}
		int drawHeight = visibleLines;
		if ((align & 2) != 0 && drawHeight > lineCount)
			drawHeight = lineCount;
		// Centres the block vertically. Adding rowSpacing back drops the gap after the last line.
		// Example: height 100, lineHeight 20, spacing 0, align bit 2 and 3 lines gives (100-60)/2
		// = 20.
		offsetY = (height - drawHeight * (lineHeight + rowSpacing) + rowSpacing) / 2;
		if (maxLineWidth == 0 || maxLineWidth > width)
			maxLineWidth = width;
	}

	public static final void drawText(Graphics g) {
		g.setClip(areaX, areaY, areaWidth, areaHeight);
		g.setFont(textFont);
		g.setColor(textColor);
		int py = areaY + offsetY;
		// baseX centres a block as wide as the widest line. Align bit 1 also centres each line
		// inside that block.
		int baseX = areaX + (areaWidth - maxLineWidth) / 2;
		for (int i = topLine; i < topLine + visibleLines && i < lineCount; i++) {
			String line = text.substring(lineOffsets[i * 2], lineOffsets[i * 2 + 1]);
			int drawWidth = textFont.stringWidth(line);
			int px = baseX + ((alignFlags & 1) != 0 ? (maxLineWidth - drawWidth) / 2 : 0);
			g.setColor(0);// 黑色
			// A black copy is drawn first, then a white copy one pixel up and to the left on top
			// of it, which gives the text a shadow.
			g.drawString(line, px, py, Graphics.LEFT | Graphics.TOP);
			g.setColor(0xffffff);// 白色
			g.drawString(line, px - 1, py - 1, Graphics.LEFT | Graphics.TOP);
			py += lineHeight + lineSpacing;
		}
		// Position and size are passed as percentages. With 20 lines, 5 visible and topLine 5, top
		// is 26 and thickness is 25.
		if (scrolling && lineCount > 0)
			drawScrollBar(g, areaX + areaWidth + scrollBarWidth - 1, areaY,
					areaHeight, topLine * 100 / lineCount + 1, visibleLines * 100 / lineCount);
	}

	private static void drawScrollBar(Graphics g, int x, int y, int height, int top, int thickness) {
		x -= scrollBarWidth;
		scrollBarHeight = height;
		// Resets the clip to the whole 176x208 screen, because drawText clipped to the text area
		// and the bar lies outside it.
		g.setClip(0, 0, screenWidth, screenHeight);
		int color = g.getColor();

		g.setColor(0xffffff);
		g.fillRect(x, y, scrollBarWidth, height);
		g.setColor(0);// arrow color
		drawArrow(g, x+scrollBarWidth/2, y+2, arrowWidth, arrowHeight, 1);
		drawArrow(g, x+scrollBarWidth/2, y+height-2, arrowWidth, arrowHeight, 2);
		drawThumb(g, x, y, top, thickness);
		g.setColor(0x0000ff);// frame color
		g.drawRect(x, y, scrollBarWidth, height);
		// These lines box off the up arrow at the top and the down arrow at the bottom,
		// scrollMargin+1 px from each end.
		g.drawLine(x, y+scrollMargin+1, x+scrollBarWidth, y+scrollMargin+1);
		g.drawLine(x, y+scrollBarHeight-scrollMargin-1, x+scrollBarWidth, y+scrollBarHeight-scrollMargin-1);
		g.setColor(color);
	}

	private static void drawThumb(Graphics g, int x, int y, int currentOrigin, int pageSize) {
		int color = g.getColor();

		int trackHeight = scrollBarHeight - scrollMargin * 2;
		// The thumb is placed on the track between the two arrow boxes. With height 100 the track
		// is 86, and top 26 gives an offset of 22.
		y = y + scrollMargin + Math.max(1, (currentOrigin * trackHeight) / 100);
		// The length comes from the same scale: 25 percent of 86 is 21. A result of 0 becomes 2
		// px, and the length is capped at the track height.
		if ((pageSize = pageSize * trackHeight / 100) == 0)
			pageSize = 2;
		else if (pageSize > trackHeight)
			pageSize = trackHeight;
		g.setColor(0);// thumb color
		g.fillRect(x + 1, y, scrollBarWidth - 1, pageSize);
		g.setColor(color);
	}

	private static void drawArrow(Graphics g, int x, int y, int width, int height, int direction) {
		int step = 1;
		int len = 0;
		int row = 0;
		if (direction == 2)
			step = -1;
		// Builds the triangle from its tip. Each row is 2 px wider and starts 1 px further left.
		// Rows go downward for direction 1 and upward for direction 2. With width 6 it draws
		// lengths 0, 2, 4 and 6.
		do {
			if (len > width || row > height)
				break;
			g.drawLine(x, y, x + len, y);
			x--;
			len += 2;
			y += step;
			row++;
		} while (true);
	}
}
