/*
 * Exercises the player on level 1 against walls, steps, the camera, crumbling blocks, items,
 * saves, falls and exits, always by stepping updates by hand after newGame and reading positions,
 * tiles, counts and screen pixels.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SpriteTest extends Phone {

	@Test
	public void wallStopsAJumpLandsOnTheStepAndTheViewLeads() throws Exception {
		start();
		newGame();
		map.keyPressed(key(Canvas.LEFT));
		step(20);
		// Twenty updates of 4 pixels from x 32 pin the player at the map's left edge, 0.
		assertEquals(0, map.player.posX);
		map.keyPressed(key(Canvas.RIGHT));
		step(30);
		// Walking right stops against a wall at column 5; a jump then lands on the step, at y 160
		// (row 10).
		assertEquals(5 * 16, map.player.posX);
		press(key(Canvas.FIRE));
		for (int i = 0; i < 10 && map.player.posX < 6 * 16; i++)
			step(1);
		map.keyReleased(key(Canvas.RIGHT));
		step(20);
		assertEquals(10 * 16, map.player.posY);
		putPlayer(25, 11);
		step(20);
		// With the player at x 400 facing right, the view starts 32 pixels to its left; facing
		// left, 96.
		assertEquals(400 - 32, map.cameraX, 1);
		press(key(Canvas.LEFT));
		step(20);
		assertTrue(map.player.facingLeft);
		assertEquals(map.player.posX - 96, map.cameraX, 1);
	}

	@Test
	public void aKeyStepsThePlayerOnlyBetweenUpdates() throws Exception {
		start();
		newGame();
		int x = map.player.posX;
		Thread keys = new Thread(() -> map.keyPressed(key(Canvas.RIGHT)));
		// holds the screen as the game thread does while update() runs
		synchronized (map) {
			keys.start();
			keys.join(500);
			// keyPressed from another thread waits while the screen's monitor is held, so the
			// player has not moved yet.
			assertEquals(x, map.player.posX);
		}
		keys.join();
		map.keyReleased(key(Canvas.RIGHT));
		// Once it gets the lock, the press alone moves the player 4 pixels.
		assertEquals(x + 4, map.player.posX);
	}

	@Test
	public void crumblingBlockBurstsAndItsSpriteEnds() throws Exception {
		start();
		newGame();
		// One update standing on (20, 11) sets off the crumbling block at (20, 12); seven updates
		// later it is gone and sprite 18 holds its effect, which ends eleven updates after that.
		putPlayer(20, 11);
		step(1);
		putPlayer(4, 11);
		step(7);
		assertEquals(-1, map.tileAt(20, 12));
		Sprite burst = map.sprites[18];
		assertTrue(burst.inUse);
		assertEquals(Sprite.KIND_EFFECT, burst.kind);
		step(11);
		assertFalse(burst.inUse);
	}

	@Test
	public void pickupCountsAndStarTurnsTheHudItem() throws Exception {
		start();
		newGame();
		putPlayer(16, 11);
		step(1);
		assertEquals(1, Sprite.items[1][1]);
		assertEquals(-1, map.tileAt(16, 11));
		// Pixel (55, 118) shows the selected item's icon: 0xFFEE22 for item 1 and 0x22EEEE once
		// star selects item 2.
		assertEquals(0xFFEE22, screen()[118 * 128 + 55]);
		map.keyPressed(Canvas.KEY_STAR);
		step(3);
		assertEquals(2, Sprite.selectedItem);
		map.keyReleased(Canvas.KEY_STAR);
		assertEquals(0x22EEEE, screen()[118 * 128 + 55]);
	}

	@Test
	public void saveAndRetryFromTheSavedTileUntilGameOver() throws Exception {
		start();
		newGame();
		putPlayer(10, 11);
		step(1);
		press(MapScreen.KEY_SOFTKEY2);
		byte[] saved = Storage.record(true, null, "DOCSet");
		// The save is 1240 bytes, with the retry tile (10, 11) in bytes 2 and 3.
		assertEquals(1240, saved.length);
		assertEquals(10, saved[2]);
		assertEquals(11, saved[3]);
		fall();
		assertEquals(4, map.energy);
		assertEquals(10 * 16, map.player.posX);
		// a save of another level: the retry starts at the spawn
		saved[0] = 2;
		Storage.record(false, saved, "DOCSet");
		fall();
		assertEquals(2 * 16, map.player.posX);
		fall();
		fall();
		fall();
		// Energy was 5, so four more falls bring it to 0 and game over, and fire then returns to
		// the menu.
		assertEquals(0, map.energy);
		assertEquals(MapScreen.STATE_GAME_OVER, map.getState());
		press(key(Canvas.FIRE));
		waitFor(() -> menu.isShown());
	}

	@Test
	public void exitLoadsTheNextLevelAndTheLastEndsTheGame() throws Exception {
		start();
		newGame();
		putPlayer(84, 11);
		step(1);
		// The exit at (84, 11) moves level 1 on to level 2; on level 2, the last, the exit at (85,
		// 11) ends the game.
		assertEquals(MapScreen.STATE_LEVEL_CLEARED, map.getState());
		assertEquals(2, map.level);
		press(key(Canvas.FIRE));
		step(10);
		assertEquals(18, map.tileAt(85, 11));
		assertEquals(2 * 16, map.player.posX);
		putPlayer(85, 11);
		step(1);
		assertEquals(MapScreen.STATE_GAME_OVER, map.getState());
	}
}
