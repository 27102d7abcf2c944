/*
 * An abstract ContentProvider base that holds a per-thread transaction flag.
 */
package com.mivorio.dev623844.app716396;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

	private final ThreadLocal<Boolean> transactionFlag = new ThreadLocal<Boolean>();

}
