/*
 * Interface holding shared constant tables: six error codes and a list of key name strings. The
 * initialized field calls initialize() during the interface's static initialization.
 */
package com.solsatra.android2d.iap;

public interface IapKeys {
  /**
   * Six codes, running from -1 to -6 in order.
   */
  int[] errorCodes = {-1, -2, -3, -4, -5, -6};
  String[] keyNames = {"zmzY0KLJSZ0", "y2ZCmSZKf1", "pmidz2", "avppxxZZ3", "rdcY2z4", "iuzcY2Q5", "ptBQGF2F6", "MSQ2chG7", "p23RF8", "pidXY2ZA9", "NIDxyz10", "pdtITK2FG11", "sscRMSZ12", "crKLJ2ZX13", "OIDDHJ14", "UIDZZYD15", "PTSSasKA16", "scnt12UIOQW17", "lvklorKZ18", "oitxiKLMzWq19", "lbltKZoJI20", "lmSZAEW21", "lurlZZZ22", "lcidADCZ23", "lpsrxJAKKXKX24", "lprprtJzSQ25", "lbrurXYz2D26", "lmtkzadWQ27", "ididaslx28", "ccurlxaad29", "azXAqudeCMZ2D30", "snXZcvKGF31", "pidZZZwqsFD2D32", "tZQADKFDgxx33", "wipdZZDY34", "IIPSgszdddK35", "hwpddFSzBC36", "so12ITTZZCbn37", "sonUTREzEt38", "txDQASXFVkd39", "ftXV34GKHx40", "rscnfXF3DZ41", "ryxSSAZ56PPQA42", "rsNODFXVFSzz43", "offpZZZpkxaR44", "skUgjPS45", "plfZhDKasd79IK46", "puar47", "shasw48", "ftpr49", "tuid50", "15lod51", "crif52", "12ncis53", "63klorKZ54", "87iejdg55", "88xcHiP56", "83idkgp57", "jsdfsk58", "jfhsdfjp59", "qplswb60", "qkfmhs61", "mnfjpow62", "qpowasl63"};
  boolean initialized = initialize();

  // Runs once as part of the interface's static initialization.
  static boolean initialize(){
    String[] codesA = { "2124", "2126", "2128", "2130", "3501", "3503", "3505", "3507", "3509", "3511" };
    String[] codesB = { "1152", "1154", "1049", "1156" };
    String[] codesC = { "3477", "3479", "3481", "3483" };
    return true;
  }
}
