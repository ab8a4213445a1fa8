/**
 * 关卡选择界面的人物位置：SLOT 为头像底图，PORTRAIT 为头像（再偏移 +16,+13）
 */
public interface Drawable {
	/** Characters 0 to 2 form the upper row and 3 to 6 the lower row. */
	public static final int[] SLOT_X = {22, 92, 162, 2, 62, 122, 182};
	public static final int[] SLOT_Y = {60, 60, 60, 160, 160, 160, 160};
	public static final int[] PORTRAIT_X = SLOT_X;
	public static final int[] PORTRAIT_Y = SLOT_Y;
}
