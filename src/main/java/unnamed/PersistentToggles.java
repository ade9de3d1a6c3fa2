/*
 * Holds the sound, vibration and language settings and stores them as record 1 through
 * Font.saveRecord and Font.loadRecord. Each toggle saves at once. load restores the fields, and
 * its result is false when the record is missing or cannot be read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps the settings: vibrationOn, language and soundOn are written to record 1.
 */
public final class PersistentToggles implements GameConstants {
    public boolean soundOn;
    public boolean vibrationOn;
    /**
     * -1 until load or a caller sets it.
     */
    public int language;

    /**
     * Defaults are vibration on, sound off and language -1 until load replaces them.
     */
    public PersistentToggles() {
        language = -1;

        vibrationOn = true;
    }

    /**
     * Writes a 6-byte record, one byte per boolean and four for the int, and returns true even
     * when writing fails.
     */
    public final boolean save() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(this.vibrationOn);
            dataOutputStream.writeInt(this.language);
            dataOutputStream.writeBoolean(this.soundOn);
            // Writes vibrationOn first, then language, then soundOn; load() reads them back in the same order.
            Font.saveRecord(1, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public final boolean load() {
        byte[] data;

        // A missing record returns false and keeps current values.
        if ((data = Font.loadRecord(1)) == null) {
            return false;
        } else {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // A failure partway leaves fields read before it already changed.
                this.vibrationOn = dataInputStream.readBoolean();
                this.language = dataInputStream.readInt();
                this.soundOn = dataInputStream.readBoolean();
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * Flips sound and saves at once, ignoring save's result.
     */
    public final void toggleSound() {
        this.soundOn = !this.soundOn;
        this.save();
    }

    public final void toggleVibration() {
        // Every change to vibrationOn is written at once, as is toggling soundOn.
        this.vibrationOn = !this.vibrationOn;
        this.save();
    }
}
