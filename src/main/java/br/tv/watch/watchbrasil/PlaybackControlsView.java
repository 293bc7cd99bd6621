/*
 * Drives the player's control bar and holds the two position and connection requests the player
 * screen calls. setPlayer stores the player and calls resume, which starts a runnable on the main
 * looper that reposts itself every second until release removes it. Each tick runs updateProgress,
 * which reads duration and position in milliseconds, redraws the labels and the seconds-based bar
 * unless a drag is in progress, and passes the position to the hosting ActivityPlayer. The static
 * updatePos and checkConnection build headers and form fields, run an HttpControl and always end
 * in sendResult, so the ResultReceiver hears back once per call.
 */
package br.tv.watch.watchbrasil;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaltura.playkit.Player;
import com.kaltura.playkit.PlayerState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The player's control bar (layout playback_controls): play/pause, elapsed time, seek bar and total
 * time, refreshed every second between setPlayer/resume and release. While the local player plays
 * the title (not the bumper) it hands the position to ActivityPlayer.checkConnection, as Cast
 * progress does: it saves the position every Globals.timerpos ms and checks every Globals.timeuser
 * ms that the profile is still connected on this device.
 */
public class PlaybackControlsView extends LinearLayout {

    /**
     * Null until setPlayer; the click handler, the seek listener and updateProgress all check it
     * and do nothing while it is null.
     */
    private Player player;

    private Button playpause;
    private TextView tempo;
    private SeekBar seekbar;
    private TextView tempototal;
    // true while the seek bar is being dragged, so the refresh does not move it under the finger
    private boolean dragging = false;

    /**
     * Bound to the main looper so every refresh touches the views on the UI thread, whichever
     * thread calls resume.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The runnable reposts itself, so only removeCallbacks stops it; posting it twice without
     * removing it first would run two loops and refresh twice a second.
     */
    private Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The next tick is scheduled after the work, so ticks are one second plus the time
            // updateProgress takes.
            handler.postDelayed(this, 1000);
        }
    };

    public PlaybackControlsView(Context context) {
        this(context, null);
    }

    public PlaybackControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the layout's children to this view, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.playback_controls, this);

        playpause = (Button) findViewById(R.id.playpause);
        tempo = (TextView) findViewById(R.id.tempo);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        tempototal = (TextView) findViewById(R.id.tempototal);

        playpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setPlayer is ignored.
                if (player == null) return;
                if (player.isPlaying())
                    player.pause();
                else
                    player.play();
                // Refreshes at once so the button text flips without waiting up to a second for
                // the next tick.
                updateProgress();
            }
        });

        // The bar counts seconds. A drag seeks when released; keys seek at once.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is in seconds: 65 becomes 65000 ms and shows "01:05".
                    tempo.setText(formatTime(progress * 1000L));
                    // During a drag only the label follows the finger and the seek waits for
                    // onStopTrackingTouch; setProgress from updateProgress arrives with fromUser
                    // false, so the refresh never seeks.
                    if (!dragging && player != null)
                        seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before the refresh below so updateProgress writes the bar again.
                dragging = false;
                if (player != null)
                    seek(seekBar.getProgress());
                updateProgress();
            }
        });
    }

    /**
     * Outside the bumper the bar's position is also the one the ENDED handler saves, since a seek
     * to the end stops the player before the next refresh stores it.
     */
    private void seek(int segundos) {
        // Seconds to milliseconds: 90 becomes 90000.
        player.seekTo(segundos * 1000L);
        if (!Globals.playbumper)
            Globals.globalpos = segundos * 1000L;
    }

    public void setPlayer(Player player) {
        // Replaces the reference only; nothing is done to a player set before.
        this.player = player;
        resume();
    }

    /**
     * Play/pause works only once the media is ready.
     */
    public void setPlayerState(PlayerState playerState) {
        // Every state other than READY disables the button, so taps during loading or buffering
        // are ignored.
        playpause.setEnabled(playerState == PlayerState.READY);
        updateProgress();
    }

    public void release() {
        handler.removeCallbacks(updateProgressAction);
    }

    public void resume() {
        // Removing first keeps exactly one loop however often resume is called.
        handler.removeCallbacks(updateProgressAction);
        if (player != null)
            handler.post(updateProgressAction);
    }

    private void updateProgress() {
        if (player == null) return;

        // Both values are in milliseconds and go through integer division below.
        long duration = player.getDuration();
        long position = player.getCurrentPosition();

        tempototal.setText(formatTime(duration));
        if (!dragging) {
            tempo.setText(formatTime(position));
            // Truncates: a duration of 125900 ms gives a maximum of 125.
            seekbar.setMax((int) (duration / 1000));
            seekbar.setProgress((int) (position / 1000));
        }
        // The text follows isPlaying, not the state passed to setPlayerState.
        playpause.setText(player.isPlaying() ? "Pausar" : "Play");

        // While casting the local player is paused and Cast progress does this in ActivityPlayer.
        // The bumper's position is not the title's, so it is never saved.
        if (player.isPlaying() && !Globals.playbumper)
            ((ActivityPlayer) getContext()).checkConnection(position);
    }

    /**
     * 65000 ms gives "01:05"; an hour or more gives "1:02:03".
     */
    private static String formatTime(long ms) {
        // Integer division drops the remainder: 59999 ms becomes 59 s and shows "00:59".
        long s = ms / 1000;
        // Exactly 3600 s takes this branch and shows "1:00:00"; below it the minutes stay at most
        // 59.
        if (s >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * Saves the position, in seconds, through POST /title/setposition. The receiver always gets
     * the reply string under "RESULT" (code 0), even on error, since callers clear their in-flight
     * flag there.
     */
    public static void updatePos(String idPerfil, String kalturaId, long positionMs, final ResultReceiver receiver) {
        // Any exception while building or starting the request reaches the receiver as "".
        try {
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            // Globals.token is read at call time, so a token changed later is used by the next
            // call.
            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));
            // The form content type is set only here; checkConnection sends no Content-Type
            // header.
            headers.add(new ElementHttp("Content-Type", "application/x-www-form-urlencoded"));

            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil", idPerfil));
            datas.add(new ElementHttp("id_title", kalturaId));
            // Truncates to whole seconds: 65999 ms is sent as "65".
            datas.add(new ElementHttp("posicao", String.valueOf(positionMs / 1000)));

            JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);

            // The reply handed to onPostExecute goes to the receiver unchanged.
            new HttpControl() {
                @Override
                public void onPostExecute(String result) {
                    sendResult(receiver, result);
                }
            }.execute(Globals.apiurl + "/title/setposition", "POST", configHttp.config(), "SETPOS");
        } catch (Exception e) {
            sendResult(receiver, "");
        }
    }

    /**
     * Asks POST /profile/checkconnection whether this device still holds the profile. The receiver
     * gets the reply string under "RESULT"; it is read as data.success.conexao_valida.
     */
    public static void checkConnection(String idPerfil, String deviceId, final ResultReceiver receiver) {
        try {
            List<ElementHttp> headers = new ArrayList<ElementHttp>();
            headers.add(new ElementHttp("Authorization", "Bearer " + Globals.token));

            List<ElementHttp> datas = new ArrayList<ElementHttp>();
            datas.add(new ElementHttp("id_perfil", idPerfil));
            // The device id travels under the form field "token".
            datas.add(new ElementHttp("token", deviceId));

            JsonHttp configHttp = new JsonHttp();
            configHttp.setHeaders(headers);
            configHttp.setDatas(datas);

            new HttpControl() {
                @Override
                public void onPostExecute(String result) {
                    sendResult(receiver, result);
                }
            }.execute(Globals.apiurl + "/profile/checkconnection", "POST", configHttp.config(), "SETPOS");
        } catch (Exception e) {
            sendResult(receiver, "");
        }
    }

    /**
     * The receiver is dereferenced without a check, so every caller must pass one.
     */
    private static void sendResult(ResultReceiver receiver, String result) {
        Bundle bundle = new Bundle();
        bundle.putString("RESULT", result);
        // Code 0 is sent for success and failure alike, so callers tell them apart only by the
        // string.
        receiver.send(0, bundle);
    }
}
