/*
 * Runs the side-scrolling play screen. startGameThread starts a loop that calls update and then
 * paint about every 150 ms while the canvas is shown, and paint draws the visible tiles, sprites,
 * status bar and state overlays. loadLevel clears input and sprites, then fills backTiles and
 * frontTiles from level files or from the 1240-byte "DOCSet" record that the right soft key
 * writes. Key handlers set direction and number flags and move between the playing, paused, life
 * lost, level cleared, game over and error states. update and setState are synchronized on this
 * canvas, and keyPressed takes the same lock before advancing the player.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class MapScreen extends FullCanvas implements Runnable {

	boolean down;
	boolean fire;
	boolean left;
	boolean keyNum0;
	boolean keyNum7;
	boolean keyNum9;
	boolean right;
	boolean keyStar;
	boolean up;
	private static final int playHeight = 150;
	/**
	 * Modes for loadLevel. LOAD_NEW resets energy and falls through to the tile reload of
	 * LOAD_NEXT_LEVEL. LOAD_SAVED restores from the record. LOAD_RETRY keeps the current tiles and
	 * restores only the saved position.
	 */
	public static final byte LOAD_SAVED = 2;
	public static final byte LOAD_NEW = 0;
	public static final byte LOAD_RETRY = 4;
	public static final byte LOAD_NEXT_LEVEL = 3;
	/**
	 * Values for state; update skips all game logic in the life lost, game over, error, level
	 * cleared and paused states, and paint draws an overlay for each of those five.
	 */
	public static final byte STATE_ERROR = 5;
	public static final byte STATE_SPRITES_PAUSED = 2;
	public static final byte STATE_GAME_OVER = 4;
	public static final byte STATE_NONE = 0;
	public static final byte STATE_PAUSED = 3;
	public static final byte STATE_LIFE_LOST = 6;
	public static final byte STATE_PLAYING = 1;
	public static final byte STATE_LEVEL_CLEARED = 7;
	/**
	 * stopGameThread sets this to null to end the loop in run; volatile so the loop thread sees a
	 * write made on the event thread.
	 */
	private volatile Thread gameThread;
	boolean anyKeyPressed;
	private short[] backgroundPixels;
	/**
	 * Last four clamped camera targets, oldest first; moveCamera averages them and paint compares
	 * them to size the red bar.
	 */
	int[][] scrollTrail;
	Sprite player;
	String promoText;
	int frameCounter;
	boolean cameraLocked;
	/**
	 * Height of the map area in pixels; the 22-pixel status bar sits below it, filling the
	 * 128-pixel screen.
	 */
	static final byte mapViewHeight = 106;
	private short[] foregroundPixels;
	Sprite[] sprites;
	public byte level;
	public byte energy;
	/**
	 * Grids indexed [column][row], 88 by 14 for the 1408 by 224 map with 16-pixel tiles; -1 marks
	 * an empty cell, which paint skips.
	 */
	byte[][] backTiles;
	byte[][] frontTiles;
	int mapPixelHeight;
	int mapPixelWidth;
	public byte loadedLevel;  //用作判定缓存的map加载没有
	byte[] recordData;
	private byte state = STATE_NONE;
	Hud hud;  //Hud head-up-display
	int tileHeight;
	int tileWidth;
	long time;
	/**
	 * Ten slots of {tileX, tileY, countdown, active flag}; spawnEffect fills them and
	 * updateEffects counts them down.
	 */
	byte[][] effects;
	int viewHeight;
	int viewWidth;
	int cameraX;
	int cameraY;
	/**
	 * Zero when idle; a save sets it to 1 and each paint advances it, so the save notice blinks
	 * for a while.
	 */
	private byte saveStatus;

	MapScreen() {
		level = 1;
		loadedLevel = 0;
		energy = 5;
		sprites = new Sprite[20];
		mapPixelWidth = 1408;
		mapPixelHeight = 224;
		tileWidth = 16;
		tileHeight = 16;
		cameraX = 0;
		cameraY = 0;
		viewWidth = 0;
		viewHeight = 0;
		effects = new byte[10][4];
		scrollTrail = new int[4][2];
		cameraLocked = false;
		saveStatus = 0;
		anyKeyPressed = false;
		left = false;
		up = false;
		right = false;
		down = false;
		fire = false;
		keyNum0 = false;
		keyNum7 = false;
		keyNum9 = false;
		keyStar = false;
		frameCounter = 0;
		promoText = "如需购买正版，请发短信JF至123456，谢谢！";
	}

	/**
	 * Starts a countdown on a tile unless an active slot already holds that tile; when all ten
	 * slots are active the request is dropped. Coordinates are stored as bytes.
	 */
	public final void spawnEffect(int tileX, int tileY) {
		boolean isNew = true;
		int index = 0;

		while (index < this.effects.length) {
			if (this.effects[index][3] == 1
					&& this.effects[index][0] == tileX
					&& this.effects[index][1] == tileY) {
				isNew = false;
			}

			++index;
		}

		if (isNew) {
			index = 0;

			while (index < this.effects.length) {
				if (this.effects[index][3] == 0) {
					this.effects[index][0] = (byte) tileX;
					this.effects[index][1] = (byte) tileY;
					// Seven update ticks: updateEffects blinks the tile while counting down and
					// clears it at zero.
					this.effects[index][2] = 7;
					this.effects[index][3] = 1;
					return;
				}

				++index;
			}
		}

	}

	/**
	 * Aims the view so a quarter view-width more map shows ahead in the facing direction and the
	 * target sits 16 pixels above centre, clamped to the map. Example: viewWidth 128, target x
	 * 300, facing right gives 300 - 64 + 32 = 268. That target is averaged with the last three and
	 * then with the current camera, so the camera eases in.
	 */
	public final void moveCamera(int targetX, int targetY, boolean shiftLeft) {
		int last = this.scrollTrail.length - 1;
		int newX = targetX - this.viewWidth / 2
				+ (shiftLeft ? -this.viewWidth / 4 : this.viewWidth / 4);
		if (newX < 0) {
			newX = 0;
		}

		if (newX + this.viewWidth > this.mapPixelWidth) {
			newX = this.mapPixelWidth - this.viewWidth - 1;
		}

		int newY = targetY - this.viewHeight / 2 - 16;
		if (newY < 0) {
			newY = 0;
		}

		if (newY + this.viewHeight > this.mapPixelHeight) {
			newY = this.mapPixelHeight - this.viewHeight - 1;
		}

		// Shift the trail toward index 0, dropping the oldest target.
		for (int i = 0; i < last; ++i) {
			this.scrollTrail[i][0] = this.scrollTrail[i + 1][0];
			this.scrollTrail[i][1] = this.scrollTrail[i + 1][1];
		}

		this.scrollTrail[last][0] = newX;
		this.scrollTrail[last][1] = newY;
		newX = newY = 0;

		for (int i = 0; i <= last; ++i) {
			newX += this.scrollTrail[i][0];
			newY += this.scrollTrail[i][1];
		}

		newX /= last + 1;
		newY /= last + 1;
		// Halves each step: an average of 268 with the camera at 200 moves it to 234.
		this.cameraX = (newX + this.cameraX) / 2;
		this.cameraY = (newY + this.cameraY) / 2;
	}

	/**
	 * Reloads the tile sheet pixels only if stopGameThread cleared them, then starts a new loop
	 * thread; an older loop exits once gameThread no longer points at it.
	 */
	synchronized void startGameThread() {
		if (backgroundPixels == null)
			backgroundPixels = loadPixels("mapb.png.pix");
		if (foregroundPixels == null)
			foregroundPixels = loadPixels("mapf.png.pix");
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Returns null when every slot is null or in use; loadLevel treats null for the player as an
	 * error.
	 */
	public final Sprite findFreeSprite() {
		// 从数组末尾开始搜索，返回找到的第一个未激活精灵
		for (int x = sprites.length - 1; x >= 0; x--)
			if ((sprites[x] != null) && (!sprites[x].inUse))
				return sprites[x];
		return null;
	}

	/**
	 * Takes tile coordinates, not pixels; off-map cells read as -1, the same as an empty cell.
	 */
	public final byte tileAt(int xLoc, int yLoc) {
		if (xLoc < 0 || xLoc >= mapPixelWidth / tileWidth || yLoc < 0 || yLoc >= mapPixelHeight / tileHeight) 
			return -1;
		return frontTiles[xLoc][yLoc];
	}

	public final byte getState() {
		return state;
	}

	/**
	 * Pausing when the canvas is hidden. STATE_PAUSED waits for any key to return to
	 * STATE_PLAYING.
	 */
	protected void hideNotify() {
		if (state == STATE_PLAYING)
			state = STATE_PAUSED;
	}

	/**
	 * 按指定方式载入关卡
	 */
	public void loadLevel(byte flag) {

		// Clear every held key so input from before the load does not carry into the new level.
		keyStar = false;
		keyNum9 = false;
		keyNum7 = false;
		keyNum0 = false;
		fire = false;
		down = false;
		right = false;
		up = false;
		left = false;
		anyKeyPressed = false;
		viewWidth = 128;
		viewHeight = mapViewHeight;

		// For a retry, this record is the only source of the restored position.
		if (flag == LOAD_RETRY || flag == LOAD_SAVED)
			recordData = Storage.record(true, null, "DOCSet");
		// All slots are created on first use and freed, so findFreeSprite then returns the last
		// slot as the player.
		for (int i = 0; i < sprites.length; i++) {
			if (sprites[i] == null)
				sprites[i] = new Sprite(this);
			sprites[i].inUse = false;
		}
		player = findFreeSprite();
		if (player == null) {
			setState(STATE_ERROR);
			return;
		}
		player.setState((byte) 0);
		player.facingLeft = false;
		// Hud.spawns is indexed by level - 1, so level must be at least 1.
		player.setPosition(Hud.spawns[level - 1][0],Hud.spawns[level - 1][1]);
		if (hud == null)
			hud = new Hud(this);
		hud.enter(flag);
		
		switch (flag) {
		// No break: a new game resets energy, then reloads tiles as the next-level case does.
		case LOAD_NEW:
			energy = 5;
		case LOAD_NEXT_LEVEL:
			backTiles = null;
			frontTiles = null;
			// The old grids are released and collected before loading, to lower peak memory.
			System.gc();
			backTiles = loadTiles(new StringBuffer().append("map").append(level).append("b.dat").toString());
			frontTiles = loadTiles(new StringBuffer().append("map").append(level).append("f.dat").toString());
			break;
		case LOAD_SAVED:
			// Reads the offsets written by the right soft key in keyPressed; without a record the
			// front tiles come from the level file instead.
			byte[] saved = Storage.record(true, null, "DOCSet");
			backTiles = loadTiles(new StringBuffer().append("map").append(level).append("b.dat").toString());
			if (saved != null) {
				energy = saved[1];
				player.savedX = saved[2];
				player.savedY = saved[3];
				Sprite.items[1][1] = saved[4];
				Sprite.items[2][1] = saved[5];
				Sprite.items[3][1] = saved[6];
				player.savedFacing = saved[7];
				this.frontTiles = null;
				System.gc();
				this.frontTiles = new byte[this.mapPixelWidth / this.tileWidth][this.mapPixelHeight / this.tileHeight];
				int columns = this.mapPixelWidth / this.tileWidth;
				// 1232 is 88 columns times 14 rows; entry i goes to column i % 88, row i / 88.
				for(int i=0;i<1232;i++) {
					this.frontTiles[i%columns][i/columns]=saved[i+8];
				}
			} else {
				this.frontTiles = this.loadTiles(new StringBuffer().append("map").append(this.level).append("f.dat").toString());
			}
			break;
		case LOAD_RETRY:
			// The saved position is used only when the record belongs to the current level.
			if (recordData != null && recordData[0] == level) {
				player.savedX = recordData[2];
				player.savedY = recordData[3];
			}
			break;
		}
		player.setAnimation(2);

		// Clear all effect slots so no countdown from the last attempt changes the new map.
		for (int i = 0; i < this.effects.length; ++i) {
			this.effects[i][3] = this.effects[i][2] = this.effects[i][1] = this.effects[i][0] = 0;
		}
		saveStatus = 0;
		// Dropped after use so the next load reads the record again.
		recordData = null;
		state = STATE_PLAYING;
	}

	public void keyPressed(int keycode) {

		anyKeyPressed = true;

		switch (keycode) {
		case Canvas.KEY_STAR:
			keyStar = true;
			break;
		case Canvas.KEY_NUM0:
			keyNum0 = true;
			break;
		case Canvas.KEY_NUM7:
			keyNum7 = true;
			break;
		case Canvas.KEY_NUM9:
			keyNum9 = true;
			break;
		}
		// 如果按下的非方向键
		if (keycode == KEY_SOFTKEY1) {
			switch (state) {
			case STATE_PLAYING: // 正常状态下
				stopGameThread();
				GameMidlet.game.menu.menuIndex = 0;
				GameMidlet.game.menu.menuPage = 1;
				GameMidlet.game.showMenu();
				break;
			}
		} else if (keycode == KEY_SOFTKEY2) {
			if(state==STATE_PLAYING) {
			// Save layout is 1240 bytes: [0] level, [1] energy, [2..3] saved position, [4..6]
			// counts of items 1 to 3, [7] savedFacing, then 1232 front tiles. The LOAD_SAVED branch
			// of loadLevel reads the same offsets.
			byte[] saveData = new byte[1240];
			saveData[0] = this.level;
			saveData[1] = this.energy;
			saveData[2] = (byte)this.player.savedX;
			saveData[3] = (byte)this.player.savedY;
			saveData[4] = (byte)Sprite.items[1][1];
			saveData[5] = (byte)Sprite.items[2][1];
			saveData[6] = (byte)Sprite.items[3][1];
			saveData[7] = this.player.savedFacing;
			int columns = this.mapPixelWidth / this.tileWidth;
			for(int i=0 ; i<1232 ;i++)
				saveData[i+8] = this.frontTiles[i%columns][i/columns];
			// saveStatus 1 starts the blinking notice in paint.
			Storage.record(false, saveData, "DOCSet");
			saveStatus = 1;
			}
		} else {
			// 方向键
			switch (getGameAction(keycode)) {
			case FIRE:
				fire = true;
				break;
			case UP:
				// Clearing first makes the newest direction win over any still held.
				left = right = down = up = false;
				up = true;
				break;
			case RIGHT:
				left = right = down = up = false;
				right = true;
				break;
			case DOWN:
				left = right = down = up = false;
				down = true;
				break;
			case LEFT:
				left = right = down = up = false;
				left = true;
				break;
			}
		}

		// While playing, each key press gives the player an extra update. In the other states any
		// key acts as confirm: it resumes from pause, retries after a lost life, loads the next
		// level or returns to the menu.
		switch (this.state) {
		case STATE_PLAYING:
			// the game thread's update() holds the same lock
			synchronized (this) {
				player.update();
			}
			break;
		case STATE_PAUSED:
			this.state = STATE_PLAYING;
			break;
		case STATE_ERROR:
		case STATE_GAME_OVER:
			stopGameThread();
			GameMidlet.game.showMenu();
			break;
		case STATE_LIFE_LOST:
			loadLevel(LOAD_RETRY);
			break;
		case STATE_LEVEL_CLEARED:
			loadLevel(LOAD_NEXT_LEVEL);
			break;
		}

	}

	/**
	 * Number keys are matched by key code and directions by game action, as in keyPressed.
	 */
	public void keyReleased(int keycode) {
		switch (keycode) {
		case Canvas.KEY_STAR:
			keyStar = false;
			break;
		case Canvas.KEY_NUM0:
			keyNum0 = false;
			break;
		case Canvas.KEY_NUM7:
			keyNum7 = false;
			break;
		case Canvas.KEY_NUM9:
			keyNum9 = false;
			break;
		}
		switch (getGameAction(keycode)) {
		case UP:
			up = false;
			break;
		case LEFT:
			left = false;
			break;
		case RIGHT:
			right = false;
			break;
		case DOWN:
			down = false;
			break;
		case FIRE:
			fire = false;
			break;
		}
	}

	public void paint(Graphics g) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		g.setColor(Hud.levelColors[level-1]);
		g.fillRect(0, 0, 128, mapViewHeight);
		
		// One extra column covers the partial tile at the right edge, clamped to 88. Example:
		// cameraX 268 draws columns 16 to 24, with column 16 at x = -(268 % 16) = -12.
		int endCol = (this.cameraX + this.viewWidth) / this.tileWidth + 1;
		if (endCol > this.mapPixelWidth / this.tileWidth) {
			endCol = this.mapPixelWidth / this.tileWidth;
		}

		int endRow = (this.cameraY + this.viewHeight) / this.tileHeight + 1;
		if (endRow > this.mapPixelHeight / this.tileHeight) {
			endRow = this.mapPixelHeight / this.tileHeight;
		}


		for (int col = this.cameraX / this.tileWidth; col < endCol; ++col) {
			for (int row = this.cameraY / this.tileHeight; row < endRow; ++row) {
				byte backTile = this.backTiles[col][row];
				byte frontTile = this.frontTiles[col][row];
				if (backTile >= 0) {
					// The background sheet is 13 tiles (208 pixels) wide, and each band of 16 rows
					// holds 3328 shorts. Tile 15 starts at 2 * 16 + 1 * 3328 = 3360.
					dg.drawPixels(
							backgroundPixels,
							true,
							(backTile % 13) * 16 + backTile / 13 * 256 * 13,
							13 * 16,
							(col - this.cameraX / this.tileWidth) * this.tileWidth
									- this.cameraX % this.tileWidth,
							(row - this.cameraY / this.tileHeight) * this.tileHeight
									- this.cameraY % this.tileHeight, 16, 16, 0, 4444);
				}

				// The foreground sheet works the same way at 12 tiles (192 pixels) wide.
				if (frontTile >= 0) {
					dg.drawPixels(
							foregroundPixels,
							true,
							(frontTile % 12) * 16 + frontTile / 12 * 256 * 12,
							12 * 16,
							(col - this.cameraX / this.tileWidth) * this.tileWidth
									- this.cameraX % this.tileWidth,
							(row - this.cameraY / this.tileHeight) * this.tileHeight
									- this.cameraY % this.tileHeight, 16, 16, 0, 4444);
				}
			}
		}

		// Sprites draw after the tiles and in slot order, so higher slots appear on top.
		for (int i = 0; i < this.sprites.length; ++i) {
			Sprite sprite = this.sprites[i];
			if (sprite != null && sprite.inUse) {
				sprite.draw(g);
			}
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
	
		// Status bar below the map shows the level, an icon with the energy count, and the
		// selected item icon with its count.
		g.setColor(0x395582);	//深蓝色
		g.fillRect(0, mapViewHeight, 128, 22);
		g.setColor(0xB1C0D8);	//浅灰蓝色
		g.drawLine(0, mapViewHeight, 128, mapViewHeight);
		g.drawLine(127, mapViewHeight, 127, 128);
		g.drawLine(86, mapViewHeight, 86, 128);
		g.setColor(0x0B0B40);	//深藏青色
		g.fillRect(2, mapViewHeight+4, 10, 16);
		g.fillRect(14, mapViewHeight+4, 28, 16);
		g.fillRect(44, mapViewHeight+4, 40, 16);	
		g.setColor(0xFFFFFF);	//白色
		// 关卡数
		g.drawString(level + "", 7, mapViewHeight+6, Graphics.TOP
				| Graphics.HCENTER);
		Storage.drawIcon(Sprite.sheet, g, 10, mapViewHeight+4, 16, 16, 18);
		// 能量
		g.drawString(energy + "", 34, mapViewHeight+6,Graphics.TOP | Graphics.HCENTER);
		// 当前道具图标
		Storage.drawIcon(Sprite.sheet, g, 43+4, mapViewHeight+4, 16, 16, Sprite.items[Sprite.selectedItem][0]);
		// 当前道具数量
		g.drawString(""+Sprite.items[Sprite.selectedItem][1],72, mapViewHeight+6, Graphics.TOP | Graphics.HCENTER);

		// Bar length depends on the oldest scrollTrail entry whose x + y sum equals the newest
		// one: 6 pixels if it is the oldest, up to 36.
		int trailIndex = 0;
		if (scrollTrail[3][0] + scrollTrail[3][1] == scrollTrail[0][0]+
				scrollTrail[0][1]) {
			trailIndex = 0;
		}else if(scrollTrail[3][0] + scrollTrail[3][1] == scrollTrail[1][0] + scrollTrail[1][1]) {  
			trailIndex = 1;
		} else if(scrollTrail[3][0] + scrollTrail[3][1] == scrollTrail[2][0] + scrollTrail[2][1]) {
			trailIndex = 2;
		} else if(scrollTrail[3][0] + scrollTrail[3][1] == scrollTrail[3][0] + scrollTrail[3][1]) {
			trailIndex = 3;
		}
		
		g.setColor(0xED1C24);		//红色
		g.fillRect(89, mapViewHeight+20-2, 6 + trailIndex * 10, 2);
		
		hud.draw(g);

		if (state == STATE_PAUSED) {

			g.setColor(0xFFFF00);
			g.drawString("按任意键继续", 128 / 2, 128 / 2, Graphics.TOP
					| Graphics.HCENTER);
		} else if (state == STATE_ERROR) {

			g.setColor(0xFF0000);
			g.drawString("游戏运行中出错!", 128 / 2, 128 / 2,
					Graphics.TOP | Graphics.HCENTER);
		} else if (state == STATE_LIFE_LOST) {

			// setARGBColor takes alpha in the top byte; 0x80 gives a half-transparent fill.
			dg.setARGBColor(0x80FF0000);
			g.fillRect(0, 0, 128, 128);
			g.setColor(0xFFFF00);
			g.drawString("按任意键继续", 128 / 2, 128 / 2, Graphics.TOP
					| Graphics.HCENTER);
		} else if (state == STATE_LEVEL_CLEARED) {

			dg.setARGBColor(0x80098003);
			g.fillRect(0, 0, 128, 128);
			g.setColor(0xFFFFFF);
			g.drawString("进入第 " + level + " 关", 128 / 2, 128 / 2,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("继续努力", 128 / 2, 48, Graphics.TOP
					| Graphics.HCENTER);
		} else if (state == STATE_GAME_OVER) {

			dg.setARGBColor(0x80000000);
			g.fillRect(0, 0, 128, 128);
			g.setColor(0xFFFF00);
			g.drawString("游戏结束", 128 / 2, 128 / 2 - 8, Graphics.TOP
					| Graphics.HCENTER);
		}

		// The notice shows when the count is a multiple of 3 and clears once the count passes 15,
		// which is 16 paints after a save.
		if (saveStatus > 0) {
			g.setColor(0xFFFFFF);
			if (saveStatus % 3 == 0) {
				g.drawString("保存进度...", 128, 2, Graphics.TOP
						| Graphics.RIGHT);
			}

			if (saveStatus++ > 15) {
				saveStatus = 0;
			}
		}

		promo: 
		{
			g.setColor(0);
			if (frameCounter % 100 <= 0 || frameCounter % 100 >= 30) 
				break promo;
			if (hud.mode == 2) 
				break promo;
			for (int start = 0; start < promoText.length() && start <= promoText.length(); start += 8) {
				int end = start + 8;
				if (end > promoText.length()) 
					end = promoText.length();
				g.drawString(promoText.substring(start, end),
						getWidth() / 2, start / 8 * 14, Graphics.TOP
								| Graphics.HCENTER);
			}
		}
	}

	/**
	 * Each tick lowers every active countdown. While it runs, the tile alternates between -1 and
	 * 22 on odd and even counts. At zero the slot is freed and the tile cleared, and a free
	 * sprite, if one exists, plays a one-shot effect there.
	 */
	private final void updateEffects() {
		for (int i = 0; i < effects.length; i++) {
			if (effects[i][3] == 1) {
				effects[i][2] = (byte) (effects[i][2] - 1);
				if (effects[i][2] == 0) {
					effects[i][3] = 0;
					Sprite sprite = findFreeSprite();
					if (sprite != null) {
						sprite.setState((byte) 23);
						sprite.setPosition(effects[i][0], effects[i][1]);
						sprite.setAnimation(5);
						sprite.timer = 12;
						sprite.kind = Sprite.KIND_EFFECT;
						sprite.loops = 1;
					}
					setTile(effects[i][0], effects[i][1], -1);
				} else {
					// 计时期间图块闪烁
					setTile(
							effects[i][0],
							effects[i][1],
							((effects[i][2]) % 2 == 1) ? -1 : 22);
				}
			}
		}
	}

	/**
	 * 载入背景或是前景图的数据
	 */
	private final byte[][] loadTiles(String fn) {

		// 创建二维数组 mapPixelWidth=1408 tileWidth=16 mapPixelHeight=224 tileHeight=16
		byte[][] tiles = null;

		try {
			tiles = new byte[mapPixelWidth / tileWidth][mapPixelHeight
					/ tileHeight];

			// Stored bytes are the tile index plus one, so a 0 in the file becomes -1, an empty
			// cell. A file longer than 1232 bytes throws out of bounds, which is printed, and
			// leaves the grid as filled so far.
			byte[] data = Storage.readResource("/res.pkg",fn);

			int columns = mapPixelWidth / tileWidth;

			for (int i = 0; i < data.length; ++i) {
				tiles[i % columns][i / columns] = (byte) (data[i] - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Set even when loading failed.
		loadedLevel = level;
		return tiles;
	}

	/**
	 * 读取地图图片像素并返回数组
	 * @param filename
	 *            像素文件名称
	 * @return short[]
	 */
	public final short[] loadPixels(String filename) {

		// Format: two big-endian ints whose product is the pixel count, then that many shorts. Any
		// failure is swallowed, so the result may be null or partly filled.
		short[] pixels = null;

		try {
			InputStream input = this.getClass().getResourceAsStream(filename);

			// 数据输入流，允许应用程序以独立于机器的方式从底层输入流中读取基本 Java 数据类型。
			DataInputStream stream = new DataInputStream(input);
			int count = stream.readInt() * stream.readInt();
			pixels = new short[count];

			for (int i = 0; i < pixels.length; ++i) {
				pixels[i] = stream.readShort();
			}

			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		}
		return pixels;
	}

	private final void clearPixels() {
		foregroundPixels = null;
		backgroundPixels = null;
	}

	public void run() {
		Thread current = Thread.currentThread();
		try {
			// The loop runs only while gameThread still points at this thread, and frames advance
			// only while the canvas is shown.
			while (current == gameThread) {
				long startTime = System.currentTimeMillis();

				if (isShown()) {
					// 更新游戏状态
					update();
					++frameCounter;
					// Wraps just below Integer.MAX_VALUE so the increment never turns negative.
					if (frameCounter > 2147483637) {
						frameCounter = 0;
					}

					// 触发绘图事件，调用 paint 方法
					repaint();

					// Blocks until paint has run, so each frame finishes drawing before the timing
					// step.
					serviceRepaints();
				}

				// 游戏循环并不是每次主循环都进行更新的，而是存在一个最短更新时间
				time = System.currentTimeMillis() - startTime;
				// 与最小游戏循环比较
				if (time < 150L) {
					// wait releases the lock, so key handling can run during the pause; a frame
					// that took 150 ms or more yields instead.
					synchronized (this) {
						wait(150L - time);
					}
				} else {
					// 当前线程将处于就绪状态。接下来的调度操作可能会选择该线程，也可能会选择其他等待调度的相等优先级的线程。
					Thread.yield();
				}
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Off-map coordinates are ignored, as in tileAt; the value is truncated to a byte.
	 */
	public final void setTile(int tileX, int tileY, int value) {
		if (tileX < 0 || tileX >= mapPixelWidth / tileWidth || tileY < 0
				|| tileY >= mapPixelHeight / tileHeight) {
			return;
		}
		frontTiles[tileX][tileY] = (byte) value;
	}

	/**
	 * Synchronized with update, so a state change never lands in the middle of a frame.
	 */
	public final synchronized void setState(byte newState) {
		state = newState;

		for (int i = 0; i < sprites.length; ++i) {
			if (sprites[i] != null) {
				// STATE_SPRITES_PAUSED pauses every sprite; any other state unpauses them.
				if (newState == STATE_SPRITES_PAUSED) {
					sprites[i].paused = true;
				} else {
					sprites[i].paused = false;
				}
			}
		}

	}

	/**
	 * 线程循环停止标志
	 * 调用退出游戏时
	 */
	synchronized void stopGameThread() {
		// Frees the tile sheet pixels while the menu is shown; startGameThread reloads them.
		clearPixels();
		gameThread = null;
	}

	/**
	 * Logic runs only in the playing and sprites-paused states. The camera follows the player
	 * unless cameraLocked is set, then effects, the HUD and in-use sprites advance, sprites from
	 * the last slot down.
	 */
	public synchronized void update() {
		if (this.state != STATE_LIFE_LOST && this.state != STATE_GAME_OVER
				&& this.state != STATE_ERROR && this.state != STATE_LEVEL_CLEARED
				&& this.state != STATE_PAUSED) {

			if (!cameraLocked) {
				moveCamera(this.player.posX, this.player.posY,
						this.player.facingLeft);
			}

			// 更新所有特效状态
			updateEffects();
			// 更新Hud状态
			this.hud.update();
			// 更新所有精灵状态..
			for (int i = this.sprites.length - 1; i >= 0; --i) {
				Sprite sprite = this.sprites[i];
				if (sprite != null && sprite.inUse) {
					sprite.update();
				}
			}
		}
	}
}
