package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The objects of one level, read from its .placements.map and sorted into the lists the game scans.
 *
 * .placements.map format (big-endian, read with DataInputStream); sizes and places in pixels:
 * <pre>
 * u16 objectCount
 * objectCount x {
 *   u8 kind, u8 subKind,
 *   u8 lists       bit 0 allSprites, 1 units (the object is a Unit), 2 enemies, 3 staticObjects,
 *                  4 spawns, 5 placements, 6 bossSpawns
 *   s8 layer (-1 main camera, 0..2 parallax), u8 wave, u8 flags (bit 0 solid, bit 1 active),
 *   s16 x, s16 y, u8 shape, s16 offsetX, s16 offsetY, s16 width, s16 height,   position, hit box
 *   s16 hitWidth, s16 hitHeight, s16 drawWidth, s16 drawHeight,                size, picture size
 *   s16 health, s16 scoreValue, s16 damage,
 *   s16 sprite     AnimationSet id handed to Game.createSprite, -1 none
 *   s16 image      picture file index, -1 none
 *   s16 bossLink, s16 next      indices of other objects, -1 none (prev is set from next)
 *   s8 nextKind, u8 turretKind,
 *   u8 paramCount, paramCount x ParamValue      by the ResourceTable definitions
 * }
 * </pre>
 */
public class ActorLists {

    /** Objects actors collide with. */
    public Vector allSprites = new Vector();
    /** Interactive objects, updated every frame. */
    public Vector units = new Vector();
    /** Objects drawn among the actors. */
    public Vector enemies = new Vector();
    /** Decor drawn first, behind everything. */
    public Vector staticObjects = new Vector();
    /** Robot spawns, pickups and start markers scanned at load. */
    public Vector spawns = new Vector();
    /** Hero start, robot waves and camera targets. */
    public Vector placements = new Vector();
    /** Boss-fight triggers. */
    public Vector bossSpawns = new Vector();

    /**
     * Reads the whole file in one pass. On an IOException the trace is printed and the lists keep
     * the objects read so far.
     */
    public ActorLists(Game game, int resId, ResourceTable table) {
        DataInputStream in = new DataInputStream(new ImageLoader(resId));
        Hashtable images = new Hashtable();
        try {
            Enemy[] objects = new Enemy[in.readUnsignedShort()];
            // Link indices are kept until every object exists, since a link may name an object
            // later in the file.
            int[] bossLinks = new int[objects.length];
            int[] nexts = new int[objects.length];
            for (int i = 0; i < objects.length; i++) {
                int kind = in.readUnsignedByte();
                int subKind = in.readUnsignedByte();
                int lists = in.readUnsignedByte();
                // Bit 1 picks the class, so the lists byte has to be read before any field is set
                // on the object.
                Enemy object = (lists & 2) != 0 ? new Unit() : new Enemy();
                object.game = game;
                object.kind = kind;
                object.subKind = subKind;
                object.layer = in.readByte();
                object.wave = in.readUnsignedByte();
                int flags = in.readUnsignedByte();
                object.solid = (flags & 1) != 0;
                object.active = (flags & 2) != 0;
                object.position = new MovingPoint(in.readShort(), in.readShort());
                object.shape = in.readUnsignedByte();
                object.offsetX = FixedMath.toFixed(in.readShort());
                object.offsetY = FixedMath.toFixed(in.readShort());
                object.width = FixedMath.toFixed(in.readShort());
                object.height = FixedMath.toFixed(in.readShort());
                object.hitWidth = FixedMath.toFixed(in.readShort());
                object.hitHeight = FixedMath.toFixed(in.readShort());
                object.drawWidth = FixedMath.toFixed(in.readShort());
                object.drawHeight = FixedMath.toFixed(in.readShort());
                // A placed object starts at full health.
                object.health = object.maxHealth = in.readShort();
                object.scoreValue = in.readShort();
                object.damage = in.readShort();
                int spriteId = in.readShort();
                if (spriteId >= 0) {
                    object.sprite = game.createSprite(spriteId);
                }
                int imageId = in.readShort();
                if (imageId >= 0) {
                    // One Image per picture file index for the level; objects that name the same
                    // index share it.
                    Integer key = new Integer(imageId);
                    if (!images.containsKey(key)) {
                        images.put(key, ImageLoader.loadImage(imageId));
                    }
                    object.image = (javax.microedition.lcdui.Image)images.get(key);
                }
                bossLinks[i] = in.readShort();
                nexts[i] = in.readShort();
                object.nextKind = in.readByte();
                object.turretKind = in.readUnsignedByte();
                object.paramDefs = table.defs;
                // The parameter block has a variable length, so it must stay the last thing read
                // for each record.
                object.params = table.readValues(in);
                objects[i] = object;
                if ((lists & 1) != 0) allSprites.addElement(object);
                if ((lists & 2) != 0) units.addElement(object);
                if ((lists & 4) != 0) enemies.addElement(object);
                if ((lists & 8) != 0) staticObjects.addElement(object);
                if ((lists & 16) != 0) spawns.addElement(object);
                if ((lists & 32) != 0) placements.addElement(object);
                if ((lists & 64) != 0) bossSpawns.addElement(object);
            }
            // Second pass: links can point forward, so they are resolved only once every object is
            // built.
            for (int i = 0; i < objects.length; i++) {
                if (bossLinks[i] >= 0) {
                    objects[i].bossLink = objects[bossLinks[i]];
                }
                if (nexts[i] >= 0) {
                    objects[i].next = objects[nexts[i]];
                    // If several objects name the same next, the one with the highest index ends
                    // up as its prev.
                    objects[nexts[i]].prev = objects[i];
                }
            }
            // Not reached when a read fails, so the stream is then left open.
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
