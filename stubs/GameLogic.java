/**
 * Stand-in for the premium-SMS billing service, which cannot be had here and is not rebuilt.
 * It sends no message and answers every purchase as failed (unpaid).
 */
public final class GameLogic {
	/** Lines of the failure screen. */
	public static String[] failMessages = {
		"本版本没有短信计费，",
		"没有发送任何短信，",
		"也没有收取任何费用。",
		"按“更多”查看说明，",
		"按“返回”回到游戏。"
	};

	/** Shown on the scrolled screen, cut into rows of nine characters. */
	public static String moreMessages =
		"本版本的游戏没有接入短信计费服务，所以购买时不会发送任何短信，"
		+ "也不会向您收取任何费用。您选择的积分、道具或人物因此没有获得。"
		+ "请继续通过游戏来获得积分：每消除一对图案都可以得到积分，"
		+ "连续消除还有额外的连击奖励，过关时剩余的时间也会换成积分。"
		+ "积分足够以后，可以在关卡选择界面用积分激活新的人物，"
		+ "也可以在道具商店里用积分购买炸弹、重列、提示和时间道具。"
		+ "按上下键翻看这段说明，按返回键回到购买界面。";

	/** Answers -1: the message was not sent. */
	public final byte getSendState(byte type) {
		return -1;
	}

	/** Answers -1: the message was not sent. */
	public final byte getSendStateAlt(byte type) {
		return -1;
	}
}
