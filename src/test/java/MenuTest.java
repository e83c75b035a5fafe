/*
 * Drives the main menu: a new game loads level 1 and its real loop runs, leaving and continuing
 * keeps the player where it was, and reading a save restores its level, energy, items and tiles
 * even after a newer game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends Phone {

	@Test
	public void newGameLoadsLevelOneAndRuns() throws Exception {
		start();
		choose(1);
		assertEquals(1, map.level);
		assertEquals(1, map.loadedLevel);
		assertEquals(18, map.tileAt(84, 11));
		int frames = map.frameCounter;
		// choose, not play, leaves the real game thread running, so a rising frameCounter shows
		// that the loop works.
		waitFor(() -> map.isShown() && map.frameCounter > frames + 2);
		assertEquals(MapScreen.STATE_PLAYING, map.getState());
	}

	@Test
	public void leaveAndResumeKeepsThePlayer() throws Exception {
		start();
		newGame();
		map.keyPressed(key(Canvas.LEFT));
		step(3);
		map.keyReleased(key(Canvas.LEFT));
		int x = map.player.posX;
		leave();
		assertEquals(1, menu.menuPage);
		assertEquals(0, menu.menuIndex);
		play(0);
		press(Canvas.KEY_NUM0);
		assertEquals(MapScreen.STATE_PLAYING, map.getState());
		assertEquals(x, map.player.posX);
	}

	@Test
	public void loadRestoresTheSave() throws Exception {
		start();
		noSave();
		newGame();
		leave();
		// with no save, the level starts with its map's own tiles
		play(2);
		step(10);
		assertEquals(1, map.level);
		assertEquals(19, map.tileAt(16, 11));
		// The right soft key writes the save.
		press(MapScreen.KEY_SOFTKEY2);
		// a save of level 2, with a life and an item gone, replaces it
		putPlayer(84, 11);
		step(1);
		press(key(Canvas.FIRE));
		step(10);
		fall();
		putPlayer(14, 11);
		step(1);
		press(MapScreen.KEY_SOFTKEY2);
		leave();
		// A new game in between must not override the save when it is read.
		newGame();
		leave();
		play(2);
		assertEquals(2, map.level);
		assertEquals(4, map.energy);
		assertEquals(1, Sprite.items[1][1]);
		// The taken item stays -1 after loading, so the map's tiles come from the save.
		assertEquals(-1, map.tileAt(14, 11));
		assertEquals(18, map.tileAt(85, 11));
	}
}
