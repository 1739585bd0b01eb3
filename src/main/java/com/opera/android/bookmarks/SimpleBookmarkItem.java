/*
 * Holds a link snapshot, which adds a SimpleUrl to the common bookmark fields. Parcelling appends
 * the URL's spec string, and readItem wraps that string in a new SimpleUrl.
 */
package com.opera.android.bookmarks;

import android.annotation.SuppressLint;
import android.os.Parcel;

import unnamed.BookmarkLink;
import unnamed.SimpleUrl;

@SuppressLint({"ParcelCreator"})
public final class SimpleBookmarkItem extends SimpleBookmark implements BookmarkLink {
    private final SimpleUrl url;

    private SimpleBookmarkItem(long id, String title, SimpleUrl url) {
        super(id, title, false);
        this.url = url;
    }

    public static SimpleBookmarkItem create(long id, String title, String url) {
        return new SimpleBookmarkItem(id, title, new SimpleUrl(url));
    }

    public static SimpleBookmarkItem createNew(String title, String url) {
        // Uses id -1, as SimpleBookmarkFolder.createNew does for folders.
        return create(-1, title, url);
    }

    static SimpleBookmarkItem copyItem(BookmarkLink item) {
        // The source's SimpleUrl object is passed to the constructor as is, so the copy refers to
        // that same object.
        return new SimpleBookmarkItem(item.getId(), item.getTitle(), item.getUrl());
    }

    public static SimpleBookmarkItem createWithIdOf(BookmarkLink item, String title, String newUrl) {
        // Takes only the id from the existing link; the title and URL come from the arguments.
        return create(item.getId(), title, newUrl);
    }

    static SimpleBookmarkItem duplicateItem(BookmarkLink item) {
        // Same result as copyItem; copyOf sends links here.
        return copyItem(item);
    }

    static SimpleBookmark readItem(Parcel in, long id, String title) {
        return new SimpleBookmarkItem(id, title, new SimpleUrl(in.readString()));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written last, matching readItem, which reads this string right after the common fields.
        dest.writeString(this.url.spec);
    }

    @Override
    public final SimpleUrl getUrl() {
        return this.url;
    }
}
