/*
 * Stand-in for com.litl.leveldb's DB (LevelDB for Android, a JNI library that neither a registry
 * serves nor the JVM can load): the members LevelDBHelper calls, handed on to the pure-Java
 * org.iq80.leveldb.
 */
package com.litl.leveldb;

import java.io.File;
import java.io.IOException;

import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

public class DB {

	private final File path;
	private org.iq80.leveldb.DB db;

	public DB(File path) {
		this.path = path;
	}

	public void open() {
		try {
			db = Iq80DBFactory.factory.open(path, new Options().createIfMissing(true));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void close() {
		if (db == null)
			return;
		try {
			db.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			db = null;
		}
	}

	public static void destroy(File path) throws IOException {
		Iq80DBFactory.factory.destroy(path, new Options());
	}

	public void put(byte[] key, byte[] value) {
		db.put(key, value);
	}

	public byte[] get(byte[] key) {
		return db.get(key);
	}

	public void delete(byte[] key) {
		db.delete(key);
	}

	public Iterator iterator() {
		return new Iterator(db.iterator());
	}
}
