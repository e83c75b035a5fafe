/*
 * Tests call start, which keeps one emulated MIDlet for the whole JVM and brings its menu back,
 * then enter a level through play, which takes the game thread away so that each update comes from
 * step; input goes straight into the screens' key handlers. State carries over between tests in
 * these statics, Sprite's statics and the in-memory record store, so each test sets up what it
 * relies on.
 */
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator (once a test JVM) and drives its screens by
 * their own methods. Once a menu line starts a level, its game loop is let go, so the test
 * alone runs the updates.
 */
class Phone {

	static GameMidlet game;
	static MenuScreen menu;
	static MapScreen map;

	static void start() throws Exception {
		if (game == null) {
			// The device comes from the device system property, and memory RMS keeps saves only
			// for this JVM.
			Headless.main(new String[] { "--device", System.getProperty("device"),
					"--rms", "memory", "--appclassloader", "system", "GameMidlet" });
			game = GameMidlet.game;
			menu = game.menu;
			map = game.map;
		}
		// lets the display's events settle
		Thread.sleep(200);
		// An earlier test may have left the play screen up with its thread running.
		if (map.isShown()) {
			map.stopGameThread();
			game.showMenu();
			Thread.sleep(200);
		}
		assertTrue(menu.isShown());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, then asserts, so a timeout fails the
		// test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	static int key(int gameAction) {
		// Codes come from the device's own game-action mapping, so no key number is hardcoded.
		return map.getKeyCode(gameAction);
	}

	/** Takes line n of the menu's list. */
	static void choose(int line) {
		// On the start page the first key only opens the list.
		if (menu.menuPage == 0)
			menu.keyPressed(key(Canvas.FIRE));
		// Down wraps, so any line is reached this way.
		while (menu.menuIndex != line)
			menu.keyPressed(key(Canvas.DOWN));
		menu.keyPressed(key(Canvas.FIRE));
	}

	/** Takes line n, then ends the game loop that it started. */
	static void play(int line) throws Exception {
		choose(line);
		// Clearing the private gameThread field and joining the old thread leaves no loop updating
		// alongside step.
		Field field = MapScreen.class.getDeclaredField("gameThread");
		field.setAccessible(true);
		Thread loop = (Thread) field.get(map);
		field.set(map, null);
		if (loop != null)
			loop.join();
	}

	/** A new game, past its level banner. */
	static void newGame() throws Exception {
		play(1);
		// Ten updates cover Hud's ten-tick banner.
		step(10);
	}

	static void press(int code) {
		map.keyPressed(code);
		map.keyReleased(code);
	}

	static void step(int updates) {
		for (int i = 0; i < updates; i++)
			map.update();
	}

	static void putPlayer(int tileX, int tileY) {
		map.player.posX = tileX * 16;
		map.player.posY = tileY * 16;
	}

	/** Steps until the player has fallen out of the map, then retries. */
	static void fall() {
		putPlayer(12, 11);
		// Starts from (12, 11) and steps while playing, for at most 50 updates; after a lost life,
		// fire and ten steps get past the banner.
		for (int i = 0; i < 50 && map.getState() == MapScreen.STATE_PLAYING; i++)
			step(1);
		if (map.getState() == MapScreen.STATE_LIFE_LOST) {
			press(key(Canvas.FIRE));
			step(10);
		}
	}

	/** The left soft key, then waits for the menu. */
	static void leave() throws InterruptedException {
		waitFor(() -> map.isShown());
		// The left soft key goes back to the menu.
		press(MapScreen.KEY_SOFTKEY1);
		waitFor(() -> menu.isShown());
		Thread.sleep(100);
	}

	static void noSave() {
		try {
			// A missing store throws, which is ignored, so the test starts without a save.
			RecordStore.deleteRecordStore("DOCSet");
		} catch (Exception e) {
		}
	}

	/** The play screen as paint draws it, row by row, RGB. */
	static int[] screen() {
		Image image = Image.createImage(128, 128);
		map.paint(image.getGraphics());
		int[] rgb = new int[128 * 128];
		image.getRGB(rgb, 0, 128, 0, 0, 128, 128);
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		return rgb;
	}
}
