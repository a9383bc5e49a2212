/*
 * Shows a looping sprite animation with a status text, after restoring saved music, sound and
 * track settings from a record store. The constructor loads before playTrack, so a restored track
 * is the one that starts. It then starts a thread that advances frame every 66 ms unless paused.
 * Keys flip the inherited music and sound flags, and save and load must keep the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends MidiCanvas implements Runnable {
	public static final int baseIndex = 0;
	public static boolean paused = false;
	public static boolean running = true;
	public static int currentTrack = 4;
	int frame;
	private SpriteSheet[] sprites;

	public GameCanvas(MainMidlet midlet) {
		load(MainMidlet.SAVE_NAME);
		loadMidiPlayers();
		playTrack(currentTrack, true);
		try {
			// A missing or unreadable sheet leaves sprites null, which paint checks before
			// drawing.
			sprites = new SpriteSheet("sprites.png").split(16, 16);
		} catch (Exception e) {}
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			// While paused, frame stays fixed so the drawn cell freezes, but repaints continue so
			// key changes still show.
			if (!paused)
				frame++;
			repaint();
			try {
				Thread.sleep(66);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * A key press while paused only ends the pause.
	 */
	protected void keyPressed(int keyCode) {
		if (paused) {
			paused = false;
		} else if (keyCode == KEY_POUND) {
			musicEnabled = !musicEnabled;
			onMusicToggle(musicEnabled);
		} else if (keyCode == KEY_STAR) {
			soundEnabled = !soundEnabled;
			onSoundToggle(soundEnabled);
		}
		repaint();
	}

	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (sprites != null)
			sprites[frame % sprites.length].drawClipped(g, w / 2 - 8, h / 2 - 8);
		// Restores the full-screen clip so the status text is not cut to the cell area.
		g.setClip(0, 0, w, h);
		g.setColor(0xFFFFFF);
		g.setFont(smallFont);
		String[] lines = {
			MainMidlet.getFormatted(0, new String[] {"" + currentTrack}),
			MainMidlet.getFormatted(1, new String[] {MainMidlet.getString(musicEnabled ? 2 : 3),
					MainMidlet.getString(soundEnabled ? 2 : 3)}),
			paused ? MainMidlet.getString(4) : ""};
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 2, 2 + i * smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Reads the whole resource "/" + name; null when it is missing.
	 */
	public static byte[] loadResource(String name) {
		InputStream is = null;
		try {
			is = GameCanvas.class.getResourceAsStream("/" + name);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// A missing resource makes is null, so read throws and the catch returns null; close
			// in finally then fails quietly.
			while ((n = is.read(buffer)) > 0)
				bytes.write(buffer, 0, n);
			return bytes.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * One record holds the settings and the current track; later saves replace it.
	 */
	public void save(String name) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			dos.writeBoolean(soundEnabled);
			dos.writeBoolean(musicEnabled);
			dos.writeInt(currentTrack);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first record added to a new store gets ID 1, so every later save overwrites that
			// same record.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {}
	}

	private void load(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			// Reads in the order save wrote. If the store is missing or the record is short, the
			// catch stops the reads: fields read before the failure keep their new values and the
			// rest stay as they were.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			soundEnabled = dis.readBoolean();
			musicEnabled = dis.readBoolean();
			currentTrack = dis.readInt();
			store.closeRecordStore();
		} catch (Exception e) {}
	}
}
