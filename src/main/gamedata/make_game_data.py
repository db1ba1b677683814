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
# The boss (purple), whose animations run BOSS_ANIM_LEN frames: its code acts on frame 6 of its
# throw (Actor.updateAi), and actors test frames up to 14. It is BOSS_W x BOSS_H, centred on its
# place (the middle of the view's height), as tall as the lanes its minions fly in, so that a
# minion struck back runs into it.
BOSS_SLOT, BOSS_ANIM_LEN, BOSS_W, BOSS_H = 13, 15, 64, 255
# The levels' tile sets (LevelSegment.images): slots 1 to 4, and slot 0, where
# PlayScreen.loadSpriteSet puts the player's sprite (from packs 5 and 16), for levels of kind 0.
TILE_SLOTS = (0, 1, 2, 3, 4)
SOUND_COUNT = 84           # SoundManager.initChannels
FRAMES = 48                # frames 0..47 are painted by index
ANIMS = 132                # the table's sprites are selected up to animation 131 (sprite 23), and spawned with 68 (14, the attack)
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


def sprite(modules, frames, anim_count, rects=0, anim_len=1):
    """SpriteFont.loadData with GameSettings' flags: flags 0x1000000 (an empty palette block),
    one-byte ids, counts and offsets. modules: (argb, w, h) solid rectangles (type 254);
    frames: lists of (module, x, y); anim_count animations of anim_len frames each, animation k
    showing frame k % len(frames) and those after it. With rects, flag 0x8000: each frame has that many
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
    # one animation frame per frame (time 1, no offset, no transform), then the first anim_len - 1
    # again, so that each animation can run on for anim_len frames
    b += struct.pack('<h', len(frames) + anim_len - 1)
    for k in list(range(len(frames))) + list(range(anim_len - 1)):
        b += struct.pack('<BBbbB', k, 1, 0, 0, 0)
    b += struct.pack('<h', anim_count)
    for k in range(anim_count):
        b += struct.pack('<Bh', anim_len, k % len(frames))
    # palette block: format 0, one palette of no colours, no compression, no pixels per module
    b += struct.pack('<hBBh', 0, 1, 0, 0) + b'\0\0' * len(modules)
    return b


def body(argb, anims, tiles=0, anim_len=1):
    """A 32 x 32 block standing on its anchor, the same in every frame. Its three rectangles are
    the block: the body (0), the box an attacker hits with (1) and the player's attack box (2).
    With tiles, the sprite is also a tile set whose module n is the tile of the cells of value n:
    the last (the ground) is the block, the ones below it (0, an empty cell) show nothing."""
    modules = [(0, 32, 32)] * (tiles - 1) + [(argb, 32, 32)] if tiles else [(argb, 32, 32)]
    return sprite(modules, [[(len(modules) - 1, -16, -32)]] * FRAMES, anims, 3, anim_len)


def player(argb):
    """The player's set, a tile set too (as body's): the block, and after its frames one more, the swing that brings the
    player back after a continue (its animation 48, PlayScreen sub-states 46 and 47), the block
    under the rope it hangs from, which reaches into the view (the swing is drawn facing either way)."""
    modules = [(0, 32, 32)] * GROUND + [(argb, 32, 32), (argb, 240, 4)]
    frames = [[(GROUND, -16, -32)]] * FRAMES + [[(GROUND, -16, -32), (GROUND + 1, -120, -100)]]
    return sprite(modules, frames, PLAYER_ANIMS, 3)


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
        elif i == BOSS_SLOT:
            table.append(sprite([(0xff8020c0, BOSS_W, BOSS_H)], [[(0, -BOSS_W // 2, -128)]] * FRAMES, ANIMS, 3, BOSS_ANIM_LEN))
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


TOP = (ROWS - 2) * 32      # the ground's top, where the objects stand


def trigger(wid, x, kind, key=-1, value=-1):
    """Type 41, a trigger of the kind over the whole height, 96 px wide, linked to nothing; kind 14
    plays the dialog script of the key (field 10) or, with none, finishes the level; kind 13 gives
    the boss the seconds between its shots (field 9) and the length of its attack in ms (10)."""
    return [41, wid, x, 0, 0, kind, 96, TOP + 32, -1, value, key]


def enemy(wid, x, behaviour, sprite_id=11):
    """Type 66, an enemy of the behaviour (field 7) and sprite, layer 150, no script (25) and no
    linked actor (27)."""
    return [66, wid, x, TOP, sprite_id, 0, 0, behaviour, 150, 0, 0, 0, 0, 0] + [0] * 11 + [-1, 0, -1]


def pickups(wid, x, kind, count):
    """Type 64, a row of count pickups of the kind (field 8: 0 a coin, else a power-up) 40 px
    apart on the ground, sprite 10, layer 200."""
    return [64, wid, x, TOP, 10, 0, 0, 200, kind, 0, 0, 0, count, 1, 40, 0, 0, 0, 0]


def reward(wid, x, action):
    """Type 45, a zone of the level's actions (field 4) over the whole height, 96 px wide, linked to
    nothing (8 to 13): 11 tells of a reward ahead (GameManager.rewardPending), 10 is the reward,
    found when one was told of (GameManager.award); a replay passes over the reward."""
    return [45, wid, x, 0, action, 0, 96, TOP + 32, -1, -1, -1, -1, -1, -1]


def hint(wid, x):
    """Type 10, a hint actor (mode 3, field 12) of sprite 12, layer 250, whose area (fields 7 to 10)
    runs from 100 px before it to 900 px after it, up to 400 px over the ground: the player in it
    from the start, it shows its text (field 13 0: the text the side of the screen gives, 601 on
    the left, confirmed by fire) while the player is in it, about two seconds of the run."""
    return [10, wid, x, TOP, 12, 0, 0, -100, -400, 1000, 432, 250, 3, 0]


def script_trigger(wid, x, key):
    """Type 44, a zone over the whole height, 200 px wide from x, that starts the script of the key
    (field 9) when the player's box meets it (field 4: 0), linked to nothing (10)."""
    return [44, wid, x, 0, 0, 0, 0, 200, TOP + 32, key, -1]


def distance():
    """A script row of no object whose block at frame 0 (Hud op 47, its command 5) starts the run's
    distance (PlayScreen.distanceStart) where the player is."""
    return struct.pack('<4BhBBhh', 0, 0, 0, 0, 0, 1, 47, 5, 4)


# The script every level starts with (its trigger at the start): the distance counts from there
# (the endless HUD's and the results' distance, the endless score).
DISTANCE_KEY = 2


def level(level_id, rows, gaps=(), scripts=(), cols=COLS):
    """A level of cols x ROWS cells: its data row (size, id, the x of its end, 800 px before its
    right edge), its object records (the edges where its ground meets the segments before and
    after, type 75; the player, type 0, sprite 0, layer 100; then rows; then its end, a trigger
    of kind 14 with no dialog; then the trigger of its distance script), its cutscene scripts
    (and the distance script), no extra data, and two tile layers (size,
    cells, flags), layer 1's cells the ground on the two bottom rows but in the gap columns.
    scripts: (key, rows) pairs, each row a Hud command row; the level's scripts are a byte of
    their count, then each its key (short), a byte of its row count and each row (a short of its
    length, its bytes)."""
    end = cols * 32 - 800
    rows = ([[75, 1, 0, TOP, 0, 0], [75, 2, cols * 32 - 32, TOP, 0, 0], [0, 3, 100, TOP, 0, 0, 0, 100, 0, 0, 0, 0]]
            + rows + [trigger(len(rows) + 4, end, 14), script_trigger(len(rows) + 5, 0, DISTANCE_KEY)])
    scripts = list(scripts) + [(DISTANCE_KEY, [distance()])]
    header = struct.pack('<9h', cols, ROWS, level_id, 0, 0, 0, 0, 0, end)
    size = struct.pack('<hh', cols, ROWS)
    ground = bytes([0] * (cols * (ROWS - 2)) + [0 if c in gaps else GROUND for c in range(cols)] * 2)
    empty = bytes(cols * ROWS)
    flags = bytes(cols * ROWS)
    script = bytes([len(scripts)]) + b''.join(
        struct.pack('<hB', key, len(rs)) + b''.join(struct.pack('<h', len(r)) + r for r in rs) for key, rs in scripts)
    return [header, records(rows), script if scripts else b'', b'', size, ground, flags, size, empty, flags]


def dialog(first, last):
    """A script row of no object: its block at frame 0 opens a dialog box (Hud op 102) of the
    texts first to last, which fire goes through (no speaker, -1; no delay; style 0), and an empty
    block at frame 1 keeps the script running, waiting for the dialog, until it ends or the soft
    keys skip the script. The row's last two bytes are where its blocks start."""
    return struct.pack('<4BhBB5hhBh', 0, 0, 0, 0, 0, 1, 102, -1, first, last, 0, 0, 1, 0, 4)


# The levels, each played from the level map: 0 the first (five coins, an enemy that strikes once
# when the player runs into its reach, a reward told of and found on the way); 1 two gaps to fall in; 2 the power-ups (each a pickup of
# its kind, field 8): the race (1), whose end takes out the enemies in view, then the magnet (3),
# the shield (10) and the shots (11) at one place, and an enemy whose strike the shield takes;
# 3 a boss (behaviour 16, five hits), which comes in as the player nears it, a trigger that sets
# its attack (kind 13) and five that start it (kind 10); 4 a cutscene with a dialog at the start
# (its trigger names it in field 10 and, for the endless mode, in field 9);
# 5 a tutorial hint.
DIALOG_KEY, DIALOG_TEXTS = 1, (1800, 1801)
BOSS_ROUNDS = 11


def levels():
    return [
        level(0, [pickups(4, 400, 0, 5), enemy(5, 900, 0), reward(6, 200, 11), reward(7, 600, 10)]),
        level(1, [], gaps=list(range(12, 16)) + list(range(40, 44))),
        level(2, [pickups(4, 300, 1, 1), enemy(5, 2500, 0), pickups(6, 2800, 3, 1), pickups(7, 2800, 10, 1),
                  pickups(8, 2800, 11, 1), enemy(9, 3000, 0)], cols=200),
        level(3, [enemy(4, 500, 16, BOSS_SLOT)] + [t for k in range(BOSS_ROUNDS) for t in
                                                    (trigger(5 + 2 * k, 600 + 1500 * k, 13, 1000, 1), trigger(6 + 2 * k, 650 + 1500 * k, 10))],
              cols=600),
        level(4, [trigger(4, 160, 14, DIALOG_KEY, DIALOG_KEY)], scripts=[(DIALOG_KEY, [dialog(*DIALOG_TEXTS)])]),
        level(5, [trigger(4, 100, 3), hint(5, 100)]),
    ]


# The strings the menus and the HUD ask for by id; the game's words are not known, so each says
# which id it is. 1081 takes an item's name in place of %s0.
TEXT_IDS = [394, 395, 473, 474, 504, 507, 508, 604, 605, 757, 758, 759, 760, 761, 762, 778, 809,
            869, 874, 880, 956, 990, 1080, 1081, 1111, 1112, 1267, 1298] + list(DIALOG_TEXTS) + [600, 601, 602]


# The languages of the text pack, each its entry (GameManager.languageId, in the order of the
# game's language ids: 4 is Spanish) and code; a language but English marks each text that English
# names by its id as its own, by its code and the text's id, and has its own words (SPANISH).
LANGUAGES = [(0, 'en'), (4, 'es')]


def text(code):
    strings = [''] * (max(TEXT_IDS + list(WORDS)) + 1)
    for i in TEXT_IDS:
        strings[i] = 'Text %d' % i
    strings[1081] = 'Text 1081: %s0'
    if code != 'en':
        strings = [s and '%s %d%s' % (code, i, ': %s0' if '%s0' in s else '') for i, s in enumerate(strings)]
    for i, word in (WORDS if code == 'en' else SPANISH).items():
        strings[i] = word
    return b''.join(s.encode('utf-8') + b'\0' for s in strings)


# The screens (GameManager.setScreen), each a layout of widgets: records as a level's objects
# are (type, id, x, y, then the fields GameObject.init and the widget's painter read), made into
# GameObject list 1. The layout pack's entry n is screen n's.
TITLE, MENU, MAP, RUN, CONTINUE, RESULTS, PAUSE = 1, 3, 15, 8, 12, 20, 19
SHOP, OPTIONS, MORE_GAMES, FACEBOOK = 21, 4, 10, 2
# The words of the screens' buttons, where a job needs one; a level's button names its number.
PLAY, BACK, GO_ON, GIVE_UP, CONTINUE_WORD, LEVEL_WORD = 1700, 1706, 1707, 1708, 1709, 1750
WORDS = {PLAY: 'Play', 1701: 'Shop', 1702: 'Options', 1703: 'More games', 1704: 'Facebook',
         BACK: 'Back', GO_ON: 'Go on', GIVE_UP: 'Give up', CONTINUE_WORD: 'Continue'}
SPANISH = {PLAY: 'Jugar', 1701: 'Tienda', 1702: 'Opciones', 1703: 'Más juegos', 1704: 'Facebook',
           BACK: 'Atrás', GO_ON: 'Seguir', GIVE_UP: 'Rendirse', CONTINUE_WORD: 'Continuar'}
# The shop's upgrades, and what the player is told when the store refuses a purchase
# (GameManager.PURCHASE_REFUSED).
UPGRADE_WORDS = (1720, 1721, 1722, 1723, 1725, 1726)
WORDS.update({1720: 'Speed', 1721: 'Jump', 1722: 'Shield', 1723: 'Magnet', 1724: 'The purchase did not go through.',
              1725: 'Lucky hit', 1726: 'Bonus coins'})
SPANISH.update({1720: 'Velocidad', 1721: 'Salto', 1722: 'Escudo', 1723: 'Imán', 1724: 'La compra no se pudo completar.',
                1725: 'Golpe de suerte', 1726: 'Monedas extra'})
# The Facebook screen's buttons, and the text a share and an invite carry (GameManager.SHARE_TEXT).
LOG_IN, LOG_OUT, SHARE, INVITE = 1711, 1712, 1713, 1714
# The player's name (text 79, GameManager.customLabel) and the friends' names (GameManager.mainItems)
# show in texts that are empty until they do.
PLAYER_NAME, FRIEND_NAME, FRIEND_ROWS = 79, 1716, 4
WORDS.update({LOG_IN: 'Log in', LOG_OUT: 'Log out', SHARE: 'Share', INVITE: 'Invite', 1715: 'Come and play with me',
              FRIEND_NAME: ''})
SPANISH.update({LOG_IN: 'Iniciar sesión', LOG_OUT: 'Cerrar sesión', SHARE: 'Compartir', INVITE: 'Invitar',
                1715: 'Ven a jugar conmigo', FRIEND_NAME: ''})
LEVELS = len(levels())     # the levels of the level pack, by id
for k in range(LEVELS):
    WORDS[LEVEL_WORD + k] = 'Level %d' % (k + 1)
    SPANISH[LEVEL_WORD + k] = 'Nivel %d' % (k + 1)
# The options: the toggles' words (sound on and off, music on and off), the language and
# character screens, the languages' names (by LANGUAGES) and the characters' (the player's sprite
# sets, PlayScreen.loadSpriteSet: set 0 in pack 5, 1 to 8 in pack 16); each language's name is
# its own, in every language.
LANGUAGE_SCREEN, CHARACTER_SCREEN = 6, 7
TOGGLE_WORDS, LANGUAGE_WORD, CHARACTER_WORD, NAME_WORDS, CHARACTER_WORDS = 1730, 1734, 1735, 1736, 1740
# The toggles' texts are set by the game (ids of 2000 on: GameManager.showSettings)
SOUND_TEXT, MUSIC_TEXT = 2110, 2111
COSTUMES = 8
WORDS.update({TOGGLE_WORDS: 'Sound on', 1731: 'Sound off', 1732: 'Music on', 1733: 'Music off',
              LANGUAGE_WORD: 'Language', CHARACTER_WORD: 'Character', NAME_WORDS: 'English', NAME_WORDS + 1: 'Español'})
SPANISH.update({TOGGLE_WORDS: 'Sonido sí', 1731: 'Sonido no', 1732: 'Música sí', 1733: 'Música no',
                LANGUAGE_WORD: 'Idioma', CHARACTER_WORD: 'Personaje', NAME_WORDS: 'English', NAME_WORDS + 1: 'Español'})
for k in range(1 + COSTUMES):
    WORDS[CHARACTER_WORDS + k] = 'Character %d' % (k + 1)
    SPANISH[CHARACTER_WORDS + k] = 'Personaje %d' % (k + 1)
# The modes: the mode screen, a button for each mode the level map's levels are played in
# (its value the mode: GameManager.MODE_STORY, MODE_ENDLESS, MODE_CHALLENGE); the run's HUD in
# the endless mode (GameManager.ENDLESS_HUD), whose texts 17 and 18 the run fills with its score
# and distance; the results' captions of the distance and the score, and text 956, the distance's
# units (GameManager.getProgressText: tiles).
MODES, ENDLESS_HUD = 13, 14
MODE_WORDS, SCORE_WORD, DISTANCE_WORD = 1760, 1763, 1765
WORDS.update({MODE_WORDS: 'Story', 1761: 'Endless', 1762: 'Challenge', SCORE_WORD: 'Score %s0', 1764: 'Distance %s0',
              DISTANCE_WORD: 'Distance', 1766: 'Score', 956: ' tiles'})
SPANISH.update({MODE_WORDS: 'Historia', 1761: 'Sin fin', 1762: 'Desafío', SCORE_WORD: 'Puntos %s0', 1764: 'Distancia %s0',
                DISTANCE_WORD: 'Distancia', 1766: 'Puntos', 956: ' casillas'})
# A button's id 99 marks a layout's back button, which the device's back key selects.
BACK_ID = 99


def label(wid, x, y, text_id):
    """Type 4, a text (GameObject.render): font 54 (field 4), text id, centred (alignment
    index 4), shown (7), palette 0 (9), no wrap (12), no scale (13), no marquee (15), the
    sprite font (16)."""
    return [4, wid, x, y, 0, text_id, 4, 1, 0, 0, 0, 0, 0, 0, 0, -1, -1]


def gfx(wid, x, y, shown):
    """Type 2, a picture (GameObject.drawGfx): the icon sheet's (sprite 3) frame 0 at (x, y),
    shown or not (field 6), its own palette, no animation, unscaled, unturned."""
    return [2, wid, x, y, 3, 0, shown, 0, 0, 0, 0, 0, 0, 0, 0, 0]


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
    entries = [(PLAY, MODES), (1701, SHOP), (1702, OPTIONS), (1703, MORE_GAMES), (1704, FACEBOOK)]
    screens[MENU] = sum((button(1 + 2 * k, 400, 100 + 70 * k, word, screen) for k, (word, screen) in enumerate(entries)), [])
    # The level map: a button for each level of the data (its value the level's id).
    screens[MAP] = sum((button(1 + 2 * k, 400, 100 + 60 * k, LEVEL_WORD + k, k) for k in range(LEVELS)), [])
    screens[MAP] += button(BACK_ID, 660, 440, BACK, MENU)
    # The run's HUD: the widgets the code reads by their place, pictures of the icon sheet (sprite
    # 3): 0 the one the hint's icon is sized from (GameManager.hud), 4 the power-up ring, which is
    # shown (PlayScreen.updateTimers writes the share of the power-up's time gone in its field
    # 10); the others hold their places. The pause and the continue screen: go on (1), or give
    # the run up (0, the back button).
    screens[RUN] = [gfx(k + 1, 40 + 60 * k, 40, 1 if k == 4 else 0) for k in range(5)]
    # The endless mode's HUD: the same, and the widgets its run reads by their place: 12 and 13
    # the pictures of its score and distance, which its run shows, 17 and 18 their texts, which it
    # fills in; the others hold their places.
    screens[ENDLESS_HUD] = screens[RUN] + [gfx(k + 1, 600, 40 + 50 * (k - 12), 0) if k in (12, 13) else gfx(k + 1, 0, 0, 0)
                                           for k in range(5, 17)] + [label(18, 700, 40, SCORE_WORD), label(19, 700, 90, 1764)]
    screens[PAUSE] = button(1, 400, 200, GO_ON, 1) + button(BACK_ID, 400, 280, GIVE_UP, 0)
    screens[CONTINUE] = button(1, 400, 200, CONTINUE_WORD, 1) + button(BACK_ID, 400, 280, GIVE_UP, 0)
    # The results go on to the level map; they show the run's distance and score (their state,
    # GameManager.STATE_RESULTS, fills texts 15 and 16), under their captions (13 and 14), the
    # places between held.
    screens[RESULTS] = (button(BACK_ID, 400, 280, GO_ON, MAP) + [gfx(k + 1, 0, 0, 0) for k in range(2, 13)]
                        + [label(14, 300, 140, DISTANCE_WORD), label(15, 300, 200, 1766), label(16, 500, 140, DISTANCE_WORD),
                           label(17, 500, 200, 1766)])
    # The mode screen (Play): the modes, and back to the main menu.
    screens[MODES] = ([label(1, 400, 60, PLAY)] + sum((button(3 + 2 * k, 400, 130 + 70 * k, MODE_WORDS + k, k) for k in range(3)), [])
                      + button(BACK_ID, 660, 440, BACK, MENU))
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
    # The shop: the upgrades on the left (ids 11 to 21: speed, jump, shield, magnet, the lucky hit
    # and the bonus coins), the catalogue's packs on the right.
    screens[SHOP][1:1] = (sum((button(11 + 2 * k, 160, 104 + 64 * k, word, UPGRADE_COST) for k, word in enumerate(UPGRADE_WORDS)), [])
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
    write(LEVEL_PACK, [(0, e) for l in levels() for e in l])
    write(SOUND_PACK, [(1, wav())] * SOUND_COUNT)
    write(LAYOUT_PACK, [(0, e) for e in layouts()])
    write(PLAYER_PACK, [(0, player(0xff2060e0))])
    write(COSTUME_PACK, [(0, player(colour(SPRITE_COUNT + k))) for k in range(COSTUMES)])


if __name__ == '__main__':
    main()
