/*
 * Holds a fixed snapshot of a bookmark (id, title, folder flag) that can travel through a Parcel.
 * writeToParcel writes the common fields and subclasses append their own fields after them.
 * CREATOR reads the common fields in the same order and then hands the rest of the parcel to the
 * matching subclass reader. fromBookmark copies a whole tree, while copyOf copies only the top
 * node.
 */
package com.opera.android.bookmarks;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppCore;
import unnamed.Bookmark;
import unnamed.BookmarkFolder;
import unnamed.BookmarkLink;
import unnamed.BookmarkUtils;

public abstract class SimpleBookmark implements Parcelable, Bookmark {
    public static final Creator<SimpleBookmark> CREATOR = new Creator<SimpleBookmark>() {
        @Override
        public final SimpleBookmark createFromParcel(Parcel in) {
            // The read order must match writeToParcel: a flag int, an id long, a title string,
            // then the subclass data.
            boolean isFolder = SimpleBookmark.readFolderFlag(in);
            long id = in.readLong();
            String title = in.readString();
            if (isFolder) {
                return SimpleBookmarkFolder.readFolder(in, id, title);
            }
            return SimpleBookmarkItem.readItem(in, id, title);
        }

        @Override
        public final SimpleBookmark[] newArray(int size) {
            return new SimpleBookmark[size];
        }
    };
    private final long id;
    private final String title;
    private final boolean folder;

    SimpleBookmark(long id, String title, boolean isFolder) {
        this.id = id;
        this.title = title;
        this.folder = isFolder;
    }

    public static SimpleBookmark fromBookmark(Bookmark bookmark) {
        // Deep copy: a folder's children are converted recursively through this same method.
        return bookmark.isFolder() ? SimpleBookmarkFolder.copyFolder((BookmarkFolder) bookmark) : SimpleBookmarkItem.copyItem((BookmarkLink) bookmark);
    }

    public static SimpleBookmark copyOf(Bookmark bookmark) {
        // Shallow copy: a copied folder has no children.
        return bookmark.isFolder() ? SimpleBookmarkFolder.shallowCopy((BookmarkFolder) bookmark) : SimpleBookmarkItem.duplicateItem((BookmarkLink) bookmark);
    }

    protected static void writeFolderFlag(Parcel dest, boolean isFolder) {
        // Stored as 1 or 0, and readFolderFlag treats only 1 as true; subclasses reuse this pair
        // for their own boolean fields.
        dest.writeInt(isFolder ? 1 : 0);
    }

    protected static boolean readFolderFlag(Parcel in) {
        return in.readInt() == 1;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids against any Bookmark implementation, so two snapshots with id -1 from
        // createNew are equal.
        return this == o || ((o instanceof Bookmark) && this.id == ((Bookmark) o).getId());
    }

    @Override
    public int hashCode() {
        // Hashes the low 32 bits of the id, so equal ids give equal hashes.
        return (int) this.id;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public final boolean isFolder() {
        return this.folder;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public BookmarkFolder getParent() {
        // The parent is not stored here; it is looked up in the bookmark manager's current root
        // folder, and the root itself returns null.
        BookmarkFolder root = AppCore.getBookmarkManager().getRootFolder();
        return equals(root) ? null : BookmarkUtils.findParent(this, root);
    }

    @Override
    public boolean isInFolder(BookmarkFolder folder) {
        return BookmarkUtils.isDescendant(folder, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFolderFlag(dest, this.folder);
        dest.writeLong(this.id);
        dest.writeString(this.title);
    }
}
