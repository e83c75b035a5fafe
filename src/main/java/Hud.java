/*
 * Level-start banner: enter zeroes item counts on a new game and pauses the sprites, update counts
 * ten ticks before play resumes, and draw shows the level number until then.
 */
import javax.microedition.lcdui.Graphics;

final class Hud {

	// 每关主角出生的图块, 天空颜色
	static final int[][] spawns = { { 2, 11 }, { 2, 11 } };
	static final int[] levelColors = { 0x8CC8F0, 0xF0B878 };

	MapScreen screen;
	int mode;  //2 显示关卡标题
	private int count;

	Hud(MapScreen screen) {
		this.screen = screen;
	}

	void enter(byte flag) {
		if (flag == MapScreen.LOAD_NEW) {
			for (int i = 1; i < Sprite.items.length; i++)
				Sprite.items[i][1] = 0;
			Sprite.selectedItem = 1;
		}
		// 显示关卡标题时精灵暂停
		mode = 2;
		count = 10;
		screen.setState(MapScreen.STATE_SPRITES_PAUSED);
	}

	void update() {
		if (mode == 2 && --count == 0) {
			mode = 0;
			screen.setState(MapScreen.STATE_PLAYING);
		}
	}

	void draw(Graphics g) {
		if (mode == 2) {
			g.setColor(0xFFFFFF);
			g.drawString("第 " + screen.level + " 关", 64, 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
