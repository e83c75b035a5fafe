/*
 * Start page and four-line main menu on a 128x128 canvas: any key leaves the start page, up and
 * down move a wrapping highlight, and the left soft key or fire hands the line to choose, which
 * prepares the shared MapScreen, starts its thread and shows it, or ends the MIDlet.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MenuScreen extends FullCanvas {

	int menuIndex;
	int menuPage;  //0 开始画面, 1 菜单
	static final String[] lines = { "继续游戏", "新游戏", "读取进度", "退出游戏" };

	protected void paint(Graphics g) {
		g.setColor(0x395582);	//深蓝色
		g.fillRect(0, 0, 128, 128);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xFFFFFF);
		if (menuPage == 0) {
			g.drawString("按任意键开始", 64, 56, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			// 选中的一行为黄色
			g.setColor(i == menuIndex ? 0xFFFF00 : 0xFFFFFF);
			g.drawString(lines[i], 64, 24 + i * 20, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void keyPressed(int keycode) {
		if (menuPage == 0) {
			menuPage = 1;
		} else if (keycode == KEY_SOFTKEY1 || getGameAction(keycode) == FIRE) {
			choose();
		} else if (getGameAction(keycode) == UP) {
			// Adding length - 1 instead of subtracting 1 keeps the index non-negative: from 0 it
			// gives (0 + 3) % 4 = 3, the last line.
			menuIndex = (menuIndex + lines.length - 1) % lines.length;
		} else if (getGameAction(keycode) == DOWN) {
			menuIndex = (menuIndex + 1) % lines.length;
		}
		// Every key repaints, so a page change or a moved highlight shows at once.
		repaint();
	}

	private void choose() {
		MapScreen map = GameMidlet.game.map;
		switch (menuIndex) {
		case 0: // 继续游戏, 只在已有地图时
			// A loadedLevel of 0 means no map is loaded yet, so the menu stays up; otherwise the
			// level is resumed as it was left.
			if (map.loadedLevel == 0)
				return;
			break;
		case 1: // 新游戏
			map.level = 1;
			map.loadLevel(MapScreen.LOAD_NEW);
			break;
		case 2: // 读取进度, 关卡在第 0 字节
			// With no save the result is null, so level keeps its current value, but LOAD_SAVED
			// still runs.
			byte[] saved = Storage.record(true, null, "DOCSet");
			if (saved != null)
				map.level = saved[0];
			map.loadLevel(MapScreen.LOAD_SAVED);
			break;
		case 3: // 退出游戏
			// notifyDestroyed does not call destroyApp, so the game thread is stopped here first.
			GameMidlet.game.destroyApp(true);
			GameMidlet.game.notifyDestroyed();
			return;
		}
		map.startGameThread();
		Display.getDisplay(GameMidlet.game).setCurrent(map);
	}
}
