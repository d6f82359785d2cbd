/*
 * Runs a one-time merge of book collections into the signed-in user's collection, gated by the
 * "collection_first" flag in the "first" preferences. When the user's remote list has books, the
 * result keeps its order, followed by the local "tourist" list and then the entries of an older
 * tourist data file. When the remote list is null or empty, only the old file's entries are used;
 * they are sorted with OrderComparator and saved. The flag is then written false, so later calls
 * do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionSync {

    private Context context;
    private boolean collectionFirst;

    public CollectionSync(Context paramContext) {
        this.context = paramContext;
    }

    public void mergeCollections() {
        SharedPreferences localCollectionSpf = context.getSharedPreferences("first", 0);
        // The default of true means a fresh install runs the merge.
        collectionFirst = localCollectionSpf.getBoolean("collection_first", true);

        if (collectionFirst) {
            String ggid = SharedPrefsHelper.getString2(context, "ggid");
            BookCollectionTask remoteCollectionTask = new BookCollectionTask(context, ggid);
            List<BookDetail> booksRemote = remoteCollectionTask.getSortedBooksByOrder();

            List<BookDetail> oldCollections = null;
            if (booksRemote != null && !booksRemote.isEmpty()) {
                if (collectionFirst) {
                    // The old file sits under BookCollectionTask.userDir as
                    // "tourist_book_collect_3_2.dat". It is read only when it exists, so
                    // oldCollections stays null otherwise.
                    String filePathOld = BookCollectionTask.userDir + "tourist_book_collect" + "_3_2.dat";
                    File file = new File(filePathOld);
                    if (file.exists()) {
                        CollectionMigrator migrator = new CollectionMigrator(new String[]{filePathOld});
                        oldCollections = migrator.loadCollections();
                    }
                }

                BookCollectionTask remoteCollectionTaskLocal = new BookCollectionTask(context, "tourist");
                List<BookDetail> booksLocal = remoteCollectionTaskLocal.getSortedBooksByOrder();
                if (booksLocal != null && !booksLocal.isEmpty()) {
                    if (oldCollections != null && !oldCollections.isEmpty()) {
                        for (int i = 0; i < booksLocal.size(); i++) {
                            for (int j = 0; j < oldCollections.size(); j++) {
                                if (oldCollections.get(j) == booksLocal.get(i)) {
                                    oldCollections.remove(i);
                                }
                            }
                        }
                    }
                }

                // Local tourist books are appended after the remote ones, so saved order is
                // remote, local, then old-file entries.
                if (booksLocal != null && !booksLocal.isEmpty()) {
                    booksRemote.addAll(booksLocal);
                }

                if (oldCollections != null && !oldCollections.isEmpty()) {
                    booksRemote.addAll(oldCollections);
                }

                // A new task is built over the merged list so that mergeAndSave stores it under
                // the user's ggid.
                remoteCollectionTask = new BookCollectionTask(context, booksRemote, ggid);
                remoteCollectionTask.mergeAndSave(booksRemote);
            } else {
                if (collectionFirst) {
                    String filePathOld = BookCollectionTask.userDir + "tourist_book_collect" + "_3_2.dat";
                    File file = new File(filePathOld);
                    if (file.exists()) {
                        CollectionMigrator migrator = new CollectionMigrator(new String[]{filePathOld});
                        oldCollections = migrator.loadCollections();
                    }
                }

                if (oldCollections != null && !oldCollections.isEmpty()) {
                    // booksRemote may be null in this branch, so a new list is created to hold the
                    // old-file entries.
                    booksRemote = new ArrayList<>();
                    booksRemote.addAll(oldCollections);
                }

                if (booksRemote != null && !booksRemote.isEmpty()) {
                    // Only this branch sorts before saving; the branch with remote books saves the
                    // appended order unchanged.
                    Collections.sort(booksRemote, new OrderComparator());
                    remoteCollectionTask = new BookCollectionTask(context, booksRemote, ggid);
                    remoteCollectionTask.mergeAndSave(booksRemote);
                }
            }
            // The flag is cleared even when nothing was found or saved, so an empty first run is
            // not retried. commit writes synchronously.
            localCollectionSpf.edit().putBoolean("collection_first", false).commit();
        }
    }

}
