/*
 * Draws a 20 by 20 sheet with red, green and blue areas and writes a small animation byte stream
 * over it. Each test draws one frame into a fresh 20 by 20 image and reads one pixel to tell which
 * sheet area was drawn. The tests check that each draw steps to the next frame and wraps within
 * the action, and that setAction restarts on its first frame and that flipX mirrors it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnimationTest {

	static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;
	static Image sheet;

	@BeforeAll
	static void drawASheet() {
		// images need the emulator's device
		Harness.start();
		// red and green side by side on top, blue below
		sheet = Image.createImage(20, 20);
		Graphics g = sheet.getGraphics();
		g.setColor(RED);
		g.fillRect(0, 0, 10, 10);
		g.setColor(GREEN);
		g.fillRect(10, 0, 10, 10);
		g.setColor(BLUE);
		g.fillRect(0, 10, 20, 10);
	}

	/** Action 0: the red frame then the green one. Action 1: the red and green strip. */
	static byte[] anim() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Two actions follow. The bytes 2 and 1 give the frame counts of actions 0 and 1, and each
		// frame is four shorts: x, y, width and height on the sheet.
		out.writeByte(2);
		out.writeByte(2);
		out.writeShort(0); out.writeShort(0); out.writeShort(10); out.writeShort(10);
		out.writeShort(10); out.writeShort(0); out.writeShort(10); out.writeShort(10);
		out.writeByte(1);
		out.writeShort(0); out.writeShort(0); out.writeShort(20); out.writeShort(10);
		return bytes.toByteArray();
	}

	/** Draws one frame anchored bottom-right at (20, 20) and gives the colour at (x, y). */
	static int drawAndRead(Animation animation, boolean flipX, int x, int y) {
		Image screen = Image.createImage(20, 20);
		// Anchoring bottom-right at (20, 20) puts a 10 by 10 frame over (10..19, 10..19), so (15,
		// 15) falls inside it. The 20 by 10 strip covers the whole lower half.
		animation.draw(screen.getGraphics(), sheet, 20, 20, flipX, false);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	void framesStepAndWrapWithinTheAction() throws IOException {
		Animation animation = new Animation(anim());
		assertEquals(RED, drawAndRead(animation, false, 15, 15));
		assertEquals(GREEN, drawAndRead(animation, false, 15, 15));
		assertEquals(RED, drawAndRead(animation, false, 15, 15));
	}

	@Test
	void setActionStartsItsFirstFrameAndMirrors() throws IOException {
		Animation animation = new Animation(anim());
		drawAndRead(animation, false, 15, 15);
		animation.setAction(1);
		assertEquals(1, animation.getAction());
		// Point (5, 15) lies in the left half of the strip, which is red unmirrored; mirrored, the
		// green half moves there.
		assertEquals(GREEN, drawAndRead(animation, true, 5, 15));
		assertEquals(RED, drawAndRead(animation, false, 5, 15));
	}
}
