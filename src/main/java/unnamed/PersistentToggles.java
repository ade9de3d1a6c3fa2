package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps the settings: enabled, slot and flipped (sound on) are written to record 1.
 */
public final class PersistentToggles implements GameConstants {
    public boolean flipped;
    public boolean enabled;
    public int slot;

    public PersistentToggles() {
        slot = -1;

        enabled = true;
    }

    public final boolean save() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(this.enabled);
            dataOutputStream.writeInt(this.slot);
            dataOutputStream.writeBoolean(this.flipped);
            // Writes enabled first, then slot, then flipped; load() reads them back in the same order.
            Font.saveRecord(1, byteArrayOutputStream.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Returns true even when writing failed and the stack trace was printed.
        return true;
    }

    public final boolean load() {
        byte[] data;

        // When no record exists, the fields keep their current values and false is returned.
        if ((data = Font.loadRecord(1)) == null) {
            return false;
        } else {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                this.enabled = dataInputStream.readBoolean();
                this.slot = dataInputStream.readInt();
                this.flipped = dataInputStream.readBoolean();
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        }
    }

    public final void toggleFlipped() {
        this.flipped = !this.flipped;
        this.save();
    }

    public final void toggleEnabled() {
        // Every change to enabled is written at once, as is toggling flipped.
        this.enabled = !this.enabled;
        this.save();
    }
}
