/*
 * Watches one content Uri, loads a Snapshot for it through a ThreadedTask and hands each result to
 * the registered ChangeListeners. A change notification arrives on the main thread and restarts
 * the loader only after a first snapshot has been published, because loaded stays null until then.
 * Subclasses supply loadSnapshot, which is retried until it returns non-null. They also supply
 * transform, which is applied before listeners see any snapshot that reports needsTransform.
 */
package net.bravidor.engine.data;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class UriObserver {
    private final Uri uri;

    private final ArrayList<ChangeListener> listeners = new ArrayList<>(4);
    private final net.bravidor.engine.ThreadedTask<Snapshot> loader;// 用来 从数据库获取数据的 处理类
    /**
     * Null until the first publish, then true; onChange relies on the null state to ignore
     * notifications that come before the first load.
     */
    private Boolean loaded;

    UriObserver(ContentResolver resolver, Uri uri, int queue) {
        this.uri = uri;
        loader = new net.bravidor.engine.ThreadedTask<Snapshot>(queue, true) {
            @Override
            protected Snapshot compute() {
                return loadSnapshotUntilReady();// 计算，加载数据
            }

            @Override
            protected void onResult(Snapshot result) {
                publishSnapshot(result);// result加载完了后 公布 结果
            }

            protected void publishSnapshot(Snapshot snapshot) { // 接受 加载的结果 result
                UriObserver.this.publish(snapshot);
            }

            protected Snapshot loadSnapshotUntilReady() {
                Snapshot ss = null;
                // 一直加载数据，直到数据加载完成，ss有了 值
                while (ss == null) ss = UriObserver.this.loadSnapshot();
                return ss;
            }
        };
        // 注册 数据库 ContentObserver  uri 观察者
        resolver.registerContentObserver(uri, false, new ContentObserver(MAIN_HANDLER) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                if (loaded != null) loader.start2();
            }
        });
    }

    public static int getLoadCount() {
        return net.bravidor.engine.ThreadedTask.allocateId();
    }

    protected final void publish(Snapshot newSnapshot) {
        if (newSnapshot != null) {
            // A transform that returns null still marks the observer as loaded but skips dispatch.
            final Snapshot cooked = newSnapshot.needsTransform() ? transform(newSnapshot) : newSnapshot;
            loaded = true;
            if (cooked != null) {// 分发结果
                // Iterates over an array copy so a listener can change the listener list during
                // dispatch without a ConcurrentModificationException.
                for (Object listener : listeners.toArray())
                    ((ChangeListener) listener).dispatch(uri, cooked);
            }
        }
    }

    protected abstract Snapshot loadSnapshot();

    protected abstract Snapshot transform(Snapshot newSnapshot);

    public Uri getUri() {
        return uri;
    }

    public boolean isLoaded() {
        return loaded != null && loaded;
    }

    public static abstract class ChangeListener {
        private final HashSet<Uri> uris = new HashSet<>();

        /**
         * The first snapshot for a Uri only reports onUriChanged; later ones reach
         * onSnapshotChanged only when the dispatched snapshot still reports needsTransform.
         */
        private void dispatch(Uri uri, Snapshot snapshot) {
            if (uris.add(uri))
                onUriChanged(uri);
            else if (snapshot != null && snapshot.needsTransform())
                onSnapshotChanged(uri, snapshot);
        }

        protected abstract void onUriChanged(Uri uri);

        protected abstract void onSnapshotChanged(Uri uri, Snapshot snapshot);
    }

    public static abstract class Snapshot {
        public abstract boolean needsTransform();
    }

    /**
     * Built on the main looper, so onChange runs on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
}
