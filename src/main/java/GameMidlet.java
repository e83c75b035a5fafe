/*
 * MIDlet entry point: the first start builds the menu and play screens once, publishes itself in
 * the static game field so they can reach each other, and shows the menu; destroying it stops the
 * play screen's game thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	static GameMidlet game;
	MenuScreen menu;  //菜单
	MapScreen map;

	protected void startApp() {
		// 只在第一次启动时创建画面
		if (menu == null) {
			game = this;
			menu = new MenuScreen();
			map = new MapScreen();
			showMenu();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		map.stopGameThread();
	}

	/**
	 * 回到菜单
	 */
	void showMenu() {
		Display.getDisplay(this).setCurrent(menu);
	}
}
