package com.branera.amplifi.helpers;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.models.ImageDesc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads bitmaps into item views that contain an ImageView with id picture and, optionally, one
 * with id placeholder. A cached bitmap is shown at once. Otherwise the placeholder is shown and a
 * task joins a shared list drained by one low-priority background thread, which fetches through
 * BitmapCache and posts a fade-in back to the view. Each view's tag holds its current pending
 * step, so a newer request for the same view cancels the older one, and a fetch whose view has
 * moved on is dropped.
 */
@Singleton
public class ImageLoader {
  BitmapCache bitmapCache;
  /**
   * Synchronized list because the worker removes tasks while callers add and cancel them.
   */
  List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());
  private Thread thread;

  @Inject
  public ImageLoader(BitmapCache bitmapCache) {
    this.bitmapCache = bitmapCache;
  }

  /**
   * Adds here and the worker's empty check lock the same instance. So a task added just as the
   * worker exits either gets picked up or starts a fresh thread, and at most one worker exists.
   */
  private synchronized void load(Runnable task) {
    tasks.add(task);
    if (thread == null) {
      thread = new Thread() {
        @Override
        public void run() {
          setPriority(Thread.MIN_PRIORITY);
          while (true) {
            synchronized (ImageLoader.this) {
              if (tasks.isEmpty()) {
                thread = null;
                return;
              }
            }
            try {
              // cancel can empty the list between the check and this remove. The resulting
              // exception is caught and the loop simply checks again.
              Runnable task = tasks.remove(0);
              task.run();
              // The 50 ms pause after each task means N queued images take at least N * 50 ms.
              Thread.sleep(50);
            } catch (Exception e) {

            }
          }
        }
      };
      thread.start();
    }
  }

  public void load(final View view, final int res) {
    // Casting to Object routes the id into the shared private overload, where the Integer key
    // decodes a resource.
    load(view, (Object) res);
  }

  public void load(final View view, final ImageDesc desc) {
    // A missing path shows only the placeholder and queues no task.
    if (desc.getPath() == null) {
      ImageView picture = (ImageView) view.findViewById(R.id.picture);
      ImageView placeholder = (ImageView) view.findViewById(R.id.placeholder);
      picture.setImageBitmap(null);
      placeholder.setVisibility(View.VISIBLE);
      picture.setVisibility(View.INVISIBLE);
    } else {
      load(view, (Object) desc);
    }
  }

  public void load(final View view, final String path) {
    if (path == null) {
      ImageView picture = (ImageView) view.findViewById(R.id.picture);
      ImageView placeholder = (ImageView) view.findViewById(R.id.placeholder);
      picture.setImageBitmap(null);
      placeholder.setVisibility(View.VISIBLE);
      picture.setVisibility(View.INVISIBLE);
    } else {
      load(view, (Object) path);
    }
  }

  public void load(final View view, final Uri path) {
    if (path == null) {
      ImageView picture = (ImageView) view.findViewById(R.id.picture);
      ImageView placeholder = (ImageView) view.findViewById(R.id.placeholder);
      picture.setImageBitmap(null);
      placeholder.setVisibility(View.VISIBLE);
      picture.setVisibility(View.INVISIBLE);
    } else {
      load(view, (Object) path);
    }
  }

  private void load(final View view, final Object desc) {
    final ImageView picture = (ImageView) view.findViewById(R.id.picture);
    final ImageView placeholder = (ImageView) view.findViewById(R.id.placeholder);
    // The tag is either a queued load task or a posted publish step. A queued task is taken out of
    // the list; otherwise the publish is removed from the view's message queue.
    synchronized (ImageLoader.class) {
      if (view.getTag() != null) {
        Runnable prevTask = (Runnable) view.getTag();
        if (tasks.contains(prevTask)) {
          cancel(prevTask);
        } else {
          view.removeCallbacks(prevTask);
        }
        // Drops a fade animation left attached by an earlier publish.
        picture.setAnimation(null);
      }
    }
    // containsKey never triggers create, so this check does no decoding on the calling thread.
    if (bitmapCache.containsKey(desc)) {
      if (placeholder != null) {
        placeholder.setVisibility(View.INVISIBLE);
      }
      picture.setVisibility(View.VISIBLE);
      picture.setImageBitmap((Bitmap) bitmapCache.getCache().get(desc));
    } else {
      picture.setImageBitmap(null);
      if (placeholder != null) {
        placeholder.setVisibility(View.VISIBLE);
      }
      picture.setVisibility(View.INVISIBLE);
      Runnable load = new Runnable() {
        @Override
        public void run() {
          final ImageView picture = (ImageView) view.findViewById(R.id.picture);
          // Runs on the worker thread, and get decodes on a miss, which keeps decoding off the
          // view's thread.
          final Bitmap coverPicture = (Bitmap) bitmapCache.getCache().get(desc);
          // Only the view's latest request may publish; results for views that were asked for
          // another image meanwhile are discarded.
          if (coverPicture != null && view.getTag() == this) {
            Runnable publish = new Runnable() {
              @Override
              public void run() {
                picture.setImageBitmap(coverPicture);
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(300);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setFillEnabled(true);
                anim.setFillAfter(true);
                anim.setFillBefore(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {
                    picture.setVisibility(View.VISIBLE);
                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                    if (placeholder != null) {
                      placeholder.setVisibility(View.INVISIBLE);
                    }
                    // Clearing the tag marks the view idle, so the next request skips
                    // cancellation.
                    view.setTag(null);
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {

                  }
                });
                picture.startAnimation(anim);
              }
            };
            // Rechecks under the lock that callers hold while replacing the tag, so a newer
            // request cannot slip in between the check and the post. Tagging the publish step lets
            // a later request remove it with removeCallbacks.
            synchronized (ImageLoader.class) {
              if (view.getTag() == this) {
                view.post(publish);
                view.setTag(publish);
              }
            }
          }
        }
      };
      synchronized (ImageLoader.class) {
        // The tag is set before queuing so the worker's identity check already sees this task.
        view.setTag(load);
        load(load);
      }
    }
  }

  public void cancel(Runnable runnable) {
    // Has no effect on a task the worker already took. The tag check then stops its result from
    // being shown.
    tasks.remove(runnable);
  }
}
