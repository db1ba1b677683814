/*
 * Combines three separate subsystems in one class: static sound playback over
 * javax.microedition.media players, static tile-map rendering, and per-instance sprite animation.
 * Sound requests do not play at once. playChannel and stopSlot push 7-int commands into a
 * per-channel ring queue, and processSounds later pops one command per channel per pass, starts or
 * releases players, and advances volume ramps kept in 4-int slots per channel. processSounds runs
 * either on the worker thread that initChannels starts or from updateSounds, so initChannels must
 * run first; until it sets ready, most sound methods return early. Tile layers are allocated by
 * initTileMap, filled by loadTileMap and drawn by drawTileLayer, which with flag 4 keeps a
 * wrap-around buffer and repaints only newly exposed rows and columns. Instances hold a position,
 * a SpriteFont and frame timing, advanced by update and drawn by paint.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.io.ByteArrayInputStream;

public class SoundManager implements Runnable {

   /**
    * Runnable handed to the worker thread; initChannels creates it only when SOUND_USE_THREAD is
    * on.
    */
   private static SoundManager workerInstance;

   // Per channel ring buffer of pending commands, 7 ints per entry
   private static int[] queueData;
   /**
    * Index of the oldest pending entry per channel, kept in 0..SOUND_QUEUE_LENGTH-1 by
    * wrapQueueIndex.
    */
   private static int[] queueHead;
   /**
    * Pending entries per channel; storeCommand increments it and dequeueCommand decrements it.
    * findFreeChannel treats a channel as free only when this is 0.
    */
   private static int[] queueCount;

   /**
    * Priority of the sound last queued on each channel. playChannel takes over a channel holding a
    * larger number than the request, so a larger number ranks lower.
    */
   private static byte[] channelPriority;

   /**
    * Re-entry guard for processSounds in threaded mode; a second caller returns at once while it
    * is set.
    */
   private static boolean updating;

   /**
    * Scratch buffer for dequeueCommand: slots 0-6 receive the popped entry and slot 7 the queue
    * count before the pop, so a value above 0 means an entry was copied.
    */
   private static int[] commandBuffer;

   // Per channel: command, target, duration, start value (4 ints each)
   private static int[] fadeCommands;
   /**
    * Same 4-int layout, read by processSounds as a position block: type, target position, speed
    * per second; setFadeCommand writes the type.
    */
   private static int[] volumeCommands;
   /**
    * Same 4-int layout for rate ramps: type, target rate, duration, start rate.
    */
   private static int[] rateCommands;

   /**
    * Set during a channel's tick when its media time is at most the tick's elapsed milliseconds
    * (compared in microseconds), and cleared at the end of that tick.
    */
   private static boolean[] reachedEnd;
   /**
    * While true, processSounds pops no commands for the channel; setCommand sets it and the end of
    * a volume ramp clears it.
    */
   private static boolean[] paused;
   /**
    * Cleared when a rate ramp reaches its target.
    */
   private static boolean[] rateChanging;

   /**
    * Time each channel's current volume ramp began, stamped by setCommand and used for
    * interpolation.
    */
   private static long[] startTime;
   /**
    * Start time of each channel's rate ramp, used when interpolating the rate.
    */
   private static long[] rateStartTime;
   /**
    * Shared scratch timestamp, refreshed before each interpolation in processSounds.
    */
   private static long nowTime;

   /**
    * Sound index queued to start on each channel, or -1. findChannel and isChannelBusy count a
    * pending channel as in use before its player exists.
    */
   private static int[] pendingChannel;
   /**
    * Set when a stop ramp begins (commands 3 and 4) and cleared when it completes; blocks
    * dequeuing and the pause and resume commands meanwhile.
    */
   private static boolean[] stopping;
   /**
    * Last requested volume per channel; command 6 ramps back to it and ramp type 7 updates it.
    */
   private static int[] lastOffset;

   /**
    * Gains GLLib.frameDt for each channel in processSounds; once non-negative it is used as that
    * channel's elapsed milliseconds and reset to 0.
    */
   private static int timeAccumulator;
   /**
    * Set through setMediaFlag; when true, loadSound gives each sound index its own player in
    * soundPlayers instead of using channels.
    */
   private static boolean mediaFlag;

   /**
    * Per sound index: true when loaded through the mediaFlag path, which makes play, stop and fade
    * act on soundPlayers directly rather than on channels.
    */
   private static boolean[] loaded;
   /**
    * Players owned per sound index for the mediaFlag path, separate from the per-channel player
    * array.
    */
   private static javax.microedition.media.Player[] soundPlayers;
   /**
    * Per-sound level: 100 * 1000 after loading, then the rate RateControl.setRate reports during a
    * per-sound fade.
    */
   private static int[] volumeLevel;
   /**
    * Start and end values of a per-sound fade that processSounds applies through RateControl.
    */
   private static int[] fadeFrom;
   private static int[] fadeTo;

   /**
    * Device volume ceiling; a 0..100 value maps to maxVolume * value * 100 / (100 * 100), so 50
    * with maxVolume 100 sets level 50.
    */
   private static int maxVolume;
   /**
    * Number of sound index slots, set to 84 by initChannels.
    */
   private static int maxSounds;
   /**
    * Makes initChannels run only once.
    */
   private static boolean initialized;
   /**
    * Set near the end of initChannels; almost every sound entry point returns early while it is
    * false.
    */
   private static boolean ready;

   /**
    * Encoded bytes per sound index, kept so preparePlayer can build a channel player on demand;
    * the cached-player path drops them after building its player.
    */
   private static byte[][] dataBuffers;
   /**
    * Pack data type per sound index, passed to GLLib.getMimeType before a player is built and
    * checked for audio/x-wav in stop ramps.
    */
   private static int[] mimeTypes;

   /**
    * Player currently bound to each channel, or null.
    */
   private static javax.microedition.media.Player[] player;
   /**
    * Players built once per sound index when SOUND_CACHE_PLAYERS is on; preparePlayer reuses them
    * and releasePlayer leaves them open.
    */
   private static javax.microedition.media.Player[] cachedPlayers;
   /**
    * Time each channel last started; 0 after a stop completes. Commands wait until it is in the
    * past, and when taking over a channel the earliest start wins a tie.
    */
   private static long[] setPlayTime;

   /**
    * Sound index bound to each channel, or -1 after releasePlayer.
    */
   private static int[] channelBound;
   private static int[] channelLoops;
   /**
    * Channel phase: 0 no player, 1 prepared, 2 playing, 3 paused by ramp type 5.
    */
   private static int[] channelState;
   /**
    * Last volume applied to each channel on the 0..100 scale.
    */
   private static int[] channelVolume;
   /**
    * Filled with 1 at init and after a stop completes; on start it takes the loop count, and
    * isChannelBusy counts any value other than 1 as busy even when the player is no longer
    * started.
    */
   private static int[] channelFlags;

   /**
    * Thread running processSounds; run() loops while this is non-null.
    */
   private static Thread workerThread;

   /**
    * Per-sound fade length in ms; 0 makes the next processSounds pass jump straight to fadeTo.
    */
   private static int[] getPlayDurations;
   private static long[] fadeStart;
   private static boolean[] fading;

   /**
    * Shared tile settings: 0 and 1 are the view width and height from initTileMap, 2 and 5 the
    * tile width and height, both 32.
    */
   private static int[] tileDims;
   /**
    * Per-layer record of tileInfoSize ints: 0 and 1 draw markers, 2 and 3 map columns and rows, 4
    * sprite-select bit count, 5 and 6 map size in pixels, 7 and 8 buffer size, 9 to 12 buffered
    * first column, first row, last column, last row, 13 and 14 scroll position, 15 flag bits, 16
    * and 17 extra offset, 18 and 19 view size.
    */
   static int[][] tileInfo;
   /**
    * Per layer: [0] tile indices, [1] optional per-cell flags, possibly packed four cells per
    * byte.
    */
   private static byte[][][] tileData;
   /**
    * Off-screen image per layer and its Graphics, used when flag 4 turns on buffered drawing.
    */
   private static GLTexture[][] tileImages;
   private static javax.microedition.lcdui.Graphics[][] tileBuffers;
   /**
    * Rectangles recorded per layer when flag 128 is set, 4 ints each (x, y, width, height);
    * clipCount is one counter shared by all layers.
    */
   private static int[][][] clipRects;
   private static int clipCount;
   /**
    * Sprite sheet that paints each layer's tiles; in multi-sprite mode drawTileRegion swaps it per
    * cell from tileFrames.
    */
   private static SpriteFont[] tileAnimations;
   private static SpriteFont[][] tileFrames;

   /**
    * Milliseconds per animation frame at ANIM_FPS, integer-divided; selectAnimation copies it into
    * frameTime.
    */
   private static int frameMs = 1000 / Features.ANIM_FPS;
   private static final int maxChannels = Features.MAX_SOUND_CHANNELS;
   /**
    * Ramp time used when a channel is taken over from a sound still playing or stopping.
    */
   private static final int stopDelay = Features.SOUND_FADE_OUT_TIME;
   /**
    * While false, playChannel and updateSounds do nothing.
    */
   private static boolean enabledFlag = Features.SOUND_ENABLED;
   private static boolean unusedFlag = false;
   /**
    * Set by initTileMap; tile entry points that check it return early before then.
    */
   private static boolean tilesReady = false;
   private static int tileCount = Features.MAX_TILE_LAYERS;
   /**
    * Layer pair for linked drawing: drawing focusTile also reads the same cell of secondaryTile,
    * and drawTileLayer with -1 skips secondaryTile.
    */
   private static int focusTile = -1;
   private static int secondaryTile = -1;
   private static int reserved = 0;
   private static final int tileInfoSize = 20;
   private static final int clipCapacity = Features.MAX_TILE_CLIP_RECTS;
   /**
    * Zoom in percent, where 100 means none. The view size is divided by it, and any other value
    * turns on effect 18 while each tile is painted; e.g. view 800 at scale 200 covers 400 map
    * pixels.
    */
   static int scale = 100;

   /**
    * Anchor passed to paintSpriteTransform.
    */
   protected int align;

   protected SpriteFont animation;

   /**
    * Selected sequence, -1 when none.
    */
   protected int animId;

   private int frameIndex;

   /**
    * Milliseconds carried toward the end of the current frame.
    */
   protected int tickRemainder;

   /**
    * Multiplier for per-frame times from the sprite data, set to frameMs on selection.
    */
   private int frameTime;

   /**
    * Loops left after the current pass: 0 finishes at the sequence end and a negative value loops
    * forever, since only positive counts are decremented.
    */
   private int repeatsLeft;

   protected boolean finished;

   /**
    * Effect parameters applied by paint; -1 means unset.
    */
   private int secondaryValue;

   private int primaryValue;

   /**
    * Palette used by paint, -1 to keep the sprite's current palette.
    */
   private int transform;

   protected int posX;

   protected int posY;

   /**
    * Instance with no animation; initChannels uses one as the worker thread's Runnable.
    */
   public SoundManager() {
      resetState();
   }

   /**
    * Places the instance and attaches a sprite; setAnimation selects no sequence yet.
    */
   public SoundManager(SpriteFont anim, int x, int y) {
      resetState();
      posX = x;
      posY = y;
      setAnimation(anim);
   }

   /**
    * Offset of an entry in queueData, where each channel owns SOUND_QUEUE_LENGTH entries of 7
    * ints. With a queue length of 4, channel 1 entry 2 starts at 4*1*7 + 2*7 = 42.
    */
   private static final int slotBase(int slot, int offset) {
      return Features.SOUND_QUEUE_LENGTH * slot * 7 + offset * 7;
   }

   /**
    * Reads one entry from a pack file and stores its bytes and type under the same index. The
    * mediaFlag path then builds a per-sound player and marks the index loaded; the cached path
    * builds a player channels can share, may prefetch it, and drops the bytes. With neither, the
    * bytes stay for preparePlayer to build players on demand. A negative index, the not-ready
    * state or empty data leave the slot unchanged.
    */
   static final void loadSound(String path, int index) {

      boolean cacheEnabled = Features.SOUND_CACHE_PLAYERS;

      if (!Features.SOUND_ENABLED || !ready || index < 0) {
         return;
      }

      GLLib.packOpen(path);

      byte[] buf = GLLib.packReadData(index);
      int mime = GLLib.packDataType;

      int soundIndex = index;

      byte[] sound = buf;

      if (Features.SOUND_ENABLED && ready && sound != null && sound.length > 0) {

         dataBuffers[soundIndex] = sound;
         mimeTypes[soundIndex] = mime;

         if (mediaFlag) {
            javax.microedition.media.Manager.aJ(mediaFlag);
            loaded[soundIndex] = mediaFlag;

            ByteArrayInputStream stream = new ByteArrayInputStream(dataBuffers[soundIndex]);
            GLLib.getMimeType(mimeTypes[soundIndex]);
            soundPlayers[soundIndex] = javax.microedition.media.Manager.createPlayer(stream);

            // Full level on the same 100 * 1000 scale playChannel uses as its default start level.
            volumeLevel[soundIndex] = 100 * 1000;

         } else if (Features.SOUND_CACHE_PLAYERS && cacheEnabled) {

            ByteArrayInputStream stream = new ByteArrayInputStream(dataBuffers[soundIndex]);
            GLLib.getMimeType(mimeTypes[soundIndex]);
            cachedPlayers[soundIndex] = javax.microedition.media.Manager.createPlayer(stream);

            // Prefetch at load needs both flags; otherwise preparePlayer prefetches when
            // SOUND_PREPARE_ON_LOAD is off.
            if (Features.SOUND_PREPARE_CACHED && Features.SOUND_PREPARE_ON_LOAD) {
               cachedPlayers[soundIndex].prefetch();
            }

            // Once the cached player holds the data the bytes go, so isSoundLoaded sees this slot
            // only through cachedPlayers.
            dataBuffers[soundIndex] = null;

         }
      }

   }

   /**
    * Frees a sound index: drops its bytes, closes its cached player, sets every channel bound to
    * it back to state 0 with a null player, then asks GLLib to collect garbage.
    */
   static void releaseSound(int index) {
      if (Features.SOUND_ENABLED && ready) {
         if (index >= 0) {
            dataBuffers[index] = null;
            if (Features.SOUND_CACHE_PLAYERS) {
               if (cachedPlayers != null && cachedPlayers[index] != null) {
                  cachedPlayers[index].close();
               }

               cachedPlayers[index] = null;

               for (int i = 0; i < maxChannels; i++) {
                  if (index == (ready && channelBound != null ? channelBound[i] : -1)) {
                     channelState[i] = 0;
                     player[i] = null;
                  }
               }
            }
            GLLib.collectGarbage();
         }

      }
   }

   /**
    * True when raw bytes or a cached player exist for the index; an index past an array's length
    * gives false for that array.
    */
   static boolean isSoundLoaded(int soundIndex) {
      return dataBuffers != null && soundIndex < dataBuffers.length && dataBuffers[soundIndex] != null
         || cachedPlayers != null && soundIndex < cachedPlayers.length && cachedPlayers[soundIndex] != null;
   }

   /**
    * Stops every use of one sound index through stopSlot.
    */
   static final void stopSound(int index) {
      stopSlot(index, 500);
   }

   /**
    * Binds a player for soundIndex to a channel, reusing the cached player when caching is on,
    * else building one from the kept bytes. With neither, the channel stays released and unbound.
    * On success the state becomes 1 (prepared) and channelBound records the index.
    */
   private static void preparePlayer(int channel, int soundIndex) {
      if (Features.SOUND_ENABLED) {
         // Any earlier player on the channel is stopped and released first, so a channel never
         // holds two players.
         releasePlayer(channel);
         if (Features.SOUND_CACHE_PLAYERS) {
            player[channel] = Features.SOUND_ENABLED ? cachedPlayers[soundIndex] : null;
         }
         // Reached with caching off or when no cached player exists for this index.
         if (player[channel] == null) {
            if (dataBuffers[soundIndex] == null) {
               return;
            }
            javax.microedition.media.Manager.aJ(loaded[soundIndex]);
            ByteArrayInputStream stream = new ByteArrayInputStream(dataBuffers[soundIndex]);
            GLLib.getMimeType(mimeTypes[soundIndex]);
            player[channel] = javax.microedition.media.Manager.createPlayer(stream);
         }
         if (player[channel] != null) {
            // Runs only when loadSound did not already do this step. releasePlayer pairs it with
            // deallocate under the same flag.
            if (!Features.SOUND_PREPARE_ON_LOAD) {
               player[channel].prefetch();
            }

            channelState[channel] = 1;
            channelBound[channel] = soundIndex;
         }
      }
   }

   /**
    * Queues a stop for every sound index when SOUND_STOP_ON_INTERRUPT is on; in threaded mode with
    * GLLib.interrupted set, it runs one processSounds pass on the calling thread so the stops take
    * effect. Exceptions are swallowed.
    */
   static void resetSound() {
      if (Features.SOUND_ENABLED && ready && Features.SOUND_STOP_ON_INTERRUPT) {
         try {
            stopAllChannels(0);
            if (Features.SOUND_USE_THREAD && GLLib.interrupted) {
               processSounds();
            }
         } catch (Exception exception) {}
      }
   }

   /**
    * Applies a 0..100 volume to the channel pending for or busy with soundIndex; with no such
    * channel nothing changes.
    */
   static final void setChannelVolume(int soundIndex, int value) {
      if (Features.SOUND_ENABLED && ready) {
         int channel = findChannel(soundIndex);
         if (channel != -1) {
            try {
               applyVolume(channel, value);
            } catch (Exception e) {}
         }
      }
   }

   /**
    * Only sounds loaded through the mediaFlag path can fade. The second argument is stored as
    * fadeTo, the value processSounds moves toward from the current level, and with
    * getPlayDurations set to 0 the next pass reaches it in one step.
    */
   static void startFade(int soundIndex, int duration) {
      if (Features.SOUND_ENABLED && ready && loaded[soundIndex]) {
         fadeFrom[soundIndex] = volumeLevel[soundIndex];
         fadeTo[soundIndex] = duration;
         getPlayDurations[soundIndex] = 0;
         fadeStart[soundIndex] = GLLib.getCurrentTime();
         fading[soundIndex] = true;
      }
   }

   /**
    * Stops every sound index, then runs the queued stops at once: through updateSounds without the
    * thread, or through a direct processSounds pass when GLLib.interrupted is set.
    */
   private static void stopAllChannels(int soundIndex) {
      if (Features.SOUND_ENABLED && ready) {
         for (int i = 0; i < maxSounds; i++) {
            stopSlot(i, soundIndex);
         }

         if (!Features.SOUND_USE_THREAD) {
            updateSounds();
         } else {
            if (GLLib.interrupted) {
               processSounds();
            }
         }
      }

   }

   /**
    * A mediaFlag sound is stopped on its own player. Otherwise each channel bound to the index is
    * unpaused and gets command 3 with a ramp time of 0, so the channel is released when
    * processSounds reaches its ramp step. A stop already queued on a channel makes storeCommand
    * drop the new one.
    */
   private static void stopSlot(int soundIndex, int value) {
      if (Features.SOUND_ENABLED && ready) {
         if (loaded[soundIndex]) {
            try {
               soundPlayers[soundIndex].stop();
            } catch (Exception exception) {}
         } else {
            for (int i = 0; i < maxChannels; i++) {
               if (channelBound[i] == soundIndex) {
                  paused[i] = false;
                  scheduleCommand(i, 3, -1, 0);
               }
            }
         }

      }
   }

   /**
    * Media time in microseconds of the channel found for the sound, or -1 when there is none or
    * the call throws, as it does for a pending channel whose player is still null.
    */
   private static long getPlayerPosition(int soundIndex) {
      long result = -1L;
      if (Features.SOUND_ENABLED && ready) {
         int i = findChannel(soundIndex);
         if (i != -1) {
            try {
               result = player[i].getMediaTime();
            } catch (Exception exception) {}
         }

      }
      return result;
   }

   private static int getChannelPosition(int soundIndex) {
      if (!ready || findChannel(soundIndex) != -1) {
      }
      return -1;
   }

   /**
    * Reads the device level and rescales it to 0..100 as level * 100 * 100 / (maxVolume * 100);
    * with maxVolume 100 a device level of 40 gives 40. Returns 0 when the control is missing or
    * the player is null, through the caught exception.
    */
   private static int getVolumeLevel(int channel) {
      int value = 0;
      if (Features.SOUND_ENABLED && ready) {
         try {
            value = ((javax.microedition.media.control.VolumeControl) ((javax.microedition.media.Controllable) player[channel]).getControl("VolumeControl"))
               .getLevel() * 100 * 100 / (maxVolume * 100);
         } catch (Exception e) {}
      }
      return value;
   }

   /**
    * Converts a 0..100 value to the device range and records it in channelVolume; both happen only
    * when SOUND_USE_VOLUME_CONTROL is on.
    */
   private static void applyVolume(int channel, int value) {
      if (!Features.SOUND_ENABLED || !ready || player[channel] == null) {
         return;
      }
      try {
         if (player[channel] != null && Features.SOUND_USE_VOLUME_CONTROL) {
            ((javax.microedition.media.control.VolumeControl) ((javax.microedition.media.Controllable) player[channel]).getControl("VolumeControl"))
               .setLevel(maxVolume * value * 100 / (100 * 100));

            channelVolume[channel] = value;
         }
      } catch (Exception exception) {}
   }

   private static boolean seekChannel(int soundIndex, int position) {
      if (!ready || findChannel(soundIndex) != -1) {
      }
      return false;
   }

   /**
    * First channel that is pending for, or busy with, the given sound index, or -1. The pending
    * check comes first, so a channel is found before its player exists.
    */
   private static int findChannel(int value) {
      for (int i = 0; i < maxChannels; i++) {
         try {
            if (pendingChannel[i] == value) {
               return i;
            }
            if (channelBound[i] == value && isChannelBusy(i, true)) {
               return i;
            }
         } catch (Exception exception) {}
      }
      return -1;
   }

   /**
    * A channel is busy when it has a player or a pending sound and that player is missing, started
    * (state 400), pending or has channelFlags other than 1. A channel in a stop ramp counts only
    * when ignoreStopping is true. Indexes at or past maxChannels and the not-ready state give
    * false.
    */
   private static boolean isChannelBusy(int channel, boolean ignoreStopping) {
      return Features.SOUND_ENABLED && ready && channel < maxChannels
         && (player[channel] != null || pendingChannel[channel] != -1)
         ? (player[channel] == null || player[channel].getState() == 400
            || pendingChannel[channel] != -1 || channelFlags[channel] != 1)
            && (!stopping[channel] || ignoreStopping)
         : false;
   }

   /**
    * Sets up one layer. It clears the slot, packs the flags if enabled, stores tile indices and
    * flags, and reads the map columns and rows (plus the sprite-select bit count in multi-sprite
    * mode) as shorts from the header. It derives the pixel size from the 32-pixel tiles and marks
    * the buffered window empty. Defaults: flags 1 and 2 (repeat X and Y) on, flags 16, 32 and 8
    * off.
    */
   public static void loadTileMap(int tileIndex, byte[] header, byte[] tiles, byte[] packedData, SpriteFont anim,
         boolean compressed, int archiveVersion, int version, int width) {
      if (!tilesReady) {
         return;
      }

      initTileSlot(tileIndex, false);

      tileInfo[tileIndex][18] = 0;
      tileInfo[tileIndex][19] = 0;

      // The layer's view size starts at the global view size from initTileMap.
      tileInfo[tileIndex][18] = tileDims[0];
      tileInfo[tileIndex][19] = tileDims[1];
      if (Features.TILE_PACKED_FLAGS && packedData != null) {
         // pack four 2-bit flag values into each byte
         int i3 = packedData.length >> 2;

         // Leftover values (0..3) that share one extra byte; e.g. 10 source bytes give 2 full
         // bytes plus one byte holding 2 values.
         int i4 = packedData.length - (i3 << 2);

         byte[] packedFlags = new byte[i3 + (i4 == 0 ? 0 : 1)];

         // Reading walks backward from the last byte of the whole groups, so packed byte k holds
         // source bytes 4k..4k+3, with 4k in the lowest two bits, matching readCell's layout.
         int i6 = packedData.length - i4 - 1;

         for (int i7 = i3; --i7 >= 0;) {
            int i8 = (packedData[i6--] & 3) << 6;
            i8 |= (packedData[i6--] & 3) << 4;
            i8 |= (packedData[i6--] & 3) << 2;
            i8 |= packedData[i6--] & 3;

            packedFlags[i7] = (byte) i8;
         }
         // Leftovers fill the extra byte the same way: i7 runs from i4 down to 1 and places each
         // value at bit 2*(i7-1), so source byte 4*i3 + j lands at bits 2j.
         int i5 = packedData.length - 1;
         for (int i7 = i4; i7 != 0;) {
            packedFlags[i3] |= (packedData[i5--] & 3) << ((i7-- - 1) << 1);
         }
         packedData = packedFlags;
      }

      tileData[tileIndex][0] = tiles;
      tileData[tileIndex][1] = packedData;

      // Map size in cells from the header's first two shorts.
      tileInfo[tileIndex][2] = GLLib.readShort(header, 0);
      tileInfo[tileIndex][3] = GLLib.readShort(header, 2);

      if (Features.TILE_MULTI_SPRITES && header.length > 4) {
         tileInfo[tileIndex][4] = GLLib.readShort(header, 4);
      }
      // Pixel size is cells times the 32-pixel tile size; e.g. 25 columns give 800 pixels.
      tileInfo[tileIndex][5] = tileInfo[tileIndex][2] * tileDims[2];
      tileInfo[tileIndex][6] = tileInfo[tileIndex][3] * tileDims[5];
      tileAnimations[tileIndex] = anim;
      // -1 marks the buffered window empty, so the next buffered drawTileLayer treats every
      // visible row and column as new.
      tileInfo[tileIndex][9] = -1;
      tileInfo[tileIndex][10] = -1;
      tileInfo[tileIndex][11] = -1;
      tileInfo[tileIndex][12] = -1;
      // drawTileLayer draws a layer only when both markers are 1.
      tileInfo[tileIndex][0] = 1;
      tileInfo[tileIndex][1] = 1;
      tileInfo[tileIndex][13] = 0;
      tileInfo[tileIndex][14] = 0;
      tileInfo[tileIndex][16] = 0;
      tileInfo[tileIndex][17] = 0;

      setTileFlag(tileIndex, 1, true);
      setTileFlag(tileIndex, 16, false);
      setTileFlag(tileIndex, 2, true);
      setTileFlag(tileIndex, 32, false);
      setTileFlag(tileIndex, 8, false);
   }

   /**
    * Gives a layer a fresh zeroed record and empty data arrays. With reset it also replaces the
    * image and Graphics holders, dropping any buffer made by createTileBuffer.
    */
   private static void initTileSlot(int tileIndex, boolean reset) {
      if (!tilesReady) {
         return;
      }

      tileInfo[tileIndex] = new int[tileInfoSize];

      if (reset) {
         tileImages[tileIndex] = new GLTexture[1];
         tileBuffers[tileIndex] = new javax.microedition.lcdui.Graphics[1];
      }

      tileData[tileIndex] = new byte[2][];

      tileAnimations[tileIndex] = null;

      if (Features.TILE_MULTI_SPRITES) {
         if (tileFrames[tileIndex] != null) {
            tileFrames[tileIndex] = null;
         }
      }
   }

   public static final int getTileX(int tileIndex) {
      return tileInfo[tileIndex][13];
   }

   /**
    * With flag 8 the stored Y is measured from the map bottom, so it is converted back as
    * mapHeight - viewHeight - stored; map 960, view 480 and stored 100 give 380.
    */
   public static final int getTileY(int tileIndex) {
      if (hasFlag(tileIndex, 8)) {
         return tileInfo[tileIndex][6] -
            tileDims[1] -
            tileInfo[tileIndex][14];
      }

      return tileInfo[tileIndex][14];
   }

   /**
    * Tests bits of tileInfo[15]; a mask with several bits is true when any of them is set, as with
    * 273 and 290 in drawTileLayer.
    */
   private static boolean hasFlag(int tileIndex, int flag) {
      return (tileInfo[tileIndex][15] & flag) != 0;
   }

   /**
    * Same flag-8 conversion as getTileY. Applying it twice returns the input, so it serves both
    * storing and reading.
    */
   private static final int adjustOffset(int tileIndex, int offset) {
      if (hasFlag(tileIndex, 8)) {
         return tileInfo[tileIndex][6] -
                tileDims[1] -
                offset;
      }
      return offset;
   }

   /**
    * Stores the scroll origin. Flag 16 keeps X in 0..mapWidth-viewWidth-1 and flag 32 does the
    * same for Y; with map width 1600 and view 800, X 900 becomes 799.
    */
   public static final void setTilePosition(int tileIndex, int x, int y) {
      tileInfo[tileIndex][13] = x;
      tileInfo[tileIndex][14] = adjustOffset(tileIndex, y);
      if (hasFlag(tileIndex, 16)) {
         if (tileInfo[tileIndex][13] < 0) {
            tileInfo[tileIndex][13] = 0;
         } else if (tileInfo[tileIndex][13] + tileDims[0] >= tileInfo[tileIndex][5]) {
            tileInfo[tileIndex][13] = tileInfo[tileIndex][5] - tileDims[0] - 1;
         }
      }
      if (hasFlag(tileIndex, 32)) {
         if (tileInfo[tileIndex][14] < 0) {
            tileInfo[tileIndex][14] = 0;
         } else if (tileInfo[tileIndex][14] + tileDims[1] >= tileInfo[tileIndex][6]) {
            tileInfo[tileIndex][14] = tileInfo[tileIndex][6] - tileDims[1] - 1;
         }
      }
   }

   /**
    * Tile index at a cell, with the row converted for flag 8; in multi-sprite mode the low
    * sprite-select bits are shifted off.
    */
   public static final int getTileAt(int tileIndex, int colIndex, int rowIndex) {
      int _rowIndex = rowIndex;
      _rowIndex = adjustOffset(tileIndex, _rowIndex);
      int res;
      if (Features.TILE_PACKED_FLAGS) {
         res = getCellValue(tileIndex, 0, colIndex, _rowIndex, Features.TILE_SHORT_INDICES);
      } else {
         res = getCellValue(tileIndex, 0, colIndex, _rowIndex, Features.TILE_SHORT_INDICES);
      }
      return Features.TILE_MULTI_SPRITES && tileFrames[tileIndex] != null ?
         res >> tileInfo[tileIndex][4] : res;
   }

   /**
    * Cells are row-major: index = columns * row + column.
    */
   private static int getCellValue(int tileIndex, int layerIndex, int colIndex, int rowIndex, boolean wide) {
      return readCell(tileIndex, layerIndex, tileInfo[tileIndex][2] * rowIndex + colIndex, wide);
   }

   /**
    * Reads a cell from layer 0 (indices) or 1 (flags). Wide cells are two bytes read as unsigned
    * 16-bit. Packed flag cells are 2 bits each, so cell 6 is byte 1 shifted right by 4, masked to
    * 3. Other cells are one unsigned byte.
    */
   private static int readCell(int tileIndex, int layerIndex, int cell, boolean wide) {
      return wide ?
         GLLib.readShort(tileData[tileIndex][layerIndex], cell << 1) & 0xffff
         : Features.TILE_PACKED_FLAGS && layerIndex == 1 ?
            tileData[tileIndex][layerIndex][cell >> 2] >> ((cell & 3) << 1) & 3
            : tileData[tileIndex][layerIndex][cell] & 0xff;
   }

   /**
    * Returns the layer's flag array; drawTileRegion treats null as no flags.
    */
   private static final byte[] getTileData(int tileIndex, int layerIndex, int cell) {
      int mapCols = tileInfo[tileIndex][2];
      int col = cell % mapCols;
      int row = cell / mapCols;
      return tileData[tileIndex][1];
   }

   public static final int getMapWidth(int tileIndex) {
      return tileInfo[tileIndex][5];
   }

   public static final int getMapHeight(int tileIndex) {
      return tileInfo[tileIndex][6];
   }

   /**
    * bitIndex is a mask ORed into or cleared from tileInfo[15].
    */
   private static void setTileFlag(int tileIndex, int bitIndex, boolean value) {
      if (value) {
         tileInfo[tileIndex][15] |= bitIndex;
      } else {
         tileInfo[tileIndex][15] &= ~bitIndex;
      }
   }

   /**
    * Creates the off-screen image of tileInfo[7] by tileInfo[8] pixels and keeps its Graphics;
    * failures are swallowed, leaving the slots as they were.
    */
   private static void createTileBuffer(int tileIndex) {
      try {
         tileImages[tileIndex][0] = GLTexture.createBlank(tileInfo[tileIndex][7], tileInfo[tileIndex][8]);
         tileBuffers[tileIndex][0] = tileImages[tileIndex][0].getBuffer();
      } catch (Exception ex) {}
   }

   /**
    * Clears the layer and its buffer holders.
    */
   public static void resetTile(int tileIndex) {
      initTileSlot(tileIndex, true);
   }

   /**
    * Entry layout follows the argument order: slot 0 command, slot 1 sound index, then the
    * remaining five arguments in slots 2-6. processSounds reads slot 6 as the ramp time.
    */
   private static void queueCommand(int channel, int command, int soundIndex, int volume, int loops, int offset, int soundType, int event) {
      storeCommand(channel, command, soundIndex, volume, loops, offset, soundType, event);
   }

   /**
    * Appends at head + count, wrapped. Shares the class lock with dequeueCommand, because the
    * worker thread pops while game code pushes.
    */
   private static synchronized void storeCommand(int channel, int command, int soundIndex, int volume, int loops, int offset, int soundType, int event) {
      if (!ready) return;

      int head = queueHead[channel];
      int count = queueCount[channel];
      int end = wrapQueueIndex(head + count);

      // skip if the same command is already queued
      for (int i = 0; i < count; ++i) {
         // Scans pending entries from newest to oldest; a match on the command code alone drops
         // the new request, even when its arguments differ.
         int idx = wrapQueueIndex(end - i - 1);
         int base = slotBase(channel, idx);
         if (queueData[base] == command) {
            return;
         }
      }

      int base = slotBase(channel, end);
      queueData[base]     = command;
      queueData[base + 1] = soundIndex;
      queueData[base + 2] = volume;
      queueData[base + 3] = loops;
      queueData[base + 4] = offset;
      queueData[base + 5] = soundType;
      queueData[base + 6] = event;

      queueCount[channel]++;
   }

   /**
    * Copies the first two sheets into the layer's frame table, which drawTileRegion indexes by the
    * low bits of each cell.
    */
   public static void setAnimationSet(int tileIndex, int count, SpriteFont[] animations) {
      tileFrames[tileIndex] = null;
      tileFrames[tileIndex] = new SpriteFont[2];
      for (int i = 0; i < 2; i++) {
         tileFrames[tileIndex][i] = animations[i];
      }

   }

   /**
    * Draws one layer, or with maxLayer -1 every layer except the linked secondary one. A buffered
    * layer (flag 4) keeps a wrap-around image. Each call paints only the rows and columns newly
    * scrolled into view into that image, then copies it to g in up to four pieces. Other layers
    * draw their visible tiles straight to g.
    */
   public static void drawTileLayer(javax.microedition.lcdui.Graphics g, int dx, int dy, int maxLayer) {
      if (!tilesReady) {
         return;
      }

      if (maxLayer == -1) {
         for (int i1 = 0; i1 < tileCount; i1++) {
            if (!Features.TILE_LINKED_LAYER || i1 != secondaryTile) {
               drawTileLayer(g, dx, dy, i1);
            }
         }
      } else {
         // View size divided by zoom; view 800 at scale 200 covers 400 map pixels.
         int zoomedWidth = tileInfo[maxLayer][18] * 100 / scale;
         int zoomedHeight = tileInfo[maxLayer][19] * 100 / scale;

         // A zero view size falls back to the global view size and is stored for later calls.
         if (zoomedWidth == 0) {
            tileInfo[maxLayer][18] = tileDims[0];
            zoomedWidth = tileInfo[maxLayer][18];
         }
         if (zoomedHeight == 0) {
            tileInfo[maxLayer][19] = tileDims[1];
            zoomedHeight = tileInfo[maxLayer][19];
         }
         int[] info = tileInfo[maxLayer];
         if (info[0] != 1 || info[1] != 1) {
            return;
         }

         // Scroll position plus the extra offset.
         int col = info[13] + info[16];
         int row = info[14] + info[17];

         if (hasFlag(maxLayer, 4)) {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;

            if (GLLib.hasClip(g)) {
               clipX = GLLib.getClipX(g);
               clipY = GLLib.getClipY(g);
               clipWidth = GLLib.getClipWidth(g);
               clipHeight = GLLib.getClipHeight(g);
            }
            // With flag 128 the recorded rectangles restart for each buffered draw.
            if (Features.TILE_RECORD_CLIP_RECTS && hasFlag(maxLayer, 128)) {
               clipCount = 0;
            }

            // Subtracting one tile before dividing moves negative positions down a tile; col -10
            // gives -42/32 = -1 rather than 0.
            int i1 = col < 0 ? col - tileDims[2] : col;
            int i2 = row < 0 ? row - tileDims[5] : row;

            int firstCol = i1 / tileDims[2];
            int firstRow = i2 / tileDims[5];
            // The window spans as many tiles as the buffer holds; a buffer 832 wide with firstCol
            // 5 gives lastCol 5 + 26 - 1 = 30.
            int lastCol = info[7] / tileDims[2] + firstCol - 1;
            int lastRow = info[8] / tileDims[5] + firstRow - 1;

            // rows that became visible since the buffer was last updated
            int newRowEnd;
            int newRowStart;

            // Same window: nothing new. Scrolled up with overlap: new rows run from firstRow to
            // the old first row minus 1. No overlap either way: all rows. Scrolled down with
            // overlap: rows after the old last row.
            if (info[10] == firstRow && info[12] == lastRow) {
               newRowEnd = 0;
               newRowStart = 0;
            } else if (info[10] >= firstRow && info[12] >= lastRow) {
               if (info[10] > lastRow) {
                  newRowEnd = lastRow;
                  newRowStart = firstRow;
               } else {
                  newRowEnd = info[10] - 1;
                  newRowStart = firstRow;
               }
            } else if (info[12] < firstRow) {
               newRowEnd = lastRow;
               newRowStart = firstRow;
            } else {
               newRowStart = info[12] + 1;
               newRowEnd = lastRow;
            }

            // New columns follow the same rules. They are painted only over rows already in the
            // buffer; new rows are painted across the full width below.
            if (info[9] != firstCol || info[11] != lastCol) {
               int newColEnd;
               int newColStart;

               if (info[9] >= firstCol && info[11] >= lastCol) {
                  if (info[9] > lastCol) {
                     newColEnd = lastCol;
                     newColStart = firstCol;
                  } else {
                     newColEnd = info[9] - 1;
                     newColStart = firstCol;
                  }
               } else if (info[11] < firstCol) {
                  newColEnd = lastCol;
                  newColStart = firstCol;
               } else {
                  newColStart = info[11] + 1;
                  newColEnd = lastCol;
               }

               int rowCount = lastRow - firstRow;
               int rowStart;

               if (info[10] == firstRow && info[12] == lastRow) {
                  rowStart = firstRow;
               } else if (info[10] >= firstRow && info[12] >= lastRow) {
                  rowCount -= newRowEnd - newRowStart + 1;
                  rowStart = firstRow + (newRowEnd - newRowStart + 1);
               } else {
                  rowCount -= newRowEnd - newRowStart + 1;
                  rowStart = firstRow;
               }

               // A negative count means every row is new, and the row pass below covers these
               // columns.
               if (rowCount >= 0) {
                  drawTileRegion(tileBuffers[maxLayer][0], maxLayer, newColStart, rowStart,
                     newColEnd - newColStart, rowCount, 0, 0);
               }

               info[9] = firstCol;
               info[11] = lastCol;
            }

            // New rows are painted across the full visible column span.
            if (info[10] != firstRow || info[12] != lastRow) {
               drawTileRegion(tileBuffers[maxLayer][0], maxLayer, firstCol, newRowStart,
                  lastCol - firstCol, newRowEnd - newRowStart, 0, 0);
               info[10] = firstRow;
               info[12] = lastRow;
            }

            if (g != null) {
               // When none of bits 1, 16 and 256 are set, the view is held inside the map by
               // moving dx by the overshoot; otherwise a negative X is raised by whole buffer
               // widths.
               if (!hasFlag(maxLayer, 273)) {
                  if (col < 0) {
                     dx -= col;
                     col = 0;
                  } else if (col > info[5] - zoomedWidth) {
                     dx -= col - (info[5] - zoomedWidth);
                     col = info[5] - zoomedWidth;
                  }
               } else {
                  for (; col < 0; col += info[7]) {}
               }
               // Same for Y with bits 2, 32 and 256.
               if (!hasFlag(maxLayer, 290)) {
                  if (row < 0) {
                     dy -= row;
                     row = 0;
                  } else if (row > info[6] - zoomedHeight) {
                     dy -= row - (info[6] - zoomedHeight);
                     row = info[6] - zoomedHeight;
                  }
               } else {
                  for (; row < 0; row += info[8]) {}
               }

               // Where the view starts inside the wrap-around buffer and where its far edges land
               // after wrapping. With buffer 832, col 900 and view 800: originX 68, horizOverflow
               // 1700 % 832 = 36.
               int originX = col % info[7];
               int originY = row % info[8];
               int horizOverflow = (col + zoomedWidth) % info[7];
               int vertOverflow = (row + zoomedHeight) % info[8];

               // drawBufferRegion narrows the clip, so the saved clip is restored before each
               // piece and after the last.
               GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight);

               // the buffer wraps around, so draw it in up to four parts
               if (horizOverflow > originX) {
                  // An overflow greater than the origin means that edge did not wrap. The other
                  // branches split off the part that wrapped to the buffer's start and draw it
                  // after the first part.
                  if (vertOverflow > originY) {
                     drawBufferRegion(g, maxLayer, originX, originY, zoomedWidth, zoomedHeight,
                        dx, dy, clipX, clipY, clipWidth, clipHeight);
                  } else {
                     drawBufferRegion(g, maxLayer, originX, originY, zoomedWidth, zoomedHeight - vertOverflow,
                        dx, dy, clipX, clipY, clipWidth, clipHeight);
                     GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight);
                     drawBufferRegion(g, maxLayer, originX, 0, zoomedWidth, vertOverflow,
                        dx, zoomedHeight - vertOverflow + dy, clipX, clipY, clipWidth, clipHeight);
                  }
               } else if (vertOverflow > originY) {
                  drawBufferRegion(g, maxLayer, originX, originY, zoomedWidth - horizOverflow, zoomedHeight,
                     dx, dy, clipX, clipY, clipWidth, clipHeight);
                  GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight);
                  drawBufferRegion(g, maxLayer, 0, originY, horizOverflow, zoomedHeight,
                     zoomedWidth - horizOverflow + dx, dy, clipX, clipY, clipWidth, clipHeight);
               } else {
                  drawBufferRegion(g, maxLayer, originX, originY, zoomedWidth - horizOverflow,
                     zoomedHeight - vertOverflow, dx, dy, clipX, clipY, clipWidth, clipHeight);
                  GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight);
                  drawBufferRegion(g, maxLayer, originX, 0, zoomedWidth - horizOverflow, vertOverflow,
                     dx, zoomedHeight - vertOverflow + dy, clipX, clipY, clipWidth, clipHeight);
                  GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight);
                  drawBufferRegion(g, maxLayer, 0, originY, horizOverflow, zoomedHeight - vertOverflow,
                     zoomedWidth - horizOverflow + dx, dy, clipX, clipY, clipWidth, clipHeight);
                  GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight);
                  drawBufferRegion(g, maxLayer, 0, 0, horizOverflow, vertOverflow,
                     zoomedWidth - horizOverflow + dx, zoomedHeight - vertOverflow + dy,
                     clipX, clipY, clipWidth, clipHeight);
               }

               GLLib.setClip(g, clipX, clipY, clipWidth, clipHeight);
            }
         } else if (g != null) {
            // Unbuffered path. Visible tile counts round up, so 810 pixels need 26 tiles.
            // drawTileRegion also treats counts as inclusive, so one more column and row are
            // drawn, covering a partly visible first tile.
            int ix2 = col < 0 ? col - tileDims[2] : col;
            int iy2 = row < 0 ? row - tileDims[5] : row;

            ix2 = ix2 / tileDims[2];
            iy2 = iy2 / tileDims[5];
            int ix1 = zoomedWidth / tileDims[2];

            if (tileDims[2] * ix1 < zoomedWidth) {
               ix1++;
            }

            int iy1 = zoomedHeight / tileDims[5];

            if (tileDims[5] * iy1 < zoomedHeight) {
               iy1++;
            }

            drawTileRegion(g, maxLayer, ix2, iy2, ix1, iy1,
               tileDims[2] * ix2 - col + dx,
               tileDims[5] * iy2 - row + dy);
         }
      }
   }

   /**
    * Paints cols + 1 columns and rows + 1 rows starting at map cell (col, row) at (x, y). In
    * buffer mode (flag 4), positions are taken modulo the buffer size and wrap to 0 at its edges.
    * Axes with flag 1 or 2 wrap map indices; other axes are cut to the map unless flag 16 or 32 is
    * set.
    */
   private static void drawTileRegion(javax.microedition.lcdui.Graphics g, int layer, int col, int row, int cols, int rows, int x, int y) {
      boolean wrapBuffer = hasFlag(layer, 4);
      boolean repeatX = hasFlag(layer, 1);
      boolean repeatY = hasFlag(layer, 2);
      int mapCols = tileInfo[layer][2];
      int mapRows = tileInfo[layer][3];
      int tileW = tileDims[2];
      int tileH = tileDims[5];
      int cellCount = mapCols * mapRows;

      if (wrapBuffer) {
         // Buffer position of the start cell; col 30 in a buffer 832 wide gives 960 % 832 = 128,
         // plus x.
         x = tileDims[2] * col % tileInfo[layer][7] + x;
         y = tileDims[5] * row % tileInfo[layer][8] + y;
         if (x < 0) {
            x += tileInfo[layer][7];
         }
         if (y < 0) {
            y += tileInfo[layer][8];
         }
      }

      if (repeatX) {
         // Brings the start column into 0..mapCols-1.
         for (; col < 0; col += mapCols) {}
         for (; col >= mapCols; col -= mapCols) {}
      } else if (!hasFlag(layer, 16)) {
         if (col < 0) {
            x -= col * tileW;
            cols += col;
            col = 0;
            if (wrapBuffer && x >= tileInfo[layer][7]) {
               x = 0;
            }
         }
         if (col + cols >= mapCols) {
            cols = mapCols - col - 1;
         }
         if (cols < 0) {
            return;
         }
      }

      if (repeatY) {
         for (; row < 0; row += mapRows) {}
         for (; row >= mapRows; row -= mapRows) {}
      } else if (!hasFlag(layer, 32)) {
         if (row < 0) {
            y -= row * tileH;
            rows += row;
            row = 0;
            if (wrapBuffer && y >= tileInfo[layer][8]) {
               y = 0;
            }
         }
         if (row + rows >= mapRows) {
            rows = mapRows - row - 1;
         }
         if (rows < 0) {
            return;
         }
      }

      // Mask for the low sprite-select bits of multi-sprite cells; 1 select bit gives mask 1.
      int frameMask = (1 << tileInfo[layer][4]) - 1;
      int drawY = y;
      int drawX = x;

      // Post-decrement: a count of n paints n + 1 rows.
      while (rows-- >= 0) {
         int cellCol = col;
         int colsLeft = cols;
         drawX = x;

         while (colsLeft-- >= 0) {
            int cell = cellCol + row * mapCols;
            // Cells past the map end are not painted but still advance the position.
            if (cell < cellCount) {
               int tile;
               boolean empty;
               if (Features.TILE_MULTI_SPRITES && tileFrames[layer] != null) {
                  tile = readCell(layer, 0, cell, true);
                  // 65535 for wide cells, or 255 for byte cells, marks an empty cell.
                  empty = tile == 65535;
                  if (!empty) {
                     // low bits select the sprite, the rest is the tile index
                     tileAnimations[layer] = tileFrames[layer][tile & frameMask];
                     tile >>= tileInfo[layer][4];
                  }
               } else if (Features.TILE_SHORT_INDICES) {
                  tile = readCell(layer, 0, cell, true);
                  empty = tile == 65535;
               } else {
                  tile = readCell(layer, 0, cell, false);
                  empty = tile == 255;
               }

               if (!empty) {
                  int flags;
                  if (getTileData(layer, 1, cell) == null) {
                     flags = 0;
                  } else {
                     flags = readCell(layer, 1, cell, false);
                  }

                  // A zoom other than 100 is applied through effect 18 around each tile paint and
                  // switched off afterwards.
                  if (scale != 100) {
                     GLLib.enableEffect(18);
                     GLLib.setEffectParam(18, 1, scale);
                     GLLib.setEffectsActive(true);
                  }

                  // Paint mode 0 draws at the cell corner. Other modes move the anchor by the tile
                  // size according to flag bits 1 and 2, using tileH for X and tileW for Y when
                  // bit 4 is set.
                  if (tileAnimations[layer].getPaintMode() == 0) {
                     tileAnimations[layer].paintSpriteColored(g, tile, (float) drawX, (float) drawY, flags,
                        tileDims[2], tileDims[5]);
                  } else {
                     int paintX;
                     int paintY;
                     if ((flags & 4) != 0) {
                        if ((flags & 1) != 0 && (flags & 2) != 0) {
                           paintY = drawY + tileW;
                           paintX = drawX;
                        } else if ((flags & 1) != 0) {
                           paintX = drawX + tileH;
                           paintY = drawY + tileW;
                        } else if ((flags & 2) == 0) {
                           paintY = drawY;
                           paintX = drawX + tileH;
                        } else {
                           paintY = drawY;
                           paintX = drawX;
                        }
                     } else {
                        if ((flags & 1) != 0) {
                           paintX = drawX + tileW;
                        } else {
                           paintX = drawX;
                        }
                        if ((flags & 2) != 0) {
                           paintY = drawY + tileH;
                        } else {
                           paintY = drawY;
                        }
                     }
                     tileAnimations[layer].paintSpriteColored(g, tile, paintX, paintY, flags,
                        tileAnimations[layer].getSubWidth(tile), tileAnimations[layer].getSubHeight(tile));
                  }

                  if (scale != 100) {
                     GLLib.setEffectsActive(false);
                     GLLib.disableEffect(18);
                  }

                  // For the focus layer, the same cell of secondaryTile is read and, for a
                  // non-zero paint mode, passed to touchModule; it is not painted here.
                  if (Features.TILE_LINKED_LAYER && layer == focusTile && secondaryTile > 0) {
                     int linkedTile;
                     boolean linkedEmpty;
                     if (Features.TILE_SHORT_INDICES) {
                        linkedTile = readCell(secondaryTile, 0, cell, true);
                        linkedEmpty = linkedTile == 65535;
                     } else {
                        linkedTile = readCell(secondaryTile, 0, cell, false);
                        linkedEmpty = linkedTile == 255;
                     }
                     if (!linkedEmpty) {
                        if (getTileData(secondaryTile, 1, cell) != null) {
                           readCell(secondaryTile, 1, cell, false);
                        }
                        if (tileAnimations[secondaryTile].getPaintMode() != 0) {
                           tileAnimations[secondaryTile].touchModule(linkedTile, 0);
                        }
                     }
                  }
               }
            }

            // Past the last map column the row ends, unless X repeats, which wraps to column 0.
            drawX += tileW;
            cellCol++;
            if (cellCol >= mapCols) {
               if (!repeatX) {
                  break;
               }
               cellCol = 0;
            }
            // In buffer mode drawing wraps to x 0 at the buffer's right edge.
            if (wrapBuffer && drawX >= tileInfo[layer][7]) {
               drawX = 0;
            }
         }

         // Rows follow the same rules as columns: past the map bottom the pass ends unless Y
         // repeats, and in buffer mode y wraps to 0 at the bottom.
         drawY += tileH;
         row++;
         if (row >= mapRows) {
            if (!repeatY) {
               break;
            }
            row = 0;
         }
         if (wrapBuffer && drawY >= tileInfo[layer][8]) {
            drawY = 0;
         }
      }

      // Records the painted area as up to four rectangles, since it may wrap in the buffer. Part 0
      // is the main block, 1 the block wrapped to x 0, 2 the block wrapped to y 0, 3 the corner
      // wrapped both ways.
      if (Features.TILE_RECORD_CLIP_RECTS && hasFlag(layer, 128)) {
         int wrapWidth;
         // If drawX ended left of or at the start, the row wrapped: the wrapped width is drawX and
         // the main block runs to the buffer's right edge.
         if (drawX > x) {
            wrapWidth = 0;
         } else {
            int bufferWidth = tileInfo[layer][7];
            wrapWidth = drawX;
            drawX = bufferWidth;
         }
         int endY;
         // If drawY ended below y nothing wrapped vertically, and setting drawY to 0 skips parts 2
         // and 3; otherwise the main block runs to the buffer bottom.
         if (drawY > y) {
            endY = drawY;
            drawY = 0;
         } else {
            endY = tileInfo[layer][8];
         }
         for (int part = 0; part < 4; part++) {
            if ((part != 1 && part != 3 || wrapWidth != 0) && (part != 2 && part != 3 || drawY != 0)) {
               addClipRect(layer,
                  part != 0 && part != 2 ? 0 : x,
                  part != 0 && part != 1 ? 0 : y,
                  part != 0 && part != 2 ? wrapWidth : drawX - x,
                  part != 0 && part != 1 ? drawY : endY - y);
            }
         }
      }
   }

   /**
    * Copies one piece of the buffer. It clips to the destination rectangle and draws the whole
    * image offset so that source (srcX, srcY) lands at (destX, destY). Pieces wholly outside the
    * saved clip are skipped. Anchor 20 is the MIDP TOP|LEFT value.
    */
   private static void drawBufferRegion(javax.microedition.lcdui.Graphics g, int layerIndex, int srcX, int srcY, int width,
         int height, int destX, int destY, int clipX, int clipY, int clipWidth, int clipHeight) {
      if (destX <= clipX + clipWidth && destY <= clipY + clipHeight
            && destX + width >= clipX && destY + height >= clipY) {
         GLLib.clipRect(g, destX, destY, width, height);
         GLLib.drawImage(g, tileImages[layerIndex][0], destX - srcX, destY - srcY, 20);
      }
   }

   /**
    * Writes the next rectangle slot for the layer and advances the shared count.
    */
   private static final void addClipRect(int layer, int x, int y, int width, int height) {
      if (Features.TILE_RECORD_CLIP_RECTS) {
         int[] rect = clipRects[layer][clipCount];
         rect[0] = x;
         rect[1] = y;
         rect[2] = width;
         rect[3] = height;
         clipCount++;
      }
   }

   /**
    * Plays a sound with no resume and no time slice; returns the channel or -1.
    */
   static int playTile(int soundIndex, int loops, int volume, int priority) {
      return playChannel(soundIndex, loops, volume, priority, false, 0);
   }

   /**
    * A mediaFlag sound plays at once on its own player and returns -1. Otherwise the method picks
    * a free channel, or takes over one whose priority number is larger than the request, and
    * queues a play command (2) there. It returns that channel, or -1 when none can be taken. loops
    * 0 means loop forever.
    */
   private static int playChannel(int soundIndex, int loops, int volume, int priority, boolean shouldResume, int timeSlice) {
      if (!ready || !ready || !enabledFlag) {
         return -1;
      }

      javax.microedition.media.Manager.aJ(loaded[soundIndex]);

      if (loaded[soundIndex]) {
         // 0 asks for endless looping, which setLoopCount takes as -1.
         if (loops == 0) {
            soundPlayers[soundIndex].setLoopCount(-1);
         } else {
            soundPlayers[soundIndex].setLoopCount(loops);
         }

         int fadeLevel = 100 * 1000;

         // A pending per-sound fade hands its target over as the start level and is cleared.
         if (fading[soundIndex]) {
            fadeLevel = fadeTo[soundIndex];
            fadeFrom[soundIndex] = 0;
            fadeTo[soundIndex] = 0;
            getPlayDurations[soundIndex] = 0;
            fadeStart[soundIndex] = 0L;

            fading[soundIndex] = false;
         }
         try {
            soundPlayers[soundIndex].T(volume, 15 - priority, fadeLevel);
         } catch (Exception exception) {}

         return -1;
      }

      if (!Features.SOUND_ENABLED) {
         return -1;
      }

      int bestChannel = findFreeChannel();
      // No free channel, so one is taken over.
      if (bestChannel == -1) {

         bestChannel = -1;
         int leastPrio = priority;

         // take over the channel with the lowest priority, or the oldest one
         for (int i = 0; i < maxChannels; i++) {
            byte channelPrio = channelPriority[i];
            // A channel with a larger number than the best so far wins; among equal numbers above
            // the request, the earliest setPlayTime wins. A request never takes a channel holding
            // an equal or smaller number. Request 2 with channels at 3, 5, 5 takes the 5 channel
            // that started first.
            if (leastPrio < channelPrio) {
               bestChannel = i;
               leastPrio = channelPrio;
            } else if (leastPrio == channelPrio && leastPrio > priority
                  && (bestChannel == -1 || i != -1 && setPlayTime[bestChannel] > setPlayTime[i])) {
               bestChannel = i;
            }
         }
         if (bestChannel == -1) {
            return -1;
         }
      }
      // Marked pending so findChannel and isChannelBusy treat the channel as taken before the
      // queued start runs.
      pendingChannel[bestChannel] = soundIndex;

      if (soundIndex < 0) {
         return -1;
      }

      channelPriority[bestChannel] = (byte) priority;

      paused[bestChannel] = false;

      // A channel still playing its old sound gets a queued ramp-down (command 4) over stopDelay;
      // one already stopping has its stop ramp restarted through setCommand from its current
      // level.
      if (player[bestChannel] != null &&
             player[bestChannel].getState() == 400 &&
             !stopping[bestChannel]) {
         scheduleCommand(bestChannel, 4, -1, stopDelay);
      }
      if (stopping[bestChannel]) {
         try {
            setCommand(4, bestChannel, getVolumeLevel(bestChannel), stopDelay);
         } catch (Exception exception) {}

      }

      // By slot order the entry holds priority in slot 2 and volume in slot 3, which processSounds
      // reads as gameLoop and targetVol, and loops in slot 4.
      queueCommand(bestChannel, 2, soundIndex, priority, volume, loops, -1, 0);

      lastOffset[bestChannel] = volume;

      return bestChannel;
   }

   /**
    * Stops every sound index through stopAllChannels, which also runs the queued stops.
    */
   static void stopAllSounds() {
      stopAllChannels(500);
   }

   /**
    * Threaded mode only starts the worker when it exists and is not alive; otherwise each call
    * runs one processSounds pass.
    */
   static void updateSounds() {
      if (Features.SOUND_ENABLED && ready && enabledFlag) {
         if (Features.SOUND_USE_THREAD) {
            if (workerThread != null && !workerThread.isAlive()) {
               workerThread.start();
            }

         } else {
            processSounds();
         }
      }
   }

   /**
    * Repeats processSounds until workerThread becomes null, sleeping 1000 / SOUND_THREAD_FPS ms
    * between passes; sleep errors are ignored.
    */
   @Override
   public void run() {
      while (workerThread != null) {
         processSounds();
         try {
            Thread.sleep(1000 / Features.SOUND_THREAD_FPS);
         } catch (Exception exception) {}
      }
   }

   /**
    * First channel with an empty queue that is not busy, where channels in a stop ramp count as
    * busy.
    */
   private static final int findFreeChannel() {
      for (int i = 0; i < maxChannels; i++) {
         try {
            if (queueCount[i] == 0 && !isChannelBusy(i, false)) {
               return i;
            }
         } catch (Exception e) {}
      }
      return -1;
   }

   /**
    * One pass. Per-sound fades advance first. Then for each channel: release a finished player;
    * pop and run one queued command unless the channel is paused or stopping; and advance its
    * volume ramp, position and rate ramps. The end of a volume ramp unpauses the channel, so the
    * next command runs on a later pass.
    */
   private static void processSounds() {
      if (!Features.SOUND_ENABLED || !ready) {
         return;
      }

      if (Features.SOUND_USE_THREAD) {
         // In threaded mode, a pass already running makes this call return; the flag is cleared at
         // the end of the pass.
         if (!updating) {
            updating = true;
         } else {
            return;
         }
      }
      int i;
      for (i = 0; i < maxSounds; i++) {
         if (fading[i]) {
            // direction is true for a downward or flat fade. The level is start + (target - start)
            // * elapsed / duration, so 100000 to 0 over 2000 ms gives 75000 after 500 ms.
            boolean direction = fadeFrom[i] >= fadeTo[i];
            int target = fadeTo[i];
            int start = fadeFrom[i];
            int result;
            nowTime = GLLib.getCurrentTime();

            if (getPlayDurations[i] == 0) {
               result = fadeTo[i];
            } else {
               result = (int) (start + (target - start) *
                  (nowTime - fadeStart[i])
                  / getPlayDurations[i]);
            }
            // The interpolated value is used only while it has not passed the target; otherwise
            // the target itself is applied and the fade ends.
            if ((!direction || result >= target) && (direction || result <= target)) {
               target = result;
            }

            // Per-sound fades drive the player's RateControl, and volumeLevel keeps the rate the
            // control reports back.
            javax.microedition.media.control.RateControl rc = (javax.microedition.media.control.RateControl) ((javax.microedition.media.Controllable) soundPlayers[i])
               .getControl("RateControl");

            volumeLevel[i] = rc.setRate(target);
            if ((direction && target <= fadeTo[i]) ||
                   (!direction && target >= fadeTo[i])) {
               fadeFrom[i] = 0;
               fadeTo[i] = 0;
               getPlayDurations[i] = 0;
               fadeStart[i] = 0L;

               fading[i] = false;
            }
         }

      }

      for (i = 0; i < maxChannels; i++) {

         try {
            // A player that is not started, not pending and not flagged busy is released, so a
            // sound that ended on its own frees its channel.
            if (player[i] != null &&
                   !isChannelBusy(i, true)) {
               releasePlayer(i);
            }
         } catch (Exception e) {}

         // Commands wait while the channel is paused or stopping, and until setPlayTime lies in
         // the past.
         if (!paused[i] && !stopping[i] && GLLib.getCurrentTime() - setPlayTime[i] > 0L) {

            dequeueCommand(i, commandBuffer);

            // Slot 7 holds the count before the pop; 0 means nothing was queued.
            if (commandBuffer[7] > 0) {

               try {
                  // Command codes: 0 prepare, 1 release, 2 play, 3 and 4 stop with a ramp, 5 pause
                  // with a ramp, 6 resume to lastOffset.
                  switch (commandBuffer[0]) {
                  case 0:
                     preparePlayer(i, commandBuffer[1]);
                     break;

                  case 1:
                     releasePlayer(i);
                     break;

                  case 2: {
                     // The previous player is released first, so preparePlayer's release step
                     // finds no player on this channel to stop.
                     releasePlayer(i);

                     int targetVol;
                     // A non-zero ramp time in slot 6 means fade in: start at volume 0 and ramp to
                     // slot 3 once started.
                     if (commandBuffer[6] == 0) {
                        targetVol = commandBuffer[3];
                     } else {
                        targetVol = 0;
                     }
                     int soundIndex = commandBuffer[1];
                     int gameLoop = commandBuffer[2];
                     int startOffset = commandBuffer[4];
                     // While GLLib.interrupted is set the play is dropped, but the pending mark is
                     // still cleared so the channel can be reused.
                     if (Features.SOUND_ENABLED && !GLLib.interrupted) {

                        preparePlayer(i, soundIndex);
                        if (!GLLib.interrupted) {

                           if (channelState[i] == 1 &&
                                  player[i] != null) {

                              // A loop count of 0 means endless (-1).
                              if (startOffset == 0) {
                                 player[i].setLoopCount(-1);
                              } else {
                                 player[i].setLoopCount(startOffset);
                              }
                              if (Features.SOUND_USE_VOLUME_CONTROL) {
                                 ((javax.microedition.media.control.VolumeControl) ((javax.microedition.media.Controllable) player[i])
                                    .getControl("VolumeControl")).setLevel(maxVolume * targetVol * 100 / (100 * 100));
                              }
                              if (Features.SOUND_REWIND_ON_PLAY) {
                                 player[i].setMediaTime(0L);
                              }

                              player[i].start();

                              pendingChannel[i] = -1;

                              channelState[i] = 2;

                              channelVolume[i] = targetVol;

                              channelFlags[i] = startOffset;

                              channelLoops[i] = gameLoop;

                              channelBound[i] = soundIndex;

                              setPlayTime[i] = GLLib.getCurrentTime();

                           } else {

                              pendingChannel[i] = -1;
                           }
                        }
                     } else {

                        pendingChannel[i] = -1;
                     }

                     // start silent and fade in when a fade time is given
                     if (targetVol == 0 && commandBuffer[6] != 0) {
                        setCommand(2, i, commandBuffer[3], commandBuffer[6]);
                     }

                     break;
                  }

                  // Stop commands ramp to 0 over slot 6's time and set stopping, which blocks
                  // dequeuing until the ramp ends and releases the player.
                  case 3:
                     setCommand(3, i, 0, commandBuffer[6]);

                     stopping[i] = true;
                     break;

                  case 4:
                     setCommand(4, i, 0, commandBuffer[6]);

                     stopping[i] = true;
                     break;

                  // Pause ramps to 0 unless a stop is under way; at the end the player is stopped
                  // and the state becomes 3.
                  case 5:
                     if (!stopping[i]) {
                        setCommand(5, i, 0, commandBuffer[6]);
                     }

                     break;

                  // Resume ramps back to lastOffset using ramp type 7, which restarts a paused
                  // player.
                  case 6:
                     if (!stopping[i]) {
                        setCommand(7, i, lastOffset[i], commandBuffer[6]);
                     }

                     break;

                  case 7:
                     if (!stopping[i]) {
                        int loops = commandBuffer[5];
                     }
                     break;

                  default:
                     break;
                  }

               } catch (Exception exception) {}

            }

         }

         // Each channel's timing step uses the frameDt just added; negative values build up until
         // the sum turns non-negative.
         if ((timeAccumulator += GLLib.frameDt) >= 0) {

            int elapsed = timeAccumulator;

            timeAccumulator = 0;

            // A media time of at most elapsed milliseconds, compared in microseconds, sets
            // reachedEnd for this tick.
            long position = getPlayerPosition(i);
            if (position >= 0L &&
                   position <= elapsed * 1000) {
               reachedEnd[i] = true;
            }

            int fadeStartIndex = i << 2;
            int fadeCmd = fadeCommands[fadeStartIndex];

            try {
               // Called only for its exceptions: a player that throws on getState skips this
               // channel's timing work for the pass.
               isChannelBusy(i, true);
            } catch (Exception exception) {
               continue;
            }
            // Ramp types 0 (idle) and 1 are skipped; types 2 to 5 and 7 move the volume.
            if (fadeCmd != 0 && fadeCmd != 1) {
               // isFadeIn is true when the ramp goes down or stays flat, with the start level at
               // or above the target.
               boolean isFadeIn = fadeCommands[fadeStartIndex + 3] >= fadeCommands[fadeStartIndex + 1];

               int targetLevel = fadeCommands[fadeStartIndex + 1];

               int startLevel = fadeCommands[fadeStartIndex + 3];

               int fadeAux;

               try {
                  int currentLevel = getVolumeLevel(i);

                  nowTime = GLLib.getCurrentTime();

                  int fadeDuration = fadeCommands[fadeStartIndex + 2];
                  if (fadeDuration == 0) {
                     fadeAux = targetLevel;
                  } else {
                     // A stop ramp on audio/x-wav lowers the level by 2 per pass instead of
                     // interpolating.
                     if (fadeCmd == 3 &&
                            GLLib.getMimeType(mimeTypes[channelBound[i]]).compareTo("audio/x-wav") == 0) {
                        fadeAux = currentLevel - 2;
                     } else {
                        // Linear interpolation; 80 to 0 over 400 ms gives 60 after 100 ms.
                        fadeAux = (int) ((targetLevel - startLevel) * (nowTime - startTime[i]) / fadeDuration
                           + (long) startLevel);
                     }

                     // Once past the target, the level is set to the target.
                     if ((isFadeIn && fadeAux < targetLevel) ||
                            (!isFadeIn && fadeAux > targetLevel)) {
                        channelVolume[i] = targetLevel;
                        fadeAux = targetLevel;
                     }
                  }

               } catch (Exception exception) {
                  // Any failure also sets the level to the target, which ends the ramp below.
                  channelVolume[i] = targetLevel;
                  fadeAux = targetLevel;
               }

               applyVolume(i, fadeAux);

               // Type 7 restarts a paused player, then replaces itself at once with a type 2 ramp
               // to the same level with time 0, recording that level in lastOffset.
               if (fadeCmd == 7) {

                  if (channelState[i] == 3) {
                     try {
                        if (channelState[i] == 3 &&
                               player[i] != null) {
                           player[i].start();
                           channelState[i] = 2;
                        }
                     } catch (Exception exception) {}
                  }
                  int vol = fadeCommands[fadeStartIndex + 1];
                  int timeDelta = fadeCommands[fadeStartIndex + 2];
                  if (ready) {

                     setCommand(2, i, vol, 0);

                     lastOffset[i] = vol;
                  }

               }

               // At the target each type ends its own way: 2 marks playing; 3 and 4 release the
               // player and reset the flags and setPlayTime; 5 stops the player and marks it
               // paused. The ramp is then cleared; setCommand(0) pauses the channel, so paused is
               // cleared right after.
               if ((isFadeIn && fadeAux <= targetLevel) ||
                      (!isFadeIn && fadeAux >= targetLevel)) {

                  switch (fadeCmd) {
                  case 2:
                     channelState[i] = 2;
                     break;
                  case 3:
                  case 4:
                     try {
                        if (player[i] != null) {

                           releasePlayer(i);

                           channelFlags[i] = 1;

                           channelState[i] = 1;

                           setPlayTime[i] = 0L;
                        }

                        stopping[i] = false;
                     } catch (Exception exception) {}

                     break;
                  case 5:
                     try {
                        if (player[i] != null) {
                           player[i].stop();

                           channelState[i] = 3;
                        }

                     } catch (Exception exception) {}

                     break;
                  default:
                     break;
                  }
                  setCommand(0, i, 0, 0);

                  paused[i] = false;
               }
            }

            // Position block: type 0 is idle and 1 holds a target position. Other types move
            // toward the target by slot 2 units per second of elapsed time, at least 1 per tick,
            // and switch to type 1 within 500 of the target or when the position is negative.
            int seekCommand = volumeCommands[fadeStartIndex];
            if (seekCommand != 0 && seekCommand != 1) {

               int seekTarget = volumeCommands[fadeStartIndex + 1];

               int current = -1;
               try {
                  current = getChannelPosition(i);

                  int seekAux;
                  if (1 > volumeCommands[fadeStartIndex + 2] * elapsed / 1000) {
                     seekAux = 1;
                  } else {
                     seekAux = volumeCommands[fadeStartIndex + 2] * elapsed / 1000;
                  }

                  if (current < seekTarget) {
                     if (seekTarget < current + seekAux) {
                        current = seekTarget;
                     } else {
                        current += seekAux;
                     }
                  } else if (seekTarget > current - seekAux) {
                     current = seekTarget;
                  } else {
                     current -= seekAux;
                  }
                  seekChannel(i, current);

               } catch (Exception exception) {

                  setFadeCommand(0, i, 0, 0);
               }
               if (current < 0 ||
                      (current - seekTarget < 0
                   ? -(current - seekTarget)
                   : current - seekTarget) < 500) {
                  setFadeCommand(1, i, 0, 0);
               }
            } else if (reachedEnd[i] && seekCommand == 1) {

               try {
                  int l9 = volumeCommands[fadeStartIndex + 1];
                  int l10 = getChannelPosition(i);
                  if ((l10 - l9 < 0
                           ? -(l10 - l9)
                           : l10 - l9) >= 500) {

                     seekChannel(i, l9);
                  }

               } catch (Exception e) {}

            }

            // Rate ramp: interpolates from slot 3 to slot 1 over slot 2 ms from rateStartTime,
            // sets the player's RateControl when one exists, and clears rateChanging on arrival.
            int rateCommand = rateCommands[fadeStartIndex];
            if (rateCommand != 0 &&
                   rateCommand != 1) {
               boolean seekDirection = rateCommands[fadeStartIndex + 3] >= rateCommands[fadeStartIndex + 1];

               int seekCurrent = rateCommands[fadeStartIndex + 1];

               int seekStart = rateCommands[fadeStartIndex + 3];

               int seekPosition;

               try {
                  nowTime = GLLib.getCurrentTime();
                  int m13 = rateCommands[fadeStartIndex + 2];
                  int value;
                  if (m13 == 0) {
                     value = seekCurrent;
                  } else {
                     value = (int) ((seekCurrent - seekStart)
                        * (nowTime - rateStartTime[i])
                        / m13 + seekStart);
                  }
                  if ((seekDirection && value < seekCurrent) ||
                         (!seekDirection && value > seekCurrent)) {
                     value = seekCurrent;
                  }
                  seekPosition = value;

               } catch (Exception exception) {

                  seekPosition = seekCurrent;
               }
               if (player[i] != null) {
                  javax.microedition.media.control.RateControl rateControl = (javax.microedition.media.control.RateControl) ((javax.microedition.media.Controllable) player[i])
                     .getControl("RateControl");
                  if (rateControl != null) {
                     rateControl.setRate(seekPosition);
                  }
               }
               if ((seekDirection && seekPosition <= seekCurrent) ||
                      (!seekDirection && seekPosition >= seekCurrent)) {

                  rateChanging[i] = false;
               }
            }

            // Only valid for the tick that set it.
            reachedEnd[i] = false;
         }
      }

      if (Features.SOUND_USE_THREAD) {
         updating = false;
      }
   }

   /**
    * Pops the oldest entry into buffer[0..6] and puts the count before the pop in buffer[7]; an
    * empty queue leaves buffer[0..6] unchanged.
    */
   private static synchronized void dequeueCommand(int channel, int[] buffer) {
      buffer[7] = queueCount[channel];

      if (queueCount[channel] > 0) {
         int base = slotBase(channel, queueHead[channel]);

         System.arraycopy(queueData, base, buffer, 0, 7);

         queueHead[channel] = wrapQueueIndex(queueHead[channel] + 1);
         queueCount[channel]--;
      }
   }

   /**
    * Wraps into 0..SOUND_QUEUE_LENGTH-1 by repeated subtraction or addition; with length 4, 9
    * gives 1 and -1 gives 3.
    */
   private static final int wrapQueueIndex(int value) {
      while (value >= Features.SOUND_QUEUE_LENGTH) {
         value -= Features.SOUND_QUEUE_LENGTH;
      }
      while (value < 0) {
         value += Features.SOUND_QUEUE_LENGTH;
      }
      return value;
   }

   /**
    * Queues a command with -1 in slots 1-5 and offset in slot 6, which processSounds uses as the
    * ramp time.
    */
   private static final void scheduleCommand(int channel, int commandType, int soundIndex, int offset) {
      queueCommand(channel, commandType, -1, -1, -1, -1, -1, offset);
   }

   /**
    * The parameter is a channel index. Stops and releases the channel's player, closing it unless
    * it is the cached player for the bound sound. In every case the channel goes back to state 0
    * with no bound sound.
    */
   private static void releasePlayer(int soundIndex) {
      if (!Features.SOUND_ENABLED || !ready) {
         return;
      }

      if (player[soundIndex] != null) {
         player[soundIndex].stop();

         if (!Features.SOUND_PREPARE_ON_LOAD) {
            player[soundIndex].deallocate();
         }

         int i4;

         // cached players are kept open for reuse
         if (!Features.SOUND_CACHE_PLAYERS ||
                (i4 = channelBound[soundIndex]) < 0 ||
                cachedPlayers[i4] == null) {
            player[soundIndex].close();
         }

         player[soundIndex] = null;

      }

      channelState[soundIndex] = 0;

      channelBound[soundIndex] = -1;

   }

   /**
    * Starts a volume ramp on a channel: type, target, duration in ms, and the current level as the
    * start, stamped now. It also pauses the channel's queue until the ramp ends.
    */
   private static void setCommand(int command, int channel, int target, int duration) {
      fadeCommands[channel << 2] = command;

      fadeCommands[(channel << 2) + 1] = target;

      fadeCommands[(channel << 2) + 2] = duration;

      fadeCommands[(channel << 2) + 3] = getVolumeLevel(channel);

      startTime[channel] = GLLib.getCurrentTime();

      paused[channel] = true;
   }

   /**
    * Sets the position-block type; any type but 1 also clears the target and speed, while 1 keeps
    * them as the held target.
    */
   private static void setFadeCommand(int command, int channel, int duration, int fromVolume) {
      volumeCommands[channel << 2] = command;

      if (command != 1) {
         volumeCommands[(channel << 2) + 1] = 0;

         volumeCommands[(channel << 2) + 2] = 0;
      }
   }

   /**
    * The parameter is a sound index; true when any channel is pending for or busy with it.
    */
   protected static boolean isChannelPlaying(int channelIndex) {
      return Features.SOUND_ENABLED && ready && findChannel(channelIndex) != -1;
   }

   /**
    * One-time setup. It allocates per-channel arrays of maxChannels and per-sound arrays of 84
    * entries, marks every channel unbound with nothing pending and empty queues, sets ready, and
    * starts the worker thread when threading is on. Later calls return at once.
    */
   static void initChannels(int maxSoundsNum) {
      if (!Features.SOUND_ENABLED || initialized) {
         return;
      }

      player = new javax.microedition.media.Player[maxChannels];

      if (Features.SOUND_CACHE_PLAYERS) {
         cachedPlayers = new javax.microedition.media.Player[84];
      }

      lastOffset = new int[maxChannels];

      channelBound = new int[maxChannels];

      channelLoops = new int[maxChannels];

      channelState = new int[maxChannels];

      channelVolume = new int[maxChannels];

      channelFlags = new int[maxChannels];

      // 1 means isChannelBusy does not hold the channel busy on its flags alone.
      GLLib.fillArray(channelFlags, 1);

      queueData = new int[maxChannels * Features.SOUND_QUEUE_LENGTH * 7];
      queueHead = new int[maxChannels];
      queueCount = new int[maxChannels];

      channelPriority = new byte[maxChannels];

      commandBuffer = new int[8];

      fadeCommands = new int[maxChannels << 2];

      volumeCommands = new int[maxChannels << 2];

      rateCommands = new int[maxChannels << 2];

      reachedEnd = new boolean[maxChannels];

      paused = new boolean[maxChannels];

      rateChanging = new boolean[maxChannels];

      startTime = new long[maxChannels];

      rateStartTime = new long[maxChannels];

      stopping = new boolean[maxChannels];

      pendingChannel = new int[maxChannels];

      loaded = new boolean[84];

      volumeLevel = new int[84];
      fadeFrom = new int[84];
      fadeTo = new int[84];
      getPlayDurations = new int[84];
      fadeStart = new long[84];
      fading = new boolean[84];
      soundPlayers = new javax.microedition.media.Player[84];

      javax.microedition.media.Manager.jR(Features.SOUND_MANAGER_SETTING);

      GLLib.fillArray(pendingChannel, -1);

      for (int i = 0; i < maxChannels; i++) {
         fadeCommands[i << 2] = 0;
         volumeCommands[i << 2] = 0;
         reachedEnd[i] = false;
      }

      timeAccumulator = 0;

      for (int i = 0; i < maxChannels; i++) {
         channelBound[i] = -1;

         queueHead[i] = 0;
         queueCount[i] = 0;
      }

      maxSounds = 84;
      dataBuffers = new byte[84][];
      mimeTypes = new int[maxSounds];
      setPlayTime = new long[maxChannels];
      maxVolume = 100;

      // ready is set before the worker starts, so its first pass does not return early.
      ready = true;

      if (Features.SOUND_USE_THREAD && workerThread == null) {
         workerInstance = new SoundManager();

         workerThread = new Thread(workerInstance, "SoundThread");

         workerThread.start();
      }

      initialized = true;
   }

   static final void setMediaFlag(boolean enabled) {
      mediaFlag = enabled;
   }

   /**
    * No position, no sequence, one pass, no palette override, and finished until a sequence is
    * selected.
    */
   private void resetState() {
      posX = 0;
      posY = 0;
      animId = -1;
      frameIndex = 0;
      animation = null;
      align = 0;
      tickRemainder = 0;
      repeatsLeft = 1;
      transform = -1;
      finished = true;
      if (Features.ANIM_USE_PRIMARY_VALUE) {
         primaryValue = -1;
      }
      if (Features.ANIM_USE_SECONDARY_VALUE) {
         secondaryValue = -1;
      }
   }

   /**
    * Frame time from the sprite data times frameTime, 0 with no sequence; a frame time of 2 with
    * frameTime 50 gives 100 ms.
    */
   private int currentFrameDuration() {
      return animId >= 0 ? (animation.getFrameTime(animId, frameIndex) * frameTime) : 0;
   }

   /**
    * Allocates storage for tileCount layers and sets 32x32 tiles. The first two arguments become
    * the view width and height in tileDims[0] and [1]. Must run before loadTileMap and
    * drawTileLayer, which check tilesReady.
    */
   public static void initTileMap(int bitDepth, int tileSize, int cols, int rows) {
      tileDims = new int[8];

      tileInfo = new int[tileCount][tileInfoSize];

      tileImages = new GLTexture[tileCount][1];

      tileBuffers = new javax.microedition.lcdui.Graphics[tileCount][1];

      tileData = new byte[tileCount][2][];

      tileAnimations = new SpriteFont[tileCount];

      if (Features.TILE_MULTI_SPRITES) {
         tileFrames = new SpriteFont[tileCount][];
      }

      tileDims[2] = 32;

      tileDims[4] = 0;

      tileDims[5] = 32;

      tileDims[7] = 0;

      if (Features.TILE_RECORD_CLIP_RECTS) {
         clipRects = new int[tileCount][clipCapacity][4];
      }
      tileDims[0] = bitDepth;
      tileDims[1] = tileSize;

      tilesReady = true;
   }

   public final void setPosition(int x, int y) {
      posX = x;
      posY = y;
   }

   /**
    * Restarts only when the animation has finished or the id changes, so selecting the running
    * sequence again keeps its frame. repeat counts passes: 1 plays once and a negative value loops
    * forever. A null animation, an id past the sequence count or repeat 0 each call
    * GLLib.debugCheck.
    */
   public final void selectAnimation(int animId, int repeat) {
      if (animation == null) {
         GLLib.debugCheck();
      }

      if (animId >= animation.getSequenceCount()) {
         GLLib.debugCheck();
      }

      if (repeat == 0) {
         GLLib.debugCheck();
      }

      if (finished || animId != this.animId) {
         this.animId = animId;
         frameTime = frameMs;
         startFrame(0);
         repeatsLeft = repeat - 1;
         finished = false;
      }

   }

   /**
    * Selecting -1 first makes the second call see a changed id, so even the same sequence restarts
    * from frame 0.
    */
   public final void restartAnimation(int animId, int repeat, boolean force) {
      selectAnimation(-1, 1);
      selectAnimation(animId, repeat);
   }

   /**
    * A new sprite leaves no sequence selected; null also clears the id.
    */
   public final void setAnimation(SpriteFont spriteFont) {
      animation = spriteFont;

      if (spriteFont != null) {
         selectAnimation(-1, -1);
      } else {
         animId = -1;
      }

   }

   public final void selectAnimationLoop(int animId) {
      selectAnimation(animId, -1);
   }

   /**
    * Jumps to a frame, wrapped by the frame count, and clears carried time; returns -1 with no
    * sequence. Frame 7 in a 5-frame sequence gives 2.
    */
   public final int startFrame(int frame) {
      if (animId < 0) {
         return -1;
      }

      frameIndex = frame % getDuration(true);
      tickRemainder = 0;
      return frameIndex;
   }

   public final void setTransform(int palette) {
      transform = palette;
   }

   /**
    * Consumes carried time frame by frame; deltaDelay is added after stepping, so it counts from
    * the next call. At the sequence end it finishes when repeatsLeft is 0, or else rewinds to
    * frame 0. With frames of 100 ms and 250 carried, two frames pass and 50 remains before the new
    * delta.
    */
   public final void advanceAnimation(int deltaDelay) {
      if (finished || animId < 0) {
         return;
      }

      int frameDuration = currentFrameDuration();

      // With ANIM_STOP_ON_ZERO_FRAME a zero-length frame holds the animation in place.
      if (Features.ANIM_STOP_ON_ZERO_FRAME && frameDuration == 0) {
         return;
      }

      // Single-step mode advances at most one frame per call.
      if (Features.ANIM_SINGLE_STEP) {
         if (tickRemainder >= frameDuration) {
            tickRemainder -= frameDuration;

            if (frameIndex < animation.getSequenceId(animId) - 1) {
               frameIndex++;
            } else if (repeatsLeft == 0) {
               finished = true;

            } else {
               if (repeatsLeft > 0) {
                  repeatsLeft--;
               }

               frameIndex = 0;
            }

         }

         tickRemainder += deltaDelay;
         return;
      }
      // Steps as many frames as the carried time covers, re-reading each frame's length, and stops
      // at a zero-length frame when ANIM_STOP_ON_ZERO_FRAME is on.
      do {
         if (tickRemainder < frameDuration) {
            break;
         }
         tickRemainder -= frameDuration;

         if (frameIndex < animation.getSequenceId(animId) - 1) {
            frameIndex++;
         } else {
            if (repeatsLeft == 0) {
               finished = true;
               break;
            }
            if (repeatsLeft > 0) {
               repeatsLeft--;
            }
            frameIndex = 0;
         }

         frameDuration = currentFrameDuration();
      } while (!Features.ANIM_STOP_ON_ZERO_FRAME || frameDuration != 0);
      tickRemainder += deltaDelay;
   }

   public final void setPrimaryValue(int value) {
      if (Features.ANIM_USE_PRIMARY_VALUE) {
         primaryValue = value;
      }
   }

   public final void setSecondaryValue(int value) {
      if (Features.ANIM_USE_SECONDARY_VALUE) {
         secondaryValue = value;
      }
   }

   public final SpriteFont getAnimation() {
      return animation;
   }

   public final int getAnimId() {
      return animId;
   }

   public final int getFrameIndex() {
      return frameIndex;
   }

   /**
    * Frame transform from the sprite for the current frame, or -1 with no sprite or sequence.
    */
   public final int getCurrentFrame() {
      return animation != null && animId != -1
         ? animation.getFrameTransformAt(animId, frameIndex) : -1;
   }

   public final int getRepeatsLeft() {
      return repeatsLeft;
   }

   public final int getFrameCount() {
      return getDuration(true);
   }

   /**
    * True with no sequence, or when finished with a non-negative loop count.
    */
   public final boolean isFinished() {
      return animId < 0 || (repeatsLeft >= 0 && finished);
   }

   /**
    * Draws the current frame at posX/posY with align, using at most one effect: 18 with
    * primaryValue when that is set and not 100, else 12 with secondaryValue, each only if not
    * already enabled. A set transform palette is swapped in for this draw and restored after, and
    * effects enabled here are reset after.
    */
   public final void paint() {

      if (animId >= 0 &&
             (Features.ANIM_PAINT_FINISHED || !finished)) {
         boolean savePalette;

         if (Features.ANIM_USE_PRIMARY_VALUE || Features.ANIM_USE_SECONDARY_VALUE) {
            if (Features.ANIM_USE_PRIMARY_VALUE && primaryValue != -1 && primaryValue != 100
                   && !GLLib.isEffectEnabled(18)) {
               GLLib.enableEffect(18);
               GLLib.setEffectValue(primaryValue);

               if (Features.ANIM_USE_SECONDARY_VALUE && secondaryValue != -1) {
                  GLLib.setEffectParam(18, 2, secondaryValue);
               }

               savePalette = true;
            } else if (Features.ANIM_USE_SECONDARY_VALUE && secondaryValue != -1
                   && !GLLib.isEffectEnabled(12)) {
               GLLib.enableEffect(12);
               GLLib.setEffectParam(12, 1, secondaryValue);

               savePalette = true;
            } else {
               savePalette = false;
            }

         } else {
            savePalette = false;
         }

         if (transform != -1) {
            int savedPalette = animation.getCurrentPalette();

            animation.setPalette(transform);

            animation.paintSpriteTransform(
               GLLib.graphics,
               animId, frameIndex,
               posX, posY,
               align
            );

            animation.setPalette(savedPalette);
         } else {

            animation.paintSpriteTransform(
               GLLib.graphics, animId,
               frameIndex, posX,
               posY, align
            );

         }

         if ((Features.ANIM_USE_PRIMARY_VALUE || Features.ANIM_USE_SECONDARY_VALUE) && savePalette) {
            GLLib.resetEffects();
         }

      }

   }

   /**
    * At ANIM_FPS 1000 each call advances one unit; otherwise it advances by the frame's elapsed
    * time.
    */
   public final void update() {
      if (Features.ANIM_FPS == 1000) {
         advanceAnimation(1);
      } else {
         advanceAnimation(GLLib.frameDt);
      }

   }

   /**
    * 0 when primary values are turned off.
    */
   public final int getPrimaryValue() {
      return !Features.ANIM_USE_PRIMARY_VALUE ? 0 : primaryValue;
   }

   /**
    * total true returns the frame count; false sums the per-frame times without frameTime scaling.
    * Returns -1 with no sequence.
    */
   public final int getDuration(boolean total) {
      int duration = 0;
      int actAnimId = animId;

      GLLib.debugCheck();

      if (actAnimId >= 0) {
         if (total) {
            duration = animation.getSequenceId(actAnimId);
         } else {
            for (int i = 0; i < animation.getSequenceId(actAnimId); i++) {
               duration += animation.getFrameTime(actAnimId, i);
            }

         }
      } else {
         duration = -1;
      }

      return duration;
   }
}
