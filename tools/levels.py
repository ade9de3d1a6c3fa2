#!/usr/bin/env python3
"""Builds the placeholder data every level loads (Game, GameLevel and GameLevel2.loadStateResources) in
src/main/resources: the attribute tables, sprite sheets, animations, tile maps and placement maps.

Formats (big-endian, read with DataInputStream; varint, utf, png and .pck as in layouts.py):
  player.ai   Game.loadPlayerAttributes: 2 characters (Optimus, Bumblebee) x 7 u16
  enemies.ai  Game.loadEnemyAttributes: 15 rows x {u16, u16, u16, u8, u16, u8, u8, u16, u8, u8}
  weapons.ai  Game.loadWeaponsAndArmor: 7 rows x 4 u16 (one column per gun tier, PageSet.index)
  armor.ai    Game.loadWeaponsAndArmor: 2 rows x 5 u16 (row 0 shield tiers, row 1 life tiers)
  pals.bin    FixedMath.loadImage: palettes, each u16 colourCount + colourCount x RGB
  .pck        FrameRange: the frames stacked in rows, one animation over all of them; a tile
              sheet adds layers {u16 tileSize, u16 columns, u16 rows, rows x columns s16 frame}
  .paperdoll.bin  AnimationSet: u8 partCount, partCount x UTF part, s16 box width, s16 box height,
              u8 sequenceCount, per sequence u16 frameCount, per frame {u16 ms, u8 pieceCount,
              pieceCount x {u8 part, u16 sheetFrame, s16 x, s16 y, u8 transform}}
  t3.library.lib  ResourceTable: varint count, count x {UTF name, u8 type: 0 string, 1 int, 2 boolean}
  .placements.map ActorLists: u16 count, count x object (see ActorLists: kind, lists, place, boxes,
              stats, sprite, image, links, params)
Placeholders: every picture is one plain colour (a sheet's frames may each have their own); each
animation has one sequence (the arrows two alike) of 50 ms frames, as many as the LookupTables ranges
that play it reach, each frame one piece (part 0, sheet frame i mod the sheet's frames); the tile maps
are a flat backdrop over a ground band (side levels) or a road between kerbs (the vertical levels),
16 px tiles; a vertical level's map holds the road road() lays out, a side level's the objects
placements() lists. The palettes do not tint: the RGBA placeholders carry no PLTE, so ImageLoader
draws them as they are. Pictures named in layouts.PICTURES belong to layouts.py and are skipped.
Run: python3 tools/levels.py
"""
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import layouts  # noqa: E402  (png, pck, utf, varint, write, OUT, PICTURES)

# player.ai, per character: health (Game.getBaseHealth; Player2's damage taken is a share of it),
# damage dealt to a level object per gun tier 0-3 (Unit.takeHit reads column 1 + tier), 2 unread.
PLAYER = [
    [500, 20, 25, 30, 40, 0, 0],    # Optimus
    [400, 15, 20, 25, 35, 0, 0],    # Bumblebee
]

# enemies.ai columns: 0 health, 1 top speed and 2 acceleration (fixed point per frame; for the
# CombatUnit rows 6-8 the hit width and height, fixed point), 3 u8 damage of attack type 11 (row 1),
# 4 unread, 5 u8 unread, 6 u8 damage of attack type 10 (row 5), 7 attack interval in ms, 8-9 u8 unread.
ENEMY_FORMAT = '>HHHBHBBHBB'
DRONE = [200, 384, 32, 10, 0, 0, 10, 1200, 0, 0]
# Rows: 0 path robots (Bullet); 1, 2, 10, 11 drones (kinds 25, 35, 30, 36); 3, 4, 9, 13, 14 unread.
ENEMIES = dict((row, DRONE) for row in range(15))
ENEMIES.update({
    5: [600, 448, 48, 20, 0, 0, 15, 1500, 0, 0],             # Optimus boss
    12: [600, 448, 48, 25, 0, 0, 20, 1500, 0, 0],            # Megatron boss
    6: [100, 40 << 8, 64 << 8, 10, 0, 0, 10, 1500, 0, 0],    # CombatUnit kinds 11, 28, 27 (SUVs)
    7: [100, 40 << 8, 64 << 8, 10, 0, 0, 10, 1500, 0, 0],
    8: [140, 40 << 8, 64 << 8, 10, 0, 0, 10, 1500, 0, 0],
})

# weapons.ai: shot damage per gun tier of BossAttack types 0, 1, 2 (Player2's three guns), 3 and 4
# (unread: those take their owner's damage), 5 and 17.
WEAPONS = [[10, 14, 18, 24], [15, 20, 25, 30], [8, 12, 16, 20], [0] * 4, [0] * 4,
           [20, 25, 30, 35], [30, 40, 50, 60]]

# armor.ai: extra health per shield tier (side levels) and life tier (vertical levels); column 4 is
# also Game.getDefense's bonus.
ARMOR = [[50, 100, 150, 200, 250], [50, 100, 150, 200, 250]]

# One palette per shot colour; FixedMath.loadImage picks palette 3, 4 or 5 by gun tier.
PALETTES = [[(40, 90, 255)], [(255, 220, 0)], [(255, 60, 40)], [(40, 200, 255)], [(120, 255, 80)],
            [(255, 120, 255)]]

# The parameters Enemy.hasFlag and getStat look up (type 1 int, 2 boolean).
PARAMS = [('left', 2), ('right', 2), ('blockedroad', 2), ('shockwave_ranged_damage', 1)]

RED, YELLOW, BLUE, GREEN = (200, 40, 40, 255), (230, 200, 30, 255), (40, 90, 255, 255), (60, 200, 60, 255)
ORANGE, WHITE, GREY, DARK = (255, 140, 0, 255), (240, 240, 240, 255), (120, 120, 130, 255), (50, 40, 40, 255)
PURPLE = (130, 60, 160, 255)

# Pictures: name -> (frame width, frame height, frames, colour or one colour per frame); 0 frames is
# a still picture with no .pck.
SHEETS = {
    'blue_bullet': (8, 8, 0, BLUE), 'missile': (16, 8, 0, GREY), 'yellow_bullet': (8, 8, 0, YELLOW),
    'beam_1': (16, 16, 0, BLUE), 'beam_2': (16, 8, 0, BLUE), 'cannon_fire_1': (24, 24, 0, ORANGE),
    'cannon_fire_2': (8, 8, 0, ORANGE), 'atlantic_divider': (8, 32, 0, WHITE),
    'drum': (16, 16, 0, ORANGE), 'car': (24, 40, 0, DARK), 'cinderblock': (32, 16, 0, GREY),
    'barrier': (144, 16, 0, RED),
    'beam_3': (16, 16, 4, BLUE),
    'enemy_healthbar': (32, 4, 3, [GREY, DARK, GREEN]),           # frame, background, fill
    'cannon_explosion': (32, 32, 4, ORANGE), 'melee_hit': (24, 24, 4, WHITE),
    'optimus_master': (48, 80, 4, RED), 'optimus_alpha': (48, 80, 1, RED), 'optimus_cannon': (24, 16, 1, GREY),
    'bumblebee_master': (40, 64, 4, YELLOW), 'bumblebee_alpha': (40, 64, 1, YELLOW),
    'powerup': (16, 16, 4, GREEN), 'OptimusTD': (28, 60, 4, RED), 'bumblebeeTD': (28, 60, 4, YELLOW),
    'EXPLOSIONS': (48, 48, 4, ORANGE), 'BLASTMARK': (32, 16, 1, DARK),
    'SUV': (40, 64, 4, PURPLE), 'mine': (16, 16, 2, GREY), 'SUV_DAMAGE': (40, 64, 4, DARK),
    'arrow': (24, 24, 4, GREEN), 'arrow_break': (24, 24, 4, GREEN),
    'sentinel_master': (56, 88, 4, BLUE), 'sentinel_alpha': (56, 88, 1, BLUE),
    'dreadbots_master': (40, 64, 4, PURPLE), 'dreadwind_alpha': (40, 64, 1, PURPLE),
    'dreadwind_shadow': (40, 16, 1, DARK), 'dreadwind_electricity': (40, 64, 1, WHITE),
    'mega_master': (56, 88, 4, GREY), 'megatron_alpha': (56, 88, 1, GREY), 'mega_electricity': (56, 88, 1, WHITE),
    'girder': (32, 48, 1, GREY), 'girder_electricity': (32, 48, 1, WHITE), 'crate': (32, 32, 4, ORANGE),
    'electricity': (16, 64, 4, WHITE), 'generator_paperdoll': (48, 64, 4, DARK),
    'generator_electricity': (48, 64, 1, WHITE),
}

# Animations: <name>.paperdoll.bin -> (frames, parts[, sequences]); the box is the first part's frame size. The
# counts reach the last frame of the LookupTables ranges played from them (noted), or the sheet's.
ANIMATIONS = {
    'opt_master': (114, ['optimus_master', 'optimus_alpha', 'optimus_cannon']),     # rangesA
    'bumbleBee_master': (87, ['bumblebee_master', 'bumblebee_alpha']),              # rangesB
    'optimus_topdown': (44, ['OptimusTD']), 'bumblebee_topdown': (44, ['bumblebeeTD']),  # vehicleRanges
    'pickups': (54, ['powerup']),                                                   # powerupRanges
    'explosions': (27, ['EXPLOSIONS', 'BLASTMARK']),                                # explosionRanges
    'enemy_SUV_davie': (37, ['SUV']),                                               # rangesM
    'enemy_suv_mines': (2, ['mine']),                                               # rangeOne
    'SUV_damage': (4, ['SUV_DAMAGE']),                                              # rangeSingle
    # Game.renderEffects draws the arrows' frames from the set's sequence of the playing range.
    'break_arrow': (4, ['arrow'], 2), 'arrow': (4, ['arrow_break'], 2),             # arrow sequences
    'cannon_explosion': (4, ['cannon_explosion']), 'melee_hit': (4, ['melee_hit']),
    'sentinal_prime': (68, ['sentinel_master', 'sentinel_alpha']),                  # rangesG (bosses)
    'dreadbots_master': (39, ['dreadbots_master', 'dreadwind_shadow', 'dreadwind_alpha',
                              'dreadwind_electricity']),                            # rangesC-F (drones)
    'mega_master': (68, ['mega_master', 'megatron_alpha', 'mega_electricity']),     # rangesG
    'girder': (1, ['girder', 'girder_electricity']), 'crate': (7, ['crate']),       # walls; powSequences
    'fence': (10, ['electricity']),                                                 # gateSequences
    'generator': (27, ['generator_paperdoll', 'generator_electricity']),            # bossSequences
}

# Tile sheets: two 16 px tiles (0 backdrop or kerb, 1 ground or road) and the map layers. The
# camera centres the hero on a view as high as the display (Game.screenHeight, 220 px on the host), so
# the side map reaches 110 px below him; the road is as wide as the host screen (176, the layouts' design width), so GameLevel2's
# camera (half the spare width) stays at x 0 and the player (x = half the screen) on the middle lane.
TILE = 16
SIDE = (128, 25)        # columns, rows: 2048 x 400 px
GROUND = 12             # side maps: rows 12-24 (y 192-400) are ground
ROAD = (11, 200)        # 176 x 3200 px, kerbs in the outer columns
TILES = {
    'chernobyl_tiles': ((90, 110, 80, 255), (70, 60, 40, 255), 1),   # levels 0, 2
    'moon_tiles': ((20, 20, 40, 255), (150, 150, 150, 255), 1),      # levels 3, 4, 14
    'dc_tiles': ((110, 150, 200, 255), (90, 90, 90, 255), 2),        # level 8 layer 0, level 9 layer 1
    'chicago_tiles': ((60, 70, 110, 255), (80, 80, 80, 255), 1),     # levels 11-13
    'atlantic_street_tiles': ((160, 160, 150, 255), (60, 60, 60, 255), 1),   # the vertical levels
}

# Placement maps by level index 0-14; the levels in VERTICAL are GameLevel2's, the rest GameLevel's.
LEVELS = ['cn_1', 'cn_2', 'cn_3', 'mn_1', 'mn_2', 'ac_1', 'ac_2', 'dc1', 'dc2', 'dc3', 'ch_1', 'ch2',
          'ch_3', 'ch_4', 'ending']
VERTICAL = (1, 5, 6, 7, 10)
# Start markers (top-left, 32 x 64 box). GameLevel puts the hero at the box centre (64, 240), on the
# ground; GameLevel2 takes only y and starts the player there, 96 px above the map's bottom (its
# camera shows him 235 px below the view's top).
SIDE_START = (48, 208)
ROAD_START = (72, ROAD[1] * TILE - 96)
# Level 14: the kind-14 boss spawn (placed in bossSpawns, 64 x 96) that the camera opens on, and the
# parallax-layer-2 point it links to (in no list), where the dialog's camera pans.
ENDING_BOSS = (640, 160)
ENDING_LINK = (1200, 160)

# ActorLists list bits and object flags.
ALL, UNITS, DRAWN, SPAWNS, PLACEMENTS, BOSS_SPAWNS = 1, 2, 4, 16, 32, 64
SOLID, ACTIVE = 1, 2    # SOLID: actors walk through it (Game.resolveCollisions stops them otherwise)
UNIT = ALL | UNITS | DRAWN | SPAWNS    # an interactive object, initialised at load (phase 6)
# AnimationSet ids of GameLevel.createSprite.
BOSS_SPRITE, DRONE_SPRITE, MEGATRON_SPRITE, WALL_SPRITE = 35, 40, 54, 61
GROUND_Y = 208          # top of a 64 px high object standing on the walking band

def table(fmt, rows):
    return b''.join(struct.pack(fmt, *row) for row in rows)


def sheet(name, width, height, frames, colour):
    layouts.write(name + '.png', layouts.png(width, height * max(frames, 1), colour))
    if frames:
        layouts.write(name + '.pck', layouts.pck(width, height * frames, frames, frames))


def paperdoll(frames, parts, sequences=1):
    width, height, count = SHEETS[parts[0]][:3]
    out = struct.pack('>B', len(parts)) + b''.join(layouts.utf(p) for p in parts)
    out += struct.pack('>hhB', width, height, sequences)
    return out + (struct.pack('>H', frames) + b''.join(
        struct.pack('>HBBHhhB', 50, 1, 0, i % count, 0, 0, 0) for i in range(frames))) * sequences


def tiles(name, backdrop, ground, layers):
    """Frames 0 and 1 stacked; each layer is the side map's ground band or the road's kerbs."""
    road = name == 'atlantic_street_tiles'
    cols, rows = ROAD if road else SIDE
    cells = [int(0 < c < cols - 1 if road else r >= GROUND) for r in range(rows) for c in range(cols)]
    layer = struct.pack('>HHH', TILE, cols, rows) + struct.pack('>%dh' % len(cells), *cells)
    layouts.write(name + '.png', layouts.png(TILE, 2 * TILE, [backdrop, ground]))
    # layouts.pck's frames and animation, with the layers in place of its empty layer count.
    layouts.write(name + '.pck', layouts.pck(TILE, 2 * TILE, 2, 2)[:-1] + struct.pack('>B', layers) + layer * layers)


def obj(kind, lists, x, y, w, h, layer=-1, link=-1, sub=0, wave=0, flags=0, health=0, damage=0,
        sprite=-1, chain=-1, next_kind=-1, params=(), image=-1, turret=0):
    """A placement: box (0, 0, w, h) for hit box, size and picture, the boss link and chain as object
    indices, boolean parameters by name (PARAMS)."""
    names = [name for name, _ in PARAMS]
    out = struct.pack('>BBBbBBhhBhhhhhhhhhhhhhhhbBB', kind, sub, lists, layer, wave, flags, x, y, 0, 0, 0,
                      w, h, w, h, w, h, health, 0, damage, sprite, image, link, chain, next_kind, turret, len(params))
    return out + b''.join(layouts.varint(names.index(p)) + b'\x01' for p in params)


class Map(object):
    """The objects of one level, in index order (links refer to indices)."""
    def __init__(self):
        self.objects = []

    def add(self, *args, **kw):
        self.objects.append(obj(*args, **kw))
        return len(self.objects) - 1

    def arena(self, x, waves):
        """A kind-14 arena trigger (GameLevel starts the fight when the hero passes it) and its drones,
        far enough beyond it to wait off the screen until then: waves is a list of waves, each a list of
        drone kinds (25, 30, 35, 36); wave 1 stands at load."""
        trigger = self.add(14, BOSS_SPAWNS, x, GROUND_Y, 8, 64)
        for wave, kinds in enumerate(waves):
            for i, kind in enumerate(kinds):
                self.add(kind, PLACEMENTS, x + 120 + 32 * i, GROUND_Y - 16 + 32 * (i % 2), 40, 64,
                         link=trigger, wave=wave + 1, damage=20, sprite=DRONE_SPRITE)
        return trigger

    def boss(self, x, trigger_x, kind=12, sprite=BOSS_SPRITE, chain=-1):
        """A boss held from load (wave 1) and the kind-14 Unit the hero touches to start its encounter
        (GameLevel.updateBossPhase); chain is the trigger's next object (where the camera may pan)."""
        boss = self.add(kind, PLACEMENTS, x, GROUND_Y - 24, 56, 88, wave=1, damage=40, sprite=sprite)
        self.add(14, ALL | UNITS, trigger_x, 96, 16, 256, flags=SOLID, chain=chain)
        return boss


# The SUVs' health by placement kind (GameLevel2.applyEnemyStats takes it from the placement).
SUV_HEALTH = {11: 60, 28: 60, 27: 100}


def road(m):
    """A vertical level, from the start up, in three lanes (centres x 40, 88, 136; the player starts in
    the middle one): the pickups (the rage one is also GameLevel2's bossUnit template, which a beaten
    SUV leaves), a mine in each outer lane, a divider, then a drum, a wreck and a barrier block in the
    left lane; the turret's switch on and off across the road; three SUVs (one weaves along its chain
    of two points), the blocked-road sign and the block, which sends the player back to its chain
    while an SUV is on screen; two more SUVs beyond it; a wall along each kerb, the road's whole
    length. The road's top is the end. The turret's switches are drawn objects (no picture), which
    Game.reset brings back on a retry."""
    m.add(8, SPAWNS, ROAD_START[0], ROAD_START[1], 32, 64)
    for i, kind in enumerate((4, 5, 7)):                                               # rage, energon, health
        m.add(kind, UNIT, 80, 2950 - 50 * i, 16, 16, flags=ACTIVE | SOLID)
    m.add(9, UNIT, 28, 2650, 24, 24, flags=ACTIVE | SOLID, health=10)                  # mines
    m.add(10, UNIT, 124, 2550, 24, 24, flags=ACTIVE | SOLID, health=10)
    m.add(34, ALL | UNITS | DRAWN, 60, 2450, 8, 32, flags=SOLID)                       # divider (gateImage)
    m.add(31, UNIT, 32, 2300, 16, 16, flags=ACTIVE | SOLID, health=10, image=130)      # drum
    m.add(32, ALL | DRAWN, 28, 2150, 24, 40, flags=SOLID, image=157)                  # wreck
    m.add(20, ALL | DRAWN, 24, 2020, 32, 16, flags=SOLID, image=139)                  # barrier block
    m.add(39, ALL | DRAWN, 16, 1900, 144, 8, flags=SOLID, turret=3)                    # turret on
    m.add(40, ALL | DRAWN, 16, 1200, 144, 8, flags=SOLID)                              # turret off
    path = m.add(0, 0, 88, 1300, 8, 8, chain=len(m.objects) + 1)                       # the weaving SUV's chain
    m.add(0, 0, 40, 1100, 8, 8)
    for kind, x, y, chain in ((11, 40, 1750, -1), (28, 136, 1500, path), (27, 88, 1250, -1),  # SUVs (centres)
                              (11, 136, 550, -1), (28, 40, 400, -1)):                  # the last two beyond the block
        m.add(kind, SPAWNS, x, y, 40, 64, health=SUV_HEALTH[kind], damage=20, chain=chain)
    m.add(46, ALL | UNITS, 16, 1000, 144, 8, flags=SOLID, params=('blockedroad',))
    back = m.add(0, 0, 16, 1250, 144, 16)
    m.add(24, UNIT, 16, 850, 144, 16, flags=ACTIVE | SOLID, chain=back, image=140)    # blocked road
    for x in (0, (ROAD[0] - 1) * TILE):                                                # the kerbs' walls
        m.add(20, ALL, x, 0, TILE, ROAD[1] * TILE, flags=SOLID)


def placements(level):
    """Side levels: the hero's start, a crate, the three pickups, a hazard, a wall, a warning trigger and
    two drone arenas; then the level's end: its boss, level 4's generator and gate before the trigger,
    or (levels 0, 3, 8, 11) the map's right edge. Level 14 holds its opening boss spawn only."""
    m = Map()
    if level in VERTICAL:
        road(m)
        return struct.pack('>H', len(m.objects)) + b''.join(m.objects)
    m.add(8, PLACEMENTS, SIDE_START[0], SIDE_START[1], 32, 64)
    if level == 14:
        m.add(14, BOSS_SPAWNS, ENDING_BOSS[0], ENDING_BOSS[1], 64, 96, link=2)
        m.add(0, 0, ENDING_LINK[0], ENDING_LINK[1], 64, 96, layer=2)
        return struct.pack('>H', len(m.objects)) + b''.join(m.objects)
    m.add(3, UNIT, 240, 224, 32, 32, flags=ACTIVE, health=20, next_kind=5)             # crate: energon
    for i, kind in enumerate((4, 5, 7)):                                               # rage, energon, health
        m.add(kind, UNIT, 320 + 40 * i, 232, 16, 16, flags=ACTIVE | SOLID)
    m.add(46, ALL | UNITS, 440, 96, 8, 256, flags=SOLID, params=('right',))            # warning sign
    m.add(20, ALL | DRAWN, 480, 144, 32, 48, sprite=WALL_SPRITE)                      # wall (upper lane)
    m.add(9, UNIT, 540, 232, 32, 32, flags=ACTIVE | SOLID, health=10, damage=40)       # hazard
    m.arena(600, [[25, 25], [35, 30]])
    m.arena(1220, [[36], [25, 35, 30]])
    if level == 4:
        gates = [m.add(13, UNIT, 1700, 96 + 64 * i, 16, 64, flags=ACTIVE, chain=len(m.objects) + 1 if i < 3 else -1)
                 for i in range(4)]
        m.add(1, UNIT, 1600, 208, 48, 64, flags=ACTIVE, health=100, damage=25, chain=gates[0])   # generator
        end = m.add(15, 0, 1900, GROUND_Y, 32, 64)
        m.add(14, ALL | UNITS, 1800, 96, 16, 256, flags=SOLID, chain=end)
    elif level == 9:
        m.boss(1800, 1500)
        m.add(15, PLACEMENTS, 1850, GROUND_Y, 32, 64)                                  # camera target
        m.add(16, PLACEMENTS, 1650, GROUND_Y - 24, 32, 64)                             # the boss walks here
    elif level == 13:
        m.boss(1700, 1500, chain=len(m.objects) + 2)
        m.add(38, PLACEMENTS, 1850, GROUND_Y - 24, 56, 88, damage=30, sprite=MEGATRON_SPRITE, next_kind=1)
    elif level in (2, 12):
        m.boss(1750, 1500)
    return struct.pack('>H', len(m.objects)) + b''.join(m.objects)


def main():
    layouts.write('player.ai', table('>7H', PLAYER))
    layouts.write('enemies.ai', table(ENEMY_FORMAT, [ENEMIES[row] for row in range(15)]))
    layouts.write('weapons.ai', table('>4H', WEAPONS))
    layouts.write('armor.ai', table('>5H', ARMOR))
    layouts.write('pals.bin', b''.join(struct.pack('>H', len(p)) + b''.join(bytes(c) for c in p)
                                       for p in PALETTES))
    layouts.write('t3.library.lib', layouts.varint(len(PARAMS)) + b''.join(
        layouts.utf(name) + struct.pack('>B', kind) for name, kind in PARAMS))
    for name, (width, height, frames, colour) in SHEETS.items():
        if name not in layouts.PICTURES:
            sheet(name, width, height, frames, colour)
    for name, animation in ANIMATIONS.items():
        layouts.write(name + '.paperdoll.bin', paperdoll(*animation))
    for name, (backdrop, ground, layers) in TILES.items():
        if name not in layouts.PICTURES:
            tiles(name, backdrop, ground, layers)
    for level, name in enumerate(LEVELS):
        layouts.write(name + '.placements.map', placements(level))


if __name__ == '__main__':
    main()
