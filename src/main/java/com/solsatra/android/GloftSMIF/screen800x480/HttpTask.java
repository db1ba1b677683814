/*
 * Runs one HTTP GET, POST, DELETE or HEAD request at a time on a worker thread, and leaves the
 * outcome in public fields for the caller to poll. start builds the final URL and waits for any
 * earlier request to end. It then clears the previous outcome through reset and cancel, and
 * launches run on a new thread. run opens the connection, applies the queued request headers and
 * sends any POST body. It then reads the status, copies the response headers that were asked for,
 * and collects the body into data (and into result in the growable mode). The end shows as running
 * turning false, set by cancel in run's finally block, after which failed and error tell success
 * from failure.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HttpTask
    implements Runnable
{

    /**
     * Defaults to prefixing the POST body with b=.
     */
    public HttpTask()
    {
        this(true);
    }

    public HttpTask(boolean prefixBody)
    {
        followRedirects = true;
        this.prefixBody = prefixBody;
        contentType = "application/x-www-form-urlencoded";
        // tag is the object's hash code in decimal, and marks each log line here and the toString
        // text.
        tag = (new StringBuilder()).append(hashCode()).toString();
    }

    /**
     * Polls every 50 ms until running is false, and stores an interruption in error while it keeps
     * polling. A redirect restart calls start from inside run, so run must clear running first or
     * this would wait on itself forever.
     */
    private void waitWhileRunning()
    {
        do
        {
            if(!running)
                break;
            try
            {
                synchronized(this)
                {
                    wait(50L);
                }
            }
            catch(Exception exception)
            {
                error = exception;
            }
        } while(true);
    }

    /**
     * Looks up each name queued by addResponseHeaderName on the current connection and stores only
     * non-null values; a lookup that throws is skipped. The names are emptied afterwards, so they
     * must be queued again before each request, while responseHeaders keeps earlier values because
     * neither this nor reset clears it.
     */
    private void readResponseHeaders()
    {
        if(responseHeaderNames != null && responseHeaderNames.size() > 0)
        {
            for(int i = 0; i < responseHeaderNames.size(); i++)
            {
                String s = (String)responseHeaderNames.elementAt(i);
                try
                {
                    String s1 = connection.getHeaderField(s);
                    if(s1 != null)
                    {
                        if(Features.debugLog)
                            GLLib.logTagged((new StringBuilder()).append("HTTP:[").append(tag).append("]: Get header field ").append(s).append(":").append(s1).toString(), "HTTP", 3);
                        responseHeaders.put(s, s1);
                    }
                }
                catch(Exception exception) { }
            }

            responseHeaderNames.removeAllElements();
        }
    }

    // method: 0 = GET, 1 = POST, 2 = DELETE, 3 = HEAD
    public final void start(String s, String s1, int i)
    {
        method = i;
        GLLib.prepareNetwork();
        if(Features.debugLog)
        {
            // i indexes this table, so it must be 0 to 3 whenever debug logging is on.
            String as[] = {
                "GET", "POST", "DELETE", "HEAD"
            };
            String s3 = (new StringBuilder()).append(as[i]).append(": url [").append(s).append("] [").append(s1).append("] ").toString();
            GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: ").append(s3).toString());
        }
        startTime = GLLib.getTime();
        // Waits for a prior request, then reset cancels any leftover connection; cancelled is
        // cleared only after that, because cancel sets it.
        waitWhileRunning();
        reset();
        running = true;
        cancelled = false;
        // POST keeps the query apart as the body, and the other methods append it to the URL.
        if(i == 1)
        {
            url = s;
            query = s1;
        } else
        if(s1 != null && !"".equals(s1))
        {
            if(s.indexOf("?") == -1 && s1.indexOf("?") == -1)
                s1 = (new StringBuilder()).append("?").append(s1).toString();
            String s6;
            if(!s.endsWith("?") && !s1.startsWith("?") && !s.endsWith("&") && !s1.startsWith("&"))
                s6 = (new StringBuilder()).append("&").append(s1).toString();
            else
                s6 = s1;
            url = (new StringBuilder()).append(s).append(s6).toString();
        } else
        {
            url = s;
        }
        failed = false;
        // A new thread is made for each request, and cancel drops the reference to it.
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Queues a header name for readResponseHeaders, ignoring duplicates, and makes sure the map
     * that receives its value exists.
     */
    public final void addResponseHeaderName(String s)
    {
        if(responseHeaderNames == null)
            responseHeaderNames = new Vector();
        if(!responseHeaderNames.contains(s))
            responseHeaderNames.addElement(s);
        if(responseHeaders == null)
            responseHeaders = new Hashtable();
    }

    /**
     * The cancelled flag makes repeat calls do nothing until start clears it. It closes the input
     * stream, disconnects and closes the output stream, keeps the last close error in error, then
     * marks the task as not running.
     */
    public final synchronized void cancel()
    {
        if(!cancelled)
        {
            cancelled = true;
            if(connection != null)
            {
                if(Features.debugLog)
                    GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: cancel").toString());
                if(inputStream != null)
                    try
                    {
                        synchronized(connection)
                        {
                            inputStream.close();
                        }
                    }
                    catch(Exception exception)
                    {
                        error = exception;
                    }
                if(connection != null)
                    try
                    {
                        synchronized(connection)
                        {
                            connection.disconnect();
                        }
                    }
                    catch(Exception exception1)
                    {
                        error = exception1;
                    }
                if(outputStream != null)
                    try
                    {
                        synchronized(outputStream)
                        {
                            outputStream.close();
                        }
                    }
                    catch(Exception exception2)
                    {
                        error = exception2;
                    }
                outputStream = null;
            }
            inputStream = null;
            connection = null;
            running = false;
            thread = null;
        }
    }

    /**
     * Nulls data and result and clears failed, so output from the previous request is not read as
     * the new one.
     */
    public final void reset()
    {
        cancel();
        failed = false;
        result = null;
        data = null;
    }

    @Override
    public final void run()
    {
        // A missing URL, or a POST without a query, fails at once; cancel clears running so
        // pollers see the end.
        if(url == null)
        {
            if(Features.debugLog)
                GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: URL is null").toString());
            cancel();
            failed = true;
            running = false;
            return;
        }
        if(method == 1 && query == null)
        {
            if(Features.debugLog)
                GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: Query is null").toString());
            cancel();
            failed = true;
            running = false;
            return;
        }
        try
        {
            failed = false;
            if(Features.debugLog)
                GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run:connecting to [").append(url).append("]").toString());
            if(!cancelled)
            {
                String protocol = GLLib.getUrlProtocol(url);
                String host = GLLib.getUrlHost(url);
                String port = GLLib.getUrlPort(url);
                String path = GLLib.getUrlPath(url);
                // Without an explicit port, https gets 443 and anything else 80; a non-numeric
                // port makes parseInt throw, which the catch turns into failed.
                if(port == null)
                    if("https".equals(protocol))
                        port = "443";
                    else
                        port = "80";
                connection = (HttpURLConnection)(new URL(protocol, host, Integer.parseInt(port), path)).openConnection();
                // A 302 comes back as it is: followRedirects below decides whether it is followed.
                connection.setInstanceFollowRedirects(false);
                if(method == 1)
                    connection.setDoOutput(true);
                else
                    connection.setDoOutput(false);
                if(method == 2)
                    connection.setRequestMethod("DELETE");
                if(method == 3)
                {
                    connection.setRequestMethod("HEAD");
                    connection.setRequestProperty("Accept-Encoding", "");
                }
                if(method == 1)
                    connection.setRequestMethod("POST");
                else
                if(method == 0)
                    connection.setRequestMethod("GET");
                // Queued request headers are applied once and then cleared, so a redirect restart
                // and any later request go out without them unless they are queued again.
                if(requestHeaders != null && requestHeaders.size() > 0)
                {
                    Enumeration enumeration = requestHeaders.keys();
                    do
                    {
                        if(!enumeration.hasMoreElements())
                            break;
                        String s2 = (String)enumeration.nextElement();
                        String s3 = (String)requestHeaders.get(s2);
                        connection.setRequestProperty(s2, s3);
                        GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: Set header field ").append(s2).append(":").append(s3).toString());
                    } while(true);
                    requestHeaders.clear();
                }
                if(method == 1)
                {
                    connection.setRequestProperty("Content-Type", contentType);
                    // With prefixBody, query x=1 becomes b=x=1, 5 bytes; Content-Length is the
                    // byte count in the platform default charset, not the character count.
                    String s = prefixBody ? (new StringBuilder("b=")).append(query).toString() : query;
                    byte[] body = s.getBytes();
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    outputStream = connection.getOutputStream();
                    outputStream.write(body, 0, body.length);
                    outputStream.flush();
                }
                if(Features.debugLog)
                    GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: receive").toString());
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
                date = connection.getDate();
                // When followRedirects is false this whole branch is skipped: only the response
                // headers are read, no body, and result gets a fixed message.
                if(followRedirects)
                {
                    if(responseCode == 302)
                    {
                        // running is cleared first so start's wait returns at once, and redirected
                        // keeps the finally block from cancelling the new request; only status 302
                        // is handled this way.
                        running = false;
                        redirected = true;
                        start(connection.getHeaderField("Location"), query, method);
                        return;
                    }
                    readResponseHeaders();
                    // Any status other than 200 or 202 marks failure; the cancel in finally then
                    // does nothing, since cancel already ran here.
                    if(responseCode != 200 && responseCode != 202)
                    {
                        if(Features.debugLog)
                        {
                            GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]:  Error: response code: ").append(responseCode).toString());
                            GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]:  Error: message: ").append(responseMessage).toString());
                        }
                        failed = true;
                        cancel();
                        return;
                    }
                    if(cancelled)
                    {
                        running = false;
                        return;
                    }
                    // Takes the same lock that cancel uses to close this stream.
                    synchronized(connection)
                    {
                        inputStream = connection.getInputStream();
                    }
                    Thread.yield();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    int i = 0;
                    if(fixedLength)
                    {
                        int contentLength = connection.getContentLength();
                        // data is allocated only for a positive Content-Length; without one the
                        // body is collected as in the other mode. result stays null.
                        if(contentLength > 0)
                            data = new byte[contentLength];
                    }
                    // j holds the last read count, and -1 ends the loop; i counts the bytes copied
                    // into data.
                    int j = 0;
                    byte[] buffer = new byte[256];
                    do
                    {
                        if(j == -1)
                            break;
                        if(cancelled)
                        {
                            running = false;
                            return;
                        }
                        // The buffer is zeroed before each read.
                        if(!Features.keepBuffer)
                        {
                            for(int k = 0; k < 256; k++)
                                buffer[k] = 0;

                        }
                        j = inputStream.read(buffer, 0, 256);
                        if(j != -1)
                        {
                            // The growable buffer takes every chunk unless an array was sized from
                            // Content-Length.
                            if(!fixedLength || data == null)
                            {
                                byteArrayOutputStream.write(buffer, 0, j);
                            } else
                            {
                                // A chunk that would run past the array is dropped whole, not
                                // trimmed. With Content-Length 300 and reads of 256 then 100, 256
                                // + 100 = 356 exceeds 300, so i stays 256 and the last 44 slots
                                // stay zero.
                                if(j > 0)
                                    if(i + j <= data.length)
                                    {
                                        System.arraycopy(buffer, 0, data, i, j);
                                        i += j;
                                    } else
                                    if(Features.debugLog)
                                        GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: file size [ ").append(data.length).append(" ] is smaller than the file received [ ").append(i + j).append(" ]").toString());
                            }
                        }
                    } while(true);
                    if(Features.debugLog)
                        if(!fixedLength)
                        {
                            GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: received [").append(byteArrayOutputStream.toString()).append("]").toString());
                            GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: total bytes read: [").append(byteArrayOutputStream.size()).append("]").toString());
                        } else
                        {
                            GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: total bytes read: [").append(i).append("]").toString());
                        }
                    // Only the growable mode decodes result, as UTF-8, and in fixed mode result
                    // stays null. data falls back to the collected bytes when no array was
                    // allocated.
                    if(!fixedLength)
                    {
                        data = byteArrayOutputStream.toByteArray();
                        result = new String(data, "UTF-8");
                    } else
                    if(data == null)
                        data = byteArrayOutputStream.toByteArray();
                    // Returning still runs finally, whose cancel closes the connection and sets
                    // running false, which tells pollers that data and result are ready.
                    return;
                }
                readResponseHeaders();
                result = "Auto redirect is disabled";
            } else
            {
                running = false;
            }
        }
        catch(Exception exception)
        {
            // Any exception, including a failed connect or read, ends up here; failed and error
            // are set before finally cancels.
            if(Features.debugLog)
                GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: exception : ").append(exception.toString()).toString());
            failed = true;
            error = exception;
            return;
        }
        finally
        {
            if(Features.debugLog)
                GLLib.debugPrint((new StringBuilder()).append("HTTP:[").append(tag).append("]: run: finally").toString());
            // A redirected run must not cancel, since start has already launched the new request;
            // the flag is then cleared for the next run.
            if(!redirected)
                cancel();
            redirected = false;
        }
    }

    @Override
    public final String toString()
    {
        // Shows the tag and the final URL, with any query appended for non-POST methods.
        return (new StringBuilder()).append(tag).append(": ").append(url).toString();
    }

    private String url;
    private String query;
    private int method;
    private boolean prefixBody;
    private String contentType;
    /**
     * Response body bytes, set only when a request gets a 200 or 202 status and its body is read.
     */
    public byte data[];
    /**
     * True when the last request ended in an error or an unaccepted status.
     */
    public boolean failed;
    /**
     * Body decoded as UTF-8 in growable mode, or a fixed message when followRedirects is off.
     */
    public String result;
    public long date;
    public int responseCode;
    public String responseMessage;
    public Hashtable responseHeaders;
    private Vector responseHeaderNames;
    /**
     * Headers queued for the next request; run applies them and clears the map.
     */
    Hashtable requestHeaders;
    /**
     * Set by cancel and checked by run between steps so a cancelled request stops reading.
     */
    private boolean cancelled;
    private boolean redirected;
    /**
     * Time of the last start call, from GLLib.getTime.
     */
    private long startTime;
    /**
     * When false, run reads only the headers and no body, and a 302 is not restarted.
     */
    boolean followRedirects;
    /**
     * True from start until cancel runs, and waitWhileRunning polls it.
     */
    boolean running;
    /**
     * When true, the body goes into an array sized by Content-Length and result is left null.
     */
    boolean fixedLength;
    public Exception error;
    private Thread thread;
    String tag;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
}
