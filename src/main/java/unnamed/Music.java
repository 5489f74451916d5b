package unnamed;

import javax.microedition.media.Manager;

/**
 * The game's music: one MIDI player, switched by the sound option.
 */
public final class Music {
    private javax.microedition.media.Player midi;
    private boolean looping;

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Starts the loaded music when the sound option is on.
     */
    public final void play() {
        if (midi == null || !ImageUtil.optionValue) {
            return;
        }
        try {
            midi.setLoopCount(looping ? -1 : 1);
            midi.start();
        } catch (Exception e) {
            System.out.println("播放音乐失败" + e.toString());
        }
    }

    public final void stop() {
        if (midi == null) {
            return;
        }
        try {
            midi.stop();
        } catch (Exception e) {
            System.out.println("停止音乐失败" + e.toString());
        }
    }

    /**
     * Keys of the sound on/off panel: left and right (4 and 6) switch the option, select keeps it
     * and loads and plays midiPath when it is on, -7 goes back to the value it had. Returns true
     * when the panel closes.
     */
    public final boolean handleKey(int key, String midiPath) {
        switch (key) {
            case -3:
            case -4:
            case 52:
            case 54:
                ImageUtil.optionValue = !ImageUtil.optionValue;
                return false;
            case -5:
            case -6:
            case 53:
                stop();
                midi = null;
                if (ImageUtil.optionValue && midiPath != null) {
                    try {
                        midi = Manager.createPlayer(getClass().getResourceAsStream(midiPath), "audio/midi");
                    } catch (Exception e) {
                        System.out.println("加载音乐失败" + e.toString());
                    }
                    play();
                }
                return true;
            case -7:
                ImageUtil.optionValue = ImageUtil.optionBackup;
                return true;
        }
        return false;
    }
}
