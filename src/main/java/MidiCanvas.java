/*
 * Plays MIDI music. loadMidiPlayers builds eleven realized players from resources 4.mid through
 * 14.mid, and playTrack maps a track ID to player index ID minus 4, stopping any current player
 * before starting the new one. All methods share one static currentPlayer, and the music toggle
 * either replays the remembered GameCanvas.currentTrack or stops playback.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiCanvas extends Canvas  {
	
	private static Player[] midiPlayers;

	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int baseIndex = GameCanvas.baseIndex;
	public static final String[] digitOrder = {"2", "8", "4", "6", "1", "3", "7", "9", "5", "0"};
	
	public void onSoundToggle(boolean status) {
	}
	public void onMusicToggle(boolean status) {
		// Turning music on restarts the remembered track as a looping one.
		if (status)
			playTrack(GameCanvas.currentTrack, true);
		else
			stopMusic();
	}

	public void paint(Graphics g) {
	}
	
	public void loadMidiPlayers() {
		try {
			// Index o holds the player for resource (o + 4).mid, so indices 0 to 10 cover files 4
			// to 14.
			midiPlayers = new Player[11];
			for (int o = 0; o < midiPlayers.length; o++) {
				midiPlayers[o] = Manager.createPlayer(new ByteArrayInputStream(GameCanvas
						.loadResource((o + 4) + ".mid")), "audio/midi");
				midiPlayers[o].realize();
			}
		} catch (Exception e) {}
	}
	
	private static Player currentPlayer;

	/**
	 * When loop is set, the track is remembered as current and loops forever; otherwise it plays
	 * once. The track is remembered even with music off.
	 */
	public static void playTrack(int trackID, boolean loop) {
		if (loop) {
			GameCanvas.currentTrack = trackID;
		}
		if (!musicEnabled) {
			return;
		}
		try {
			// tracks below 4 have no MIDI player
			if (trackID >= 4) {
				stopMusic();
				// For track 7, this picks midiPlayers[3], the player loaded from 7.mid.
				currentPlayer = midiPlayers[trackID - 4];
				if (loop) {
					// A loop count of -1 repeats the track until it is stopped.
					currentPlayer.setLoopCount(-1);
				} else {
					currentPlayer.setLoopCount(1);
				}
				// prefetch acquires the player's resources so that start can begin playback.
				currentPlayer.prefetch();
				currentPlayer.start();
			}
		} catch (Exception e) {}
	}

	public boolean isPlaying() {
		// Only a player in the STARTED state counts as playing.
		if (currentPlayer!=null)
			return (currentPlayer.getState() == Player.STARTED);
		else return false;
	}
	public static void onTrackChange(int trackID) {
	}
	
	public static void stopMusic() {
		try {
			if (currentPlayer!=null) {
			currentPlayer.deallocate();
			currentPlayer.stop();
			// Clearing the reference makes isPlaying return false and lets later calls skip the
			// stop.
			currentPlayer = null;
			}
		} catch (Exception e) {}
	} 

}
