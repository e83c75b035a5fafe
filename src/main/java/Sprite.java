/*
 * One object on the map in pixel coordinates: either a timed effect that only animates, or the
 * player, whose update reads the direction and jump keys from MapScreen, applies gravity and
 * pixel-by-pixel collision with solid tiles, records the tile it stands on as its retry point,
 * adds collected items to the shared static counts, and reports an exit or a fall by changing the
 * screen's state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite {

	static final int KIND_EFFECT = 1;
	// 道具: {图标帧, 数量}, 第 0 行不用
	static int[][] items = { { 0, 0 }, { 19, 0 }, { 20, 0 }, { 21, 0 } };
	static int selectedItem = 1;
	static Image sheet;

	static {
		try {
			sheet = Image.createImage("/sprite.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	MapScreen screen;
	boolean inUse;
	boolean paused;
	boolean facingLeft;  //面向左
	int posX;
	int posY;
	int savedX;
	int savedY;
	byte savedFacing;
	int timer;
	int kind;
	int loops;
	private byte state;
	private int animation;
	private int frame;
	private int speedY;
	private boolean starHeld;

	Sprite(MapScreen screen) {
		this.screen = screen;
	}

	void setState(byte newState) {
		state = newState;
		inUse = true;
	}

	/**
	 * 以图块为单位，也是保存的位置
	 */
	void setPosition(int tileX, int tileY) {
		// Tiles are 16 pixels square: tile (2, 11) becomes (32, 176).
		posX = tileX * 16;
		posY = tileY * 16;
		savedX = tileX;
		savedY = tileY;
		savedFacing = 0;
	}

	void setAnimation(int n) {
		animation = n;
		frame = 0;
	}

	void draw(Graphics g) {
		Storage.drawIcon(sheet, g, posX - screen.cameraX, posY - screen.cameraY, 16, 16,
				animation * 3 + frame);
	}

	void update() {
		if (paused)
			return;
		// 特效播放 loops 次后停在最后一帧
		if (++frame > 2)
			frame = kind != KIND_EFFECT || --loops > 0 ? 0 : 2;
		if (kind == KIND_EFFECT) {
			// An effect ends by its timer, whatever its loop count; inUse false marks it finished.
			if (--timer <= 0)
				inUse = false;
			return;
		}
		MapScreen s = screen;
		// State 0 puts the sprite back on its saved tile, facing as saved, with no vertical speed,
		// before any movement.
		if (state == 0) {
			// 回到保存的位置
			posX = savedX * 16;
			posY = savedY * 16;
			facingLeft = savedFacing == 1;
			speedY = 0;
			state = 1;
		}
		// Left wins when both are held; the sprite moves 4 pixels per update.
		if (s.left || s.right) {
			facingLeft = s.left;
			move(s.left ? -4 : 4, 0);
		}
		// A jump starts only from the ground (blocked one pixel down); gravity is added before the
		// move, so it rises 12, 10, 8, 6, 4, 2, 0: 42 pixels in all.
		if ((s.up || s.fire) && blocked(posX, posY + 1))
			speedY = -14;
		speedY += 2;
		if (speedY > 16)
			speedY = 16;
		// A blocked vertical move, whether floor or ceiling, zeroes the speed so gravity builds
		// again from 0.
		if (!move(0, speedY))
			speedY = 0;
		// 站在地面上
		if (blocked(posX, posY + 1)) {
			// Retry column: the left edge's tile if solid ground lies under it, else the right
			// edge's; at posX 170 over a gap in column 10, that is 185 >> 4 = 11.
			savedX = (solid(posX, posY + 16) ? posX : posX + 15) >> 4;
			savedY = posY >> 4;
			savedFacing = (byte) (facingLeft ? 1 : 0);
			// 脚下的碎块
			if (s.tileAt(posX >> 4, savedY + 1) == 22)
				s.spawnEffect(posX >> 4, savedY + 1);
			// A tile 22 under either edge of the feet is passed to spawnEffect.
			if (s.tileAt((posX + 15) >> 4, savedY + 1) == 22)
				s.spawnEffect((posX + 15) >> 4, savedY + 1);
		}
		// Star steps the selection 1, 2, 3, 1; starHeld keeps the last update's key, so a held key
		// counts only once.
		if (s.keyStar && !starHeld)
			selectedItem = selectedItem % 3 + 1;
		starHeld = s.keyStar;
		// 碰到的道具和出口
		for (int i = 0; i < 4; i++) {
			// Bit 0 of i adds 15 to x and bit 1 adds 15 to y, so i = 3 checks the corner (posX +
			// 15, posY + 15).
			int tileX = (posX + (i & 1) * 15) >> 4;
			int tileY = (posY + (i >> 1) * 15) >> 4;
			int tile = s.tileAt(tileX, tileY);
			// A collected tile is set to -1, so it is counted only once.
			if (tile >= 19 && tile <= 21) {
				items[tile - 18][1]++;
				s.setTile(tileX, tileY, -1);
			} else if (tile == 18) {
				// Levels run from 1 to spawns.length; the exit of the last level ends the game,
				// and the return skips the remaining checks.
				if (s.level < Hud.spawns.length) {
					s.level++;
					s.setState(MapScreen.STATE_LEVEL_CLEARED);
				} else {
					s.setState(MapScreen.STATE_GAME_OVER);
				}
				return;
			}
		}
		// 掉出地图
		if (posY >= s.mapPixelHeight) {
			// A fall costs one energy: it goes to game over at 0, otherwise a life is lost.
			s.energy--;
			s.setState(s.energy > 0 ? MapScreen.STATE_LIFE_LOST : MapScreen.STATE_GAME_OVER);
		}
	}

	/**
	 * 逐像素移动，碰到实心图块或地图左右边时停下
	 */
	private boolean move(int dx, int dy) {
		// Callers move along one axis at a time, so |dx + dy| steps are taken; on the first
		// blocked pixel it returns false and leaves the sprite on the last free pixel.
		int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
		int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
		for (int n = Math.abs(dx + dy); n > 0; n--) {
			if (blocked(posX + stepX, posY + stepY))
				return false;
			posX += stepX;
			posY += stepY;
		}
		return true;
	}

	private boolean blocked(int x, int y) {
		// Blocked means outside the map's width or any corner of the 16x16 box lying in a solid
		// tile; there is no bound on y, so the sprite can fall out of the map.
		return x < 0 || x > screen.mapPixelWidth - 16 || solid(x, y) || solid(x + 15, y)
				|| solid(x, y + 15) || solid(x + 15, y + 15);
	}

	// 0-17 地面, 22 碎块
	private boolean solid(int x, int y) {
		int tile = screen.tileAt(x >> 4, y >> 4);
		return tile >= 0 && tile <= 17 || tile == 22;
	}
}
