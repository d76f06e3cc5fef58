package com.valtanor.dataprovider;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows the rows of a cursor ordered by one integer column, smallest value first; rows with the
 * same value keep the order they had. The column is looked up by name, and by the given index
 * when the cursor has no column of that name. The order is taken once, when the SortCursor is
 * made.
 */
public class SortCursor extends CursorWrapper {

	private final ArrayList<SortEntry> mEntries = new ArrayList<SortEntry>();
	private int mPos = -1;

	public SortCursor(Cursor cursor, int columnIndex, String columnName) {
		super(cursor);
		// getColumnIndex gives -1 for an unknown name, and only then is columnIndex used.
		int column = cursor.getColumnIndex(columnName);
		if (column < 0) {
			column = columnIndex;
		}
		int row = 0;
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			SortEntry entry = new SortEntry();
			entry.key = cursor.getInt(column);
			// order is the row's position in the wrapped cursor; moveToPosition maps a sorted
			// position back to it.
			entry.order = row++;
			mEntries.add(entry);
		}
		// Collections.sort is stable, so rows with equal keys keep their original order.
		Collections.sort(mEntries, new Comparator<SortEntry>() {
			@Override
			public int compare(SortEntry a, SortEntry b) {
				// Integer.compare cannot overflow the way a.key - b.key would for keys far apart.
				return Integer.compare(a.key, b.key);
			}
		});
		// Leaves the wrapped cursor before its first row, matching mPos = -1.
		cursor.moveToPosition(-1);
	}

	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public int getPosition() {
		return mPos;
	}

	@Override
	public boolean moveToPosition(int position) {
		int count = mEntries.size();
		// Positions out of range are clamped to one past the end or to -1 in both this cursor and
		// the wrapped one, and the method returns false, as a Cursor does.
		if (position >= count) {
			mPos = count;
			super.moveToPosition(count);
			return false;
		}
		if (position < 0) {
			mPos = -1;
			super.moveToPosition(-1);
			return false;
		}
		mPos = position;
		return super.moveToPosition(mEntries.get(position).order);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(mEntries.size() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean isFirst() {
		return mPos == 0 && !mEntries.isEmpty();
	}

	@Override
	public boolean isLast() {
		return !mEntries.isEmpty() && mPos == mEntries.size() - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		return mEntries.isEmpty() || mPos == -1;
	}

	@Override
	public boolean isAfterLast() {
		return mEntries.isEmpty() || mPos == mEntries.size();
	}
}
