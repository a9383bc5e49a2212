/*
 * Starts the game: the constructor records the single instance, loads the string table from a
 * bundled resource, then builds the game canvas and shows it. Lifecycle callbacks set the shared
 * GameCanvas paused and running flags, and destroy saves under SAVE_NAME first.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
    private static GameCanvas  canvas = null;
    public static MainMidlet instance;
	static final String SAVE_NAME = "Aleste";

	// The MIDlet
	public MainMidlet() {
		instance = this;
		// instance must be assigned first, because loadStrings opens the resource through it.
		loadStrings("/lang.dat");
		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void startApp() {
	}
	
	public void pauseApp(){
		GameCanvas.paused=true;
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null)
			canvas.save(SAVE_NAME);
		GameCanvas.running = false;
	}
	
	public static String[] langStrings;
	
	public static void loadStrings(String path) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(instance.getClass().getResourceAsStream(path));
			// The resource holds an int count followed by that many UTF strings, read in order
			// into langStrings.
			int nStrings = dis.readInt();
			langStrings = new String[nStrings];
			for (int i = 0; i < langStrings.length;i++) {
				langStrings[i] = dis.readUTF();
			}
		} catch (Exception e) {
		} finally {
			try {
				dis.close();
			} catch (Exception e) {}
		}
	}
	
	public static String getString(int i) {
		return langStrings[i];
	}
	
	/**
	 * Each argument fills the next remaining "%U" in order; arguments with no placeholder left
	 * change nothing.
	 */
	public static String getFormatted(int i, String[] tabargs) {
		String str = getString(i);
		if (tabargs.length == 1) {
			str = replaceFirst(str, "%U", tabargs[0]);
		} else {
			for (int o = 0; o < tabargs.length;o++) {
				str = replaceFirst(str, "%U", tabargs[o]);
			}
		}
		return str;
	}
	
	public static String replaceFirst(String in, String what, String repl) {
		String nstr = "";
		int mpos = in.indexOf(what);
		if (mpos != -1) {
			// For "Score %U" and "12", this yields "Score 12"; text without the marker comes back
			// unchanged.
			nstr = in.substring(0, mpos)+repl + in.substring(mpos+what.length());
		} else 
			nstr = in;
		return nstr;
	}
}
