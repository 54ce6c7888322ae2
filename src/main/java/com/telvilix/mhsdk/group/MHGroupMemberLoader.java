/*
 * Returns a group's members as contacts in pages: the owner first, then cached members, then rows
 * read from a member cursor that MHGroupFactory queries. loadMembers runs each page of up to 200
 * on the service thread through ThreadUtil.runAndWait. fetchMembers keeps the cursor in
 * cursorHolder between pages and records every returned contact in loadedMembers, so later pages
 * skip them. The watcher, added at each first page, takes removed or demoted members out of
 * loadedMembers. release closes the cursor and resets the count. observeMembers is a separate
 * static stream that shares none of this state.
 */
package com.telvilix.mhsdk.group;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.FinalizeTracer;
import com.telvilix.mhsdk.util.LoaderUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.watch.MHThreadModeEnum;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * implementation for IGroupMemberLoader
 * package-visible
 */
class MHGroupMemberLoader implements MHIGroupMemberLoader {

  @NonNull
  private final MHGroup group;

  /**
   * Picks which watcher rule applies and is passed to every member query and count.
   */
  private final boolean roleMode;
  /**
   * Fixed at construction, while paging is recomputed on each loadMembers call.
   */
  private final boolean traced;

  private boolean paging;
  /**
   * Removed members always leave loadedMembers. An update removes one only when it turns inactive
   * in normal mode, or when it stops being pending in role mode.
   */
  private MHWatch4Group.GroupWatcher watcher = new MHWatch4Group.SimpleGroupWatcher() {
    @Override
    public void onCachedMemberRemoved(@NonNull MHIGroup group, MHWatch4Group.CachedMembers.Removed removed) {
      loadedMembers.remove(removed.item);
    }

    @Override
    public void onCachedMemberUpdated(@NonNull MHIGroup group, MHWatch4Group.CachedMembers.Updated updated) {
      MemberInfo oldValue = updated.oldValue;
      MemberInfo newValue = updated.newValue;

      if (!roleMode && oldValue.isActive() && !newValue.isActive()) {
        loadedMembers.remove(updated.item);
      }

      if (roleMode && oldValue.isPending() && !newValue.isPending()) {
        loadedMembers.remove(updated.item);
      }
    }
  };

  /**
   * One-element array so FinalizedRunnable shares the cursor slot without referencing the loader.
   * A null slot makes the next fetchMembers start over from the owner.
   */
  @NonNull
  private final Cursor[] cursorHolder = new Cursor[]{null};
  /**
   * Holds every contact returned since the last first page. Used for de-duplication and compared
   * with the group's member count to stop early.
   */
  private final HashSet<MHIContact> loadedMembers = new HashSet<>();

  /**
   * Lazily computed total for progress reports; null or negative means recompute.
   */
  @Nullable
  private Integer cachedCount;

  MHGroupMemberLoader(@NonNull MHGroup group, boolean roleMode, boolean paging) {
    this.group = group;
    this.roleMode = roleMode;
    this.traced = paging;
    if (paging) {
      FinalizeTracer.trace(this, new FinalizedRunnable(cursorHolder));
    }
  }

  @Override
  protected void finalize() throws Throwable {
    release();
    super.finalize();
  }

  /**
   * !!可能阻塞
   *
   * @param count 要获取的联系人数
   * @return 获得的联系人
   */
  @Override
  @NonNull
  public LinkedHashSet<MHIContact> loadMembers(int count) {
    // Reset so a previous call's switch to paging for a large count does not carry over.
    paging = traced;
    MxLog.debug(group, count, paging);

    // Already on the service thread, the whole count comes back as one page with no 200 cap.
    if (ThreadUtil.isServiceThread()) {
      return loadFirstPage(count);
    }

    // More than 200 requested needs the cursor kept open across pages. For example, 450 is read as
    // 200, 200 and 50.
    paging = paging || count > 200;

    int pageSize = Math.min(200, count);

    count -= pageSize;

    LinkedHashSet<MHIContact> emittedMembers = loadFirstPageAsync(pageSize);

    LinkedHashSet<MHIContact> allLoadedMembers = new LinkedHashSet<>(emittedMembers);

    // A page shorter than requested means the source ran out, so the loop stops even if count
    // remains.
    while (count > 0 && emittedMembers.size() >= pageSize) {
      ThreadUtil.sleepMillis(100L);
      pageSize = Math.min(200, count);
      count -= pageSize;
      emittedMembers = loadMoreAsync(pageSize);
      allLoadedMembers.addAll(emittedMembers);
    }

    // A loader created without paging keeps nothing open once the pages above are read.
    if (!traced && paging) {
      ThreadUtil.runAndWait(new Callable<Void>() {
        @Override
        public Void call() throws Exception {
          release();
          return null;
        }
      });
    }

    return allLoadedMembers;
  }

  /**
   * Blocks the caller until the first page has been loaded on the service thread.
   */
  @NonNull
  private LinkedHashSet<MHIContact> loadFirstPageAsync(final int count) {
    return ThreadUtil.runAndWait(new Callable<LinkedHashSet<MHIContact>>() {
      @Override
      public LinkedHashSet<MHIContact> call() throws Exception {
        return loadPage();
      }

      public LinkedHashSet<MHIContact> loadPage() {
        return loadFirstPage(count);
      }
    });
  }

  @NonNull
  private LinkedHashSet<MHIContact> loadFirstPage(int count) {
    ThreadUtil.assertServiceThread();

    // A first page restarts the listing, so earlier returns no longer count as duplicates and the
    // old cursor is closed.
    loadedMembers.clear();

    release();

    group.addWatcherWithThreadMode(watcher, MHThreadModeEnum.POSTING, 0L);

    LinkedHashSet<MHIContact> result = fetchMembers(count);

    // Without paging the cursor is not kept between calls.
    if (!paging) {
      release();
    }

    return result;
  }

  @NonNull
  private LinkedHashSet<MHIContact> loadMoreAsync(final int count) {
    return ThreadUtil.runAndWait(new Callable<LinkedHashSet<MHIContact>>() {
      @Override
      public LinkedHashSet<MHIContact> call() throws Exception {
        return loadPage();
      }

      public LinkedHashSet<MHIContact> loadPage() {
        return loadMore2(count);
      }
    });
  }

  /**
   * With a null cursor fetchMembers starts over, and loadedMembers filters out contacts already
   * returned.
   */
  @NonNull
  private LinkedHashSet<MHIContact> loadMore2(int count) {
    ThreadUtil.assertServiceThread();

    if (!paging) {
      MxLog.warn("call loadMore() in non-paging mode");
    }

    LinkedHashSet<MHIContact> result = fetchMembers(count);

    if (!paging) {
      release();
    }

    return result;
  }

  @NonNull
  private LinkedHashSet<MHIContact> fetchMembers(int count) {
    LinkedHashSet<MHIContact> members = new LinkedHashSet<>();

    if (count <= 0) return members;
    // Stops once as many contacts have been returned as the group has members.
    if (loadedMembers.size() >= group.getMemberCount()) return members;

    if (cursorHolder[0] == null) { // 第一次调用
      addIfAbsent(members, group.getOwner());
      if (members.size() >= count) return members;

      Collection<MHIContact> cachedContacts = group.getCachedMembers();
      for (MHIContact contact : cachedContacts) {
        addIfAbsent(members, contact);
        if (members.size() >= count) return members;
      }

      // When the cache already holds every member, no cursor is queried.
      if (group.getCachedMemberCount() >= group.getMemberCount()) return members;

      // A small non-paging request excludes already returned IDs and limits rows to what is still
      // missing. For example, count 50 with the owner plus 10 cached gives limit 39.
      if (!paging && loadedMembers.size() <= 32) {
        HashSet<Long> excludeContactIds = new HashSet<>();
        for (MHIContact id : loadedMembers) {
          excludeContactIds.add(id.getId());
        }
        int limit = count - members.size();
        cursorHolder[0] = MHGroupFactory.getInstance().queryMemberCursor(group, roleMode, excludeContactIds, limit);
      } else {
        cursorHolder[0] = MHGroupFactory.getInstance().queryMemberCursor(group, roleMode, null, null);
      }
    }

    while (members.size() < count) {
      // readContacts may return contacts already in loadedMembers, so a pass can add fewer than
      // pageSize and the loop reads again.
      int pageSize = Math.min(200, count - members.size());
      List<MHIContact> contacts = MHGroupFactory.getInstance().readContacts(group, roleMode, cursorHolder[0], pageSize);
      if (contacts == null || contacts.isEmpty()) {
        break;
      }
      for (MHIContact contact : contacts) {
        addIfAbsent(members, contact);
        if (members.size() >= count) return members;
      }

      // Progress is reported only for requests of 200 or more, against getCount2's total.
      if (count >= 200) {
        LoaderUtil.reportProgress(this, members.size(), getCount2());
      }
    }

    return members;
  }

  /**
   * Can run repeatedly; nulling the slot makes the next fetch query a new cursor.
   */
  public void release() {
    watcher.removeAll();

    if (cursorHolder[0] != null) {
      cursorHolder[0].close();
      cursorHolder[0] = null;
    }

    cachedCount = null;
  }

  /**
   * Prefers the open cursor's row count, else asks the factory. The value is kept until release or
   * until it is negative.
   */
  public int getCount2() {
    if (cachedCount != null && cachedCount >= 0) {
      return cachedCount;
    }

    if (cursorHolder[0] != null) {
      cachedCount = cursorHolder[0].getCount();
    } else {
      cachedCount = MHGroupFactory.getInstance().getMemberCount(group, roleMode);
    }

    MxLog.debug(cachedCount);

    return cachedCount;
  }

  /**
   * Adds to both the page and loadedMembers, so a contact appears once per page and once per
   * listing.
   */
  private void addIfAbsent(Collection<MHIContact> members, MHIContact member) {
    if (member == null) return;
    if (members.contains(member)) return;
    if (loadedMembers.contains(member)) return;
    members.add(member);
    loadedMembers.add(member);
  }

  /**
   * Closes whatever cursor is in the shared slot when the tracer runs it.
   */
  private static final class FinalizedRunnable implements Runnable {
    final Cursor[] cursors;

    FinalizedRunnable(Cursor[] cursors) {
      this.cursors = cursors;
    }

    @Override
    public void run() {
      MxLog.debug("[close], finalized");
      if (cursors[0] != null) {
        cursors[0].close();
        cursors[0] = null;
      }
    }
  }

  @NonNull
  static Observable<MHIContact> observeMembers(final MHGroup group, final boolean roleMode) {
    return Observable.create(new ObservableOnSubscribe<MHIContact>() {
      @Override
      public void subscribe(ObservableEmitter<MHIContact> emitter) {
        HashSet<MHIContact> emittedMembers = new HashSet<>();

        Collection<MHIContact> cachedMembers = group.getCachedMembers();
        for (MHIContact contact : cachedMembers) {
          MxLog.verbose("--->>MHGML cachedMember" + contact);
          emitter.onNext(contact);
          emittedMembers.add(contact);
          if (emitter.isDisposed()) {
            MxLog.verbose("isDisposed");
            return;
          }
        }

        // Completes early when the cache covered the member count, so no cursor is queried.
        if (emittedMembers.size() >= group.getMemberCount()) {
          MxLog.verbose("--->>MHGML  emittedMembers.size() :" + emittedMembers.size());
          MxLog.verbose("--->>MHGML  group.getMembersCount() :" + group.getMemberCount());
          MxLog.verbose("complete");
          emitter.onComplete();
          return;
        }

        final Cursor cursor = ThreadUtil.runAndWait(new Callable<Cursor>() {
          @Override
          public Cursor call() throws Exception {
            return queryCursor();
          }

          public Cursor queryCursor() {
            return MHGroupFactory.getInstance().queryMemberCursor(group, roleMode, null, null);
          }
        });

        try {
          while (true) {
            final List<MHIContact> contacts = ThreadUtil.runAndWait(new Callable<List<MHIContact>>() {
              @Override
              public List<MHIContact> call() throws Exception {
                return readChunk();
              }

              public List<MHIContact> readChunk() {
                return MHGroupFactory.getInstance().readContacts(group, roleMode, cursor, 32);
              }
            });

            if (contacts == null || contacts.isEmpty()) {
              break;
            }

            for (MHIContact contact : contacts) {
              if (emittedMembers.add(contact)) {
                emitter.onNext(contact);
              }

              if (emitter.isDisposed()) {
                MxLog.verbose("isDisposed");
                return;
              }
            }
          }
        } catch (Exception e) {
          MxLog.error(null, e);
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
        emitter.onComplete();
      }
    });
  }
}
