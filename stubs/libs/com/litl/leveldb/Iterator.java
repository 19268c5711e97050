/*
 * Stand-in for com.litl.leveldb's Iterator: a cursor over org.iq80.leveldb's DBIterator.
 */
package com.litl.leveldb;

import java.io.IOException;
import java.util.Map;

import org.iq80.leveldb.DBIterator;

public class Iterator {

	private final DBIterator it;
	private Map.Entry<byte[], byte[]> current;

	Iterator(DBIterator it) {
		this.it = it;
	}

	public void seek(byte[] key) {
		it.seek(key);
		next();
	}

	public boolean isValid() {
		return current != null;
	}

	public byte[] getKey() {
		return current.getKey();
	}

	public void next() {
		current = it.hasNext() ? it.next() : null;
	}

	public void close() {
		try {
			it.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
