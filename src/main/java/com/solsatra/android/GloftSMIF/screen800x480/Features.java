/*
 * Holds the game's configuration as public static fields of a final class, which other code reads
 * directly with no accessors or methods in between. The non-final fields are ordinary mutable
 * statics: their initializers run once when the class is first initialized, any code may overwrite
 * them later, and each read sees whatever was last assigned. The static final primitive fields
 * with literal initializers are compile-time constants, so javac copies their values into every
 * class that reads them, and changing one takes effect only after those readers are recompiled as
 * well. No instance state is involved; every value lives on the class itself.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

/** <p>Configuration values used by the game.</p> */
public final class Features
{
   /**
    * 800 by 480 is a 5:3 frame of 384,000 pixels; both fields are non-final, so code may replace
    * them at runtime, but any value already computed and stored from them (a scale factor, a
    * buffer size) keeps the old size until it is recomputed.
    */
   public static int screenWidth  = 800;
   public static int screenHeight = 480;
   
   public static boolean BF            = false;
   public static int BG                = 0;
   public static int BH                = 0;
   public static boolean BI            = true;
   public static boolean BJ            = false;
   public static boolean BK = false;
   public static boolean BL            = true;
   public static boolean BM             = false;
   public static boolean BN          = false;
   public static boolean BO               = true;
   public static boolean BP         = true;
   public static boolean BQ       = true;
   public static boolean BR   = true;
   public static boolean BS          = true;
   
   /**
    * At 32 bits a pixel takes 4 bytes, so one full frame at the default 800 by 480 is 384,000 × 4
    * = 1,536,000 bytes; at 16 bits per pixel the same frame would be 768,000 bytes.
    */
   public static int bitsPerPixel = 32;
   
   public static boolean BU         = true;
   public static int BV                   = 1;
   public static boolean BW = true;
   
   public static boolean BX                  = false;
 
   public static boolean BY                   = false;
   
   public static boolean BZ                        = false;
   public static boolean Ca                        = false;
   
   public static int Cb                         = 3000;
   public static boolean Cc = false;
   public static boolean Cd                = false;
   

   public static int Ce              = 2000;
   public static boolean Cf              = false;
   public static boolean Cg = true;
   public static boolean Ch  = true;
   public static boolean Ci      = false;
   public static boolean Cj              = true;
   public static boolean Ck      = false;
   public static boolean Cl      = true;
   public static int Cm                 = 1;
   public static boolean Cn            = false;
   public static boolean Co              = false;
   public static int Cp           = 20;
   public static boolean Cq             = true;
   
   public static int Cr                = -6;
   public static int Cs              = -7;
   public static int Ct               = -5;
   public static int Cu              = -1;
   public static int Cv              = -2;
   public static int Cw               = -3;
   public static int Cx               = -4;
   
   public static int Cy           = -8;
   
   public static boolean Cz          = true;
   public static boolean CA         = false;
   public static boolean CB             = false;
   public static boolean CC   = false;
   public static boolean CD        = false;
   public static boolean CE               = false;
   public static int CF                 = 0;
   public static int CG   = 0;
   public static int CH                = 8;
   public static int CI                        = 8;
   public static boolean CJ                = true;
   public static boolean CK             = true;
   public static boolean CL     = false;
   public static int CM                = 50;
   public static boolean CN             = true;
   public static boolean CO         = true;
   public static int CP               = 32;
   public static int CQ             = 11;
   public static boolean CR         = true;
   public static int CS               = 10;
   public static int CT            = 10;
   public static boolean CU       = true;
   public static boolean CV      = false;
   public static boolean CW = false;
   public static boolean CX  = true;
   public static boolean CY             = true;
   public static boolean CZ               = true;
   public static boolean Da            = true;
   public static boolean Db             = false;
   public static boolean Dc                 = true;
   public static boolean Dd              = true;
   public static boolean De             = false;
   public static int Df                = 0;
   public static boolean Dg              = false;
   public static boolean Dh              = false;

   public static boolean Di           = false;
   public static boolean Dj         = false;
   public static boolean Dk             = false;
   public static int Dl              = 16;
   public static boolean Dm              = false;
   public static int Dn                 = 50;
   public static int Do                   = 0;
   public static int Dp                = 256;
   public static boolean Dq             = false;
   public static boolean Dr                = false;
   public static boolean Ds             = true;

   public static boolean Dt              = false;
   public static boolean Du            = false;
   public static boolean Dv            = false;
   public static boolean Dw            = false;
   public static boolean Dx            = false;
   public static boolean Dy               = false;
   
   public static boolean Dz        = false;
   public static int DA         = -1;
   public static boolean DB             = false;
   public static boolean DC          = false;
   public static int DD                   = 6;
   public static boolean DE               = true;
   public static boolean DF               = true;
   public static boolean DG            = false;
   public static boolean DH           = false;
   public static boolean DI         = true;
   public static int DJ                  = 6;
   public static boolean DK             = false;
   public static boolean DL          = true;
   public static boolean DM        = false;
   public static boolean DN         = false;
   public static boolean DO               = false;
   public static boolean DP              = false;
   public static boolean DQ               = false;
   public static boolean DR                = false;
   public static boolean DS             = true;
   public static boolean DT      = false;
   public static boolean DU       = false;
   public static int DV           = 24;
   public static boolean DW       = true;

   public static int DX             = 16;
   public static int DY              = 2097152;
   public static int DZ             = 80000;
   public static int Ea                = 256;

   public static boolean Eb      = true;
   public static boolean Ec          = true;
   public static boolean Ed         = true;
   
   public static boolean Ee               = false;
   public static boolean Ef               = false;
   public static int Eg          = 1;

   public static boolean Eh            = false;
   public static boolean Ei        = true;
   public static boolean Ej        = true;
   public static boolean Ek            = false;
   public static boolean El           = false;
   public static boolean Em         = true;
   public static boolean En             = false;
   public static boolean Eo        = true;
   public static int Ep        = 16;
   public static boolean Eq            = false;
   public static boolean Er               = false;
   public static boolean Es            = false;
   public static boolean Et          = false;
   public static boolean Eu             = true;
   public static boolean Ev  = true;
   public static boolean Ew            = true;
   public static boolean Ex           = true;
   public static boolean Ey             = true;
   public static boolean Ez                = true;
   public static boolean EA         = true;
   public static boolean EB       = true;
   public static boolean EC              = true;
   public static boolean ED            = true;
   public static boolean EE           = true;
   public static boolean EF          = true;
   public static boolean EG              = true;
   public static boolean EH            = false;
   public static boolean EI            = false;
   public static boolean EJ              = false;
   public static boolean EK           = false;
   public static boolean EL     = true;
   public static boolean EM = true;
   public static boolean EN  = true;
   public static boolean EO         = true;
   public static boolean EP             = false;
   public static boolean EQ               = true;
   public static boolean ER            = true;
   public static boolean ES              = true;
   public static boolean ET           = true;
   public static boolean EU         = true;
   public static boolean EV                = true;
   public static boolean EW          = true;
   public static boolean EX           = false;
   public static boolean EY               = true;
   public static boolean EZ                = true;
   public static boolean Fa              = false;
   public static boolean Fb                 = true;
   public static boolean Fc             = false;
   public static boolean Fd              = true;
   public static boolean Fe                 = false;
   public static boolean Ff               = true;
   public static boolean Fg            = true;
   public static boolean Fh            = false;
   public static boolean Fi                 = true;
   public static boolean Fj                 = false;
   public static boolean Fk               = false;
   public static boolean Fl             = true;
   public static boolean Fm             = false;
   public static boolean Fn            = false;
   public static boolean Fo         = true;
   public static boolean Fp           = false;
   public static boolean Fq     = false;
   public static boolean Fr         = true;
   public static boolean Fs           = true;
   public static boolean Ft         = false;
   public static boolean Fu         = false;
   public static boolean Fv           = false;
   public static boolean Fw         = false;
   public static boolean Fx           = false;
   public static boolean Fy                = false;
   public static boolean Fz        = false;
   public static boolean FA         = false;
   public static boolean FB           = false;
   public static boolean FC          = false;
   public static boolean FD        = false;
   public static boolean FE          = false;
   public static boolean FF                 = true;
   public static boolean FG             = false;
   public static boolean FH              = false;
   public static boolean FI              = true;
   public static boolean FJ         = false;
   public static boolean FK           = false;


   public static boolean FL            = false;
   public static boolean FM              = false;
   public static boolean FN      = false;
   public static boolean FO                    = false;
   public static boolean FP                 = false;

   public static boolean FQ              = true;

   public static int FR              = 3000;
   public static boolean FS              = false;
   public static boolean FT              = true;
   public static boolean FU              = false;
   public static boolean FV              = true;
   public static boolean FW         = false;
   public static boolean FX               = false;
   public static boolean FY             = true;
   public static boolean FZ          = true;
   public static boolean Ga         = false;
   public static boolean Gb           = false;
   public static boolean Gc         = false;
   
   public static int Gd         = 30000;
   
   public static boolean Ge             = false;
   public static boolean Gf    = true;
   public static boolean Gg        = false;
   public static boolean Gh        = false;
   public static boolean Gi       = false;
   public static boolean Gj             = false;
   public static boolean Gk             = false;
   public static boolean Gl               = true;
   public static boolean Gm    = true;
   public static int Gn    = 2;
   
   public static boolean Go                = false;
   public static int Gp                  = 0;
   
   public static int Gq                  = 10;
   
   public static int Gr         = 20;
   
   public static int Gs           = 20000;
   
   public static boolean Gt        = true;
   public static boolean Gu       = true;
   public static boolean Gv     = true;
   public static boolean Gw        = true;
   public static boolean Gx            = false;
   public static boolean Gy               = false;
   public static boolean Gz              = false;
   public static boolean GA              = false;
   public static boolean GB               = true;
   public static boolean GC             = true;
   public static boolean GD         = false;
   public static boolean GE              = true;
   public static boolean GF                = true;
   public static boolean GG             = false;
   
   public static int GH                = 900;
   
   public static boolean GI               = true;
   public static boolean GJ               = true;
   public static boolean GK         = false;
   public static boolean GL               = true;
   
   public static boolean GM              = true;
   public static boolean GN              = true;
   public static boolean GO                   = true;
   public static boolean GP                  = true;

   public static boolean GQ              = true;

   public static boolean GR               = false;
   public static boolean GS         = true;
   public static boolean GT           = false;
   public static boolean GU           = true;
   public static boolean GV              = false;
   public static boolean GW              = false;
   public static boolean GX            = false;
   
   public static int GY              = 10000;
   
   public static boolean GZ                  = true;
   public static boolean Ha              = false;
   public static boolean Hb              = false;
   public static boolean Hc             = false;
   public static boolean Hd                = false;
   
   public static boolean He                  = true;
   public static boolean Hf          = false;
   public static boolean Hg                = false;
   public static boolean Hh             = false;
   public static boolean Hi              = true;
   public static boolean Hj             = false;
   public static boolean Hk         = false;
   public static boolean Hl            = true;
   public static boolean Hm           = false;
   public static boolean Hn           = false;
   public static boolean Ho              = false;
   public static boolean Hp                  = true;
   public static boolean Hq         = false;
   public static boolean Hr              = true;
   public static boolean Hs            = false;
   public static boolean Ht          = false;
   public static boolean Hu               = true;
   public static boolean Hv              = true;
   public static boolean Hw          = true;
   public static boolean Hx      = false;
   public static boolean Hy        = false;
   
   public static int Hz                =  200;
   
   public static boolean HA                = false;
   public static boolean HB            = false;
   
   public static int HC           = 500;
   public static int HD    = 5;
   public static int HE               = 0x00ff00;
   public static int HF          = 0;
   
   public static boolean HG              = false;
   
   public static boolean HH         = false;
   public static boolean HI                  = false;
   public static boolean HJ                  = false;
   public static boolean HK                  = true;
   public static int HL                 = 99;
   public static boolean HM                  = false;
   public static boolean HN               = false;
   public static boolean HO                  = true;
   public static boolean HP           = true;
   public static boolean HQ            = true;
   public static boolean HR                  = true;
   public static boolean HS          = true;
   
   public static int HT               = 30000;
   
   public static boolean HU               = true;
   public static boolean HV              = true;
   public static boolean HW          = false;
   public static boolean HX           = true;
   
   public static int HY                = 6;
   
   public static boolean HZ                = false;
   
   public static boolean Ia          = true;
   public static boolean Ib              = false;

   
   public static String Ic               = "";
   public static String Id               = "";
   public static String Ie            = "";
   public static String If             = "";
   public static String Ig            = "";
   public static String Ih             = "";
   public static String Ii            = "";
   public static String Ij            = "";
   public static String Ik   = "";
   public static String Il                 = "";
   public static String Im            = "";
   public static String In               = "";
   public static String Io                  = "";
   public static String Ip                 = "";
   
   public static boolean Iq          = true;
   public static boolean Ir         = true;

   
   public static boolean Is             = false;
   public static boolean It             = false;
   public static boolean Iu             = false;
   
   public static int Iv           = 5;
   
   public static int Iw       = 5000;
   
   public static boolean Ix	     = false;
   public static boolean Iy	= false;
   public static boolean Iz                = false;
   
   public static int IA                   = 0;
   
   public static boolean IB             = false;
   public static boolean IC             = false;
   public static boolean ID             = false;
   public static boolean IE     = false;
   public static boolean IF              = false;
   public static boolean IG             = false;
   public static boolean IH                 = false;
   public static boolean II     = false;
   public static boolean IJ	  = false;
   
   public static boolean IK                = true;
   public static boolean IL             = false;
   public static boolean IM         = true;
   public static boolean IN                = false;
   public static boolean IO            = true;
   public static boolean IP           = true;
   public static boolean IQ            = true;
   public static boolean IR       = true;
   public static boolean IS   = false;

   // Sound (SoundManager): players are built from the loaded bytes when a channel plays, and
   // SoundManager.updateSounds runs in the frame loop rather than on a thread of its own.
   public static final boolean SOUND_ENABLED            = true;
   /**
    * Being static final with a literal value, this and the following sound constants are inlined
    * into the classes that use them, so editing one here without rebuilding those classes leaves
    * them on the old value.
    */
   public static final int     MAX_SOUND_CHANNELS       = 4;
   public static final int     SOUND_QUEUE_LENGTH       = 4;
   public static final boolean SOUND_USE_THREAD         = false;
   /**
    * Read as a rate, 30 per second is one tick every 1000 / 30 = 33 ms in integer arithmetic; the
    * fraction is dropped, so 30 ticks add up to 990 ms rather than a full second.
    */
   public static final int     SOUND_THREAD_FPS         = 30;
   public static final int     SOUND_MANAGER_SETTING    = 0;
   public static final int     SOUND_FADE_OUT_TIME      = 0;
   public static final boolean SOUND_CACHE_PLAYERS      = false;
   public static final boolean SOUND_PREPARE_CACHED     = false;
   public static final boolean SOUND_PREPARE_ON_LOAD    = false;
   public static final boolean SOUND_REWIND_ON_PLAY     = true;
   public static final boolean SOUND_STOP_ON_INTERRUPT  = true;
   public static final boolean SOUND_USE_VOLUME_CONTROL = true;

   // Animations (SoundManager): frame times count in 1/ANIM_FPS seconds.
   public static final int     ANIM_FPS                 = 20;
   public static final boolean ANIM_SINGLE_STEP         = false;
   public static final boolean ANIM_STOP_ON_ZERO_FRAME  = true;
   public static final boolean ANIM_PAINT_FINISHED      = true;
   public static final boolean ANIM_USE_PRIMARY_VALUE   = true;
   public static final boolean ANIM_USE_SECONDARY_VALUE = true;

   // Tile layers (SoundManager): one-byte cells, flags unpacked; TILE_MULTI_SPRITES lets
   // LevelSegment give a layer its two sprites.
   public static final int     MAX_TILE_LAYERS          = 6;
   /**
    * Like the other tile constants, this is a compile-time constant: anything sized from it, such
    * as an array length, is fixed when the reading class is compiled.
    */
   public static final int     MAX_TILE_CLIP_RECTS      = 4;
   public static final boolean TILE_SHORT_INDICES       = false;
   public static final boolean TILE_PACKED_FLAGS        = false;
   public static final boolean TILE_MULTI_SPRITES       = true;
   public static final boolean TILE_LINKED_LAYER        = false;
   public static final boolean TILE_RECORD_CLIP_RECTS   = false;

   // Start-up (GloftSMIF.startApp)
   public static boolean useBuffers          = false;
   /**
    * Unlike the final constants above, these start-up flags are plain mutable statics, so a new
    * value can be set at runtime without recompiling; it only affects code that reads the field
    * after the assignment, not values already copied out of it.
    */
   public static boolean preloadEnabled      = true;
   public static boolean sharedInitPrimary   = true;
   public static boolean sharedInitSecondary = false;
   public static boolean sharedInitTertiary  = false;
   public static boolean useTransformConfig  = true;

   // Drawing
   public static boolean use16BitTextures    = false;
   /**
    * These drawing flags are non-final as well; code that tests them once and keeps the result
    * will not notice a later change.
    */
   public static boolean useFrameBounds      = true;
   public static boolean scaledUi            = false;

   // Network: the cloud profile is used; HttpTask keeps every byte it reads.
   public static boolean onlineEnabled       = true;
   /**
    * Non-final like the others, so the network settings can be flipped at runtime; each read
    * returns the value current at that moment.
    */
   public static boolean keepBuffer          = true;
   public static boolean debugLog            = false;

}
