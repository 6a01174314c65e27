/*
 * Sends one request to a server endpoint and wraps the outcome in a Result. postMessage builds the
 * URL from the parameter map and uses GET for an empty body or POST otherwise. It reads the
 * response, gunzipping it when the server answers with a use-gzip header of yes, and releases the
 * response through JsonRpc.finishResponse. Any Exception along the way becomes a Result with ok
 * false rather than being thrown, so callers only branch on ok.
 */
package com.appspot.swisscodemonkeys.client;

import cmn.JsonRpc;
import cmn.SCMLog;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Facilitates client-to-AppEngine communication tasks.
 */
public class AppEngineComm {
  /**
   * Outcome of postMessage; the constructor that was called decides ok, not the contents of the
   * fields.
   */
  public static class Result {
    /** If this is true, then execution succeeded and result is valid. If false, errorMessage is valid. */
    public final boolean ok;
    /** Describes the failure. Only valid if ok is false. */
    public final String errorMessage;
    /** Contains data returned by the server. Only valid if ok is true. */
    public final byte[] result;
  
    /**
     * Failure constructor: ok is always false even when result is non-null. postMessage passes the
     * exception message, which may itself be null, together with a null result.
     */
    public Result(String errorMessage, byte[] result) {
      this.ok = false;
      this.errorMessage = errorMessage;
      this.result = result;
    }
    /**
     * Success constructor; errorMessage is set to the empty string, so it is never null on
     * success.
     */
    public Result(byte[] result) {
      this.ok = true;
      this.errorMessage = "";
      this.result = result;
    }
  }

  /**
   * Builds the URL as urlBase/app/action?query, so urlBase ending in /api with app x and action
   * getmsg gives /api/x/getmsg. The query holds every entry except action, so app appears there
   * again. Entries follow the map's iteration order and values are URL-encoded. id travels as a
   * header. Every return path creates a new Result, so the method never returns null.
   */
  public static Result postMessage(byte[] b, Map<String, String> params, String urlBase, String id) {
    SCMLog.e("Posting message " + params.get("action"));
    StringBuilder parameterizedUrl = new StringBuilder(urlBase);
    parameterizedUrl.append("/").append(params.get("app")).append("/").append(params.get("action"));
    parameterizedUrl.append("?");
    // this loop repeats for each parameter
    boolean first = true;
    for (Map.Entry<String, String> param : params.entrySet()) {
      if (!param.getKey().equals("action")) {
        if (!first) {
          parameterizedUrl.append("&");
        }
        first = false;
        parameterizedUrl.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue()));
      }
    }
    DefaultHttpClient client = JsonRpc.getClient();
    HttpUriRequest request;
    // A null or zero-length body selects GET, which is why callers pass new byte[0] for plain
    // queries.
    if (b == null || 0 == b.length) {
      // Simple get.
      request = new HttpGet(parameterizedUrl.toString());
    } else {
      request = new HttpPost(parameterizedUrl.toString());
      ((HttpPost) request).setEntity(new ByteArrayEntity(b));
    }
    // Asks the server to compress; the reply is only treated as gzip when it sends the same header
    // back.
    request.addHeader("use-gzip", "yes");
    request.addHeader("id", id);
    try {
      HttpResponse response = client.execute(request);
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean useGzip = false;
        Header gzipHeader = response.getFirstHeader("use-gzip");
        if (gzipHeader != null && gzipHeader.getValue().equals("yes")) {
          useGzip = true;
        }
        if (useGzip) {
          GZIPInputStream zis = new GZIPInputStream(response.getEntity().getContent());
          byte[] buf = new byte[2048];
          int read;
          while ((read = zis.read(buf)) != -1) {
            baos.write(buf, 0, read);
          }
        } else {
          response.getEntity().writeTo(baos);
        }
        return new Result(baos.toByteArray());
      } finally {
        // Runs whether reading succeeded or threw, so the response is finished before any
        // exception reaches the outer catch.
        JsonRpc.finishResponse(response);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return new Result(e.getMessage(), null);
    }
  }

}
