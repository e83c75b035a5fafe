/*
 * Static helpers: one-record RMS stores hold the save, a packed resource file gives entries by
 * name, and a sheet-based frame painter serves Sprite.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class Storage {

	/**
	 * 记录仓库 name 只存一条记录。read 为真时返回它（没有则 null），否则以 data 替换它。
	 */
	static byte[] record(boolean read, byte[] data, String name) {
		RecordStore store = null;
		try {
			// Only a write creates the store; reading a store that does not exist throws, and the
			// method returns null.
			store = RecordStore.openRecordStore(name, !read);
			if (read)
				return store.getNumRecords() > 0 ? store.getRecord(1) : null;
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
		} catch (Exception e) {
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		// Writes and every failure end here with null; the store is closed on all paths.
		return null;
	}

	/**
	 * 资源包中名为 name 的数据。包里一条接一条：writeUTF 的名称、int 长度、数据
	 */
	static byte[] readResource(String pkg, String name) {
		try {
			// Entries are scanned in order; the first whose name matches is returned, while end of
			// file or any error gives null.
			DataInputStream stream = new DataInputStream(Storage.class.getResourceAsStream(pkg));
			try {
				// 读到文件尾抛出 EOFException，即没有这一项
				while (true) {
					String entry = stream.readUTF();
					byte[] data = new byte[stream.readInt()];
					stream.readFully(data);
					if (entry.equals(name))
						return data;
				}
			} finally {
				stream.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 画出 sheet 上第 frame 帧（w x h，按行编号）
	 */
	static void drawIcon(Image sheet, Graphics g, int x, int y, int w, int h, int frame) {
		// Frames are numbered row by row: a 48-pixel-wide sheet with w 16 has 3 columns, so frame
		// 5 is column 2 of row 1, at (32, h).
		int columns = sheet.getWidth() / w;
		g.drawRegion(sheet, frame % columns * w, frame / columns * h, w, h, 0, x, y,
				Graphics.TOP | Graphics.LEFT);
	}
}
