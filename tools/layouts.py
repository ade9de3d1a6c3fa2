#!/usr/bin/env python3
"""Builds header.bin, the layout files (<name>.bin), placeholder pictures and music in src/main/resources.

Formats (read by ScreenManager and FrameRange):
  varint   7 bits a byte, low first, 0x80 = more follow; negatives as 32-bit patterns (-1 = FF FF FF FF 0F)
  header   varint typeCount, typeCount x UTF type name,
           varint fieldCount, fieldCount x {UTF field name, s8 type index, default value}
  layout   varint design width, varint design height, varint n, n elements;
           element = {varint field index, value}* then varint -1, varint childCount, children
  value    string: UTF; number: varint; boolean: u8
  .pck     u16 frameCount, frameCount x {s16 x, y, w, h}, u8 animCount, animCount x {u16 first, last},
           u8 layerCount (0 here)
  .mid     standard MIDI file, format 0
Run: python3 tools/layouts.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

TYPES = ['string', 'number', 'boolean']

# Every field Widget.applyAttribute reads: (name, type, default).
FIELDS = [
    ('name', 'string', ''),
    ('visible', 'boolean', True),
    ('enabled', 'boolean', True),
    ('allowFocus', 'boolean', False),
    ('mask', 'boolean', False),
    ('type', 'number', 0),            # 0 image, 1 sprite, 2 text, 3 ticker, 4 wrapped text, 5 button
    ('text_id', 'number', -1),        # -1: no text
    ('x', 'number', 0),
    ('y', 'number', 0),
    ('width', 'number', 0),
    ('height', 'number', 0),
    ('nav_up', 'string', ''),
    ('nav_down', 'string', ''),
    ('nav_left', 'string', ''),
    ('nav_right', 'string', ''),
    ('nav_select', 'string', ''),
    ('nav_back', 'string', ''),
    ('softkey1', 'string', ''),
    ('softkey2', 'string', ''),
    ('trans_in', 'number', 0),        # 1-12 slides, 13 fade
    ('trans_in_delay', 'number', 0),
    ('trans_in_duration', 'number', 300),
    ('trans_out', 'number', 0),
    ('trans_out_delay', 'number', 0),
    ('trans_out_duration', 'number', 300),
    ('draw_tiled', 'boolean', False),
    ('anchor', 'number', 0),          # 8 right edge, 0x20 bottom edge (with 4 / 0x10: stretch)
    ('alignment', 'number', 0),       # 1 centre x, 8 right, 2 centre y, 0x20 bottom
    ('image', 'string', ''),          # file name without extension; '' draws nothing
    ('color', 'number', 0),
    ('scrolling', 'boolean', False),
]

# Layouts: name -> (design width, design height, items). An item is a dict of field values;
# 'children' holds its child items. Items listed first are drawn on top. The first type-5 item read
# that shows (it and every item it lies in are visible) takes the focus. The design size is the
# host's screen (176 x 220); other screens scale the positions.
W, H = 176, 220
YES, NO = 275, 276      # text ids of the pop-up labels that only the layouts use


def text(name, font, x, y, **fields):
    """A text line (type 2) centred on x; type=4 and a width make it wrapped text."""
    item = {'name': name, 'type': 2, 'image': font, 'x': x, 'y': y, 'alignment': 1}
    item.update(fields)
    return item


def button(name, y, label, text_id=-1, **fields):
    """A menu button centred at (88, y), its label the first child; the label takes no touch."""
    item = {'name': name, 'type': 5, 'image': 'main_button', 'x': W // 2, 'y': y, 'alignment': 1 | 2,
            'allowFocus': True, 'children': [text(label, 'fnt_med', 60, 10, alignment=1 | 2,
                                                  text_id=text_id)]}
    item.update(fields)
    return item


def column(items, top, step):
    """Up/down moves the focus through the buttons of a column and wraps at its ends."""
    for i, item in enumerate(items):
        item['y'] = top + i * step
        item['nav_up'] = 'select ' + items[i - 1]['name']
        item['nav_down'] = 'select ' + items[(i + 1) % len(items)]['name']
    return items


def popup(name, children):
    """A hidden pop-up box; it takes the focus while it shows, so hiding it gives the focus back."""
    box = {'name': name + '_box', 'image': 'pop_boxfill'}
    return {'name': name, 'x': 8, 'y': 60, 'visible': False, 'allowFocus': True,
            'children': children + [box]}


def prompt(name, title, body):
    """A pop-up with a title and a wrapped text below it."""
    return popup(name, [text(title, 'fnt_med', 80, 8), text(body, 'fnt_sml', 80, 30, type=4, width=150)])


# The on-screen soft keys (frames of softkeys: 11 shows none) and the screen's background.
SOFTKEYS = [
    {'name': 'vkey_lsk', 'type': 1, 'image': 'softkeys', 'x': 2, 'y': H - 2, 'alignment': 0x20},
    {'name': 'vkey_rsk', 'type': 1, 'image': 'softkeys', 'x': W - 2, 'y': H - 2, 'alignment': 8 | 0x20},
    {'name': 'background', 'image': 'menu_global_0'},
]

def score_group(n):
    """A level name in a clipped strip (slid by LevelSelectScreen) above five score lines."""
    return {'name': 'Scores group %d' % n, 'x': 20, 'y': 40, 'visible': n == 1, 'children': [
        {'name': 'level mask', 'width': 136, 'height': 18, 'mask': True,
         'children': [text('LEVEL NAME', 'fnt_med', 68, 0)]},
        {'name': 'scores', 'y': 28, 'children': [text('score %d' % i, 'fnt_sml', 68, 16 * i) for i in range(5)]},
    ]}


AREAS = ['chernobyl', 'moon', 'atlantic', 'dc', 'chicago']   # area backdrops in tier order
PORTRAITS = ['optimus', 'sentinel', 'Shockwave', 'Sam', 'bumblebee', 'ironhide', 'Lennox', 'Megatron']
# Where the shop's pointer goes for each kind of upgrade, on the protoform picture.
BODY_PARTS = [('shield', 20, 60), ('gun', 50, 70), ('right-arm', 10, 80), ('force', 30, 40), ('life', 30, 90),
              ('weapon', 56, 96)]
# The HUD's d-pad: direction, x, y (the four arrows first; the centre is the OK key), above the soft keys.
DPAD = [('up', 24, 146), ('down', 24, 182), ('left', 6, 164), ('right', 42, 164), ('upleft', 6, 146),
        ('upright', 42, 146), ('downleft', 6, 182), ('downright', 42, 182)]


def arrows(name, left, right, label):
    """A row with a left and a right arrow around a text; left and right keys run its commands."""
    return {'name': name, 'type': 5, 'image': 'pop_mid_btn', 'x': 2, 'allowFocus': True, 'nav_left': left, 'nav_right': right, 'children': [
        {'name': 'arrow_l', 'type': 1, 'image': 'arrow_l_base', 'x': 4, 'nav_select': left},
        {'name': 'arrow_r', 'type': 1, 'image': 'arrow_r_base', 'x': 154, 'nav_select': right},
        text(label, 'fnt_sml', 86, 3)]}


def talkbox(name, y, portraits):
    """A hidden dialogue box: its text and, for a speaker, the eight portraits (one shows)."""
    children = [{'name': 'text', 'x': 44 if portraits else 8, 'y': 6, 'children': [
        text('fnt_sml', 'fnt_sml', 0, 0, type=4, width=124 if portraits else 160, alignment=0)]}]
    if portraits:
        children.append({'name': 'pictures', 'x': 4, 'y': 6, 'children': [
            {'name': who, 'image': 'talkbox_pic-' + who} for who in PORTRAITS]})
    return {'name': name, 'y': y, 'visible': False, 'children': children + [{'name': name + '_bg', 'image': 'talkbox_01'}]}


# The hub's focus column: the area row, the level row and, below the mission text, the shop button.
HUB_ROWS = column([
    arrows('higher_arrows', 'prev_area', 'next_area', 'AREA VARIABLE'),
    arrows('lower_arrows', 'prev_level', 'next_level', 'Mission Name variable'),
    button('btn_shop', 0, "WHEELJACK'S", nav_select='set shop'),
], 94, 18)
HUB_ROWS[2]['y'] = 184

LAYOUTS = {
    'frontend': (W, H, [
        {'name': 'teeem', 'type': 1, 'image': 'logo_hasbro', 'x': 88, 'y': 196, 'alignment': 1 | 2,
         'visible': False},
        {'name': 't3subtitle', 'type': 1, 'image': 'main_00', 'x': 88, 'y': 140, 'alignment': 1 | 2},
        {'name': 'three', 'image': 'main_00_3', 'x': 88, 'y': 100, 'alignment': 1 | 2, 'visible': False},
        {'name': 'logo_ea', 'image': 'logo_ea', 'x': 88, 'y': 40, 'alignment': 1 | 2, 'trans_in': 13},
        # The four quarters of the background; SplashScreen caches the mirrored ones.
        {'name': 'bg_tl', 'image': 'bg_intro', 'x': 0, 'y': 0},
        {'name': 'bg_tr', 'image': 'bg_intro_tr', 'x': 88, 'y': 0},
        {'name': 'bg_bl', 'image': 'bg_intro_bl', 'x': 0, 'y': 110},
        {'name': 'bg_br', 'image': 'bg_intro_br', 'x': 88, 'y': 110},
    ]),
    # Yes and no answer at once and go on to the main menu, by key or by touch.
    'soundprompt': (W, H, [
        text('SOUND', 'fnt_med', 88, 30),
        text('soundprompt_text', 'fnt_sml', 88, 60, type=4, width=160),
        button('yes_btn', 130, 'yes', YES, nav_select='enable_sound,set main', nav_down='select no_btn',
               softkey1='set main', softkey2='set main'),
        button('no_btn', 160, 'no', NO, nav_select='disable_sound,set main', nav_up='select yes_btn',
               softkey1='set main', softkey2='set main'),
    ] + SOFTKEYS),
    'main': (W, H, [
        prompt('exitprompt', 'EXIT GAME?', 'exit_prompt_text'),
        text('title', 'fnt_med_green', 88, 6),
    ] + column([
        button('newgame_btn', 0, 'newgame', nav_select='play'),
        button('moregames_btn', 0, 'moregames', nav_select='set moregames'),
        button('options_btn', 0, 'options', nav_select='set options'),
        button('helpabout_btn', 0, 'helpabout', nav_select='set helpabout'),
        button('highscore_btn', 0, 'highscore', nav_select='set highscores'),
        button('exit_btn', 0, 'exit', nav_select='show exitprompt'),
    ], 40, 26) + SOFTKEYS),
    'options': (W, H, [
        prompt('resetprompt', 'RESET GAME?', 'reset_prompt_text'),
        text('OPTIONS', 'fnt_med', 88, 6),
    ] + column([
        button('sound_btn', 0, 'SOUND', nav_select='toggle sound'),
        button('vibration_btn', 0, 'VIBRATION', nav_select='toggle vibration'),
        button('language_btn', 0, 'LANGUAGE', nav_select='show language'),
        button('reset_btn', 0, 'RESET GAME', nav_select='show resetprompt'),
    ], 50, 30) + SOFTKEYS),
    'language': (W, H, [
        text('LANGUAGE', 'fnt_med', 88, 6),
    ] + column([
        button('btn_polish', 0, 'Polski', nav_select='setlang polish'),
        button('btn_russian', 0, 'Pycck$', nav_select='setlang russian'),
    ], 80, 30) + SOFTKEYS),
    # Up and down scroll the text, left and right switch between help and about.
    'helpabout': (W, H, [
        {'name': 'fillrect', 'x': 168, 'y': 30, 'width': 3, 'height': 10, 'color': 0xffffff},
        text('HELP/ABOUT', 'fnt_med', 88, 6),
        {'name': 'textbox', 'x': 8, 'y': 30, 'width': 156, 'height': 150, 'scrolling': True, 'mask': True,
         'children': [text('fnt_sml', 'fnt_sml', 0, 0, type=4, alignment=0)]},
        {'name': 'arrows', 'x': 56, 'y': 184, 'allowFocus': True, 'nav_left': 'toggle helpabout',
         'nav_right': 'toggle helpabout', 'children': [
             {'name': 'arrow_sm_l', 'type': 5, 'image': 'arrow_sm_l', 'allowFocus': True,
              'nav_select': 'toggle helpabout'},
             {'name': 'arrow_sm_r', 'type': 5, 'image': 'arrow_sm_r', 'x': 48, 'allowFocus': True,
              'nav_select': 'toggle helpabout'}]},
    ] + SOFTKEYS),
    # Left and right page through the levels; the two groups take turns to show a level.
    'highscores': (W, H, [
        popup('reset_scores_prompt', [text('RESET SCORES?', 'fnt_med', 80, 20, type=4)]),
        text('HIGH SCORES', 'fnt_med', 88, 6),
        {'name': 'arrows', 'allowFocus': True, 'nav_left': 'prev_level', 'nav_right': 'next_level',
         'children': [
             {'name': 'arrow_l', 'type': 1, 'image': 'arrow_l_head', 'x': 4, 'y': 100, 'nav_select': 'prev_level'},
             {'name': 'arrow_r', 'type': 1, 'image': 'arrow_r_head', 'x': 156, 'y': 100,
              'nav_select': 'next_level'}]},
    ] + [score_group(n) for n in (1, 2)] + SOFTKEYS),
    # The more-games module draws itself over this.
    'moregames': (W, H, SOFTKEYS[2:]),
    # The text box starts below the screen; StoryIntroScreen moves it up.
    'story_intro': (W, H, SOFTKEYS[:2] + [
        {'name': 'textbox', 'x': 8, 'y': H, 'width': 160,
         'children': [text('storyintro_text', 'fnt_sml', 80, 0, type=4, width=160)]},
    ] + SOFTKEYS[2:]),
    # In a level the menu background gives way to bg_scroller.
    'pause': (W, H, [
        prompt('restartprompt', 'RESTART?', 'restart_text'),
        prompt('quitprompt', 'QUIT', 'quit_text'),
        # Keys count once the title has faded in, so the key that paused doesn't also resume.
        text('PAUSED', 'fnt_med', 88, 6, trans_in=13, trans_in_duration=500),
    ] + column([
        button('btn_resume', 0, 'resume', nav_select='resume'),
        button('btn_restart', 0, 'restart', nav_select='show restartprompt'),
        button('btn_sound', 0, 'Sound', nav_select='toggle sound'),
        button('btn_vibration', 0, 'Vibration', nav_select='toggle vibration'),
        button('btn_exit', 0, 'exit', nav_select='show quitprompt'),
    ], 44, 30) + SOFTKEYS[:2] + [{'name': 'bg_scroller', 'image': 'bg_scroller', 'visible': False}] + SOFTKEYS[2:]),
    # Left and right on the upper row change the area, on the lower row the level.
    'hub': (W, H, [
        text('MISSION HUB', 'fnt_med', 88, 2),
        text('Select a Mission and roll out.', 'fnt_sml', 88, 16),
    ] + HUB_ROWS + [
        text('Mission Description Variable', 'fnt_sml', 88, 132, type=4, width=168),
        {'name': 'map', 'x': 8, 'y': 30, 'children': [
            {'name': 'marker %d' % n, 'image': 'hub_map-%d' % n, 'x': 10 + 10 * n, 'y': 10 + 30 * (n % 2)}
            for n in range(1, 15)]},
        {'name': 'map-back', 'x': 8, 'y': 30, 'children': [
            {'name': area, 'image': 'hub_map-' + area} for area in AREAS]},
    ] + SOFTKEYS),
    # Left and right page through the 19 upgrades; the pointer moves to the part the upgrade improves.
    'shop': (W, H, [
        popup('already_purchased', [text('ALREADY PURCHASED!', 'fnt_med', 80, 30, type=4, width=150)]),
        popup('req_missing_prompt', [text('req_missing_text', 'fnt_sml', 80, 30, type=4, width=150)]),
        popup('not_enough_energon', [text('NOT ENOUGH ENERGON!', 'fnt_med', 80, 30)]),
        prompt('buy_item_prompt', 'BUY?', 'buy_text'),
        text("WHEELJACK'S", 'fnt_med', 88, 2),
        text('TOTAL ENERGON:', 'fnt_sml', 88, 18),
        {'name': 'arrows', 'type': 5, 'image': 'pop_mid_btn', 'x': 2, 'y': 118, 'allowFocus': True, 'nav_left': 'prev_item', 'nav_right': 'next_item',
         'children': [
             {'name': 'arrow_l', 'type': 1, 'image': 'arrow_l_head', 'x': 4, 'nav_select': 'prev_item'},
             {'name': 'arrow_r', 'type': 1, 'image': 'arrow_r_head', 'x': 154, 'nav_select': 'next_item'},
             text('Item name variable', 'fnt_sml', 86, 3)]},
        text('Item Description Variable', 'fnt_sml', 88, 136, type=4, width=168),
        text('Cost:', 'fnt_sml', 88, 172),
        {'name': 'dots', 'x': 12, 'y': 186, 'children': [
            {'name': 'dot %d' % i, 'type': 1, 'image': 'jak_dots', 'x': 8 * i} for i in range(19)]},
        {'name': 'jak_gauge', 'x': 90, 'y': 40, 'children': [
            {'name': 'gauge %d' % i, 'type': 1, 'image': 'jak_gauge', 'x': 16 * i} for i in range(5)]},
        {'name': 'jak_upgrade', 'x': 90, 'y': 60, 'children': [
            {'name': 'upgrade %d' % i, 'type': 1, 'image': 'jak_upgrade', 'x': 16 * i} for i in range(5)]},
        {'name': 'protoform', 'image': 'jak_pointer', 'x': 30, 'y': 70},
    ] + [{'name': part, 'x': x, 'y': y} for part, x, y in BODY_PARTS] + [
        {'name': 'jak_protoform_flipped', 'image': 'jak_protoform', 'x': 44, 'y': 34},
        {'name': 'jak_protoform', 'image': 'jak_protoform', 'x': 8, 'y': 34},
    ] + SOFTKEYS),
    # LevelStartScreen fills the level name and GET READY! or COMPLETE! (text_id gives them a text to fill).
    'level_intro': (W, H, [
        text('LEVEL x', 'fnt_med', 88, 90, text_id=0),
        text('GET READY!', 'fnt_med', 88, 120),
        {'name': 'banner', 'image': 'transition_block1', 'y': 80},
    ]),
    'level_outro': (W, H, [
        text('LEVEL x', 'fnt_med', 88, 90, text_id=0),
        text('COMPLETE!', 'fnt_med', 88, 120),
        {'name': 'banner', 'image': 'transition_block1', 'y': 80},
    ]),
    # One box per speaker: the top and bottom ones show the speaker's picture, the narrator's none.
    'dialog': (W, H, [talkbox('top_box', 4, True), talkbox('bottom_box', 134, True), talkbox('narrator_box', 70, False)]
               + SOFTKEYS[:2]),
    # The HUD over the level: health, rage (deep cover) and energon, the boss bar, the warning sign,
    # the tutorial box and the on-screen keys.
    'ingame': (W, H, [
        {'name': 'tutorial_box', 'x': 8, 'y': 40, 'visible': False, 'allowFocus': True, 'children': [
            text('tutorial_text', 'fnt_sml', 80, 8, type=4, width=150), {'name': 'tutorial_bg', 'image': 'pop_boxfill'}]},
    ] + [{'name': d + '_touch_area', 'x': x, 'y': y, 'width': 18, 'height': 18, 'allowFocus': True}
         for d, x, y in DPAD] + [
        {'name': 'vkey_' + d, 'type': 1, 'image': 'dpad_button_base', 'x': x, 'y': y} for d, x, y in DPAD[:4]] + [
        {'name': 'dpad_holder_' + d, 'image': 'dpad_holder', 'x': x, 'y': y}
        for d, x, y in (('tr', 42, 146), ('bl', 6, 182), ('br', 42, 182))] + [
        {'name': 'vkey_ok', 'type': 1, 'image': 'button1_base', 'x': 24, 'y': 164, 'allowFocus': True},
        {'name': 'vkey_fire', 'type': 1, 'image': 'button1_base', 'x': 150, 'y': 164, 'allowFocus': True},
        {'name': 'life-spark', 'type': 1, 'image': 'life-spark', 'x': 2, 'y': 2},
        {'name': 'life-bar-mask', 'x': 16, 'y': 4, 'width': 60, 'height': 6, 'mask': True,
         'children': [{'name': 'life-fill', 'type': 1, 'image': 'life-fill'}]},
        {'name': 'life-bar', 'image': 'life-bar', 'x': 14, 'y': 2},
        {'name': 'deepcover-mask', 'x': 4, 'y': 22, 'width': 6, 'height': 50, 'mask': True,
         'children': [{'name': 'deep-fill', 'type': 1, 'image': 'deep-fill', 'alignment': 0x20}]},
        {'name': 'deep-bar', 'image': 'deep-bar', 'x': 2, 'y': 20},
        {'name': 'eng-square', 'type': 1, 'image': 'eng-square', 'x': 122, 'y': 2},
    ] + [{'name': 'eng_' + d, 'type': 1, 'image': 'eng-numbers', 'x': x, 'y': 4}
         for d, x in (('hundreds', 138), ('tens', 148), ('ones', 158))] + [
        {'name': 'eng-bar', 'type': 1, 'image': 'eng-bar', 'x': 120, 'y': 16},
        {'name': 'boss_bar', 'x': 38, 'y': 24, 'visible': False, 'children': [
            {'name': 'boss_fill_mask', 'x': 2, 'y': 2, 'width': 96, 'height': 6, 'mask': True,
             'children': [{'name': 'boss_fill', 'image': 'boss_fill'}]},
            {'name': 'boss_fill_drain_mask', 'x': 2, 'y': 2, 'width': 96, 'height': 6, 'mask': True,
             'children': [{'name': 'boss_fill-drain', 'image': 'boss_fill-drain'}]},
            {'name': 'boss_frame', 'image': 'boss_bar'}]},
        {'name': 'warning_sign', 'x': 76, 'y': 40, 'children': [
            {'name': 'warning_arrow_left', 'image': 'warning_arrow', 'visible': False},
            {'name': 'warning_arrow_right', 'image': 'warning_arrow', 'visible': False},
            {'name': 'warning_exclaim', 'image': 'warning_exclaim', 'visible': False},
            {'name': 'warning_backer', 'image': 'warning', 'visible': False}]},
    ] + [dict(key, allowFocus=True) for key in SOFTKEYS[:2]]),
    # The results count up in the centre box; then the shop prompt asks for the shop or the hub.
    'levelend': (W, H, [
        popup('shopprompt', [text('shop_prompt_text', 'fnt_sml', 80, 20, type=4, width=150, text_id=92)]),
        text('LEVEL X-X CLEAR', 'fnt_med', 88, 6, trans_in=13, trans_in_duration=500),
        {'name': 'centerbox', 'type': 5, 'image': 'button_base', 'x': 8, 'y': 40, 'allowFocus': True, 'nav_select': 'result_done', 'children': [
            {'name': 'desc col', 'children': [text(label, 'fnt_sml', 0, 16 * i, alignment=0) for i, label in
                                              enumerate(['Enemies', 'Health', 'Destruction', 'Time', 'Energon',
                                                         '[Boss] Bonus', 'Total'])]},
        ] + [text(label + ' PTS', 'fnt_sml', 160, 16 * i, alignment=8) for i, label in
             enumerate(['Enemies', 'Health', 'Destruction', 'Time', 'Energon', 'Boss', 'Total'])]},
    ] + SOFTKEYS),
    'gameover': (W, H, [
        text('GAME OVER', 'fnt_med', 88, 60, trans_in=13, trans_in_duration=500),
        {'name': 'centerbox', 'type': 5, 'image': 'button_base', 'x': 8, 'y': 90, 'allowFocus': True, 'nav_select': 'retry',
         'children': [text('Retry?', 'fnt_sml', 80, 0, type=4, width=150)]},
    ] + SOFTKEYS),
}


# Placeholder pictures: file name -> (width, height, RGBA colour, frames or None).
# frames = (frame count, frames per press state): the frames are stacked rows of the picture; a list
# of colours gives each row its own.
GREY, LIT, CLEAR = (70, 70, 100, 255), (220, 140, 0, 255), (0, 0, 0, 0)
PICTURES = {
    'bg_intro': (88, 110, (0, 0, 0, 255), None),
    'logo_ea': (64, 64, CLEAR, None),
    'main_00_3': (40, 40, CLEAR, None),
    'main_00': (160, 60, CLEAR, (3, 1)),           # subtitle row per language slot + 1
    'logo_hasbro': (40, 40, CLEAR, (2, 1)),        # pressState 1 picks the second frame
    'menu_global_0': (W, H, (10, 20, 50, 255), None),
    'pop_boxfill': (160, 90, (40, 40, 60, 255), None),
    'main_button': (120, 40, [GREY, LIT], (2, 1)),   # normal, focused
    'softkeys': (24, 168, GREY, (12, 12)),          # icons: 0 ok, 1 cancel, 2 back, ... 11 none
    'arrow_sm_l': (16, 32, [GREY, LIT], (2, 1)),
    'arrow_sm_r': (16, 32, [GREY, LIT], (2, 1)),
    'arrow_l_head': (16, 32, [LIT, GREY], (2, 1)),  # normal, pressed
    'arrow_r_head': (16, 32, [LIT, GREY], (2, 1)),
    'arrow_l_base': (16, 48, [GREY, LIT, LIT], (3, 1)),   # normal, focused, pressed
    'arrow_r_base': (16, 48, [GREY, LIT, LIT], (3, 1)),
    'pop_mid_btn': (172, 36, [GREY, LIT], (2, 1)),       # a row of arrows: normal, focused
    'button_base': (160, 240, (40, 40, 60, 255), (2, 1)),  # the results and game-over box
    'bg_scroller': (W, H, (20, 10, 10, 255), None),
    'jak_dots': (8, 32, [GREY, LIT, GREY, LIT], (4, 2)),    # not owned, owned; pressState 1: selected
    'jak_gauge': (14, 40, LIT, (5, 5)),
    'jak_upgrade': (14, 40, LIT, (5, 5)),
    'jak_pointer': (8, 8, LIT, None),
    'jak_protoform': (36, 80, GREY, None),
    'transition_block1': (W, 60, (40, 40, 60, 255), None),
    'talkbox_01': (W, 80, (30, 30, 50, 255), None),
    'life-bar': (64, 10, GREY, None),
    'life-fill': (60, 12, [(200, 30, 30, 255), LIT], (2, 2)),   # flashes: normal, lit
    'life-spark': (12, 24, [GREY, LIT], (2, 2)),
    'deep-bar': (10, 54, GREY, None),
    'deep-fill': (12, 50, [(30, 120, 220, 255), LIT], (2, 2)),
    'eng-square': (12, 24, [GREY, LIT], (2, 2)),
    'eng-bar': (48, 12, [GREY, LIT], (2, 2)),
    'eng-numbers': (8, 110, LIT, (11, 11)),                # digits 0-9, then 10: a zero inside a number
    'boss_bar': (100, 10, GREY, None),
    'boss_fill': (96, 6, (200, 30, 30, 255), None),
    'boss_fill-drain': (96, 6, LIT, None),
    'warning': (24, 24, GREY, None),
    'warning_exclaim': (8, 16, LIT, None),
    'warning_arrow': (16, 16, LIT, None),
    'dpad_button_base': (18, 144, [GREY, LIT], (8, 4)),     # up, left, down, right; pressState 1: held
    'dpad_holder': (18, 18, GREY, None),
    'button1_base': (18, 36, [GREY, LIT], (2, 1)),
}
PICTURES.update(('hub_map-%d' % n, (8, 8, LIT, None)) for n in range(1, 15))
PICTURES.update(('hub_map-' + area, (160, 60, (20, 40, 20 + 40 * i, 255), None)) for i, area in enumerate(AREAS))
PICTURES.update(('talkbox_pic-' + who, (36, 36, GREY, None)) for who in PORTRAITS)

# Music (menu_loop loops in the menus) and the one sound effect: each a minimal MIDI file.
MUSIC = ['chernobyl', 'chicago', 'highway', 'menu_loop', 'moon', 'washington', 'explosion_large']


def varint(n):
    n &= 0xFFFFFFFF
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        if n:
            out.append(b | 0x80)
        else:
            out.append(b)
            return bytes(out)


def utf(s):
    data = s.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def value(kind, v):
    if kind == 'string':
        return utf(v)
    if kind == 'number':
        return varint(v)
    return struct.pack('>B', 1 if v else 0)


def header():
    out = varint(len(TYPES)) + b''.join(utf(t) for t in TYPES) + varint(len(FIELDS))
    for name, kind, default in FIELDS:
        out += utf(name) + struct.pack('>b', TYPES.index(kind)) + value(kind, default)
    return out


def touchable(item):
    """Whether a tap on the item can act: it takes the focus or a command, scrolls, or is a soft key."""
    return (item.get('allowFocus') or item.get('nav_select') or item.get('scrolling') or item['name'].startswith('vkey_')
            or any(touchable(c) for c in item.get('children', [])))


def element(item):
    """An item; one a tap can't act on is disabled, so a stray tap leaves the focus where it is."""
    index = dict((f[0], i) for i, f in enumerate(FIELDS))
    if not touchable(item):
        item = dict(item, enabled=False)
    out = b''
    for key, v in item.items():
        if key != 'children':
            out += varint(index[key]) + value(FIELDS[index[key]][1], v)
    children = item.get('children', [])
    return out + varint(-1) + varint(len(children)) + b''.join(element(c) for c in children)


def layout(width, height, items):
    return varint(width) + varint(height) + varint(len(items)) + b''.join(element(i) for i in items)


def png(width, height, rgba):
    colours = rgba if isinstance(rgba, list) else [rgba]
    lines = b''.join(b'\x00' + bytes(colours[y * len(colours) // height]) * width for y in range(height))
    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(lines)) + chunk(b'IEND', b''))


def pck(width, height, count, per_state):
    h = height // count
    out = struct.pack('>H', count)
    for i in range(count):
        out += struct.pack('>hhhh', 0, i * h, width, h)
    out += struct.pack('>B', 1) + struct.pack('>HH', 0, per_state - 1)
    return out + struct.pack('>B', 0)


def midi():
    """Format 0, one track: a single middle C of a quarter note, then the end of the track."""
    track = bytes([0, 0x90, 60, 100, 96, 0x80, 60, 0, 0, 0xFF, 0x2F, 0])
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    if not os.path.isdir(OUT):
        os.makedirs(OUT)
    write('header.bin', header())
    for name, (width, height, items) in LAYOUTS.items():
        write(name + '.bin', layout(width, height, items))
    for name, (width, height, rgba, frames) in PICTURES.items():
        write(name + '.png', png(width, height, rgba))
        if frames:
            write(name + '.pck', pck(width, height, frames[0], frames[1]))
    for name in MUSIC:
        write(name + '.mid', midi())


if __name__ == '__main__':
    main()
