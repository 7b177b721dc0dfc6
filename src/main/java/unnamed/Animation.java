package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The actions of one character, read from an .anim file: a byte action count, then per action a
 * byte frame count and per frame four shorts, x, y, width and height of the frame in its sheet.
 */
public final class Animation {

	private short[][][] frames;
	private int action;
	private int frame;

	public Animation(byte[] data) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			this.frames = new short[in.readByte()][][];
			for (int action = 0; action < this.frames.length; ++action) {
				this.frames[action] = new short[in.readByte()][4];
				for (int frame = 0; frame < this.frames[action].length; ++frame) {
					for (int value = 0; value < 4; ++value) {
						this.frames[action][frame][value] = in.readShort();
					}
				}
			}

			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getAction() {
		return this.action;
	}

	public void setAction(int action) {
		this.action = action;
		this.frame = 0;
	}

	/**
	 * Draws the current frame with its bottom-right corner at (x, y), then steps to the next.
	 */
	public void draw(Graphics g, Image sheet, int x, int y, boolean flipX, boolean flipY) {
		short[] region = this.frames[this.action][this.frame];
		// Both mirrors together make TRANS_ROT180 (3).
		int transform = (flipX ? Sprite.TRANS_MIRROR : 0) | (flipY ? Sprite.TRANS_MIRROR_ROT180 : 0);
		g.drawRegion(sheet, region[0], region[1], region[2], region[3], transform, x, y, Graphics.BOTTOM | Graphics.RIGHT);
		if (++this.frame >= this.frames[this.action].length) {
			this.frame = 0;
		}
	}
}
