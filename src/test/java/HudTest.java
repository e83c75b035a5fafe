/*
 * Checks the level banner and the reset of items: the player is held still while the banner and
 * the sky show, and a second new game clears item counts and the selection.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HudTest extends Phone {

	/** Black pixels in the top of the view: the purchase text. */
	static int promoPixels() {
		map.frameCounter = 10;
		int[] rgb = screen();
		int count = 0;
		// screen() is row-major and 128 wide, so 40 * 128 covers the top 40 rows.
		for (int i = 0; i < 40 * 128; i++)
			if (rgb[i] == 0)
				count++;
		return count;
	}

	@Test
	public void bannerHoldsThePlayerAndThePurchaseText() throws Exception {
		start();
		play(1);
		assertEquals(2, map.hud.mode);
		assertEquals(Hud.levelColors[0], screen()[30 * 128 + 1]);
		assertEquals(0, promoPixels());
		map.keyPressed(key(Canvas.RIGHT));
		for (int i = 0; i < 10 && map.hud.mode == 2; i++) {
			// While the banner is up, the held right key must not move the player off spawn column
			// 2.
			assertEquals(2 * 16, map.player.posX);
			step(1);
		}
		assertEquals(0, map.hud.mode);
		assertTrue(map.player.posX > 2 * 16);
		assertTrue(promoPixels() > 0);
	}

	@Test
	public void newGameEmptiesTheItems() throws Exception {
		start();
		newGame();
		// Picks up the item at tile (16, 11) and turns the selection with star, so that the next
		// new game has something to reset.
		putPlayer(16, 11);
		step(1);
		press(Canvas.KEY_STAR);
		leave();
		newGame();
		assertEquals(0, Sprite.items[1][1]);
		assertEquals(1, Sprite.selectedItem);
	}
}
