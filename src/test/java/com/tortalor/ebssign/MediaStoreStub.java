/*
 * An in-memory ContentProvider for the media authority, keeping rows grouped by the last path
 * segment of the uri. insert copies the values, adds a position-based _id, and returns the uri
 * with that id; query copies the rows, filters them with one "column in (?,...)" clause, sorts
 * them numerically on one column, and projects them into a MatrixCursor. delete and update change
 * nothing and return 0, and getType returns null.
 */
package com.tortalor.ebssign;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测试用：代替设备的媒体库（content://media，即 MediaStore）。行按地址最后一段（file、media ...）存在内存里；
 * 查询条件支持 "列 in (?,...)"（占位符与参数个数须相同，如 SQLite），排序支持 "列 [desc]"。
 * 用法：Robolectric.setupContentProvider(MediaStoreStub.class, "media")
 */
public class MediaStoreStub extends ContentProvider {

	/**
	 * Tables are created on first use, keyed by the uri's last segment.
	 */
	private final Map<String, List<ContentValues>> tables = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private List<ContentValues> table(Uri uri) {
		// Any two uris with the same last segment share one table, whatever comes before it.
		List<ContentValues> rows = tables.get(uri.getLastPathSegment());
		if (rows == null) {
			rows = new ArrayList<>();
			tables.put(uri.getLastPathSegment(), rows);
		}
		return rows;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = table(uri);
		ContentValues row = new ContentValues(values);
		// _id is the 1-based position: the third insert into a table gets 3, and the returned uri
		// ends in /3 because size() equals that id after the add.
		row.put("_id", rows.size() + 1);
		rows.add(row);
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// The rows are copied so filtering never changes the stored table.
		List<ContentValues> rows = new ArrayList<>(table(uri));
		// An empty table skips parsing, so any selection then just gives an empty cursor.
		if (selection != null && !rows.isEmpty()) {
			// The whole selection must match: "bucket_id in (?,?)" gives column bucket_id and
			// placeholders "?,?", which split into 2 and must equal args.length.
			Matcher m = Pattern.compile("(\\w+) in \\(([?,]+)\\)").matcher(selection);
			if (!m.matches()) {
				throw new UnsupportedOperationException(selection);
			}
			if (m.group(2).split(",").length != args.length) {
				throw new IllegalArgumentException("bind arguments: " + args.length + " for " + selection);
			}
			// Walking backwards keeps removals from shifting indices that are not yet visited; a
			// row stays only if the string form of its column value is one of the args.
			for (int i = rows.size() - 1; i >= 0; i--) {
				if (!Arrays.asList(args).contains(rows.get(i).getAsString(m.group(1)))) {
					rows.remove(i);
				}
			}
		}
		if (sortOrder != null) {
			// Only the first word is the column; values are compared as longs in ascending order,
			// then reversed when the order ends with " desc" in any case.
			final String col = sortOrder.split(" ")[0];
			Collections.sort(rows, new Comparator<ContentValues>() {
				@Override
				public int compare(ContentValues a, ContentValues b) {
					return Long.compare(a.getAsLong(col), b.getAsLong(col));
				}
			});
			if (sortOrder.toLowerCase().endsWith(" desc")) {
				Collections.reverse(rows);
			}
		}
		MatrixCursor c = new MatrixCursor(projection);
		// Columns follow the projection order; a column a row doesn't have is given as null.
		for (ContentValues row : rows) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			c.addRow(values);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
