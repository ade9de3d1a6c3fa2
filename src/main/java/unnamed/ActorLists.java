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

    public ActorLists(Game game, int resId, ResourceTable table) {
        DataInputStream in = new DataInputStream(new ImageLoader(resId));
        Hashtable images = new Hashtable();
        try {
            Enemy[] objects = new Enemy[in.readUnsignedShort()];
            int[] bossLinks = new int[objects.length];
            int[] nexts = new int[objects.length];
            for (int i = 0; i < objects.length; i++) {
                int kind = in.readUnsignedByte();
                int subKind = in.readUnsignedByte();
                int lists = in.readUnsignedByte();
                Enemy e = (lists & 2) != 0 ? new Unit() : new Enemy();
                e.game = game;
                e.kind = kind;
                e.subKind = subKind;
                e.layer = in.readByte();
                e.wave = in.readUnsignedByte();
                int flags = in.readUnsignedByte();
                e.solid = (flags & 1) != 0;
                e.active = (flags & 2) != 0;
                e.position = new MovingPoint(in.readShort(), in.readShort());
                e.shape = in.readUnsignedByte();
                e.offsetX = FixedMath.toFixed(in.readShort());
                e.offsetY = FixedMath.toFixed(in.readShort());
                e.width = FixedMath.toFixed(in.readShort());
                e.height = FixedMath.toFixed(in.readShort());
                e.hitWidth = FixedMath.toFixed(in.readShort());
                e.hitHeight = FixedMath.toFixed(in.readShort());
                e.drawWidth = FixedMath.toFixed(in.readShort());
                e.drawHeight = FixedMath.toFixed(in.readShort());
                e.health = e.maxHealth = in.readShort();
                e.scoreValue = in.readShort();
                e.damage = in.readShort();
                int sprite = in.readShort();
                if (sprite >= 0) {
                    e.sprite = game.createSprite(sprite);
                }
                int image = in.readShort();
                if (image >= 0) {
                    Integer key = new Integer(image);
                    if (!images.containsKey(key)) {
                        images.put(key, ImageLoader.loadImage(image));
                    }
                    e.image = (javax.microedition.lcdui.Image)images.get(key);
                }
                bossLinks[i] = in.readShort();
                nexts[i] = in.readShort();
                e.nextKind = in.readByte();
                e.turretKind = in.readUnsignedByte();
                e.paramDefs = table.defs;
                e.params = table.readValues(in);
                objects[i] = e;
                if ((lists & 1) != 0) allSprites.addElement(e);
                if ((lists & 2) != 0) units.addElement(e);
                if ((lists & 4) != 0) enemies.addElement(e);
                if ((lists & 8) != 0) staticObjects.addElement(e);
                if ((lists & 16) != 0) spawns.addElement(e);
                if ((lists & 32) != 0) placements.addElement(e);
                if ((lists & 64) != 0) bossSpawns.addElement(e);
            }
            for (int i = 0; i < objects.length; i++) {
                if (bossLinks[i] >= 0) {
                    objects[i].bossLink = objects[bossLinks[i]];
                }
                if (nexts[i] >= 0) {
                    objects[i].next = objects[nexts[i]];
                    objects[nexts[i]].prev = objects[i];
                }
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
