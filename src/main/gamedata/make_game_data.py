#!/usr/bin/env python3
"""Writes the game's data packs into src/main/assets: placeholder sprites of solid rectangles,
the first level, the screens' layouts, the text table and one short sound. Run it from anywhere; the packs it writes
are checked in, so the build does not need it.

A pack (GLLib.packOpen) is a little-endian short entry count n, n + 1 int offsets counted from
the end of that table, then the entries, each a type byte (1 wav, 0 data) and its bytes.
"""
import os
import struct

ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'assets')

SPRITE_PACK, TEXT_PACK, LEVEL_PACK, SOUND_PACK, LAYOUT_PACK = '0', '1', '2', '3', '4'
PLAYER_PACK, COSTUME_PACK = '5', '16'
SPRITE_COUNT = 64          # GameManager.sprites
FONT_SLOTS = (54, 55, 56, 58)
BUTTON_SLOT = 60           # the screens' buttons
# The levels' tile sets (LevelSegment.images): slots 1 to 4, and slot 0, where
# PlayScreen.loadSpriteSet puts the player's sprite (from packs 5 and 16), for levels of kind 0.
TILE_SLOTS = (0, 1, 2, 3, 4)
SOUND_COUNT = 84           # SoundManager.initChannels
FRAMES = 48                # frames 0..47 are painted by index
ANIMS = 64                 # the table's sprites are selected up to animation 62
PLAYER_ANIMS = 224         # the player's up to 223


def pack(entries):
    """entries: (type, bytes) pairs."""
    table, offset = [], 0
    for kind, data in entries:
        table.append(offset)
        offset += 1 + len(data)
    table.append(offset)
    out = struct.pack('<h', len(entries)) + b''.join(struct.pack('<i', o) for o in table)
    return out + b''.join(bytes([kind]) + data for kind, data in entries)


def sprite(modules, frames, anim_count, rects=0):
    """SpriteFont.loadData with GameSettings' flags: flags 0x1000000 (an empty palette block),
    one-byte ids, counts and offsets. modules: (argb, w, h) solid rectangles (type 254);
    frames: lists of (module, x, y); anim_count animations of one frame each, animation k
    showing frame k % len(frames). With rects, flag 0x8000: each frame has that many
    sub-rectangles (GameObject.step, isInView), each its bounding box."""
    boxes = []
    for f in frames:
        x0 = min(x for m, x, y in f)
        y0 = min(y for m, x, y in f)
        x1 = max(x + modules[m][1] for m, x, y in f)
        y1 = max(y + modules[m][2] for m, x, y in f)
        boxes.append(struct.pack('<bbBB', x0, y0, x1 - x0, y1 - y0))
    b = struct.pack('<hI', 0, 0x1000000 | (0x8000 if rects else 0))
    b += struct.pack('<h', len(modules))
    for argb, w, h in modules:
        b += struct.pack('<BIBB', 254, argb, w, h)
    parts = []
    for f in frames:
        if f not in parts:
            parts.append(f)
    starts = []
    fm = b''
    for f in parts:
        starts.append(len(fm) // 4)
        for m, x, y in f:
            fm += struct.pack('<Bbbb', m, x, y, 0)
    b += struct.pack('<h', len(fm) // 4) + fm
    if rects:
        b += struct.pack('<h', len(frames) * rects) + b''.join(box * rects for box in boxes)
    b += struct.pack('<h', len(frames))
    for f in frames:
        b += struct.pack('<Bh', len(f), starts[parts.index(f)])
        if rects:
            b += bytes([rects])
    b += b''.join(boxes)
    # one animation frame per frame (time 1, no offset, no transform)
    b += struct.pack('<h', len(frames))
    for k in range(len(frames)):
        b += struct.pack('<BBbbB', k, 1, 0, 0, 0)
    b += struct.pack('<h', anim_count)
    for k in range(anim_count):
        b += struct.pack('<Bh', 1, k % len(frames))
    # palette block: format 0, one palette of no colours, no compression, no pixels per module
    b += struct.pack('<hBBh', 0, 1, 0, 0) + b'\0\0' * len(modules)
    return b


def body(argb, anims, tiles=0):
    """A 32 x 32 block standing on its anchor, the same in every frame. Its three rectangles are
    the block: the body (0), the box an attacker hits with (1) and the player's attack box (2).
    With tiles, the sprite is also a tile set whose module n is the tile of the cells of value n:
    the last (the ground) is the block, the ones below it (0, an empty cell) show nothing."""
    modules = [(0, 32, 32)] * (tiles - 1) + [(argb, 32, 32)] if tiles else [(argb, 32, 32)]
    return sprite(modules, [[(len(modules) - 1, -16, -32)]] * FRAMES, anims, 3)


def font(argb):
    """Frame 0 holds the metrics (line top 0, height 16, spacing 4), frame 1 the glyph every
    character but the space draws (a 10 x 14 block, 12 apart), frame 2 the space (8 wide)."""
    return sprite([(argb, 10, 14), (argb, 0, 0)],
                  [[(1, 0, 0), (1, 0, 16), (1, 0, 20)], [(0, 12, 0)], [(1, 8, 0)]], 1)


def button_sprite():
    """A 240 x 56 button from its place down and right: frame 0 as it is, frame 1 highlighted
    (focused or touched), each a solid colour the white texts read on, and each its box as its
    rectangle (the bounds a touch is tested in, GameObject.initBounds)."""
    return sprite([(0xff3060a0, 240, 56), (0xffe08020, 240, 56)], [[(0, 0, 0)], [(1, 0, 0)]], 2, 1)


def colour(i):
    """Distinct opaque colours for the table's slots."""
    r, g, b = (i * 97) % 200 + 40, (i * 57) % 200 + 40, (i * 151) % 200 + 40
    return 0xff000000 | r << 16 | g << 8 | b


def sprites():
    table = []
    for i in range(SPRITE_COUNT):
        if i in FONT_SLOTS:
            table.append(font(0xffffffff))
        elif i == 10:
            table.append(body(0xffffd700, ANIMS))      # coins: gold
        elif i == 11:
            table.append(body(0xffd02020, ANIMS))      # the enemy: red
        elif i == BUTTON_SLOT:
            table.append(button_sprite())
        elif i in TILE_SLOTS:
            table.append(body(colour(i), ANIMS, GROUND + 1))
        else:
            table.append(body(colour(i), ANIMS))
    return table


# The first level (id 0): 60 x 15 cells of 32 px, ground on the two bottom rows of layer 1.
COLS, ROWS, GROUND = 60, 15, 10


def records(rows):
    return b''.join(bytes([len(r)]) + struct.pack('<%dh' % len(r), *r) for r in rows)


def level():
    top = (ROWS - 2) * 32
    rows = [
        # type 75: the rows where the ground meets the segments before and after
        [75, 1, 0, top, 0, 0],
        [75, 2, COLS * 32 - 32, top, 0, 0],
        # type 0: the player, sprite 0, animation 0, flags 0, layer 100
        [0, 3, 100, top, 0, 0, 0, 100, 0, 0, 0, 0],
        # type 64: a row of five coins (pickups of kind 0, field 8) 40 px apart on the ground,
        # sprite 10, layer 200
        [64, 4, 400, top, 10, 0, 0, 200, 0, 0, 0, 0, 5, 1, 40, 0, 0, 0, 0],
        # type 66: one enemy of behaviour 0 (field 7: it waits on the ground, then strikes once
        # when the player runs into its reach), sprite 11, layer 150, no script (25) and no linked
        # actor (27)
        [66, 5, 900, top, 11, 0, 0, 0, 150] + [0] * 16 + [-1, 0, -1],
        # type 41: the end of the level, a trigger of kind 14 (no dialog: the level is finished)
        # over the whole height, 96 px wide, linked to nothing
        [41, 6, COLS * 32 - 800, 0, 0, 14, 96, top + 32, -1, -1, -1],
    ]
    header = struct.pack('<9h', COLS, ROWS, 0, 0, 0, 0, 0, 0, COLS * 32 - 800)
    size = struct.pack('<hh', COLS, ROWS)
    ground = bytes([0] * (COLS * (ROWS - 2)) + [GROUND] * (COLS * 2))
    empty = bytes(COLS * ROWS)
    flags = bytes(COLS * ROWS)
    return [header, records(rows), b'', b'', size, ground, flags, size, empty, flags]


# The strings the menus and the HUD ask for by id; the game's words are not known, so each says
# which id it is. 1081 takes an item's name in place of %s0.
TEXT_IDS = [394, 395, 473, 474, 504, 507, 508, 604, 605, 757, 758, 759, 760, 761, 762, 778, 809,
            869, 874, 880, 956, 990, 1080, 1081, 1111, 1112, 1267, 1298]


# The languages of the text pack, each its entry (GameManager.languageId, in the order of the
# game's language ids: 4 is Spanish) and code; a language but English marks each text as its own
# by its code and the text's id (no translation).
LANGUAGES = [(0, 'en'), (4, 'es')]


def text(code):
    strings = [''] * (max(TEXT_IDS + list(WORDS)) + 1)
    for i in TEXT_IDS:
        strings[i] = 'Text %d' % i
    strings[1081] = 'Text 1081: %s0'
    for i, word in WORDS.items():
        strings[i] = word
    if code != 'en':
        strings = [s and '%s %d%s' % (code, i, ': %s0' if '%s0' in s else '') for i, s in enumerate(strings)]
    return b''.join(s.encode('utf-8') + b'\0' for s in strings)


# The screens (GameManager.setScreen), each a layout of widgets: records as a level's objects
# are (type, id, x, y, then the fields GameObject.init and the widget's painter read), made into
# GameObject list 1. The layout pack's entry n is screen n's.
TITLE, MENU, MAP, RUN, CONTINUE, RESULTS, PAUSE = 1, 3, 15, 8, 12, 20, 19
SHOP, OPTIONS, MORE_GAMES, FACEBOOK = 21, 4, 10, 2
# The words of the screens' buttons, where a job needs one; a level's button names its number.
PLAY, BACK, GO_ON, GIVE_UP, CONTINUE_WORD, LEVEL_WORD = 1700, 1706, 1707, 1708, 1709, 1710
WORDS = {PLAY: 'Play', 1701: 'Shop', 1702: 'Options', 1703: 'More games', 1704: 'Facebook',
         BACK: 'Back', GO_ON: 'Go on', GIVE_UP: 'Give up', CONTINUE_WORD: 'Continue'}
# The shop's upgrades, and what the player is told when the store refuses a purchase
# (GameManager.PURCHASE_REFUSED).
UPGRADE_WORDS = (1720, 1721, 1722, 1723)
WORDS.update({1720: 'Speed', 1721: 'Jump', 1722: 'Shield', 1723: 'Magnet', 1724: 'The purchase did not go through.'})
# The Facebook screen's buttons, and the text a share and an invite carry (GameManager.SHARE_TEXT).
LOG_IN, LOG_OUT, SHARE, INVITE = 1711, 1712, 1713, 1714
# The player's name (text 79, GameManager.customLabel) and the friends' names (GameManager.mainItems)
# show in texts that are empty until they do.
PLAYER_NAME, FRIEND_NAME, FRIEND_ROWS = 79, 1716, 4
WORDS.update({LOG_IN: 'Log in', LOG_OUT: 'Log out', SHARE: 'Share', INVITE: 'Invite', 1715: 'Come and play with me',
              FRIEND_NAME: ''})
LEVELS = 1                 # the levels of the level pack, by id
for k in range(LEVELS):
    WORDS[LEVEL_WORD + k] = 'Level %d' % (k + 1)
# The options (V3): the toggles' words (sound on and off, music on and off), the language and
# character screens, the languages' names (by LANGUAGES) and the characters' (the player's sprite
# sets, PlayScreen.loadSpriteSet: set 0 in pack 5, 1 to 8 in pack 16).
LANGUAGE_SCREEN, CHARACTER_SCREEN = 6, 7
TOGGLE_WORDS, LANGUAGE_WORD, CHARACTER_WORD, NAME_WORDS, CHARACTER_WORDS = 1730, 1734, 1735, 1736, 1740
# The toggles' texts are set by the game (ids of 2000 on: GameManager.showSettings)
SOUND_TEXT, MUSIC_TEXT = 2110, 2111
COSTUMES = 8
WORDS.update({TOGGLE_WORDS: 'Sound on', 1731: 'Sound off', 1732: 'Music on', 1733: 'Music off',
              LANGUAGE_WORD: 'Language', CHARACTER_WORD: 'Character', NAME_WORDS: 'English', NAME_WORDS + 1: 'Español'})
for k in range(1 + COSTUMES):
    WORDS[CHARACTER_WORDS + k] = 'Character %d' % (k + 1)
# A button's id 99 marks a layout's back button, which the device's back key selects.
BACK_ID = 99


def label(wid, x, y, text_id):
    """Type 4, a text (GameObject.render): font 54 (field 4), text id, centred (alignment
    index 4), shown (7), palette 0 (9), no wrap (12), no scale (13), no marquee (15), the
    sprite font (16)."""
    return [4, wid, x, y, 0, text_id, 4, 1, 0, 0, 0, 0, 0, 0, 0, -1, -1]


def button(wid, x, y, text_id, value):
    """Type 3, a button (GameObject.drawButton) centred on (x, y), with its text on it: the button
    sprite's frame 0, shown (field 6), its frame 1 while highlighted (9), no animations (11, 19,
    28), and the value selecting it gives (20, GameManager.selectedValue)."""
    return [[3, wid, x - 120, y - 28, BUTTON_SLOT, 0, 1, 0, 0, 1, 0, -1] + [0] * 7 + [-1, value] + [0] * 7 + [-2],
            label(wid + 1, x, y, text_id)]


def text_box(wid, x, y, w, h, text_id, shown):
    """Type 5, a text in a box (GameObject.paint), the one the shop's rows fill in state 23
    (getWidgetText): font 54 (field 4), text id, centred in the box (alignment index 4), its width
    and height, shown (9), palette 0 (10), the font's own line spacing (12), no scale (13)."""
    return [5, wid, x, y, 0, text_id, 4, w, h, shown, 0, 0, -1, 0]


# The shop's upgrade rows: a level costs this many coins (the button's value).
UPGRADE_COST = 2
# The shop's cash rows, each the widgets of one pack of the store's catalogue: ids SHOP_ROWS + row
# * ROW_WIDGETS + the offset GameObject.getWidgetText reads (0 the button, 2 the price, 6 the
# name, 7 the description); hidden until the catalogue gives the row a pack.
SHOP_ROWS, ROW_WIDGETS, CASH_ROWS = 100, 20, 2


def cash_row(row, x, y):
    base = SHOP_ROWS + row * ROW_WIDGETS
    press = button(base, x, y, 0, row)[0]
    press[6] = 0
    return [press, text_box(base + 6, x - 120, y - 28, 240, 56, 0, 0), text_box(base + 2, x + 130, y - 28, 120, 56, 0, 0),
            text_box(base + 7, x - 120, y + 30, 390, 40, 0, 0)]


def layouts():
    screens = {}
    # The title: any key or touch goes on to the main menu.
    screens[TITLE] = [label(1, 400, 240, 880)]
    # The main menu: each entry opens the screen its value names.
    entries = [(PLAY, MAP), (1701, SHOP), (1702, OPTIONS), (1703, MORE_GAMES), (1704, FACEBOOK)]
    screens[MENU] = sum((button(1 + 2 * k, 400, 100 + 70 * k, word, screen) for k, (word, screen) in enumerate(entries)), [])
    # The level map: a button for each level of the data (its value the level's id).
    screens[MAP] = sum((button(1 + 2 * k, 400, 120 + 70 * k, LEVEL_WORD + k, k) for k in range(LEVELS)), [])
    screens[MAP] += button(BACK_ID, 660, 440, BACK, MENU)
    # The run's HUD has no widgets of its own. The pause and the continue screen: go on (1), or
    # give the run up (0, the back button).
    screens[RUN] = []
    screens[PAUSE] = button(1, 400, 200, GO_ON, 1) + button(BACK_ID, 400, 280, GIVE_UP, 0)
    screens[CONTINUE] = button(1, 400, 200, CONTINUE_WORD, 1) + button(BACK_ID, 400, 280, GIVE_UP, 0)
    # The results go on to the level map.
    screens[RESULTS] = button(BACK_ID, 400, 280, GO_ON, MAP)
    # The main menu's other screens: their name, and back to the main menu. More games opens the
    # cross-promotion screens (GameManager.openMoreGames).
    for screen, word in ((SHOP, 1701), (OPTIONS, 1702)):
        screens[screen] = [label(1, 400, 60, word)] + button(BACK_ID, 660, 440, BACK, MENU)
    # The options: the sound and music toggles (ids 3 and 5, their texts the game's), then the
    # language and character screens, above the back button.
    entries = [(SOUND_TEXT, OPTIONS), (MUSIC_TEXT, OPTIONS), (LANGUAGE_WORD, LANGUAGE_SCREEN), (CHARACTER_WORD, CHARACTER_SCREEN)]
    screens[OPTIONS][1:1] = sum((button(3 + 2 * k, 400, 130 + 70 * k, word, value) for k, (word, value) in enumerate(entries)), [])
    # The language screen: a button for each language of the text pack (its value the language's
    # entry); the character screen: one for each sprite set of the player, three in a row.
    screens[LANGUAGE_SCREEN] = [label(1, 400, 60, LANGUAGE_WORD)] + sum((button(3 + 2 * k, 400, 130 + 70 * k, NAME_WORDS + k, lid)
                                                                         for k, (lid, code) in enumerate(LANGUAGES)), [])
    screens[CHARACTER_SCREEN] = [label(1, 400, 40, CHARACTER_WORD)] + sum((button(3 + 2 * k, 140 + 260 * (k % 3), 110 + 70 * (k // 3),
                                                                                  CHARACTER_WORDS + k, k) for k in range(1 + COSTUMES)), [])
    for screen in (LANGUAGE_SCREEN, CHARACTER_SCREEN):
        screens[screen] += button(BACK_ID, 660, 440, BACK, OPTIONS)
    # The shop: the upgrades on the left (ids 11, 13, 15, 17), the catalogue's packs on the right.
    screens[SHOP][1:1] = (sum((button(11 + 2 * k, 160, 110 + 70 * k, word, UPGRADE_COST) for k, word in enumerate(UPGRADE_WORDS)), [])
                          + sum((cash_row(row, 520, 110 + 140 * row) for row in range(CASH_ROWS)), []))
    # Facebook (state 45): its name, the player's name (cell 1), buttons to log in, log out and
    # share (cells 2 to 7), a row for each friend's name (cells 8 on), invite, back.
    screens[FACEBOOK] = ([label(1, 400, 40, 1704), label(2, 560, 100, PLAYER_NAME)]
                         + button(3, 160, 100, LOG_IN, 1) + button(5, 160, 170, LOG_OUT, 2) + button(7, 160, 240, SHARE, 3)
                         + [label(9 + k, 560, 170 + 60 * k, FRIEND_NAME) for k in range(FRIEND_ROWS)]
                         + button(13, 160, 310, INVITE, 4) + button(BACK_ID, 660, 440, BACK, MENU))
    return [records(screens.get(n, [])) for n in range(max(screens) + 1)]


def wav():
    """A 20 ms beep: 8 kHz, 8-bit mono, a 1 kHz square wave."""
    samples = bytes((200 if (i // 4) % 2 else 56) for i in range(160))
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return (b'RIFF' + struct.pack('<I', 36 + len(samples)) + b'WAVE' + b'fmt ' + struct.pack('<I', 16) + fmt
            + b'data' + struct.pack('<I', len(samples)) + samples)


def write(name, entries):
    with open(os.path.join(ASSETS, name), 'wb') as f:
        f.write(pack(entries))


def main():
    write(SPRITE_PACK, [(0, s) for s in sprites()])
    entries = dict((lid, text(code)) for lid, code in LANGUAGES)
    write(TEXT_PACK, [(0, entries.get(lid, b'')) for lid in range(max(entries) + 1)])
    write(LEVEL_PACK, [(0, e) for e in level()])
    write(SOUND_PACK, [(1, wav())] * SOUND_COUNT)
    write(LAYOUT_PACK, [(0, e) for e in layouts()])
    write(PLAYER_PACK, [(0, body(0xff2060e0, PLAYER_ANIMS, GROUND + 1))])
    write(COSTUME_PACK, [(0, body(colour(SPRITE_COUNT + k), PLAYER_ANIMS, GROUND + 1)) for k in range(COSTUMES)])


if __name__ == '__main__':
    main()
