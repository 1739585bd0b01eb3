/*
 * Holds a folder snapshot with a list of child bookmarks and an expanded flag. Only
 * copyFolderWithTitle fills the children, converting each child of a source folder recursively.
 * create, createNew, shallowCopy and readFolder all return folders with no children. writeToParcel
 * appends only the expanded flag, so a folder read back from a parcel has no children.
 */
package com.opera.android.bookmarks;

import android.annotation.SuppressLint;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.Bookmark;
import unnamed.BookmarkFolder;

@SuppressLint({"ParcelCreator"})
public final class SimpleBookmarkFolder extends SimpleBookmark implements BookmarkFolder {
    // Added to only by copyFolderWithTitle; outside code sees it through the read-only view from
    // getChildren.
    final List<Bookmark> children;
    private final boolean expanded;

    private SimpleBookmarkFolder(long id, String title, boolean expanded) {
        super(id, title, true);
        this.children = new ArrayList<>();
        this.expanded = expanded;
    }

    public static SimpleBookmarkFolder create(long id, String title, boolean expanded) {
        return new SimpleBookmarkFolder(id, title, expanded);
    }

    public static SimpleBookmarkFolder createNew(String title) {
        // Every folder made here has id -1, so because equals compares ids, all of them compare
        // equal to each other.
        return new SimpleBookmarkFolder(-1, title, false);
    }

    static SimpleBookmarkFolder copyFolder(BookmarkFolder folder) {
        return copyFolderWithTitle(folder, folder.getTitle());
    }

    public static SimpleBookmarkFolder copyFolderWithTitle(BookmarkFolder folder, String title) {
        // Keeps the source's id and expanded state but uses the given title. For example, copying
        // folder 5 titled "A" with the title "B" gives folder 5 titled "B", with copies of all its
        // children.
        SimpleBookmarkFolder bookmark = create(folder.getId(), title, folder.isExpanded());
        for (Bookmark item : folder.getChildren()) {
            bookmark.children.add(SimpleBookmark.fromBookmark(item));
        }
        return bookmark;
    }

    static SimpleBookmark readFolder(Parcel in, long id, String title) {
        // Reads the expanded flag that writeToParcel appends after the common fields.
        return new SimpleBookmarkFolder(id, title, readFolderFlag(in));
    }

    public static SimpleBookmarkFolder shallowCopy(BookmarkFolder folder) {
        return create(folder.getId(), folder.getTitle(), folder.isExpanded());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        writeFolderFlag(dest, this.expanded);
    }

    @Override
    public final List<Bookmark> getChildren() {
        // A read-only view, not a copy: later changes to children show through it.
        return Collections.unmodifiableList(this.children);
    }

    @Override
    public final boolean isExpanded() {
        return this.expanded;
    }

    @Override
    public final long getModifiedTime() {
        // Folder snapshots always report 0 as their modified time.
        return 0;
    }
}
