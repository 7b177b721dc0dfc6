package Game;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet: it shows the one MainCanvas, which runs the game.
 */
public final class Mid extends MIDlet {

	/**
	 * Set by the exit dialogs: exit then asks the phone to open the game portal.
	 */
	public static boolean visitPortal;
	private MainCanvas canvas;
	private boolean exited;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new MainCanvas(this);
		}

		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * A dialog may exit before run() ends and exits again; only the first call counts.
	 */
	public void exit() {
		if (this.exited) {
			return;
		}

		this.exited = true;
		if (visitPortal) {
			try {
				this.platformRequest("http://wap.portal.example");
			} catch (ConnectionNotFoundException e) {
			}
		}

		this.notifyDestroyed();
	}
}
