import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {

	static GameMidlet game;
	MenuScreen screen;  //菜单
	MapScreen map;

	protected void startApp() {
		// 只在第一次启动时创建画面
		if (screen == null) {
			game = this;
			screen = new MenuScreen();
			map = new MapScreen();
			quit();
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
	void quit() {
		Display.getDisplay(this).setCurrent(screen);
	}
}
