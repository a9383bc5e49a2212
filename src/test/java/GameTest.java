/*
 * Starts the MIDlet once in a headless emulator inside this JVM, then tests it through its static
 * state and the canvas the host shows. Tests run in name order and share that state. c expects the
 * default track 4, d expects the 9 that c left, and z exits last, then saves and builds a new
 * canvas to check the record round trip.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.Headless;

/**
 * The MIDlet runs once, in this JVM, as the host starts it; the exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static GameCanvas canvas;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "MainMidlet"});
		// the host sets the current screen on its own event thread
		for (int i = 0; i < 50 && canvas == null; i++) {
			Thread.sleep(100);
			canvas = (GameCanvas) Display.getDisplay(MainMidlet.instance).getCurrent();
		}
	}

	static int frameAfter(int millis) throws InterruptedException {
		// At one tick per 66 ms, a 300 ms wait should add about four frames.
		Thread.sleep(millis);
		return canvas.frame;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masks off alpha so results compare with plain 0xRRGGBB colours.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void a_startShowsTheLoopingScreen() throws Exception {
		assertEquals("Track %U", MainMidlet.getString(0));
		int frame = canvas.frame;
		assertTrue(frameAfter(300) > frame);
	}

	@Test
	public void b_formattedFillsMarkersInOrder() {
		// Markers are filled in order, spare arguments are ignored, and a string without markers
		// comes back unchanged.
		assertEquals("# music: on  * sound: off", MainMidlet.getFormatted(1, new String[] {"on", "off", "x"}));
		assertEquals("Track 7", MainMidlet.getFormatted(0, new String[] {"7", "8"}));
		assertEquals("on", MainMidlet.getFormatted(2, new String[] {"x"}));
	}

	@Test
	public void c_musicKeyStopsAndPlaysTheRememberedTrack() {
		assertTrue(canvas.isPlaying());
		assertEquals(4, GameCanvas.currentTrack);
		canvas.keyPressed(Canvas.KEY_POUND);
		assertFalse(canvas.isPlaying());
		// With music off, playTrack still records the track but plays nothing; the next pound
		// resumes that track.
		MidiCanvas.playTrack(9, true);
		assertEquals(9, GameCanvas.currentTrack);
		assertFalse(canvas.isPlaying());
		canvas.keyPressed(Canvas.KEY_POUND);
		assertTrue(canvas.isPlaying());
		assertEquals(9, GameCanvas.currentTrack);
	}

	@Test
	public void d_playTrackRules() {
		// The false flag leaves currentTrack at 9 while music keeps playing.
		MidiCanvas.playTrack(5, false);
		assertTrue(canvas.isPlaying());
		assertEquals(9, GameCanvas.currentTrack);
		MidiCanvas.playTrack(2, true);
		assertEquals(2, GameCanvas.currentTrack);
		assertTrue(canvas.isPlaying());
	}

	@Test
	public void e_pauseStopsTheFrameUntilAKey() throws Exception {
		MainMidlet.instance.pauseApp();
		// The 150 ms wait lets a tick already under way finish before the frozen count is
		// compared.
		int frame = frameAfter(150);
		assertEquals(frame, frameAfter(300));
		// The key only ends the pause, so musicEnabled must stay true.
		canvas.keyPressed(Canvas.KEY_POUND);
		assertTrue(MidiCanvas.musicEnabled);
		assertTrue(frameAfter(300) > frame);
	}

	@Test
	public void f_paintDrawsTheFrameCell() throws Exception {
		// Freezing frame keeps the drawn cell and the expected colour in step.
		GameCanvas.paused = true;
		Thread.sleep(150);
		int w = canvas.getWidth(), h = canvas.getHeight();
		Image screen = Image.createImage(w, h);
		canvas.paint(screen.getGraphics());
		int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};
		assertEquals(colours[canvas.frame % 4], pixel(screen, w / 2, h / 2));
		GameCanvas.paused = false;
	}

	@Test
	public void g_splitAndDrawClipped() {
		SpriteSheet[] cells = new SpriteSheet("sprites.png").split(24, 8);
		// 64 by 16 pixels: two whole columns, two rows, 16 pixels dropped
		assertEquals(4, cells.length);
		Image image = Image.createImage(48, 16);
		cells[1].drawClipped(image.getGraphics(), 0, 0);
		assertEquals(0x00FF00, pixel(image, 0, 0));
		// A new mutable image starts white, so white beyond the 24 by 8 cell shows drawClipped
		// drew nothing outside it.
		assertEquals(0xFFFFFF, pixel(image, 24, 0));
		assertEquals(0xFFFFFF, pixel(image, 0, 8));
	}

	@Test
	public void z_exitSavesAndStopsTheLoop() throws Exception {
		GameCanvas.paused = false;
		// Pound and star turn music and sound off, since both were on after e.
		canvas.keyPressed(Canvas.KEY_POUND);
		canvas.keyPressed(Canvas.KEY_STAR);
		MidiCanvas.playTrack(7, true);
		MainMidlet.instance.destroyApp(true);
		int frame = frameAfter(150);
		assertEquals(frame, frameAfter(300));
		// Later saves replace record 1, so the store holds one record however many saves ran.
		canvas.save(MainMidlet.SAVE_NAME);
		RecordStore store = RecordStore.openRecordStore(MainMidlet.SAVE_NAME, false);
		assertEquals(1, store.getNumRecords());
		// Opposite values make the checks pass only if the new canvas reads them from the record.
		MidiCanvas.musicEnabled = true;
		MidiCanvas.soundEnabled = true;
		MidiCanvas.playTrack(4, true);
		new GameCanvas(MainMidlet.instance);
		assertFalse(MidiCanvas.musicEnabled);
		assertFalse(MidiCanvas.soundEnabled);
		assertEquals(7, GameCanvas.currentTrack);
	}
}
