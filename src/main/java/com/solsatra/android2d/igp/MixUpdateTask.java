/*
 * Fetches the mix XML from mixServer, stores it as IGPMixTemp.xml, then checks that each listed
 * game has its main, splash and, unless its type is 2, logo file saved locally, and downloads them
 * when any are missing. run drives the sequence: fetch, store, isMixValid, then downloadMixAssets,
 * which tries the new mix's files and falls back to the old mix's files. isMixValid fills the
 * static oldMixItems and mixItems lists that downloadMixAssets reads, so it must run first. The
 * static updating and mixRunning flags are shared by all instances and reset by each constructor.
 */
package com.solsatra.android2d.igp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/*
 * Downloads the IGP mix and the files of its games
 */
public final class MixUpdateTask implements Runnable
{
  /**
   * Filled by isMixValid from IGPOldMix.xml and from IGPMixTemp.xml, or IGPNewMix.xml when that
   * parses empty; downloadMixAssets then reads both.
   */
  private static ArrayList<GameItem> oldMixItems;
  private static ArrayList<GameItem> mixItems;
  /**
   * True while downloadMixAssets runs; run skips starting another download while it is set.
   */
  private static boolean updating = false;
  public static boolean mixRunning = false;
  /**
   * Base URL of the mix server; tests and Play point it at the loopback stand-in.
   */
  public static String mixServer = "https://mixserver.example/digp/";

  public MixUpdateTask()
  {
    updating = false;
    mixRunning = false;
  }
  
  // true when the mix is empty or some of its files are missing
  private static boolean isMixValid()
  {
    // Starts true, so an empty list also reports that a download is needed; it turns false only
    // after every item's files are found.
    boolean flag = true;
    //取出旧mix内容
    oldMixItems = loadMix("IGPOldMix.xml");
    //取出新mix内容
    mixItems = loadMix("IGPMixTemp.xml");
    if (mixItems.size() == 0) { mixItems = loadMix("IGPNewMix.xml"); }
    
    if (mixItems != null && mixItems.size() > 0)
    {
      for (int i = 0; i < mixItems.size(); i++)
      {
        GameItem localGameItem = mixItems.get(i);
        boolean hasLogoFile = true;
        // Items of type 2 have no logo file checked or downloaded.
        if (localGameItem.type != 2) { hasLogoFile = IgpUtils.hasLocalFile(localGameItem.logoFile); }
        //验证新mix中列出的文件是否存在
        if (!IgpUtils.hasLocalFile(localGameItem.mainFile) || !IgpUtils.hasLocalFile(localGameItem.splashFile) || !hasLogoFile) { return flag; }
      }
      flag = false;
    }
    return flag;
  }
  
  private static void downloadMixAssets()
  {
    updating = true;
    try
    {
      // Value 10 is Android's background thread priority, so the downloads run below default
      // priority.
      android.os.Process.setThreadPriority(10);
      ArrayList<String> localArrayList1 = new ArrayList<String>();
      for (int i = 0; i < mixItems.size(); i++)
      {
        localArrayList1.add(mixItems.get(i).mainFile);
        localArrayList1.add(mixItems.get(i).splashFile);
        if (mixItems.get(i).type != 2) { localArrayList1.add(mixItems.get(i).logoFile); }
      }
      
      ArrayList<String> localArrayList2 = new ArrayList<String>();
      for (int i = 0; i < oldMixItems.size(); i++)
      {
        localArrayList2.add(oldMixItems.get(i).mainFile);
        localArrayList2.add(oldMixItems.get(i).splashFile);
        if (oldMixItems.get(i).type != 2) { localArrayList2.add(oldMixItems.get(i).logoFile); }
      }
      
      //下载新mix中的文件
      int k = 0;
      int m = localArrayList1.size();
      // Downloads in list order and stops at the first failure, leaving k at that file's index;
      // with 2 games m is 6 or fewer, and a failure at the third file leaves k at 2.
      for (;;)
      {
        if ((k >= m) || (!downloadFile(localArrayList1.get(k), false))) { break; }
        k++;
      }
      
      //如果新mix中的文件未下载完，下载旧mix中的文件
      if (k < m)
      {
        // Runs only when the new mix stopped early; this pass also stops at its first failure, and
        // files already on disk count as successes.
        int n = localArrayList2.size();
        for (int i = 0;; i++)
        {
          if ((i >= n) || (!downloadFile(localArrayList2.get(i), false))) { break; }
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      updating = false;
    }
    // Called even when downloads failed or an exception was caught.
    IGP.onMixAssetsDownloaded();
    updating = false;
  }
  
  private static void writeTextFile(String paramString1, String paramString2)
  {
    // A null body writes nothing and keeps any existing file.
    if (paramString2 == null) { return; }
    try
    {
      File localFile = new File(IgpUtils.storageDir() + "/" + paramString1);
      if (localFile.exists()) { localFile.delete(); }
      FileOutputStream localFileOutputStream = new FileOutputStream(localFile);
      // The byte count comes from the UTF-8 encoding; every exception below is swallowed, so a
      // failed write gives no signal.
      int j = paramString2.getBytes("UTF-8").length;
      localFileOutputStream.write(paramString2.getBytes(), 0, j);
      localFileOutputStream.flush();
      localFileOutputStream.close();
    }
    catch (Exception localException) {}
  }
  
  /**
   * True only when the group-0 items number exactly the ids in IGP.mainGameIds, extraGameIds and
   * additionalGameIds together, and each such item's gameId matches one of them; items of other
   * groups are ignored.
   */
  public static boolean isListComplete(ArrayList<GameItem> paramArrayList)
  {
    if (paramArrayList == null) { return false; }
    if ((IGP.mainGameIds == null) && (IGP.extraGameIds == null)) { return false; }
    int i = 0;
    if (IGP.additionalGameIds != null) { i += IGP.additionalGameIds.length; }
    if (IGP.mainGameIds != null) { i += IGP.mainGameIds.length; }
    if (IGP.extraGameIds != null) { i += IGP.extraGameIds.length; }
    int j = 0;
    Object localObject;
    for (int k = 0;; k++)
    {
      if (k >= paramArrayList.size()) { break; }
      localObject = paramArrayList.get(k);
      if ((localObject == null) || (((GameItem)localObject).group != 0)) { continue; }
      j++;
    }
    if (j != i) { return false; }
    for (int k = 0;; k++)
    {
      if (k >= paramArrayList.size()) { break; }
      localObject = paramArrayList.get(k);
      if ((localObject == null) || (((GameItem)localObject).group != 0)) { continue; }
      int m = 0;
      // Each loop stops at the matching index or at its array's length, so an id found nowhere
      // gives m + n + o equal to the total id count, which equals j after the check above. With
      // main {A,B} and extra {C}, j is 3; item C gives 2+0+0 = 2 and passes, an unknown item gives
      // 2+1+0 = 3 and fails.
      while ((IGP.mainGameIds != null) && (m < IGP.mainGameIds.length) && (!((GameItem)localObject).gameId.equals(IGP.mainGameIds[m]))) { m++; }
      int n = 0;
      while ((IGP.extraGameIds != null) && (n < IGP.extraGameIds.length) && (!((GameItem)localObject).gameId.equals(IGP.extraGameIds[n]))) { n++; }
      int o = 0;
      while ((IGP.additionalGameIds != null) && (o < IGP.additionalGameIds.length) && (!((GameItem)localObject).gameId.equals(IGP.additionalGameIds[o]))) { o++; }
      if (m + n + o >= j) { return false; }
    }
    return true;
  }
  
  public static String readTextFile(String paramString)
  {
    try
    {
      File localFile = new File(IgpUtils.storageDir() + "/" + paramString);
      if (!localFile.exists()) { return null; }
      FileInputStream localFileInputStream = new FileInputStream(localFile);
      // The whole file is read with one read sized by available(); a missing file or any exception
      // gives null.
      int i = localFileInputStream.available();
      byte[] arrayOfByte = new byte[i];
      localFileInputStream.read(arrayOfByte, 0, i);
      String str = new String(arrayOfByte, "UTF-8");
      try
      {
        localFileInputStream.close();
      }
      catch (Exception localException) {}
      return str;
    }
    catch (Exception localException)
    {
      return null;
    }
  }
  
  public static ArrayList<GameItem> loadMix(String paramString)
  {
    // A missing file passes null to the parser.
    return IgpXmlParser.parseProducts(readTextFile(paramString));
  }
  
  public static String[] splitLines(String paramString)
  {
    return IgpXmlParser.parseWelcomeSettings(paramString);
  }
  
  private synchronized static boolean downloadFile(String paramString, boolean paramBoolean)
  {
    // The name keeps its leading slash, taken from the last one in the URL.
    String str = paramString.substring(paramString.lastIndexOf("/"));
    InputStream localInputStream = null;
    FileOutputStream localFileOutputStream = null;
    BufferedInputStream localBufferedInputStream = null;
    try
    {
      File localFile = new File(IgpUtils.storageDir() + "/" + IGP.igpFolder + "/" + str);
      // A file already present is treated as downloaded without contacting the server.
      if (!localFile.exists())
      {
        URL localURL = new URL(paramString);
        URLConnection localURLConnection = localURL.openConnection();
        localURLConnection.setRequestProperty("Connection", "keep-alive");
        localInputStream = localURLConnection.getInputStream();
        localFileOutputStream = new FileOutputStream(IgpUtils.storageDir() + "/" + IGP.igpFolder + "/" + str);
        localBufferedInputStream = new BufferedInputStream(localInputStream);
        byte[] arrayOfByte = new byte[16384];
        long l = 0L;
        while (true)
        {
          int j = localBufferedInputStream.read(arrayOfByte, 0, 16384);
          // The final -1 from end of stream is also added, so a stream with no bytes leaves l at
          // -1.
          l += j;
          if (j > 0) { localFileOutputStream.write(arrayOfByte, 0, j); }
          if (j < 0) { break; }
        }
        localFileOutputStream.flush();
        localFileOutputStream.close();
        // An empty download's zero-length file is removed, yet the method still returns true.
        if (l <= 0L)
        {
          File localFile1 = new File(IgpUtils.storageDir() + "/" + IGP.igpFolder + "/" + str);
          if (localFile1.exists()) { localFile1.delete(); }
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      // A failure after the output file was opened removes the partial file so the next check sees
      // it as missing.
      if (localFileOutputStream != null)
      {
        try { localFileOutputStream.close(); } catch (Exception localException1) {}
        new File(IgpUtils.storageDir() + "/" + IGP.igpFolder + "/" + str).delete();
      }
      return false;
    }
    finally
    {
      try
      {
        if (localBufferedInputStream != null) { localBufferedInputStream.close(); }
        else if (localInputStream != null) { localInputStream.close(); }
      }
      catch (Exception localException2) {}
    }
    return true;
  }
  
  public void run()
  {
    // Stays true until the fetch ends; a failure clears it in the catch block.
    mixRunning = true;
    //获取新的mix.xml中内容
    String str = mixServer + IGP.igpFolder + "/" + IGP.mixPath;
    try
    {
      HttpURLConnection conn = (HttpURLConnection) new URL(str).openConnection();
      conn.setRequestMethod("GET");
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setDoInput(true);
      conn.setUseCaches(false);
      conn.setRequestProperty("Charset", "UTF-8");
      conn.setRequestProperty("Content-Type", "application/xml");
      conn.setRequestProperty("User-Agent", IGP.userAgent);
      conn.setRequestProperty("Accept-Language", IGP.acceptLanguage);
      // Any status other than 200 takes the same path as a network error, leaving str empty.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
      {
        str = IgpUtils.readStream(conn.getInputStream());
        //保存新的mix内容到新文件中
        writeTextFile("IGPMixTemp.xml", str);
      }
      else
      {
        throw new Exception();
      }
    }
    catch (Exception localException)
    {
      str = "";
      mixRunning = false;
    }
    // When the fetched body parses to no products, including after a failed fetch, IGPMixTemp.xml
    // is renamed to IGPNewMix.xml.
    if (IgpXmlParser.parseProducts(str).size() == 0) { IgpUtils.renameFile("IGPMixTemp.xml", "IGPNewMix.xml"); }
    //检测新文件中各游戏对应的文件是否存在
    mixRunning = false;
    // Downloads start only when isMixValid reports an empty list or a missing file and no download
    // is already running.
    if ((!isMixValid()) || (updating)) { return; }
    //根据新文件，下载游戏文件
    downloadMixAssets();
  }
}
