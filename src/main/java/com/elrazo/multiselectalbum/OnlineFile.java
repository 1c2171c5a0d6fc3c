/*
 * Holds two static lists shared across the app: the current attachments and the ones removed from
 * them. remove moves an item from the first list to the second, and clear empties both, so it must
 * be called before a new homework's attachments are added.
 */
package com.elrazo.multiselectalbum;

import com.media.FoxMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments a resubmitted homework already has on the server, shared by the submit screen
 * and its grid. A removed one moves to the remove cache, whose ids the submit sends as deleted.
 */
public class OnlineFile {

	private static final List<FoxMedia> files = new ArrayList<FoxMedia>();
	private static final List<FoxMedia> removeListCache = new ArrayList<FoxMedia>();

	public static void clear() {
		files.clear();
		removeListCache.clear();
	}

	public static void add(FoxMedia file) {
		files.add(file);
	}

	public static int getSize() {
		return files.size();
	}

	public static FoxMedia get(int index) {
		return files.get(index);
	}

	/** Removes the attachment from the shown ones and keeps it in the remove cache. */
	public static void remove(int index) {
		removeListCache.add(files.remove(index));
	}

	public static List<FoxMedia> getRemoveListCache() {
		return removeListCache;
	}
}
