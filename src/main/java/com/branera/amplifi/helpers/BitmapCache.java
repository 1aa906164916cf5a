/*
 * Process-wide memory cache of decoded bitmaps, capped at one eighth of the heap limit and sized
 * by each bitmap's byte count. On a miss in get, the LruCache builds the bitmap according to the
 * key's type. An Integer is a resource id, an ImageDesc is a file path scaled to a target width, a
 * Uri is a content Uri, and anything else is treated as a String file path. containsKey peeks at
 * the cache's internal map by reflection, so checking for a key never decodes anything.
 */
package com.branera.amplifi.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.branera.amplifi.ui.music.models.ImageDesc;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

@Singleton
public class BitmapCache {

  final int maxMemory = (int) Runtime.getRuntime().maxMemory();
  /**
   * Example: a 256 MB heap limit (268435456 bytes) gives a 33554432-byte cache.
   */
  final int cacheSize = maxMemory / 8;

  private LruCache bitmapCache;

  @Inject
  public BitmapCache(final Context context) {
    if (bitmapCache == null) {
      bitmapCache = new LruCache<Object, Bitmap>(cacheSize) {

        @Override
        protected int sizeOf(Object key, Bitmap bitmap) {
          return bitmap.getByteCount() ;
        }

        @Override
        protected Bitmap create(Object key) {
          // A key that is not an Integer, ImageDesc or Uri is cast to String, so other key types
          // throw ClassCastException.
          return key instanceof Integer ? createFromRes((Integer) key) : key instanceof ImageDesc ? createFromDesc((ImageDesc) key) : key instanceof Uri ? createFromUri((Uri) key) : createFromPath((String) key);
        }

        private Bitmap createFromPath(String key) {
          Bitmap bitmap = BitmapFactory.decodeFile(key);
          put(key, bitmap);
          return bitmap;
        }

        private Bitmap createFromDesc(ImageDesc desc) {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(desc.getPath(), options);
          // The first decode reads only dimensions. The ratio of real width to target width,
          // floored, becomes the sample size. Example: a 1000 px file with target 300 gives 3.33,
          // floored to 3. The decoder then rounds this down to the power of two 2, giving a 500 px
          // wide bitmap.
          float inSampleSize = (float) options.outWidth / (float) desc.getWidth();
          options.inJustDecodeBounds = false;
          options.inSampleSize = (int) Math.floor(inSampleSize);
          Bitmap bitmap = BitmapFactory.decodeFile(desc.getPath(), options);
          put(desc, bitmap);
          return bitmap;
        }

        private Bitmap createFromUri(Uri key) {
          Bitmap bitmap = null;
          try {
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), key);
            put(key, bitmap);
            return bitmap;
          } catch (IOException e) {
            // On IOException null is returned, so get yields null and nothing is cached for that
            // Uri.
            return bitmap;
          }
        }


        private Bitmap createFromRes(int key) {
          Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), key);
          put(key, bitmap);
          return bitmap;
        }
      };
    } else {
      bitmapCache.evictAll();
    }
  }

  // Looks into the LruCache's internal map so the lookup does not trigger create()
  public boolean containsKey(Object key){
    try{
      // The map field belongs to LruCache, the superclass of the anonymous subclass, so the lookup
      // starts there.
      Field field = bitmapCache.getClass().getSuperclass().getDeclaredField("map");
      field.setAccessible(true);
      Object map = field.get(bitmapCache);

      Method method = HashMap.class.getDeclaredMethod("containsKey", Object.class);
      Object result = method.invoke(map, key);

      return (Boolean) result;
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reached only when the reflective lookup throws. snapshot copies all entries, which costs
    // more, but it also never calls create.
    return bitmapCache.snapshot().containsKey(key);
  }

  public void clearCache(){
    bitmapCache.evictAll();
  }

  public LruCache getCache() {
    return bitmapCache;
  }

}
