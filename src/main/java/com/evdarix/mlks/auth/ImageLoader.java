/*
 * Shows remote images in ImageViews and uses the HTTP ETag as the cache version for each URL. The
 * last ETag seen for a URL is kept in default SharedPreferences. When one is stored, Glide is
 * asked for a disk-cache-only load signed with that ETag. A cache miss triggers a Volley GET, and
 * a cache hit triggers a HEAD request to check whether the ETag is still current. A GET response
 * is read on a Volley thread and passed to an ImageHandler on the caller's thread. The handler
 * records the new ETag and feeds the downloaded bytes to Glide, which writes them into the disk
 * cache under that signature so the next load is a cache hit.
 */
package com.evdarix.mlks.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.evdarix.foundation.log.Logger;
import com.evdarix.lib.mlkc.utilities.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

public final class ImageLoader {

  /**
   * Tag used for logging and debugging issues relative to this class.
   */
  private static final String TAG = ImageLoader.class.getSimpleName();

  /**
   * Shared by every call and created lazily from the first context given to loadImage. The fetch
   * and validate methods do nothing while it is still null.
   */
  private static RequestQueue requestQueue;

  /**
   * Loader whose fetcher always fails, so that images only come from the Glide disk cache.
   */
  private static final StreamModelLoader<String> stringModelLoaderFactory =
      new StreamModelLoader<String>() {
        @Override
        public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
          return new DataFetcher<InputStream>() {
            @Override
            public void cleanup() {

            }

            @Override
            public InputStream loadData(Priority priority) throws Exception {
              // Throwing here turns a cache miss into Glide's onException callback, which starts
              // the real download.
              throw new ImageNotFoundException();
            }

            @Override
            public void cancel() {

            }

            @Override
            public String getId() {
              return model;
            } // end getId()
          }; // end anonymous class
        } // end getResourceFetcher(String, int, int)
      }; // end stringModelLoaderFactory

  public static void loadImage(Context context, String url, ImageView imageView) {
    loadImage(context, url, imageView, null);
  }

  /**
   * Loads an image
   *
   * @param context The context.
   * @param url The final URL containing the image.
   * @param view The view used to display the image.
   * @param tag Tag used for grouping the image request. This is a way to cancel some image requests
   * if necessary.
   */
  public static void loadImage(
      Context context,
      String url,
      ImageView view,
      String tag) {
    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(context);
    } // end if

    // The handler binds to the calling thread's Looper, so loadImage must be called on a Looper
    // thread, normally the main thread. Glide's into() also needs the main thread.
    Handler imageHandler = new ImageHandler(context, url, view);

    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The key is "glide_signature_" plus the full URL. An empty value means no download has been
    // recorded yet for this URL.
    String etag = sharedPrefs.getString("glide_signature_" + url, "");

    // When offline with no stored ETag, nothing is requested and the view keeps whatever it showed
    // before.
    if (!etag.isEmpty()) {
      loadWithSignature(context, url, etag, view, imageHandler, tag);
    } else if (NetworkUtils.isOnline(context)) {
      // If the etag is not found, perform a GET request and cache it
      fetchImageRequest(url, imageHandler, tag);
    } // end if
  } // end loadImage(Context, String, ImageView, String)

  /**
   * Loads an image which has its signature part set
   *
   * @param context The context
   * @param url The final URL containing the image
   * @param etag The cached etag for the given image
   * @param view The view used to display the image
   * @param handler The handler used to populate disk cache
   * @param tag Tag used for grouping the image request. This is a way to cancel some image requests
   */
  private static void loadWithSignature(final Context context, final String url, String etag, ImageView view,
      final Handler handler, final String tag) {
    Glide.with(context)
        .using(stringModelLoaderFactory)
        .load(url)
        .asBitmap()
        .dontTransform()
        .dontAnimate()
        .listener(new RequestListener<String, Bitmap>() {
          @Override
          public boolean onException(Exception e, String model, Target<Bitmap> target,
              boolean isFirstResource) {
            // Cache miss for this URL and ETag: download it again if the device is online.
            if (NetworkUtils.isOnline(context)) {
              fetchImageRequest(url, handler, tag);
            } // end if

            // Returning false leaves Glide's default handling in place for the failure.
            return false;
          } // end onException

          @Override
          public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
              boolean isFromMemoryCache, boolean isFirstResource) {
            // Cache hit: the image shows at once, and a HEAD request checks afterwards whether the
            // server's copy has changed.
            if (NetworkUtils.isOnline(context)) {
              validateImageEtag(
                  context,
                  url,
                  handler,
                  tag);
            } // end if

            return false;
          } // end onResourceReady
        }) // listener
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .signature(new StringSignature(etag))
        .into(view);
  } // end loadWithSignature(Context, String, String, ImageView, Handler, String)

  /**
   * Sends a GET request in order to fetch the request and its Etag from remote endpoint.
   *
   * @param url The final URL containing the image.
   * @param handler Handler used to post data in disk cache.
   * @param tag Tag used for grouping the image request. This is a way to cancel some image
   * requests.
   */
  private static void fetchImageRequest(
      final String url,
      final Handler handler,
      final String tag) {
    if (requestQueue != null) {
      Request request = new Request<Object>(
          Request.Method.GET,
          url,
          new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              Logger.error(TAG, String.format((Locale) null,
                  "Error during GET request on image resource: %s",
                  url));
            } // end onErrorResponse
          } // end anonymous class
      ) {
        // Left empty because results reach the view through the handler message sent from
        // parseNetworkResponse, not through Volley's delivery.
        @Override
        protected void deliverResponse(Object response) {

        } // end deliverResponse()

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
          // A response without an ETag header gives null here. The handler reads that as an empty
          // string and then neither stores nor shows the image.
          String etag = response.headers.get("ETag");

          // The message code must match the case in ImageHandler.handleMessage, otherwise the
          // result is silently ignored.
          Message msg = handler.obtainMessage(2016);

          Bundle data = msg.getData();
          data.putString("GLIDE_LOAD_ETAG_KEY", etag);
          data.putByteArray("GLIDE_LOAD_BUFF_KEY", response.data);

          msg.setData(data);

          handler.sendMessage(msg);

          // The null result pairs with the empty deliverResponse. Only the cache headers are kept.
          return Response.success(
              null,
              HttpHeaderParser.parseCacheHeaders(response));
        } // end parseNetworkResponse()

        @Override
        public Object getTag() {
          // Returning the caller's tag lets cancelRequests(tag) find this request.
          return tag;
        } // end getTag()
      }; // end anonymous class
      // Volley's own response cache is turned off. The Glide disk cache, together with the ETag in
      // preferences, is the only image cache.
      request.setShouldCache(false);
      requestQueue.add(request);
    } // end if
  } // end fetchImageRequest(String, Handler, String)

  /**
   * Sends a HEAD request in order to check whether a remote image is still valid or not.
   *
   * @param url The final URL containing the image.
   * @param handler Handler used to post data in disk cache.
   * @param tag Tag used for grouping the image request. This is a way to cancel some image
   * requests.
   */
  private static void validateImageEtag(final Context context, final String url,
      final Handler handler, final String tag) {
    if (requestQueue != null) {
      Request request = new Request<Object>(
          Request.Method.HEAD, url, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          Logger.error(TAG, String.format((Locale) null,
              "Error during HEAD request on image resource: %s", url));
        } // end onErrorResponse()
      }) {
        @Override
        protected void deliverResponse(Object response) {

        } // end deliverResponse()

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
          String etag = response.headers.get("ETag");
          SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
          String cachedETag = sharedPrefs.getString("glide_signature_" + url, "");
          // A missing header (null) never equals the stored string, so it also forces a download.
          // Stored "a1" with a server value of "b2" likewise triggers a GET.
          if (cachedETag.equals(etag)) {
            // The cached image is still current
          } else {
            // The image changed: download it again
            fetchImageRequest(url, handler, tag);
          } // end if

          return Response.success(
              null,
              HttpHeaderParser.parseCacheHeaders(response));
        } // end parseNetworkResponse()

        @Override
        public Object getTag() {
          return tag;
        } // end getTag()
      }; // end anonymous class
      request.setShouldCache(false);
      requestQueue.add(request);
    } // end if
  } // end validateImageEtag(Context, String, Handler, String)

  /**
   * Cancels all requests.
   */
  public static void cancelAllRequests() {
    if (requestQueue != null) {
      // A filter that accepts every request, so all queued and running requests are cancelled
      // whatever their tag.
      requestQueue.cancelAll(new RequestQueue.RequestFilter() {
        @Override
        public boolean apply(Request<?> request) {
          return true;
        } // end apply
      }); // end cancelAll
    } // end if
  } // end cancelAllRequests

  /**
   * Cancels image requests related to a given tag.
   *
   * @param tag The tag to cancel.
   */
  public static void cancelRequests(String tag) {
    if (requestQueue != null) {
      // A null tag is skipped, so it never cancels anything.
      if (tag != null) {
        requestQueue.cancelAll(tag);
      } // end if
    } // end if
  } // end cancelRequests

  /**
   * Marker failure thrown by the cache-only fetcher.
   */
  private static final class ImageNotFoundException extends IOException {

  } // end ImageNotFoundException

  /**
   * One instance per loadImage call. It completes a GET by saving the ETag and displaying the
   * downloaded bytes.
   */
  private static final class ImageHandler extends Handler {

    /**
     * The weak references for the image view.
     */
    private final WeakReference<ImageView>
        viewRef;

    /**
     * The remote URL containing the image.
     */
    private final String url;

    /**
     * The context.
     */
    private final Context context;

    /**
     * Constructor
     *
     * @param context The context.
     * @param url The final URL containing the image.
     * @param view The view used for displaying the image.
     */
    ImageHandler(
        Context context,
        String url,
        ImageView view) {
      this.context = context;
      this.url = url;
      this.viewRef = new WeakReference<>(view);
    } // end ImageHandler

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case 2016:
          Bundle data = msg.getData();

          // Bundle.getString with a default also returns "" when null was stored, which covers
          // responses with no ETag.
          final String etag = data.getString("GLIDE_LOAD_ETAG_KEY", "");
          final byte[] buffer = data.getByteArray("GLIDE_LOAD_BUFF_KEY");

          ImageView view = this.viewRef.get();

          if (!etag.isEmpty()) {
            if (buffer != null) {
              if (view != null) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The ETag is written before the Glide load starts. If the load then fails, the
                // next loadImage takes the signature path, misses the cache and downloads again.
                sharedPrefs.edit().putString("glide_signature_" + url, etag).apply();

                try {
                  Glide.with(this.context)
                      .using(new StreamModelLoader<String>() {
                        @Override
                        public DataFetcher<InputStream> getResourceFetcher(final String model, int width, int height) {
                          return new DataFetcher<InputStream>() {
                            @Override
                            public void cleanup() {}

                            @Override
                            public String getId() {
                              return model;
                            } // end getId()

                            @Override
                            public void cancel() {}

                            @Override
                            public InputStream loadData(Priority priority) throws Exception {
                              return new ByteArrayInputStream(buffer);
                            }
                          }; // end anonymous class
                        }
                      })
                      .load(url)
                      .asBitmap()
                      .dontTransform()
                      .dontAnimate()
                      .signature(new StringSignature(etag))
                      .diskCacheStrategy(DiskCacheStrategy.ALL)
                      .into(view);
                } catch (IllegalArgumentException e) {
                  // The load could not be started; ignored
                } // end try
              } // end if
            } // end if
          } // end if

          break;
      } // end switch
    } // end handleMessage(Message)

  } // end ImageHandler

} // end ImageLoader
